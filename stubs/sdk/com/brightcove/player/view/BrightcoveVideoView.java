/* Stand-in for the Brightcove player SDK (not served): a player view without network or decoder. It
 * queues videos, "plays" by letting the position run on, and obeys the "play" and "pause" events of
 * its EventEmitter; setting the first video emits "didSetVideo". */
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

import java.util.Collection;
import java.util.Collections;

public class BrightcoveVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitter();
    private final VideoDisplayComponent display = new VideoDisplayComponent();

    public BrightcoveVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        eventEmitter.on("play", event -> start());
        eventEmitter.on("pause", event -> pause());
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public VideoDisplayComponent getVideoDisplay() {
        return display;
    }

    /** The controller put its bar into this view when it was made; nothing more to do here. */
    public void setMediaController(BrightcoveMediaController controller) {
    }

    public void add(Video video) {
        addAll(Collections.singletonList(video));
    }

    public void addAll(Collection<Video> videos) {
        display.queue.addAll(videos);
        if (display.currentVideo == null && !display.queue.isEmpty()) {
            display.currentVideo = display.queue.get(0);
            display.seekTo(0);
            eventEmitter.emit("didSetVideo");
        }
    }

    public void start() {
        if (display.currentVideo != null && !display.playing) display.setPlaying(true);
    }

    public void pause() {
        if (display.playing) display.setPlaying(false);
    }

    public void seekTo(long millis) {
        display.seekTo(millis);
    }

    public boolean isPlaying() {
        return display.playing;
    }
}
