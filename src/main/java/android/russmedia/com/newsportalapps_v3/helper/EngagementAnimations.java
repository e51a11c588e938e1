/*
 * Plays a short confetti burst of coin images over a layout, using the engagement engine's picture
 * loaded through Glide. Each confetto is made from a fresh copy of the downloaded bitmap, scaled
 * to one of two sizes by getResizedBitmap, which recycles its input. The burst starts just above
 * the top edge and is clipped to a band that ends a little below the layout's middle.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.tormeto.engagement.EngagementEngine;

import java.util.Random;

public class EngagementAnimations {

    /**
     * Scales width and height by separate ratios, so the aspect ratio is not kept; for example,
     * 96x64 to 48x48 uses 0.5 and 0.75. The input bitmap is recycled, so callers must pass one
     * they no longer need.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // RECREATE THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        bm.recycle();
        return resizedBitmap;
    }


    /**
     * Sizes are read at call time, so rel should already be laid out; with a zero size the emitter
     * sits at x 0 and the bound collapses. Nothing happens when the engine has no picture URL.
     */
    public static void animateEngagementCoins(RelativeLayout rel, Context ctx) {

        // Divides before multiplying: a height of 1000 gives 600, which the offset below raises to
        // 650.
        int middleY = (rel.getHeight() / 10) * 6;

        int startY = -50;

        // Two thirds across, rounded down per sixth: a width of 1080 gives 720.
        int startX = (rel.getWidth()/6) * 4;

        // Adds the 50 px the emitter sits above the top, so the band reaches the same point on
        // screen.
        middleY = middleY + Math.abs(startY);

        // Copied into an effectively final variable so the anonymous callback can use it.
        int finalMiddleY = middleY;

        ConfettiSource confettiSrcMiddle = new ConfettiSource(startX, startY);

        if (EngagementEngine.getInstance().getPicUrl() != null) {

            Glide.with(ctx).asBitmap()
                    .load(EngagementEngine.getInstance().getPicUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            ConfettoGenerator confettoGenerator = new ConfettoGenerator() {
                                @Override
                                public Confetto generateConfetto(Random random) {
                                    // The copy is needed because getResizedBitmap recycles its
                                    // input, and the downloaded resource is reused for every
                                    // confetto.
                                    Bitmap copy = resource.copy(resource.getConfig(), true);

                                    // Picks a 48 or 40 px square at random.
                                    Bitmap scaled = random.nextBoolean()?EngagementAnimations.getResizedBitmap(copy,48,48):EngagementAnimations.getResizedBitmap(copy,40,40);

                                    Confetto c = new BitmapConfetto(scaled);
                                    return c;
                                }
                            };

                            Animation animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setInterpolator(new DecelerateInterpolator());
                            animation.setDuration(1000);

                            Interpolator interpolator = new LinearInterpolator();

                            // Emits for 2 seconds at 15 per second, about 30 coins, fading each
                            // out as 1 - v. The bound rectangle spans the layout's width, from the
                            // start point down to finalMiddleY.
                            ConfettiManager confettiManagerMiddle = new ConfettiManager(ctx, confettoGenerator, confettiSrcMiddle, rel)
                                    .enableFadeOut(new Interpolator() {
                                        @Override
                                        public float getInterpolation(float v) {
                                            return 1-v;
                                        }
                                    })
                                    .setEmissionDuration(2000)
                                    .setEmissionRate(15)
                                    .setVelocityX(0, 80)
                                    .setVelocityY(200, 50)
                                    .setAccelerationY(50)
                                    .setInitialRotation(180,180)
                                    .setRotationalAcceleration(360f, 90f)
                                    .setTargetRotationalVelocity(180f)
                                    .setBound(new Rect(0, startY, rel.getWidth(), finalMiddleY))
                                    .animate();
                        }
                    });

        }
    }

}
