/*
 * Hosts a sticky video row in a RecyclerView that plays a Brightcove playlist or a YouTube
 * playlist, chosen per item by preferBrightcove(). setCurrentItem stores the item and styles the
 * header and title, so it must run before on_attach and on_detach, which read currentItem. On the
 * first attach on_attach builds the player; on later attaches it moves a player that was floated
 * into the activity's cube holder back into the row. When the row detaches while scrolling down,
 * on_detach moves the player view out of the row into that cube holder and keeps it playing. The
 * player fields and the autoPlay flag are shared by these callbacks, the player listeners and
 * setAutoPlay.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityBrightcoveVid;
import android.russmedia.com.newsportalapps_v3.activities.ActivityYoutubeVid;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListStickyVideoWidget;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.listeners.ListOnScroll;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.PlaylistListener;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.mediacontroller.BrightcoveSeekBar;
import com.brightcove.player.model.Playlist;
import com.brightcove.player.view.BrightcoveVideoView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;

import java.util.HashMap;
import java.util.Map;

/**
 * The player fields stay null until on_attach first builds a player, and a non-null player is what
 * later marks a re-attach rather than a first build.
 */
public class StickyVideoWidgetViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
	private static final String TAG = StickyVideoWidgetViewHolder.class.toString();
	public int position;
    /**
     * Holds the shared volume, toggled between 0 and 100 by the mute buttons and reapplied to each
     * new Brightcove video.
     */
    private ListStickyVideoWidget currentItem;
	/**
	 * Assigned only inside the iframe player's onReady callback, so it is null until YouTube
	 * initialization finishes.
	 */
	private YouTubePlayer youTubePlayer;
	private BrightcoveVideoView brightcoveVideoView;
	/**
	 * Set to true whenever playback starts; on_detach floats the video only while it is true, and
	 * setAutoPlay lets other code clear it.
	 */
	private boolean autoPlay = true;

	public StickyVideoWidgetViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void setCurrentItem(int position, ListObject currentItem) {
		// An itemView with no children is treated as an empty row and skipped entirely; on_attach
		// and on_detach apply the same guard.
		if(((LinearLayout)itemView).getChildCount() == 0) return;
		this.position = position;
		// The cast throws ClassCastException if the adapter binds any other ListObject type to
		// this holder.
		this.currentItem = (ListStickyVideoWidget)currentItem;

		DisplayMetrics metrics= new DisplayMetrics();
		((RMActivity)itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		itemView.setMinimumWidth(metrics.widthPixels);


		if(this.currentItem.getBackgroundColor() != null) {
			RelativeLayout header = itemView.findViewById(R.id.sticky_video_header);
			if(header != null)
				((GradientDrawable) header.getBackground()).setColor(Color.parseColor(this.currentItem.getBackgroundColor()));
		}
		TextView stickyVidText = itemView.findViewById(R.id.sticky_video_text);
		if(stickyVidText != null) {
			if (this.currentItem.getFontColor() != null)
				stickyVidText.setTextColor(Color.parseColor(this.currentItem.getFontColor()));
			if (this.currentItem != null && this.currentItem.getVideoTitle() != null)
				stickyVidText.setText(this.currentItem.getVideoTitle());
		}
	}

	@Override
	public void on_data_received_after_display(DeferredData dd) {
		// We do not need data after display currently.
	}

	@Override
	public void on_attach() {
		if(((LinearLayout)itemView).getChildCount() == 0) return;

		// Selects the Brightcove branch; every other item takes the YouTube branch below.
		if(currentItem.preferBrightcove()) {
			// A non-null view means the player was already built, so this attach only brings a
			// floated player back into the row.
			if(brightcoveVideoView != null) {
				if(itemView.getContext() instanceof CubeActivity) {
					// onAttach was called after one video player was put into the cube.

					// Locate cube holder and pause cube video.
					CubeActivity parent = (CubeActivity) itemView.getContext();
					LinearLayout cubeHolder = parent.findViewById(R.id.youtube_holder_cube);
					// The cube holder's first child is the player that on_detach moved there; if
					// it is empty, nothing was floated and nothing is undone.
					BrightcoveVideoView cubeVideo = (BrightcoveVideoView)cubeHolder.getChildAt(0);
					if(cubeVideo == null)
						return;
					cubeVideo.getEventEmitter().emit("pause");

					LinearLayout brightcoveViewLayout = itemView.findViewById(R.id.brightcove_holder);
					parent.findViewById(R.id.brightcove_blocker).setVisibility(View.GONE);
					Utils.collapseView(cubeHolder, cubeVideo, brightcoveViewLayout, (ImageView) parent.findViewById(R.id.video_widget_close));

				}
				// Returning in both cases keeps a second player and a second set of listeners from
				// being built.
				return;
			}
			LinearLayout youTubeHolder = itemView.findViewById(R.id.youtube_holder);
			LinearLayout brightcoveViewLayout = itemView.findViewById(R.id.brightcove_holder);
			youTubeHolder.setVisibility(View.GONE);
			brightcoveViewLayout.setVisibility(View.VISIBLE);

			brightcoveVideoView = (BrightcoveVideoView)itemView.findViewById(R.id.sticky_video_player_brightcove);
			DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
			// 16:9 height from the system display width, e.g. 1080 px wide gives 1080 / 16 * 9 =
			// 607.5, truncated to 607.
			int height = (int) (((displayMetrics.widthPixels) / 16f) * 9f);
			ViewGroup.LayoutParams params = brightcoveViewLayout.getLayoutParams();
			params.height = height;
			brightcoveViewLayout.requestLayout();

			// This path casts unconditionally, so the first Brightcove attach requires a
			// CubeActivity context.
			CubeActivity parent = (CubeActivity) itemView.getContext();
			LinearLayout cubeHolder = parent.findViewById(R.id.youtube_holder_cube);
			// Clears any video left floating in the cube before registering this holder with the
			// activity.
			cubeHolder.removeAllViews();
			parent.setVideoWidget(this);

			View blocker = parent.findViewById(R.id.brightcove_blocker);
			// While visible, the blocker consumes every touch; it stays hidden until on_detach
			// floats the video.
			blocker.setOnTouchListener((view, motionEvent) -> true);
			blocker.setVisibility(View.GONE);

			BrightcoveMediaController mediaController = new BrightcoveMediaController(brightcoveVideoView);
			brightcoveVideoView.setMediaController(mediaController);

			EventEmitter eventEmitter = brightcoveVideoView.getEventEmitter();

			// The catalog reports through this view's event emitter, which is how the playlist
			// lookup below reaches the player.
			Catalog catalog = new Catalog.Builder(eventEmitter, "YOUR_BRIGHTCOVE_ACCOUNT_ID")
					.setBaseURL("https://edge.api.brightcove.com/playback/v1")
					.setPolicy("YOUR_BRIGHTCOVE_POLICY_KEY").build();

			Button fullScreenButton = brightcoveVideoView.findViewById(R.id.close);


			// Set theme color here.
			BrightcoveSeekBar seekBar = brightcoveVideoView.findViewById(R.id.seek_bar);
			// Tints the seek bar progress with the app theme color.
			seekBar.getProgressDrawable().setColorFilter(itemView.getResources().getColor(R.color.rm_theme_color), PorterDuff.Mode.SRC_ATOP);


			// Remove Brightcove's Custom Controller close button
			ViewGroup fullScreenButtonParent = (ViewGroup) fullScreenButton.getParent();
			// The controller's close button is detached from its parent rather than hidden, so it
			// takes no space.
			fullScreenButtonParent.removeView(fullScreenButton);
			Button aspectRatioButton = brightcoveVideoView.findViewById(R.id.full_screen);
			// Hands the current video id, the origin tag "cube" and the current player position to
			// the full-screen activity.
			aspectRatioButton.setOnClickListener(view -> {
				Intent i = new Intent(itemView.getContext(), ActivityBrightcoveVid.class);
				Bundle b = new Bundle();
				b.putString("videoid", brightcoveVideoView.getVideoDisplay().getCurrentVideo().getId());
				b.putString("origin", "cube");
				b.putLong("second", brightcoveVideoView.getVideoDisplay().getPlayerCurrentPosition());
				i.putExtras(b);
				itemView.getContext().startActivity(i);
			});

			BroadcastReceiver br = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Resumes inline playback at the position sent back by the full-screen
					// activity, defaulting to 0 when the extra is missing.
					long pos = intent.getLongExtra("second", 0);
					brightcoveVideoView.getEventEmitter().emit("play");
					brightcoveVideoView.seekTo(pos);
				}
			};

			final IntentFilter filter = new IntentFilter();
			filter.addAction("brightcoveActivityResult-cube");
			// On API levels below 26 no receiver is registered, so the returned position is never
			// applied there.
			if (Build.VERSION.SDK_INT >= 26) {
				ContextCompat.registerReceiver(itemView.getContext(), br, filter,
						ContextCompat.RECEIVER_NOT_EXPORTED);
			}

			Button rewindButton = brightcoveVideoView.findViewById(R.id.rewind);
			ViewGroup  rewindButtonParent = (ViewGroup) rewindButton.getParent();
			// The mute icon is inserted at the rewind button's old index so the control bar keeps
			// its order.
			int position = rewindButtonParent.indexOfChild(rewindButton);
			rewindButtonParent.removeView(rewindButton);

			ImageView button = new ImageView(itemView.getContext());
			button.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.mute));
			button.setPadding(8, 8, 8, 8);
			rewindButtonParent.addView(button, position, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// Only the exact values 100 and 0 toggle; e.g. 100 becomes 0 and emits leftVolume and
			// rightVolume of 0f. The icon starts as mute whatever the stored volume is.
			button.setOnClickListener(view -> {
				if(currentItem.getVolume() == 100) {
					currentItem.setVolume(0);
					Map<String, Object> properties = new HashMap<>();
					properties.put("volume", currentItem.getVolume());
					properties.put("leftVolume", currentItem.getVolume() / 100f);
					properties.put("rightVolume", currentItem.getVolume() / 100f);
					button.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.mute));
					eventEmitter.emit("setVolume", properties);
				}
				else if(currentItem.getVolume() == 0) {
					currentItem.setVolume(100);
					button.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.unmute));
					Map<String, Object> properties = new HashMap<>();
					properties.put("volume", currentItem.getVolume());
					properties.put("leftVolume", currentItem.getVolume() / 100f);
					properties.put("rightVolume", currentItem.getVolume() / 100f);
					eventEmitter.emit("setVolume", properties);
				}
			});

			// Reapplies the stored volume each time a video is set, so a muted state carries over
			// to every playlist entry before it starts.
			eventEmitter.on("didSetVideo", event -> {
				Map<String, Object> properties = new HashMap<>();
				properties.put("volume", currentItem.getVolume());
				properties.put("leftVolume", currentItem.getVolume() / 100f);
				properties.put("rightVolume", currentItem.getVolume() / 100f);
				eventEmitter.emit("setVolume", properties);
				brightcoveVideoView.start();
			});
			// The time controls' container is shown only when the cube holder has no child, that
			// is, when the video plays inline.
			eventEmitter.on("play", event -> {
				// Show the time controls only while the cube holds no video
				BrightcoveVideoView video = ((BrightcoveVideoView)cubeHolder.getChildAt(0));
				View end = brightcoveVideoView.findViewById(R.id.end_time);
				if(video == null)
					((View)end.getParent()).setVisibility(View.VISIBLE);
				else
					((View)end.getParent()).setVisibility(View.GONE);
				autoPlay = true;
			});

			// The lookup is asynchronous; the playlist's videos are queued and started only when
			// it returns.
			catalog.findPlaylistByID(currentItem.getBrightcoveID(), new PlaylistListener() {
				@Override
				public void onPlaylist(Playlist playlist) {
					brightcoveVideoView.addAll(playlist.getVideos());
					brightcoveVideoView.start();
				}
			});
		}
		else {
			if (youTubePlayer != null) {
				if(itemView.getContext() instanceof CubeActivity) {
					// onAttach was called after one video player was put into the cube.

					// Locate cube holder and resume playback if enabled.
					CubeActivity parent = (CubeActivity) itemView.getContext();
					LinearLayout cubeHolder = parent.findViewById(R.id.youtube_holder_cube);
					YouTubePlayerView cubeVideo = (YouTubePlayerView)cubeHolder.getChildAt(0);
					if(cubeVideo == null)
						return;
					// A floated YouTube player resumes in the row only if autoPlay is still set.
					if(autoPlay)
						youTubePlayer.play();

					LinearLayout youTubeViewLayout = itemView.findViewById(R.id.youtube_holder);
					Utils.collapseView(cubeHolder, cubeVideo, youTubeViewLayout, (ImageView) parent.findViewById(R.id.video_widget_close));

				}
				return;
			}

			// The tracker records the current video id and second, which the full-screen launcher
			// and the result receiver read.
			YouTubePlayerTracker tracker = new YouTubePlayerTracker();
			YouTubePlayerView youTubePlayerView = itemView.findViewById(R.id.sticky_video_player);

			AbstractYouTubePlayerListener listener = new AbstractYouTubePlayerListener() {
				@Override
				public void onReady(YouTubePlayer initializedYouTubePlayer) {
					super.onReady(initializedYouTubePlayer);
					// The player reference becomes available only here, and only now is this
					// holder registered with the activity.
					youTubePlayer = initializedYouTubePlayer;
					CubeActivity parent = (CubeActivity) itemView.getContext();
					parent.setVideoWidget(StickyVideoWidgetViewHolder.this);
					initializedYouTubePlayer.addListener(tracker);
					// The cast truncates a fractional stored volume to an int.
					initializedYouTubePlayer.setVolume((int)currentItem.getVolume());

					DefaultPlayerUiController defaultPlayerUiController = new DefaultPlayerUiController(youTubePlayerView, initializedYouTubePlayer);
					defaultPlayerUiController.showYouTubeButton(false);
					final ImageView button = new ImageView(itemView.getContext());
					button.setPadding(20, 20, 60, 20);
					button.setOnClickListener(view -> {
						// A volume of 0 becomes 100 and also calls unMute, because the player
						// options below start the player muted; any other value is set to 0.
						if(currentItem.getVolume() == 0) {
							currentItem.setVolume(100);
							initializedYouTubePlayer.setVolume(100);
							initializedYouTubePlayer.unMute();
							button.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.unmute));
						}
						else {
							currentItem.setVolume(0);
							initializedYouTubePlayer.setVolume(0);
							button.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.mute));
						}
					});
					button.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.mute));
					defaultPlayerUiController.addView(button);
					// Replaces the default player UI with the controller that carries the added
					// mute button.
					youTubePlayerView.setCustomPlayerUi(defaultPlayerUiController.getRootView());
				}
				@Override
				public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
					super.onStateChange(youTubePlayer, state);

					if (state == PlayerConstants.PlayerState.PLAYING) {
						// Marks playback as started so that a later detach floats the video.
						autoPlay = true;
					}
				}
			};

			// Without the player view the listener is never used and no player is created.
			if(youTubePlayerView == null) return;

			youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
				@Override
				public void onYouTubePlayerEnterFullScreen() {
					Intent i = new Intent(itemView.getContext(), ActivityYoutubeVid.class);
					Bundle b = new Bundle();
					b.putString("videoid", tracker.getVideoId());
					b.putString("origin", "cube");
					b.putFloat("second", tracker.getCurrentSecond());
					i.putExtras(b);
					itemView.getContext().startActivity(i);
					// Leaves full screen immediately because playback continues in
					// ActivityYoutubeVid instead of inline.
					youTubePlayerView.exitFullScreen();
				}

				@Override
				public void onYouTubePlayerExitFullScreen() { }
			});

			BroadcastReceiver br = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					float sec = intent.getFloatExtra("second", 0);
					// Reloads the tracked video at the second returned by the full-screen
					// activity.
					youTubePlayer.loadVideo(tracker.getVideoId(),sec);
				}
			};
			final IntentFilter filter = new IntentFilter();
			filter.addAction("youtubeActivityResult-cube");
			if (Build.VERSION.SDK_INT >= 26) {
				ContextCompat.registerReceiver(itemView.getContext(), br, filter,
						ContextCompat.RECEIVER_NOT_EXPORTED);
			}

			// Native controls are off, and muted autoplay starts playback without user action.
			IFramePlayerOptions.Builder builder = new IFramePlayerOptions.Builder()
					.controls(0)
					.autoplay(1)
					.mute(1);
			builder.listType("playlist");
			// Only the first YouTube id is used, as a playlist id; an empty list throws
			// IndexOutOfBoundsException.
			builder.list(currentItem.getYoutubeIDs().get(0));
			youTubePlayerView.initialize(listener, builder.build());
		}
	}

	@Override
	public void on_reload() {
		// Do nothing yet
	}
	@Override
	public void translate(boolean translateToPrevious) { }

	@Override
	public void on_detach() {
		// Floating happens only for a non-empty row, while autoPlay is set and while the list is
		// scrolling down, read from the static ListOnScroll flag.
		if(((LinearLayout)itemView).getChildCount() == 0) return;
		if(!autoPlay) return;
		if(!ListOnScroll.scrollDown) return;

		if(currentItem.preferBrightcove()) {
			if(itemView.getContext() instanceof CubeActivity) {
				LinearLayout brightcoveViewLayout = itemView.findViewById(R.id.brightcove_holder);
				// The row holder's first child is the player; null means it is already floated in
				// the cube.
				BrightcoveVideoView cubeVideo = (BrightcoveVideoView)brightcoveViewLayout.getChildAt(0);
				if(cubeVideo == null) return;
				// Pauses before reparenting and emits play again once the view sits in the cube.
				cubeVideo.getEventEmitter().emit("pause");

				CubeActivity parent = (CubeActivity) itemView.getContext();
				// Shows the touch blocker while the Brightcove video floats.
				parent.findViewById(R.id.brightcove_blocker).setVisibility(View.VISIBLE);
				LinearLayout cubeHolder = parent.findViewById(R.id.youtube_holder_cube);
				Utils.expandView(cubeHolder, (ImageView) parent.findViewById(R.id.video_widget_close));
				cubeHolder.removeAllViews();

				// The view must leave its current parent before addView, otherwise Android throws
				// IllegalStateException because the child already has a parent.
				brightcoveViewLayout.removeAllViews();
				cubeHolder.addView(cubeVideo);

				cubeVideo.getEventEmitter().emit("play");

			}
		}
		else {
			if (itemView.getContext() instanceof CubeActivity) {
				if(youTubePlayer != null) {
					LinearLayout youTubeViewLayout = itemView.findViewById(R.id.youtube_holder);
					// Null here means the YouTube player view was already moved out of the row.
					YouTubePlayerView cubeVideo = (YouTubePlayerView)youTubeViewLayout.getChildAt(0);
					if (cubeVideo == null)
						return;

					CubeActivity parent = (CubeActivity) itemView.getContext();
					LinearLayout cubeHolder = parent.findViewById(R.id.youtube_holder_cube);
					Utils.expandView(cubeHolder, (ImageView) parent.findViewById(R.id.video_widget_close));
					cubeHolder.removeAllViews();

					// As on the Brightcove path, the view is removed from the row before it is
					// added to the cube.
					youTubeViewLayout.removeAllViews();
					cubeHolder.addView(cubeVideo);

					// Playback continues in the cube regardless of the state it had in the row.
					youTubePlayer.play();
				}
			}
		}
	}

	/**
	 * Returns null until the YouTube player is ready.
	 */
	public YouTubePlayer getYouTubePlayer() {
		return youTubePlayer;
	}

	/**
	 * Returns null until a Brightcove player has been built in on_attach.
	 */
	public BrightcoveVideoView getBrightcoveVideoView() {
		return brightcoveVideoView;
	}

	/**
	 * Clearing the flag stops on_detach from floating the video and stops a re-attach from
	 * resuming YouTube playback, until the next play event sets it again.
	 */
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
}
