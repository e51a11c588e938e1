/*
 * Draws an image view clipped to a rounded rectangle with a fixed radius. onDraw rebuilds the clip
 * path from the current size on every frame and then lets the normal image drawing run inside it.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with rounded corners (the V+ slider thumbnails; the radius matches their gradients).
 */
public class RoundedCornerImageView extends AppCompatImageView {

    /**
     * Canvas units, so the radius is in pixels and not dp; the corners look smaller on denser
     * screens.
     */
    private static final float RADIUS = 36.0f;
    /**
     * Path and rect are reused across frames, so onDraw allocates nothing.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundedCornerImageView(Context context) {
        super(context);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, RADIUS, RADIUS, Path.Direction.CW);
        // The clip must be set before super.onDraw so the image is cut at the corners; the
        // background, drawn before onDraw, stays unclipped.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
