/* Stand-in for the Brightcove player SDK (not served): a player view without network or decoder. It
 * queues videos, "plays" by letting the position run on, and obeys the "play" and "pause" events of
 * its EventEmitter; setting the first video emits "didSetVideo". It shows a dark area with the video
 * id and its state. */
package com.brightcove.player.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

import java.util.Collection;
import java.util.Collections;

public class BrightcoveVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitter();
    private final VideoDisplayComponent display = new VideoDisplayComponent();
    private final TextView status = new TextView(getContext());

    public BrightcoveVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the placeholder: a dark area, the video and its state in white in the middle
        setBackgroundColor(0xFF333333);
        setMinimumHeight((int) (200 * context.getResources().getDisplayMetrics().density));
        status.setTextColor(Color.WHITE);
        status.setGravity(Gravity.CENTER);
        status.setText("Brightcove");
        addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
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
        // Videos after the first only wait in the queue, as nothing here ever advances to the next
        // one; Brightcove's view moves on when a video completes.
        display.queue.addAll(videos);
        if (display.currentVideo == null && !display.queue.isEmpty()) {
            display.currentVideo = display.queue.get(0);
            display.seekTo(0);
            showState();
            eventEmitter.emit("didSetVideo");
        }
    }

    /**
     * start, pause and seekTo change the state directly and emit nothing, whereas Brightcove's
     * view sends such changes as events through its emitter.
     */
    public void start() {
        if (display.currentVideo != null && !display.playing) display.setPlaying(true);
        showState();
    }

    public void pause() {
        if (display.playing) display.setPlaying(false);
        showState();
    }

    private void showState() {
        if (display.currentVideo != null)
            status.setText("Brightcove " + display.currentVideo.getId() + ": " + (display.playing ? "playing" : "paused"));
    }

    public void seekTo(long millis) {
        display.seekTo(millis);
    }

    public boolean isPlaying() {
        return display.playing;
    }
}
