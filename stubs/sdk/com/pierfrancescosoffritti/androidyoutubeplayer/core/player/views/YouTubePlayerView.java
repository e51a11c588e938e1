/* Stand-in for android-youtube-player (served versions lack the called members): a view holding a
 * stand-in YouTubePlayer (no web view, no network). It shows a dark area with the video and its state,
 * reports onReady on the main looper, and with autoplay options starts the given list id as the video.
 * Once ready it takes no further initialization, as the library's view. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {
    private final TextView status;
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private YouTubePlayer player;
    private View customUi;
    private boolean fullScreen;
    private boolean ready;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the placeholder: a dark area of the player's size, the video and its state in white in
        // the middle, above the control bar that the app puts at the bottom
        setBackgroundColor(0xFF333333);
        setMinimumHeight((int) (200 * context.getResources().getDisplayMetrics().density));
        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        status.setGravity(Gravity.CENTER);
        status.setText("YouTube");
        addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void initialize(YouTubePlayerListener listener) {
        initialize(listener, null);
    }

    public void initialize(YouTubePlayerListener listener, IFramePlayerOptions options) {
        if (ready) throw new IllegalStateException("This YouTubePlayerView has already been initialized.");
        if (player == null) {
            // Of the options only mute, autoplay and list are read; controls and listType have no
            // effect here, while the library passes them to the IFrame player.
            player = new YouTubePlayer(options != null && options.mute == 1);
            player.addListener(new AbstractYouTubePlayerListener() {
                private String id;

                @Override
                public void onVideoId(YouTubePlayer p, String videoId) {
                    id = videoId;
                    status.setText("YouTube " + id);
                }

                @Override
                public void onStateChange(YouTubePlayer p, PlayerConstants.PlayerState state) {
                    status.setText("YouTube " + id + ": " + state);
                }
            });
        }
        player.addListener(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onReady(player);
            if (options != null && options.autoplay == 1 && options.list != null) player.loadVideo(options.list, 0);
        });
    }

    /** Releases the player, which stops playing. */
    public void release() {
        // Only pauses; the player and its listeners stay, while the library's release destroys its
        // web view.
        if (player != null) player.pause();
    }

    public void setCustomPlayerUi(View view) {
        if (customUi != null) removeView(customUi);
        customUi = view;
        addView(view);
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        fullScreenListeners.add(listener);
    }

    public void enterFullScreen() {
        // Only notifies listeners; unlike the library's view, the layout keeps its size.
        if (fullScreen) return;
        fullScreen = true;
        for (YouTubePlayerFullScreenListener l : new ArrayList<>(fullScreenListeners)) l.onYouTubePlayerEnterFullScreen();
    }

    public void exitFullScreen() {
        if (!fullScreen) return;
        fullScreen = false;
        for (YouTubePlayerFullScreenListener l : new ArrayList<>(fullScreenListeners)) l.onYouTubePlayerExitFullScreen();
    }
}
