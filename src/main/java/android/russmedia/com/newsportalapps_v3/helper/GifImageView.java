/*
 * Shows a drawable resource. setGifImageResource first checks the raw bytes for a GIF header,
 * decodes a GIF into a Movie and otherwise loads the ordinary drawable, then requests layout and a
 * redraw. onMeasure sizes the view to the movie's or drawable's intrinsic size. onDraw either
 * picks the movie frame from elapsed time and schedules the next frame, or draws the drawable
 * centred.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import java.io.IOException;
import java.io.InputStream;

/**
 * A view that shows an animated GIF resource (as a Movie, looping) or, for any other drawable,
 * the drawable itself, centred.
 */
public class GifImageView extends View {

    private Movie movie;
    private Drawable drawable;
    /**
     * Uptime in ms of the first frame drawn; 0 means not started yet, so loading a new resource
     * restarts the animation.
     */
    private long movieStart;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageResource(int drawableRes) {
        // Reset first so a non-GIF or a failed decode leaves nothing of the previous resource
        // behind.
        movie = null;
        drawable = null;
        movieStart = 0;
        if (isGif(drawableRes)) {
            // A second stream is opened because isGif has already read and closed its own.
            try (InputStream in = getResources().openRawResource(drawableRes)) {
                movie = Movie.decodeStream(in);
            } catch (IOException | RuntimeException e) {
                movie = null;
            }
        }
        // Also reached when the header said GIF but decoding failed or returned null, so the
        // resource is still shown as a plain drawable.
        if (movie == null) {
            drawable = ResourcesCompat.getDrawable(getResources(), drawableRes, null);
        }
        requestLayout();
        invalidate();
    }

    private boolean isGif(int res) {
        byte[] head = new byte[4];
        try (InputStream in = getResources().openRawResource(res)) {
            // Compares the first four bytes with "GIF8", which GIF87a and GIF89a files share; a
            // read returning fewer than four bytes, or a resource that cannot be opened raw,
            // counts as no GIF.
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = movie != null ? movie.width() : drawable != null ? drawable.getIntrinsicWidth() : 0;
        int h = movie != null ? movie.height() : drawable != null ? drawable.getIntrinsicHeight() : 0;
        // Drawables without an intrinsic size report -1, so sizes are clamped to 0 before
        // resolveSize applies the parent's constraints.
        setMeasuredDimension(resolveSize(Math.max(w, 0), widthMeasureSpec), resolveSize(Math.max(h, 0), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            // The frame time is elapsed time modulo the duration: 2500 ms after the start, a 1000
            // ms GIF shows its frame at 500 ms; a GIF that reports no duration loops over 1000 ms.
            movie.setTime((int) ((now - movieStart) % duration));
            movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
            // Frames are requested only while visible; once the view is hidden the loop stops
            // until something invalidates it again.
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        } else if (drawable != null) {
            // A drawable with no intrinsic size fills the view, and a larger one is capped to it:
            // 300 px wide in a 200 px view gives bounds from 0 to 200.
            int w = Math.min(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth(), getWidth());
            int h = Math.min(drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight(), getHeight());
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            drawable.setBounds(left, top, left + w, top + h);
            drawable.draw(canvas);
        }
    }
}
