/*
 * A Robolectric test opens ActivityStory on two stories whose media and images live on the local
 * server. It checks cover loading, tap and swipe navigation through touch events sent to the touch
 * layer, and closing by a swipe down. Time moves on the main looper through pass(), so player
 * ticks and animations run. AppHost.waitFor polls conditions such as image requests counted by
 * StubServer. At the end it checks that the app's shared ExoPlayer, taken from TormetoApplication,
 * keeps its volume after the activity is destroyed.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.helper.Cutnutslide;
import android.russmedia.com.newsportalapps_v3.helper.Cutnutstory;
import android.russmedia.com.newsportalapps_v3.misc.TormetoApplication;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.android.exoplayer2.ExoPlayer;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;

/** Stories: the first cover, a tap to the next slide, a swipe to the next story, a swipe down to close. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    /**
     * Base of every media and image URL. Requests under it reach the local server, so
     * StubServer.received can count fetches such as /img/story/cover-1.png.
     */
    private static final String API = "https://api.newsportal.example";

    @Before
    public void setUp() {
        AppHost.startServer();
        StubServer.clearReceived();
    }

    /** Lets the main looper's clock run (player ticks, animations). */
    private static void pass(long millis) {
        // idleFor moves the main looper's clock forward and runs every task that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Story n has two slides, and only the second has a link and a true flag. story(2) asks for
     * /img/story/cover-2.png, which the test uses to detect that story two has started.
     */
    private static Cutnutstory story(int n) {
        ArrayList<Cutnutslide> slides = new ArrayList<>();
        slides.add(new Cutnutslide(API + "/media/story/" + n + "-1.wav", null, false));
        slides.add(new Cutnutslide(API + "/media/story/" + n + "-2.wav", "https://www.newsportal.example/vorarlberg/story-" + n, true));
        return new Cutnutstory(API + "/img/story/cover-" + n + ".png", slides);
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Builds one event with its down time and event time both set to now and metaState 0.
        // recycle() returns it to the pool after the synchronous dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aStoryShowsItsCoverAndTapsAndSwipesMoveThroughTheStories() {
        ArrayList<Cutnutstory> stories = new ArrayList<>();
        stories.add(story(1));
        stories.add(story(2));
        // The "stories" extra carries both stories, and "story" 0 opens on the first one.
        ActivityController<ActivityStory> controller = Robolectric.buildActivity(ActivityStory.class,
                new Intent().putExtra("stories", stories).putExtra("story", 0)).setup();
        ActivityStory activity = controller.get();
        ImageView cover = activity.findViewById(R.id.story_preview);
        LinearLayout bars = activity.findViewById(R.id.story_progressbar);
        View touchLayer = activity.findViewById(R.id.story_touch);
        ExoPlayer player = TormetoApplication.getExoPlayer(activity);

        // the first story's cover, which the player hides once the clip can play
        assertTrue(AppHost.waitFor(() -> cover.getDrawable() != null, 20000));
        // At start only the first cover is requested. Cover 2 is fetched once the swipe reaches
        // story two.
        assertEquals(1, StubServer.received("/img/story/cover-1.png").size());
        assertTrue(StubServer.received("/img/story/cover-2.png").isEmpty());
        // There is one progress bar per slide of the current story: two here.
        assertEquals(2, bars.getChildCount());
        // Both slides must be windows of the player's timeline before the tap, or the window index
        // could not move to 1.
        assertTrue(AppHost.waitFor(() -> player.getCurrentTimeline().getWindowCount() == 2, 20000));
        // The layer's width sets the x positions: width*3/4 lies in the right half, while width-10
        // and 10 lie at its edges.
        int width = touchLayer.getWidth();

        // a short tap on the right half: the next slide
        assertEquals(0, player.getCurrentWindowIndex());
        // A down and an up at the same point with no move in between count as a short tap.
        touch(touchLayer, MotionEvent.ACTION_DOWN, width * 3 / 4, 200);
        touch(touchLayer, MotionEvent.ACTION_UP, width * 3 / 4, 200);
        assertEquals(1, player.getCurrentWindowIndex());

        // a swipe from right to left: the next story, from its cover (shown till its clip plays) and first slide
        touch(touchLayer, MotionEvent.ACTION_DOWN, width - 10, 200);
        touch(touchLayer, MotionEvent.ACTION_MOVE, width / 2, 200);
        touch(touchLayer, MotionEvent.ACTION_MOVE, 10, 200);
        // The cover is already visible before the finger lifts.
        assertEquals(View.VISIBLE, cover.getVisibility());
        touch(touchLayer, MotionEvent.ACTION_UP, 10, 200);
        assertTrue(AppHost.waitFor(() -> StubServer.received("/img/story/cover-2.png").size() == 1, 20000));
        // The new story starts again at window 0, its first slide.
        assertEquals(0, player.getCurrentWindowIndex());

        // once the clip can play the cover goes and vertical swipes work again
        assertTrue(AppHost.waitFor(() -> {
            // Each poll advances the clock by 50 ms, since the cover hides only once the player
            // has moved forward.
            pass(50);
            return cover.getVisibility() == View.INVISIBLE;
        }, 10000));

        // a swipe down closes the stories
        touch(touchLayer, MotionEvent.ACTION_DOWN, width / 2, 100);
        touch(touchLayer, MotionEvent.ACTION_MOVE, width / 2, 250);
        touch(touchLayer, MotionEvent.ACTION_MOVE, width / 2, 400);
        pass(400);
        assertTrue(activity.isFinishing());

        // once closed, it leaves the app's shared player alone
        controller.pause().stop().destroy();
        player.getAudioComponent().setVolume(1);
        pass(200);
        // The volume set to 1 is still exactly 1 after 200 ms, so nothing left from the closed
        // activity changes the shared player.
        assertEquals(1, player.getAudioComponent().getVolume(), 0);
    }
}
