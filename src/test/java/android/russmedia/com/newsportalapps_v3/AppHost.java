/*
 * Drives Robolectric the way a device's system would. launch empties the static TASK back stack
 * and pushes the first activity. follow then alternates real-time waiting (pass, which moves the
 * main looper in 20 ms steps) with step, which removes finishing activities, delivers their
 * results, resumes the one below and pushes queued starts. Queued starts are read through
 * anyActivity, the activity built last. tap, visibleTexts, screenText and screenshot only read a
 * given activity's views and never touch TASK.
 */
package android.russmedia.com.newsportalapps_v3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowActivity;
import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;
import stubserver.StubServer;

/**
 * The host's part for tests and the start command: starts the stand-in server, runs the main
 * looper while background work (Volley, AsyncTask) answers, starts the activities that an
 * activity asked for, and reads or draws what a screen shows. Not instrumented, so its clock is
 * the real one; the looper's clock moves on with it.
 */
@DoNotInstrument
public final class AppHost {

    private AppHost() {}

    /** Starts the stand-in server and points the app's hosts at it. */
    public static void startServer() {
        StubServer.start();
        // the content providers of the manifest, which Android creates before the first activity
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // the normal permissions of the manifest, which Android grants at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Runs the main looper for about the given time, so network answers arrive on it. */
    public static void settle(long millis) {
        // The condition never holds, so this always runs until the deadline passes and returns
        // false; settle(1000) lets about 1000 ms of wall time pass.
        waitFor(() -> false, millis);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round runs the looper tasks due in the next 20 ms, then checks. The condition
            // is checked before the deadline, so even waitFor(c, 0) checks it once, and a
            // condition met in the last round still returns true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The real sleep gives background threads time to post their answers onto the
                // looper; an interrupt sets the flag again and ends the wait with false, as a
                // timeout would.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Starts the activity that the given one asked for last (as Android would), or null. */
    public static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup() takes the new activity through create, start and resume; it is not added to
            // TASK, so step and follow never finish or resume it.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One activity of the task: its controller and the request code it was started with (-1: none). */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        /**
         * Starts true because push builds every activity with setup(), which resumes it. push sets
         * it false when another activity covers it, and step sets it true again when the activity
         * is back on top.
         */
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Index 0 is the bottom, the last entry is the top and the only resumed one.
     */
    private static final List<Entry> TASK = new ArrayList<>();
    /**
     * Stays set after its activity is closed; follow returns it when TASK is empty.
     */
    private static Activity anyActivity;

    /**
     * Starts an activity as the launcher (or `am start`) would, in a new task, then {@link #follow}.
     */
    public static Activity launch(Class<? extends Activity> cls, Intent intent, long settleMillis) {
        while (!TASK.isEmpty()) {
            close(TASK.remove(TASK.size() - 1));
        }
        // The empty body only drains the start queue, so intents queued before this launch are not
        // pushed into the new task; on the first launch anyActivity is null and nothing is
        // drained.
        while (anyActivity != null && shadowOf(anyActivity).getNextStartedActivityForResult() != null) {
            // started before this launch: not this task's
        }
        push(cls, intent, -1);
        return follow(settleMillis);
    }

    /**
     * Does the host's part until the screen is still: starts the activities the app asked for on
     * top (a CLEAR_TASK start empties the task first), removes finished ones and gives their result
     * to the activity below (the one that was on top when they were started), which resumes.
     * Returns the top activity.
     */
    public static Activity follow(long settleMillis) {
        while (true) {
            // A short 300 ms pass comes first, and any change loops back to it. Only after a quiet
            // step does it wait settleMillis and check once more. With 4000 and a first screen
            // that starts the next after 2 s, the 4000 ms pass covers that, step pushes the next
            // screen, then 300 plus 4000 quiet ms end the call, so every call takes at least 4300
            // ms.
            pass(300);
            if (step()) {
                continue;
            }
            pass(settleMillis);
            if (!step()) {
                return TASK.isEmpty() ? anyActivity : TASK.get(TASK.size() - 1).controller.get();
            }
        }
    }

    /** Lets the time pass on the main looper's clock too (delayed posts, animations), as on a device. */
    private static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The looper's clock moves 20 ms per round while each round takes at least 20 ms of wall
        // time, so pass(300) advances it by at most about 300 ms.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean step() {
        boolean changed = false;
        // Walking from the top down keeps unvisited indexes valid after a removal and lets
        // finishes cascade. With [A, B, C] where B and C are finishing, C goes and hands its
        // result to B; then B, now the top, goes and hands its result to A, which resumes.
        for (int i = TASK.size() - 1; i >= 0; i--) {
            Entry e = TASK.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean top = i == TASK.size() - 1;
            TASK.remove(i);
            close(e);
            changed = true;
            if (top && !TASK.isEmpty()) {
                Entry below = TASK.get(TASK.size() - 1);
                // Only a start made with a request code of 0 or more gets onActivityResult, with
                // the code and intent the finished activity set.
                if (e.requestCode >= 0) {
                    shadowOf(below.controller.get()).internalCallDispatchActivityResult(
                            null, e.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                // The one below was stopped by push, so it gets restart() and then resume(). If it
                // is finishing too, it is skipped, and the loop's next index removes it.
                if (!below.resumed && !below.controller.get().isFinishing()) {
                    below.controller.restart().resume();
                    below.resumed = true;
                }
            }
        }
        List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
        // The queue yields the latest start first, so add(0, …) turns it round and starts are
        // pushed in the order they were made: a queue of C then B pushes B, then C on top.
        for (ShadowActivity.IntentForResult s; anyActivity != null
                && (s = shadowOf(anyActivity).getNextStartedActivityForResult()) != null; ) {
            starts.add(0, s); // the list gives the latest first
        }
        for (ShadowActivity.IntentForResult started : starts) {
            Intent intent = started.intent;
            Class<? extends Activity> cls = null;
            try {
                // Only an explicit intent naming a class on the classpath becomes an activity;
                // others, such as a browser link, are printed and dropped.
                if (intent.getComponent() != null) {
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                }
            } catch (ClassNotFoundException e) {
                cls = null;
            }
            if (cls == null) {
                System.out.println("(leaves the app: " + intent + ")");
                continue;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!TASK.isEmpty()) {
                    close(TASK.remove(TASK.size() - 1));
                }
            }
            push(cls, intent, started.requestCode);
            changed = true;
        }
        return changed;
    }

    private static void push(Class<? extends Activity> cls, Intent intent, int requestCode) {
        // The covered top is paused and stopped before the new activity is built, so only the top
        // entry stays resumed.
        if (!TASK.isEmpty()) {
            Entry top = TASK.get(TASK.size() - 1);
            if (top.resumed) {
                top.controller.pause().stop();
                top.resumed = false;
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        anyActivity = controller.get();
        TASK.add(new Entry(controller, requestCode));
    }

    private static void close(Entry e) {
        if (e.resumed) {
            e.controller.pause().stop();
        }
        e.controller.destroy();
    }

    /** Taps the visible view that shows the text (or its clickable parent); false if there is none. */
    public static boolean tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs to the nearest clickable ancestor. The climb ends at the window's root view, and
        // performClick there is false unless that view has a click listener.
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view != null && view.performClick();
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, while a visible view scrolled out of
        // sight still counts.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the shown text is trimmed: a label " OK " matches "OK", but the search text "OK "
        // matches nothing.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    public static String screenText(Activity activity) {
        return String.join("\n", visibleTexts(activity));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A view never laid out has width or height 0, which createBitmap rejects, so the size is
        // at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder comes from -Dscreenshot.dir, else target/screenshots under the working
        // directory; a file of the same name is overwritten.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
