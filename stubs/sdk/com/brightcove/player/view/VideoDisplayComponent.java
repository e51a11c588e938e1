/* Stand-in for the Brightcove player SDK (not served): the player state of a BrightcoveVideoView,
 * its queue, current video and position; the position runs on with the clock while playing. */
package com.brightcove.player.view;

import android.os.SystemClock;

import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoDisplayComponent {
    final List<Video> queue = new ArrayList<>();
    Video currentVideo;
    boolean playing;
    private long position;
    private long playingSince;

    public Video getCurrentVideo() {
        return currentVideo;
    }

    public long getPlayerCurrentPosition() {
        // There is no duration here, so while playing the position grows without end, where
        // Brightcove's stops at the video's end.
        return playing ? position + SystemClock.uptimeMillis() - playingSince : position;
    }

    void setPlaying(boolean play) {
        position = getPlayerCurrentPosition();
        playingSince = SystemClock.uptimeMillis();
        playing = play;
    }

    void seekTo(long millis) {
        position = millis;
        playingSince = SystemClock.uptimeMillis();
    }
}
