/*
 * Wraps the YouTube player fragment so that one video or playlist id, fixed at creation, is loaded
 * once the player reports it is ready. It also lets the host toggle and read fullscreen.
 * newInstance stores the id and a playlist flag in the arguments, and onInitializationSuccess
 * reads them back, loads the content, keeps the player in pl and attaches listeners. The
 * fullscreen field changes only through the player's fullscreen callback, while setFullscreen only
 * forwards a request, so isFullscreen reports the player's last stated mode. Playback errors move
 * to the next playlist item, or else pause and release the player.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import android.content.Context;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

public class VideoFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener
{
    /**
     * The initialized player; it stays null until onInitializationSuccess runs with wasRestored
     * false, and setFullscreen does nothing while it is null.
     */
    private YouTubePlayer pl;
    /**
     * Mirrors the player's last reported fullscreen state; only the OnFullscreenListener writes
     * it.
     */
    private Boolean fullscreen = false;

    private WeakReference<Context> ctx;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The "playlist" flag later decides whether id is loaded as a single video or as a playlist;
     * fullScreenRotate is stored under "fullscreen_rotate".
     */
    public static VideoFragment newInstance(String id, Boolean fullScreenRotate,boolean multiple) {

        VideoFragment f = new VideoFragment();

        Bundle args = new Bundle();
        args.putString("id", id);
        args.putBoolean("playlist",multiple);
        args.putBoolean("fullscreen_rotate",fullScreenRotate);

        f.setArguments(args);
        f.init();

        return f;
    }

    public Boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Only asks the player to change mode; the fullscreen field follows when the player calls
     * back. Exceptions from the player are printed and swallowed.
     */
    public void setFullscreen (Boolean fullscreen) {

        if (pl != null) {
           try {
               pl.setFullscreen(fullscreen);
           }
           catch (Exception e) {
               e.printStackTrace();
           }
        }
    }

    /**
     * Removes this fragment through the activity's fragment manager; if there is no activity, the
     * exception is dropped silently.
     */
    public void destroy () {
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
        catch (Exception e) {

        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {

        // For a restored player, listeners and content are not set up again.
        if (!wasRestored && player != null) {

            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

            getArguments().getBoolean("fullscreen_rotate");

            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean isFullscreen) {

                    fullscreen = isFullscreen;

                }
            });

            // Load errors are swallowed, and pl is still stored after this block.
            try {
                if (!getArguments().getBoolean("playlist"))
                    player.loadVideo(getArguments().getString("id"));
                else {
                    player.loadPlaylist(getArguments().getString("id"));
                }
            }
            catch (Exception e) {

            }

            pl = player;

            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onLoaded(String s) {

                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onVideoStarted() {

                }

                @Override
                public void onVideoEnded() {

                    // Leaves fullscreen when a video ends; the fullscreen listener then updates
                    // the field.
                    player.setFullscreen(false);

                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {

                    // In a playlist, an error on one item skips to the next; otherwise the player
                    // is paused and released.
                    try {
                        if (player.hasNext())
                            player.next();
                        else {
                            player.pause();
                            player.release();
                        }

                    }
                    catch (Exception e) {

                    }
                }
            });

            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {

                }

                @Override
                public void onPaused() {

                }

                @Override
                public void onStopped() {

                }

                @Override
                public void onBuffering(boolean b) {

                }

                @Override
                public void onSeekTo(int i) {

                }
            });
        }
    }

    /**
     * Creates the analytics instance only if a context is available at the time of the call.
     */
    private void init () {
        if (getContext() != null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }
}
