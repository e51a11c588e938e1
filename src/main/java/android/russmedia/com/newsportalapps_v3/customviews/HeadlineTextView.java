/*
 * A TextView that paints a coloured bar on each line of its text, and optionally a white box
 * behind each line, before the text itself is drawn. Four flags and a colour are read once from
 * XML attributes in init; draw then uses them on every pass. For each line, draw works out the
 * rectangles from the text Layout's line bounds plus fixed dp offsets, paints them, and then calls
 * super.draw so the glyphs land on top. Two static helpers turn dp into pixels.
 */
package android.russmedia.com.newsportalapps_v3.customviews;
import android.russmedia.com.newsportalapps_v3.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class HeadlineTextView extends AppCompatTextView {

    /**
     * When true, the bar covers the bottom fifth of the line instead of the bottom third.
     */
    private boolean underline = false;
    /**
     * When true, the bar sits under the line, 5dp past its bottom, at the line's exact left and
     * right, with no 9dp shift.
     */
    private boolean below = false;
    /**
     * -999999 means no colour was set, and draw then falls back to R.color.badge_bg.
     */
    private int underlineColor = -999999;
    private boolean backgroundWhite = false;

    /**
     * Skips init, so all flags stay false and the default colour is used.
     */
    public HeadlineTextView(Context context) {
        super(context);
    }

    public HeadlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HeadlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.HeadlineTextView,
                defStyle, 0);

        underline = typedArray.getBoolean(R.styleable.HeadlineTextView_underline, false);
        below = typedArray.getBoolean(R.styleable.HeadlineTextView_underlineBelow, false);
        underlineColor = typedArray.getColor(R.styleable.HeadlineTextView_underlineColor, -999999);
        backgroundWhite = typedArray.getBoolean(R.styleable.HeadlineTextView_backgroundWhite, false);

        // The TypedArray has to be recycled once its values are copied into the fields.
        typedArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // getLayout() must be non-null here, which holds once the view has been laid out.
        int count = getLayout().getLineCount();
        Rect r = new Rect();
        Rect h = new Rect();

        Paint paint = new Paint();
        Paint whitePaint = new Paint();
        whitePaint.setColor(getResources().getColor(R.color.white));
        if (underlineColor != -999999) {
            paint.setColor(underlineColor);
        } else {
            paint.setColor(getResources().getColor(R.color.badge_bg));
        }

        for (int i = 0; i < count; i++) {
            if (!below) {
                if (!underline) {
                    // The last line has no spacingAdd after it, so only the lines before it
                    // subtract that extra gap from their bottom.
                    r.bottom = (int) (getLayout().getLineBottom(i) - (i + 1 != count ? getLayout().getSpacingAdd() : 0f));
                    // With line top 0 and bottom 60, the top becomes 60 - 60/3 = 40, so the bar
                    // fills the lower third.
                    r.top = r.bottom - (r.bottom - getLayout().getLineTop(i)) / 3;
                    r.left = (int) getLayout().getLineLeft(i) + dpToPx(Resources.getSystem(), 9);
                    r.right = (int) getLayout().getLineRight(i) + dpToPx(Resources.getSystem(), 9);
                } else {
                    r.bottom = (int) (getLayout().getLineBottom(i) - (i + 1 != count ? getLayout().getSpacingAdd() : 0f));
                    // With the same line, 60 - 60/5 = 48 gives a thinner bar over the lower fifth.
                    r.top = r.bottom - (r.bottom - getLayout().getLineTop(i)) / 5;
                    r.left = (int) getLayout().getLineLeft(i) + dpToPx(Resources.getSystem(), 9);
                    r.right = (int) getLayout().getLineRight(i) + dpToPx(Resources.getSystem(), 9);
                }
            } else {
                r.bottom = getLayout().getLineBottom(i) + dpToPx(Resources.getSystem(), 5);
                r.top = r.bottom + dpToPx(Resources.getSystem(), 5);
                r.left = (int) getLayout().getLineLeft(i);
                r.right = (int) getLayout().getLineRight(i);
            }
            // h spans the full line height, widened 9dp on the left and 12dp on the right, and is
            // painted white only when backgroundWhite is set.
            h.bottom = getLayout().getLineBottom(i);
            h.top = getLayout().getLineTop(i);
            h.left = (int) getLayout().getLineLeft(i) + dpToPx(Resources.getSystem(), 9);
            h.right = (int) getLayout().getLineRight(i) + dpToPx(Resources.getSystem(), 12);

            if (backgroundWhite) {
                canvas.drawRect(h, whitePaint);
            }
            canvas.drawRect(r, paint);
        }

        // Called after the rectangles are painted so the text is drawn over them.
        super.draw(canvas); // Draws text.
    }


    /**
     * Scales by densityDpi/160 and rounds, so 9dp at 480 dpi gives 27. The result is returned as a
     * float.
     */
    public static float dpToPx(int dp) {
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }


    /**
     * Truncates applyDimension's float result to an int.
     */
    public static int dpToPx(Resources r, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
    }

    /**
     * Read by the next draw pass. Passing -999999 brings back the default colour.
     */
    public void setUnderLineColor(int color) {
        underlineColor = color;
    }
}
