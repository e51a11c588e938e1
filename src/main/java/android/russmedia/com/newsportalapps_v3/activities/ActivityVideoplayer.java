/*
 * Plays the URL from the "video_url" extra in a VideoView with standard media controls, starting
 * at once; without that extra no layout is set and the screen stays empty. The RMActivity
 * callbacks do nothing, and getTag returns null.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.net.Uri;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.widget.MediaController;
import android.widget.VideoView;

public class ActivityVideoplayer extends RMActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String videoURL = null;
		if (extras != null) {
			videoURL = extras.getString("video_url");
		}
		if (videoURL != null) {
			setContentView(R.layout.activity_videoplayer);
			final VideoView videoView = findViewById(R.id.videoView);
			MediaController mediaController = new MediaController(this);
			// Anchoring the controller to the video view places its controls over it.
			mediaController.setAnchorView(videoView);
			Uri video = Uri.parse(videoURL);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(video);
			videoView.requestFocus();
			videoView.start();
		}
	}

	@Override
	public void apiResponseReceived(String respString, int callingCode) {
	}

	@Override
	public void navigateTo(String url, String type, String title,
			int design) {
		// DO NOTHING
	}

	@Override
	public String getTag() {
		return null;
	}

}
