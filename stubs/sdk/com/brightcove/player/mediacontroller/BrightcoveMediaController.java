/* Stand-in for the Brightcove player SDK (not served): puts a control bar into the video view with
 * the views the app looks up by id (rewind, close, seek_bar, end_time in its own box, full_screen).
 * The ids are the app's (res/values/ids_sdkstubs.xml), found by name. Rewind seeks to 0. */
package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brightcove.player.view.BrightcoveVideoView;

public class BrightcoveMediaController {
    public BrightcoveMediaController(BrightcoveVideoView videoView) {
        Context ctx = videoView.getContext();
        LinearLayout bar = new LinearLayout(ctx);
        Button rewind = button(ctx, "rewind", "<<");
        rewind.setOnClickListener(v -> videoView.seekTo(0));
        bar.addView(rewind);
        bar.addView(button(ctx, "close", "X"));
        // The seek bar and the end time are never updated from the player here, so the end time
        // stays 0:00; Brightcove's controller follows progress and duration.
        BrightcoveSeekBar seekBar = new BrightcoveSeekBar(ctx);
        seekBar.setId(id(ctx, "seek_bar"));
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout timeBox = new LinearLayout(ctx);
        TextView endTime = new TextView(ctx);
        endTime.setId(id(ctx, "end_time"));
        endTime.setText("0:00");
        timeBox.addView(endTime);
        bar.addView(timeBox);
        // The close and full-screen buttons get no click listener in this stub, so pressing them
        // does nothing.
        bar.addView(button(ctx, "full_screen", "[ ]"));
        videoView.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static Button button(Context ctx, String idName, String text) {
        Button b = new Button(ctx);
        b.setId(id(ctx, idName));
        b.setText(text);
        return b;
    }

    private static int id(Context ctx, String name) {
        int id = ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }
}
