/* Stand-in for android-youtube-player (served versions lack the called members): the player's
 * control bar, a row with a "YouTube" label, the views the app adds and a full-screen button. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class DefaultPlayerUiController {
    private final LinearLayout root;
    private final TextView youTubeButton;

    /**
     * Has no play button, seek bar or menu, which the library's controller shows; the player
     * argument is ignored.
     */
    public DefaultPlayerUiController(YouTubePlayerView playerView, YouTubePlayer player) {
        root = new LinearLayout(playerView.getContext());
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        youTubeButton = new TextView(playerView.getContext());
        youTubeButton.setText("YouTube");
        youTubeButton.setTextColor(Color.WHITE);
        root.addView(youTubeButton);
        TextView fullScreen = new TextView(playerView.getContext());
        fullScreen.setText("Vollbild");
        fullScreen.setTextColor(Color.WHITE);
        // Only enters full screen; the library's button toggles it.
        fullScreen.setOnClickListener(v -> playerView.enterFullScreen());
        root.addView(fullScreen);
    }

    public void showYouTubeButton(boolean show) {
        youTubeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Adds a view to the bar, before the full-screen button. */
    public void addView(View view) {
        root.addView(view, root.getChildCount() - 1);
    }

    public View getRootView() {
        return root;
    }
}
