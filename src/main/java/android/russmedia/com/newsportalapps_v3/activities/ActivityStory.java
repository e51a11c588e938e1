/*
 * Shows a full-screen player for the stories passed in the intent. Each story's slides are video
 * clips joined into one ExoPlayer playlist, with one progress bar per slide. playStory builds that
 * playlist and its bars and starts a ProgressTracker, which polls the player every 50 ms to fill
 * the bars, show the link hint and apply mute settings. Touches on the overlay view go through
 * onTouch: short taps step through slides, horizontal drags past a quarter of the width switch
 * stories, an upward drag opens a slide's link, and a downward drag animates the screen away and
 * finishes. storyIndex, the scroll flags and the swipe locks are shared by all these paths.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.helper.CacheDataSourceFactory;
import android.russmedia.com.newsportalapps_v3.helper.Cutnutslide;
import android.russmedia.com.newsportalapps_v3.helper.Cutnutstory;
import android.russmedia.com.newsportalapps_v3.misc.TormetoApplication;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStory extends RMActivity {

    /**
     * Size of the base layout, captured on each ACTION_DOWN. A quarter of it is the drag distance
     * that triggers a swipe, and the height restores the layout after a downward drag that stays
     * below that distance.
     */
    private int defaultViewHeight;
    private int defaultViewWidth;

    //Last finger position while moving across the screen
    private int previousFingerPositionY = 0;
    private int previousFingerPositionX = 0;
    //Initial positions of the base layout and of the touch layer
    private int baseLayoutPosition = 0;
    /**
     * Position of the touch layer at ACTION_DOWN, compared with its current position to measure
     * how far a horizontal or upward drag has moved it.
     */
    private int invisibleLayoutPositionY = 0;
    private int invisibleLayoutPositionX = 0;

    //Layouts of the current activity
    private View invisibleLayout;
    private RelativeLayout baseLayout;
    private LinearLayout progressLayout;
    private LinearLayout storySwipe;
    private ImageView storyPreview;
    private ImageView storyMute;
    private ExoPlayer player;
    private ProgressTracker progressTracker;
    private ArrayList<Cutnutstory> cutnutstories;
    /**
     * Index into cutnutstories of the story now playing. It starts at the "story" intent extra and
     * is changed by taps, swipes and the end-of-playback listener, each of which then calls
     * playStory.
     */
    private int storyIndex;
    /**
     * Display width in pixels, read once in onCreate. A tap right of its half goes forward and a
     * tap left of it goes back; e.g. with width 1080, X 600 is past 540 and calls tapRight.
     */
    private int screenWidth;

    /**
     * Time of the last ACTION_DOWN; an ACTION_UP without scrolling counts as a tap only within 500
     * ms of it.
     */
    private long touchDownTime = 0;
    /**
     * Set by swipes and by swipeUp and swipeDown; while set, onTouch skips vertical drag handling.
     */
    private boolean isVerticalSwipeLocked = false;
    /**
     * Set once a horizontal swipe has switched story. Later ACTION_MOVE events are ignored until
     * ACTION_UP or onResume clears it, so one drag switches at most one story.
     */
    private boolean isSwiping = false;
    /**
     * The user's mute choice, toggled by the mute icon. It only applies to slides not marked mute,
     * and the tracker applies it on its next poll.
     */
    private boolean isMute = true;

    //Booleans for scrolling
    private boolean isScrollingUp = false;
    private boolean isScrollingDown = false;
    private boolean isScrollingLTR = false;
    private boolean isScrollingRTL = false;

    private String TAG = ActivityStory.class.getSimpleName();
    @Override
    public String getTag(){
        return TAG;
    }

    @Override
    public void apiResponseReceived(String response, int callingCode) {

    }

    @Override
    public void navigateTo(String url, String type, String title, int design) {
        navigateTo(url, type, title, design, null, 0);
    }

    /**
     * Redraws the progress bars from the player's current window index and position, reposting
     * itself on the Handler it creates.
     */
    public class ProgressTracker implements Runnable {
        private Handler handler;
        private ExoPlayer player;
        private LinearLayout progressLayout;

        public ProgressTracker(ExoPlayer player, LinearLayout progressLayout) {

            this.player = player;
            this.progressLayout = progressLayout;
            this.handler = new Handler();
        }

        public void start() {
            handler.post(this);
        }

        @Override
        public void run() {
            // A tracker replaced by the next story's one, or left from a destroyed activity, ends here.
            if (progressTracker != this || isDestroyed())
                return;
            // Position and duration are in milliseconds, so each bar's max becomes its slide's
            // length and its progress the played time; e.g. 2000 of 8000 ms shows a quarter-full
            // bar.
            int position = (int) player.getCurrentPosition();
            int duration = (int) player.getContentDuration();
            int index = player.getCurrentWindowIndex();

            // Bars before the current slide are shown full and bars after it empty; e.g. with 4
            // slides at window index 2, bars 0 and 1 are full, bar 3 is empty and bar 2 tracks the
            // position.
            for(int i=0; i<index;i++) {
                ProgressBar progressBar = (ProgressBar)progressLayout.getChildAt(i);
                progressBar.setProgress(progressBar.getMax());
            }

            ProgressBar progressBar = (ProgressBar) progressLayout.getChildAt(index);

            for(int i=index+1; i<progressLayout.getChildCount();i++) {
                ProgressBar progressBar2 = (ProgressBar) progressLayout.getChildAt(i);
                progressBar2.setProgress(0);
            }

            // getChildAt returns null for an index outside the children, so the current bar is
            // only updated when it exists.
            if(progressBar!=null) {
                progressBar.setProgress(position);
                progressBar.setMax(duration);
            }

            try {
                //Check if slide input action is external link
                Cutnutslide cutnutslide = cutnutstories.get(storyIndex).getSlides().get(player.getCurrentWindowIndex());

                // The swipe hint is visible only for slides with a non-empty link, the same test
                // swipeUp uses before it acts.
                if(cutnutslide.getLink()!=null && !cutnutslide.getLink().equals(""))
                    storySwipe.setVisibility(View.VISIBLE);
                else
                    storySwipe.setVisibility(View.GONE);

                //Check muting slide settings
                if(cutnutstories.get(storyIndex).getSlides().get(player.getCurrentWindowIndex()).isMute()) {
                    // A slide marked mute forces volume 0 and hides the toggle whatever isMute
                    // holds; any other slide shows the toggle and follows isMute.
                    player.getAudioComponent().setVolume(0);
                    storyMute.setVisibility(View.GONE);
                }

                else {
                    storyMute.setVisibility(View.VISIBLE);

                    if(isMute)
                        player.getAudioComponent().setVolume(0);
                    else
                        player.getAudioComponent().setVolume(1);
                }
            } catch(Exception e) {
            }

            // Reschedules itself every 50 ms, so bars and volume follow changes by the user or the
            // player within about one tick; the chain stops only through the check at the top of
            // run.
            handler.postDelayed(this, 50);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // Portrait is locked on every SDK level except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_story);

        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();

        trackUserInteraction();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;

        storySwipe = findViewById(R.id.story_swipe);

        ImageView storyClose = findViewById(R.id.story_close);
        storyClose.setOnClickListener(view -> swipeDown(0));

        storyMute = findViewById(R.id.story_mute);
        storyMute.setOnClickListener(view -> {
            if(isMute) {
                storyMute.setImageResource(R.drawable.ic_volume_up_black_24dp);
                isMute = false;
            }

            else {
                storyMute.setImageResource(R.drawable.ic_volume_off_black_24dp);
                isMute = true;
            }
        });

        View grTop = findViewById(R.id.story_gradient_top);
        View grBottom = findViewById(R.id.story_gradient_bottom);

        // Black-to-transparent gradients, dark at the top edge and at the bottom edge
        // respectively, used as backgrounds of the two gradient views.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {0xFF000000,0x00000000});
        GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[] {0xFF000000,0x00000000});

        gd.setCornerRadius(0f);
        gd2.setCornerRadius(0f);

        grTop.setBackground(gd);
        grBottom.setBackground(gd2);

        PlayerView videoView = findViewById(R.id.story_player);

        storyPreview = findViewById(R.id.story_preview);
        progressLayout = findViewById(R.id.story_progressbar);

        invisibleLayout = findViewById(R.id.story_touch);
        baseLayout = findViewById(R.id.base_layout);

        // All gestures go through the transparent touch layer, and onTouch always returns true, so
        // it consumes every event it receives.
        invisibleLayout.setOnTouchListener((view, motionEvent) -> onTouch(view, motionEvent));

        // The stories list and start index come from the launching intent; playStory and the
        // listeners all read from this list.
        cutnutstories = (ArrayList<Cutnutstory>) getIntent().getSerializableExtra("stories");
        storyIndex = getIntent().getIntExtra("story", 0);

        player = TormetoApplication.getExoPlayer(this);

        player.addListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                //if playbackstate == ended then play the next story or close
                if (playbackState == Player.STATE_ENDED) {
                    // STATE_ENDED with no next window means the story's last slide has finished.
                    // The next story starts if there is one, otherwise the screen slides away;
                    // e.g. with 3 stories, ending story index 2 closes it.
                    if(!player.hasNext() && storyIndex<cutnutstories.size()-1) {
                        storyIndex++;
                        playStory(storyIndex);
                    } else {
                        swipeDown(0);
                    }
                }

                // Hides the cover once video can play and clears isVerticalSwipeLocked, which lets vertical
                // swipes work again after a story switch.
                if (playbackState == Player.STATE_READY) {
                    storyPreview.setVisibility(View.INVISIBLE);
                    isVerticalSwipeLocked = false;
                }
            }
        });

        videoView.setPlayer(player);
        // With repeat off, a story ends in STATE_ENDED instead of looping. Volume starts at 0
        // until the tracker applies the slide's setting and isMute.
        player.setRepeatMode(ExoPlayer.REPEAT_MODE_OFF);
        player.getAudioComponent().setVolume(0);
        playStory(storyIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only playback pauses; the tracker keeps polling, but the position stops advancing.
        player.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears both swipe locks, e.g. after returning from the link opened by swipeUp, so
        // gestures work again.
        player.setPlayWhenReady(true);
        isVerticalSwipeLocked = false;
        isSwiping = false;
    }

    /**
     * Sends one tracking request with a fixed "oewa" path through TrackingTask on the thread pool.
     * It is called on open and on each tap and swipe, and a JSONException while building the
     * request skips it.
     */
    public void trackUserInteraction() {
        try {
            // Build up JSONObject
            JSONObject request = new JSONObject();
            JSONObject meta = new JSONObject();
            JSONObject tracking = new JSONObject();
            tracking.put("oewa", "RedCont/Nachrichten/Nachrichtenueberblick/story/moewa/VOL");
            meta.put("tracking", tracking);
            request.put("meta", meta);
            TrackingTask trackingTask = new TrackingTask(request, this);
            // Important call task.executeOnExecutor and not task.execute(), to allow all these external loading tasks to run in parallel.
            trackingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } catch (JSONException e) {
        }
    }

    /**
     * Raw screen coordinates are used because the touch layer and base layout move under the
     * finger, which would shift view-relative values.
     */
    public boolean onTouch(View v, MotionEvent event) {
        final int Y = (int) event.getRawY();
        final int X = (int) event.getRawX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // Sizes and positions are captured at each touch-down as the baseline for this
                // gesture's drag distances.
                defaultViewHeight = baseLayout.getHeight();
                defaultViewWidth = baseLayout.getWidth();

                previousFingerPositionY = Y;
                previousFingerPositionX = X;
                baseLayoutPosition = (int) baseLayout.getY();
                invisibleLayoutPositionY = (int) invisibleLayout.getY();
                invisibleLayoutPositionX = (int) invisibleLayout.getX();

                // Holding a finger down pauses playback; ACTION_UP resumes it.
                player.setPlayWhenReady(false);
                touchDownTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:
                isSwiping = false;
                player.setPlayWhenReady(true);

                //If user was doing horizontal scrolling, return everything back to normal
                if(isScrollingDown || isScrollingUp || isScrollingLTR || isScrollingRTL) {
                    if(isScrollingRTL) {
                        invisibleLayout.setX(0);
                        isScrollingRTL = false;
                    }

                    if(isScrollingLTR) {
                        invisibleLayout.setX(0);
                        isScrollingLTR = false;
                    }

                    //If user was doing vertical scrolling, return to the initial position
                    if(isScrollingUp) {
                        invisibleLayout.setY(0);
                        isScrollingUp = false;
                    }

                    //If user was doing vertical scrolling, return to the initial position
                    if(isScrollingDown) {
                        baseLayout.setY(0);
                        //and change layout size to initial
                        baseLayout.getLayoutParams().height = defaultViewHeight;
                        baseLayout.requestLayout();

                        isScrollingDown = false;
                    }
                }

                else {

                    // A release more than 500 ms after touch-down only resumes playback. A quicker
                    // one is a tap on the left or right half; e.g. with width 1080, X 700 calls
                    // tapRight.
                    if (touchDownTime + 500 < System.currentTimeMillis())
                        break;

                    else {
                        if(X>screenWidth/2)
                            tapRight();
                        else
                            tapLeft();
                        break;
                    }
                }
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a swipe has acted, further movement of the same drag is ignored.
                if(isSwiping)
                    break;

                //If user want to scroll horizontally
                if((Math.abs(previousFingerPositionX - X)>100 || isScrollingLTR || isScrollingRTL)) {
                    //Right to Left
                    if(previousFingerPositionX>X) {
                        int currentInvX = (int) invisibleLayout.getX();
                        if(!isScrollingRTL)
                            isScrollingRTL = true;

                        //If user scrolling, firstly change view's size until it fill the parent
                        if(invisibleLayout.getWidth()<defaultViewWidth) {
                            // While the layer is narrower than the base layout, a leftward move
                            // widens it by the distance moved; e.g. moving from X 500 to 460 adds
                            // 40 px.
                            invisibleLayout.getLayoutParams().width = invisibleLayout.getWidth() - (X - previousFingerPositionX);
                            invisibleLayout.requestLayout();

                        }

                        //After the size is equal to the parent, the swipe can trigger the action
                        else {
                            // Distance the layer has moved left since touch-down. Beyond a quarter
                            // of the base width, e.g. 270 px of 1080, the next story is shown.
                            int swipeDif = invisibleLayoutPositionX-currentInvX;
                            //If the view moved more than a quarter of its width, consider it as action
                            if(swipeDif > defaultViewWidth/4) {
                                swipeRTL();
                                // break leaves the whole switch, so neither the move below nor the
                                // vertical handling runs for this event.
                                break;
                            }
                        }

                        invisibleLayout.setX(invisibleLayout.getX() + (X-previousFingerPositionX));
                        invisibleLayout.requestLayout();

                    }
                    //Left to Right
                    else {
                        int currentInvX = (int) invisibleLayout.getX();
                        if(!isScrollingLTR)
                            isScrollingLTR = true;

                        // Left-to-right drags skip the widening step and compare the absolute
                        // offset from touch-down with a quarter of the width.
                        int swipeDif = Math.abs(invisibleLayoutPositionX - currentInvX);
                        //If the view moved more than a quarter of its width, consider it as action
                        if(swipeDif > defaultViewWidth/4) {
                            swipeLTR();
                            break;
                        }

                        invisibleLayout.setX(invisibleLayout.getX() + (X-previousFingerPositionX));
                        invisibleLayout.requestLayout();
                    }

                    // Updated only once horizontal handling has run, so later moves measure from
                    // the last handled X.
                    previousFingerPositionX = X;
                }

                //If user want to scroll vertically
                if(!isVerticalSwipeLocked) {
                    if (!isSwiping && (Math.abs(previousFingerPositionY - Y) > 100 || isScrollingUp || isScrollingDown)) {

                        //Down to Up
                        if(previousFingerPositionY>Y) {
                            int currentInvY = (int) invisibleLayout.getY();
                            if(!isScrollingUp)
                                isScrollingUp = true;

                            //If user scrolling, firstly change view's size until it fill the parent
                            if(invisibleLayout.getHeight()<defaultViewHeight) {
                                // Same growing step as horizontally; e.g. an upward move of 40 px
                                // makes the layer 40 px taller.
                                invisibleLayout.getLayoutParams().height = invisibleLayout.getHeight() - (Y - previousFingerPositionY);
                                invisibleLayout.requestLayout();

                            }

                            //After the size is equal to the parent, the swipe can trigger the action
                            else {
                                // Upward travel since touch-down; beyond a quarter of the base
                                // height, swipeUp runs, and it only acts on slides with a link.
                                int swipeDif = invisibleLayoutPositionY-currentInvY;
                                //If the view moved more than a quarter of its height, consider it as action
                                if(swipeDif > defaultViewHeight/4) {
                                    swipeUp();
                                    break;
                                }
                            }

                            // Only the touch layer moves up, and ACTION_UP sets its Y back to 0.
                            invisibleLayout.setY(invisibleLayout.getY() + (Y-previousFingerPositionY));

                        }

                        //Up to down
                        else {
                            // A downward drag moves the whole base layout with the finger instead
                            // of the touch layer.
                            int currentBaseY = (int) baseLayout.getY();
                            if(!isScrollingDown)
                                isScrollingDown = true;

                            int swipeDif = Math.abs(baseLayoutPosition - currentBaseY);
                            //If the view moved more than a quarter of its height, consider it as action
                            if(swipeDif > defaultViewHeight/4) {
                                // The close animation starts from the layout's current Y, so it
                                // continues from where the drag left it.
                                swipeDown(currentBaseY);
                                break;
                            }

                            baseLayout.setY(baseLayout.getY() + (Y-previousFingerPositionY));
                            baseLayout.requestLayout();
                        }

                        previousFingerPositionY = Y;
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Goes to the previous story, or restarts story 0 when already on it. The locks are set before
     * playStory, so the rest of this drag is ignored.
     */
    private void swipeLTR() {
        isVerticalSwipeLocked = true;
        isSwiping = true;
        trackUserInteraction();
        if(storyIndex>0) {
            storyIndex--;
            playStory(storyIndex);
        }
        else {
            playStory(0);
        }
    }

    /**
     * Goes to the next story, or closes the screen after the last one.
     */
    private void swipeRTL() {
        isVerticalSwipeLocked = true;
        isSwiping = true;
        trackUserInteraction();
        if(storyIndex<cutnutstories.size()-1) {
            storyIndex++;
            playStory(storyIndex);
        }
        else {
            swipeDown(0);
        }
    }

    /**
     * More than 1000 ms into a slide, a left tap restarts that slide. Within the first second it
     * goes to the previous slide, or to the previous story when on the story's first slide.
     */
    private void tapLeft() {
        trackUserInteraction();
        if(player.getCurrentPosition()>1000) {
            player.seekTo(0);
            return;
        } else {
            if(!player.hasPrevious() && storyIndex >0) {
                storyIndex--;
                playStory(storyIndex);
                return;
            }

            player.previous();
        }
    }

    /**
     * Moves to the next slide of the story. After its last slide it moves to the next story, or
     * closes the screen after the last story.
     */
    private void tapRight() {
        trackUserInteraction();
        if(!player.hasNext()) {
            if(storyIndex<cutnutstories.size()-1) {
                storyIndex++;
                playStory(storyIndex);
            }
            else {
                swipeDown(0);
            }
        }

        else {
            player.next();
        }
    }
    /**
     * Only acts on slides with a non-empty link. isVerticalSwipeLocked stays set until onResume, so later
     * vertical drags are ignored.
     */
    public void swipeUp() {
        //Check if slide input action is external link
        Cutnutslide cutnutslide = cutnutstories.get(storyIndex).getSlides().get(player.getCurrentWindowIndex());

        if(cutnutslide.getLink()!=null && !cutnutslide.getLink().equals("")) {
            trackUserInteraction();
            isVerticalSwipeLocked = true;
            // Opens the link as a webview through the inherited six-argument navigateTo.
            navigateTo(cutnutslide.getLink(), "webview", null, 0);
        }
    }

    /**
     * Animates the base layout from baseY down past the screen bottom over 300 ms, then finishes.
     * It is called with 0 by the close button, taps and playback end, and with the current Y from
     * a drag.
     */
    public void swipeDown(int baseY) {
        isVerticalSwipeLocked = true;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // The end value clears the screen; e.g. screen height 1920 plus layout height 1920
        // animates Y to 3840.
        ObjectAnimator animation = ObjectAnimator.ofFloat(baseLayout, "y", baseY, height+baseLayout.getHeight());
        animation.setDuration(300);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) { }
            @Override
            public void onAnimationRepeat(Animator arg0) { }
            @Override
            public void onAnimationEnd(Animator arg0) {
                finish();
                // Zero transitions stop a second exit animation from playing after the slide-out.
                overridePendingTransition(0, 0);
            }
            @Override
            public void onAnimationCancel(Animator arg0) { }
        });
        animation.start();
    }

    /**
     * Does nothing once the activity is destroyed. Otherwise it shows the story's cover until the
     * player reports READY, builds one cached progressive source and one progress bar per slide,
     * replaces the tracker and prepares the joined source.
     */
    private void playStory(int index) {
        if(isDestroyed())
            return;

        storyPreview.setVisibility(View.VISIBLE);
        Glide.with(this).load(cutnutstories.get(index).getCoverUrl()).into(storyPreview);
        Cutnutstory story = cutnutstories.get(index);
        ConcatenatingMediaSource mergedSource = new ConcatenatingMediaSource();
        progressLayout.removeAllViews();
        for(int i=0;i<story.getSlides().size();i++) {
            Uri videoUri = Uri.parse(story.getSlides().get(i).getUrl());
            CacheDataSourceFactory factory = new CacheDataSourceFactory(this, 30000000L, 30000000L);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(videoUri);
            mergedSource.addMediaSource(mediaSource);

            ProgressBar progressBar = new ProgressBar(this,
                    null, android.R.attr.progressBarStyleHorizontal);
            progressBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            // Each bar gets weight 1, so they share the layout equally, each with 3 px margins on
            // both sides.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(3, 0, 3, 0);
            progressBar.setLayoutParams(lp);
            progressLayout.addView(progressBar);
        }

        // Each call starts a new tracker on the same player and layout, which ends the previous one.
        progressTracker = new ProgressTracker(player, progressLayout);
        progressTracker.start();

        // Preparing with the new source replaces the previous story's playlist.
        player.prepare(mergedSource);
        player.setPlayWhenReady(true);
    }

}
