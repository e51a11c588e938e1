/*
 * Plays the YouTube video named by the "videoid" extra from the "second" extra. When stopped, it
 * broadcasts the last reported second so the sender can resume there. onReady loads the video,
 * onCurrentSecond keeps the second field current, and onStop sends it under an action built from
 * the "origin" extra. The player view is released in onDestroy.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class ActivityYoutubeVid extends Activity {
	/**
	 * origin sets the broadcast action, so only a receiver registered for "youtubeActivityResult-"
	 * plus that value gets the result.
	 */
	private String videoid, origin;
	/**
	 * Starts from the intent, or 0 if absent, and is overwritten by each progress callback.
	 */
	private float second;
	private boolean playerInitialized;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtubevid);
		Intent intent = getIntent();
		videoid = intent.getStringExtra("videoid");
		origin = intent.getStringExtra("origin");
		second = intent.getFloatExtra("second", 0F);
	}

	@Override
	protected void onResume() {
		super.onResume();
		YouTubePlayerView youTubePlayerView = findViewById(R.id.player);

		// Initialization runs on the first resume only, as the view takes it once, and onReady
		// loads the video from the given second.
		if (playerInitialized)
			return;
		playerInitialized = true;
		youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {


			@Override
			public void onReady(YouTubePlayer youTubePlayer) {
				super.onReady(youTubePlayer);
				youTubePlayer.loadVideo(videoid, second);
			}

			@Override
			public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
				super.onCurrentSecond(youTubePlayer, second);
				ActivityYoutubeVid.this.second = second;
			}

			@Override
			public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
				super.onStateChange(youTubePlayer, state);
			}

			@Override
			public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
				super.onError(youTubePlayer, error);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		Intent msgIntent = new Intent();
		Bundle intentBundle = new Bundle();
		// Sent on every stop, not only when finishing, e.g. also when the app goes to the
		// background.
		msgIntent.setAction("youtubeActivityResult-" + origin);
		intentBundle.putFloat("second", second);
		msgIntent.putExtras(intentBundle);
		sendBroadcast(msgIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((YouTubePlayerView) findViewById(R.id.player)).release();
	}
}
