/*
 * Checks the URL helpers of Utils as pure string functions on typical app links. The cases cover
 * the dev API switch, finding article ids and parsing ints, query and path handling, mailto
 * parsing, and a serialize/deSerialize round trip. No server or activity is involved.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.dataobjects.ActivityMessage;
import android.russmedia.com.newsportalapps_v3.dataobjects.EmailData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The URL helpers on the links the app meets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsUrlTest {

    @Test
    public void devApiSwitchesTheApiHostOnly() {
        Application app = RuntimeEnvironment.getApplication();
        String cfg = "https://api.newsportal.example/1.1/at/volat/config/android";
        // With the dev flag the api host becomes the api-dev host and the path stays; without it
        // the URL is unchanged, and a non-api host stays unchanged even with the flag.
        assertEquals("https://api-dev.newsportal.example/1.1/at/volat/config/android", Utils.get_versioned_url(app, cfg, true));
        assertEquals(cfg, Utils.get_versioned_url(app, cfg, false));
        assertEquals("https://www.newsportal.example/x", Utils.get_versioned_url(app, "https://www.newsportal.example/x", true));
    }

    @Test
    public void articleIdsAreFoundInArticleLinksOnly() {
        // The id is the trailing number of the last path segment, found with or without a trailing
        // slash and query. The app's own scheme gives the bare number; a segment without a number,
        // or a path behind a fragment, gives null.
        assertEquals("123456", Utils.parseArticleIdFromDeeplink("https://www.newsportal.example/vorarlberg/neuer-radweg-eroeffnet-123456"));
        assertEquals("123456", Utils.parseArticleIdFromDeeplink("https://www.newsportal.example/vorarlberg/neuer-radweg-123456/?utm=x"));
        assertEquals("4711", Utils.parseArticleIdFromDeeplink("volat://mobilenews/4711"));
        assertNull(Utils.parseArticleIdFromDeeplink("https://www.newsportal.example/gemeinde/dornbirn"));
        assertNull(Utils.parseArticleIdFromDeeplink("https://www.newsportal.example/#validate?h=abc"));
        // RMParseUrlInt takes the trailing number of a path or a bare number, and gives 0 when
        // there is none.
        assertEquals(123456, Utils.RMParseUrlInt("https://api.newsportal.example/1.1/at/volat/article/123456"));
        assertEquals(99, Utils.RMParseUrlInt("99"));
        assertEquals(0, Utils.RMParseUrlInt("/services/weather"));
    }

    @Test
    public void queryAndPathHelpers() {
        assertEquals("dornbirn", Utils.getUrlParam("https://api.newsportal.example/1.1/at/volat/hyperlocal?township=dornbirn&x=1", "township"));
        // The parameter value comes back percent-decoded.
        assertEquals("/me/quiz", Utils.getUrlParam("https://points.newsportal.example/open?entry=%2Fme%2Fquiz", "entry"));
        assertNull(Utils.getUrlParam("https://www.newsportal.example/a", "noheader"));
        // A new parameter is joined with an ampersand and goes before the fragment; without a
        // query it starts one with a question mark.
        assertEquals("https://www.newsportal.example/a?x=1&noheader=1#top", Utils.appendQueryParam("https://www.newsportal.example/a?x=1#top", "noheader", "1"));
        assertEquals("https://www.newsportal.example/a?noheader=1", Utils.appendQueryParam("https://www.newsportal.example/a", "noheader", "1"));
        assertNull(Utils.appendQueryParam(null, "noheader", "1"));
        // A trailing slash is ignored, so the last named segment is returned.
        assertEquals("wahl-2024", Utils.getAfterLastSlash("https://www.newsportal.example/specials/wahl-2024/"));
        assertEquals("https://www.newsportal.example/notdienste", Utils.removeQueryParams(Uri.parse("https://www.newsportal.example/notdienste?a=1")));
        // The caller is the path segment before open; with open directly under the root it is
        // null.
        assertEquals("quiz", Utils.getUrlCaller("https://points.newsportal.example/quiz/open?entry=/x"));
        assertNull(Utils.getUrlCaller("https://points.newsportal.example/open?entry=/x"));
    }

    @Test
    public void mailtoLinksAndSerializedObjects() {
        // The body ends at the next question mark, so the extra parameters after it are dropped.
        EmailData mail = Utils.getEmailData("mailto:redaktion@newsportal.example?subject=Hallo%20Welt&body=Text?mobilecmp=consentmanager&#cmpimport=x");
        assertEquals("redaktion@newsportal.example", mail.getTo());
        assertEquals("Hallo Welt", mail.getSubject());
        assertEquals("Text", mail.getBody());

        ActivityMessage message = (ActivityMessage) Utils.deSerialize(
                Utils.serialize(new ActivityMessage(ActivityMessage.MESSAGE_TYPE.INFO, "Bitte anmelden")));
        assertEquals("Bitte anmelden", message.getMessage());
        // A string that is not a serialized object gives null rather than an exception.
        assertNull(Utils.deSerialize("no object"));
    }
}
