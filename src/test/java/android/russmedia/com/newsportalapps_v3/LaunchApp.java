package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the stand-in server, then the Application and the launcher CubeActivity (or,
 * with -Dlink=URI, a VIEW intent with that link, as `am start -d` would), each activity it starts
 * in turn, the visible texts of the top screen and a screenshot in target/screenshots/launch.png.
 * Surefire's *Test pattern skips it; run it with `mvn -q test-compile exec:exec@launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppHost.startServer();
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity top = Robolectric.buildActivity(CubeActivity.class, intent).setup().get();
        AppHost.settle(Long.getLong("settle", 4000));
        for (Activity next = AppHost.startNext(top); next != null; next = AppHost.startNext(top)) {
            top = next;
            AppHost.settle(Long.getLong("settle", 4000));
        }
        System.out.println("=== " + top.getClass().getName() + " ===");
        AppHost.visibleTexts(top).forEach(System.out::println);
        File png = AppHost.screenshot(top, "launch");
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
