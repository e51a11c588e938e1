/*
 * Plays one video with the Brightcove player. onCreate looks the id up in the catalog and, once
 * the video arrives, adds it, seeks to the passed position and starts it. onStop reads the player
 * position, pauses, and broadcasts the position under an action built from the origin extra, so a
 * receiver registered for that same origin picks it up.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;

/**
 * Plays one Brightcove video full screen from the given second (ms), and on leaving tells the
 * caller (by a broadcast for its origin) where it stopped, as ActivityYoutubeVid does.
 */
public class ActivityBrightcoveVid extends Activity {
	private String videoid, origin;
	private long second;
	private BrightcoveVideoView brightcoveVideoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brightcove_vid);
		Intent intent = getIntent();
		videoid = intent.getStringExtra("videoid");
		origin = intent.getStringExtra("origin");
		// Start position in milliseconds; 0 when the caller passes none.
		second = intent.getLongExtra("second", 0L);

		brightcoveVideoView = findViewById(R.id.brightcove_video_view);
		Catalog catalog = new Catalog.Builder(brightcoveVideoView.getEventEmitter(), "YOUR_BRIGHTCOVE_ACCOUNT_ID")
				.setBaseURL("https://edge.api.brightcove.com/playback/v1")
				.setPolicy("YOUR_BRIGHTCOVE_POLICY_KEY").build();
		catalog.findVideoByID(videoid, new VideoListener() {
			@Override
			public void onVideo(Video video) {
				brightcoveVideoView.add(video);
				brightcoveVideoView.seekTo(second);
				brightcoveVideoView.start();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Without a loaded video, the start position from the intent is sent back unchanged.
		if (brightcoveVideoView.getVideoDisplay().getCurrentVideo() != null) {
			second = brightcoveVideoView.getVideoDisplay().getPlayerCurrentPosition();
		}
		brightcoveVideoView.pause();
		Intent msgIntent = new Intent();
		Bundle intentBundle = new Bundle();
		// For example, origin "list" gives the action "brightcoveActivityResult-list".
		msgIntent.setAction("brightcoveActivityResult-" + origin);
		intentBundle.putLong("second", second);
		msgIntent.putExtras(intentBundle);
		sendBroadcast(msgIntent);
	}
}
