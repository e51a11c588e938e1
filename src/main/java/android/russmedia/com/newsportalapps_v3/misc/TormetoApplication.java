/*
 * Lazily builds one ExoPlayer on the first request and returns that same instance on every later
 * call.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.app.Application;
import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The Application. It holds the one ExoPlayer that every screen playing videos shares (stories,
 * dashboard teasers), so only one video plays at a time.
 */
public class TormetoApplication extends Application {

    private static ExoPlayer exoPlayer;

    /**
     * Synchronized so two threads asking at once cannot build two players; the application context
     * keeps the player from holding an activity.
     */
    public static synchronized ExoPlayer getExoPlayer(Context context) {
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(context.getApplicationContext()).build();
        }
        return exoPlayer;
    }
}
