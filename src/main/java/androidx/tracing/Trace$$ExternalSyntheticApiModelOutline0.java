/*
 * Wraps single Android framework constructors and setters in static one-line methods that share no
 * state. They build topics, picture-in-picture and tracing-config builders and a remote action,
 * set a bitmap decode color space, and pass picture-in-picture parameters to a player.
 */
package androidx.tracing;

import android.adservices.topics.GetTopicsRequest;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.drawable.Icon;
import android.webkit.TracingConfig;

import com.brightcove.player.view.BrightcovePlayer;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    public static void noOp() {
    }

    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    /**
     * Arguments go to the RemoteAction constructor in order: icon, title, content description,
     * then the intent sent when the action is chosen.
     */
    public static RemoteAction createRemoteAction(Icon icon, CharSequence charSequence, CharSequence charSequence2, PendingIntent pendingIntent) {
        return new RemoteAction(icon, charSequence, charSequence2, pendingIntent);
    }

    public static TracingConfig.Builder newTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    /**
     * Writes the field on the caller's options object, so later decodes using that object see it.
     */
    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void setPictureInPictureParams(BrightcovePlayer brightcovePlayer, PictureInPictureParams pictureInPictureParams) {
        brightcovePlayer.setPictureInPictureParams(pictureInPictureParams);
    }
}
