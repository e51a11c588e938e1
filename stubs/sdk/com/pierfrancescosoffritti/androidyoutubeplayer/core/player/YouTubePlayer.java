/* Stand-in for android-youtube-player (served versions lack the called members): a player without
 * network that "plays" by counting the current second on the main looper. Every video lasts
 * VIDEO_LENGTH seconds here; listeners get onVideoId, onStateChange, onCurrentSecond and onError. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

import android.os.Handler;
import android.os.Looper;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A class here, where the library declares YouTubePlayer as an interface.
 */
public class YouTubePlayer {
    public static final float VIDEO_LENGTH = 180f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private String videoId;
    private float second;
    private PlayerState state = PlayerState.UNSTARTED;
    private int volume = 100;
    private boolean muted;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != PlayerState.PLAYING) return;
            second = Math.min(second + 1, VIDEO_LENGTH);
            for (YouTubePlayerListener l : new ArrayList<>(listeners)) l.onCurrentSecond(YouTubePlayer.this, second);
            if (second >= VIDEO_LENGTH) setState(PlayerState.ENDED);
            else handler.postDelayed(this, 1000);
        }
    };

    public YouTubePlayer(boolean muted) {
        this.muted = muted;
    }

    public boolean addListener(YouTubePlayerListener listener) {
        return !listeners.contains(listener) && listeners.add(listener);
    }

    public void loadVideo(String videoId, float startSeconds) {
        if (videoId == null || videoId.isEmpty()) {
            for (YouTubePlayerListener l : new ArrayList<>(listeners))
                l.onError(this, PlayerConstants.PlayerError.INVALID_PARAMETER_IN_REQUEST);
            return;
        }
        handler.removeCallbacks(tick);
        this.videoId = videoId;
        second = startSeconds;
        for (YouTubePlayerListener l : new ArrayList<>(listeners)) l.onVideoId(this, videoId);
        setState(PlayerState.BUFFERING);
        play();
    }

    public void play() {
        if (videoId == null || state == PlayerState.PLAYING) return;
        if (state == PlayerState.ENDED) second = 0;
        setState(PlayerState.PLAYING);
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        if (state != PlayerState.PLAYING) return;
        handler.removeCallbacks(tick);
        setState(PlayerState.PAUSED);
    }

    /**
     * Only stored; nothing reads volume or muted, so neither this nor unMute changes any sound, as
     * the library's player would.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void unMute() {
        muted = false;
    }

    private void setState(PlayerState newState) {
        state = newState;
        for (YouTubePlayerListener l : new ArrayList<>(listeners)) l.onStateChange(this, newState);
    }
}
