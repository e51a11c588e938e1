/*
 * Runs as a JUnit test under Robolectric, in this order: restore or wipe the kept app data, start
 * the server, launch, replay taps and the push, print and draw the top screen, then save the data
 * dirs back. Each tap or push is followed by AppHost.follow, so the next step acts on whatever
 * screen the app moved to. main runs the same test through JUnitCore.
 */
package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import com.pushwoosh.notification.NotificationServiceExtension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the stand-in server, then the Application and the launcher CubeActivity (or,
 * with -Dlink=URI, a VIEW intent with that link, as `am start -d` would), with the activities it
 * starts and finishes in turn (AppHost.follow), the visible texts of the top screen and a
 * screenshot in target/screenshots/launch.png. Like a device, it keeps the app's data between
 * starts (target/launch-data; -Dfresh=true starts as a new install). -Dtaps="A;B" taps the views
 * showing these texts one after the other, as a user would. -Dpush=JSON then opens a push with that
 * custom data, as the push stand-in's tray would. Surefire's *Test pattern skips it; run
 * it with `mvn -q test-compile exec:exec@launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * Holds data and cache subfolders mirroring the app's own dirs; -Dlaunch.data moves it.
     */
    private static final Path KEPT = Paths.get(System.getProperty("launch.data", "target/launch-data"));

    @Test
    public void launch() throws Exception {
        Path data = RuntimeEnvironment.getApplication().getDataDir().toPath();
        Path cache = RuntimeEnvironment.getApplication().getCacheDir().toPath();
        // fresh deletes the kept copy and copies nothing in; the end of the run then saves this
        // run's state as the new copy.
        if (Boolean.getBoolean("fresh")) {
            delete(KEPT);
        } else if (Files.isDirectory(KEPT)) {
            copy(KEPT.resolve("data"), data);
            copy(KEPT.resolve("cache"), cache);
        }
        AppHost.startServer(); // after the copy: the SDKs it starts write their preferences
        // Each follow waits at least this plus 300 ms; -Dsettle=1500 shortens it.
        long settle = Long.getLong("settle", 4000);
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity top = AppHost.launch(CubeActivity.class, intent, settle);
        // Empty entries are skipped, so "A;;B" taps twice and the default empty property taps
        // nothing; a missing text is only printed, not a failure.
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            System.out.println("tap \"" + tap.trim() + "\" on " + top.getClass().getSimpleName()
                    + (AppHost.tap(top, tap.trim()) ? "" : ": not on the screen"));
            top = AppHost.follow(settle);
        }
        String push = System.getProperty("push", "");
        if (!push.isEmpty()) {
            Bundle pushData = new Bundle();
            pushData.putString("u", push);
            System.out.println("push opened: " + push);
            NotificationServiceExtension.openNotification(RuntimeEnvironment.getApplication(), pushData);
            top = AppHost.follow(settle);
        }
        System.out.println("=== " + top.getClass().getName() + " ===");
        AppHost.visibleTexts(top).forEach(System.out::println);
        File png = AppHost.screenshot(top, "launch");
        System.out.println("screenshot: " + png.getAbsolutePath());
        // Deleting first means files the app removed during the run do not come back on the next
        // start.
        delete(KEPT);
        copy(data, KEPT.resolve("data"));
        copy(cache, KEPT.resolve("cache"));
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        // Files.walk lists a folder before its contents and starts with from itself, whose empty
        // relative path maps to to; a missing source copies nothing.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void delete(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order puts deeper paths before their parent folders, so each folder is
                // already empty when its delete runs.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    public static void main(String[] args) {
        // Going through JUnitCore lets RobolectricTestRunner build the app environment; exit code
        // 0 or 1 tells the caller whether the run passed.
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
