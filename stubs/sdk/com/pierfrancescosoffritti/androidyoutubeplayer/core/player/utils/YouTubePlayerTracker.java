/* Stand-in for android-youtube-player (served versions lack the called members): remembers the
 * current video id and second of the player it listens to. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

/**
 * Tracks no state or duration, which the library's tracker also reports.
 */
public class YouTubePlayerTracker extends AbstractYouTubePlayerListener {
    private String videoId;
    private float currentSecond;

    @Override
    public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
        currentSecond = second;
    }

    public String getVideoId() {
        return videoId;
    }

    public float getCurrentSecond() {
        return currentSecond;
    }
}
