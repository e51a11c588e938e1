package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import stubserver.AccountApi;
import stubserver.StubServer;
import stubserver.UploadApi;

/** The reader report: text and two pictures from the gallery go to the stand-in; a logged-in user's data goes with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityLeserreporterTest {

    /** The gallery: content://test.gallery/<file in the app's files dir>, with its path in the DATA column. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{new File(getContext().getFilesDir(), uri.getLastPathSegment()).getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only names ending in .png are typed image/png. Anything else, such as
            // hochwasser.hevc, is reported as video/hevc, which the refusal test depends on.
            return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "video/hevc";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: insert, delete and update do nothing and report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AccountApi.reset();
        StubServer.clearReceived();
        AccountScreensTest.providersStarted();
        ArticleScreensTest.appConfigLoaded();
        // Both media read permissions are granted before any screen starts, so a permission check
        // in the form passes instead of blocking the pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Robolectric's MimeTypeMap starts without mappings, so png is registered here for any
        // extension lookup the form makes on a picked file.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // One landscape (640x480) and one portrait (480x640) solid-colour picture give the upload
        // two distinct real files.
        picture("unfall.png", 640, 480, Color.RED);
        picture("stau.png", 480, 640, Color.BLUE);
    }

    /**
     * Writes a lossless PNG of one colour into the files directory, replacing any file of that
     * name. The stream is closed by the try block before any provider read.
     */
    private static void picture(String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps "choose from the gallery" and picks the file, as the gallery app would answer. */
    private static void pick(ActivityLeserreporter screen, String name) {
        screen.findViewById(R.id.leserreporter_choose_constraint_layout).performClick();
        // Takes the intent the click started for a result, so the reply below is matched to its
        // request code. If the click started nothing, this is null and the next line throws.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new android.content.Intent().setData(Uri.parse("content://test.gallery/" + name)));
    }

    /**
     * A null email leaves the field as the activity set it up, which lets the logged-in test read
     * the prefilled address.
     */
    private static ActivityLeserreporter form(String email, String description) {
        ActivityLeserreporter screen = Robolectric.buildActivity(ActivityLeserreporter.class).setup().get();
        if (email != null) {
            ((EditText) screen.findViewById(R.id.leserreporter_email)).setText(email);
        }
        ((EditText) screen.findViewById(R.id.leserreporter_description)).setText(description);
        return screen;
    }

    @Test
    public void aReportWithTwoPickedPicturesArrivesWithBothFiles() {
        ActivityLeserreporter screen = form("leserin@example.org", "Unfall auf der L190 bei Hard");
        pick(screen, "unfall.png");
        pick(screen, "stau.png");
        // Each accepted pick adds one preview view, so two picks must give exactly two children.
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.leserreporter_preview_holder)).getChildCount());

        screen.findViewById(R.id.leserreporter_send_button).performClick();
        // The activity finishing is the sign that the send completed. The wait gives up after
        // 20000 ms and returns false, failing the assertion.
        assertTrue(AppHost.waitFor(screen::isFinishing, 20000));
        assertEquals(screen.getString(R.string.leserreporter_data_uploaded), ShadowToast.getTextOfLatestToast());

        // Reports accumulate, so the last one in the list is the one this test sent.
        UploadApi.Report report = UploadApi.reports().get(UploadApi.reports().size() - 1);
        assertEquals("Unfall auf der L190 bei Hard", report.fields.get("desc"));
        assertEquals("leserin@example.org", report.fields.get("email"));
        // The file names must appear in pick order, unfall.png before stau.png. The comparison is
        // against the map's key iteration order.
        assertEquals(List.of("unfall.png", "stau.png"), List.copyOf(report.files.keySet()));
        for (byte[] png : report.files.values()) {
            assertEquals((byte) 0x89, png[0]); // a PNG image
        }
    }

    @Test
    public void aLoggedInUsersReportCarriesTheUsersLogin() {
        // logIn returns the login activity, and its finishing marks a completed login.
        assertTrue(AppHost.waitFor(AccountScreensTest.logIn("leser", "geheim123")::isFinishing, 20000));
        ActivityLeserreporter screen = form(null, "Baustelle am Bahnhof");
        // With the email left untouched, the field must show the logged-in account's address.
        assertEquals("leser@newsportal.example", ((EditText) screen.findViewById(R.id.leserreporter_email)).getText().toString());

        screen.findViewById(R.id.leserreporter_send_button).performClick();
        assertTrue(AppHost.waitFor(screen::isFinishing, 20000));
        UploadApi.Report report = UploadApi.reports().get(UploadApi.reports().size() - 1);
        // The login travels as the form field user_login, and the session seen by UploadApi must
        // carry the same login.
        assertEquals("leser", report.fields.get("user_login"));
        assertEquals("leser", report.userLogin); // the stand-in knew the session
        // When the user is logged in, no email field is sent at all.
        assertNull(report.fields.get("email"));
    }

    @Test
    public void theFormRefusesToSendWithoutADescription() {
        // A description of only spaces must count as empty.
        ActivityLeserreporter screen = form("leserin@example.org", "  ");
        screen.findViewById(R.id.leserreporter_send_button).performClick();

        assertEquals("Bitte Beschreibung angeben.", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any request reaches /leserreporter, and the screen stays
        // open.
        assertTrue(StubServer.received("/leserreporter").isEmpty());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aPickedFileOfAnUnknownTypeIsRefusedWithTheSupportedTypes() {
        ActivityLeserreporter screen = form("leserin@example.org", "Hochwasser an der Ach");
        pick(screen, "hochwasser.hevc");
        // The toast text ends with each supported extension followed by a space, so the expected
        // string carries a trailing space.
        assertEquals(screen.getString(R.string.leserreporter_unsupported_filetype) + "jpg jpeg png mp4 ", ShadowToast.getTextOfLatestToast());
        // The refused file adds no preview.
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.leserreporter_preview_holder)).getChildCount());
    }
}
