/*
 * Loads the app config through a first screen, then opens an article. The test taps its send
 * button and unwraps the chooser intent to check the shared text. The config has to be in the JSON
 * cache before the article screen is built.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityArticleDetail;
import android.russmedia.com.newsportalapps_v3.activities.ActivityGallery;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share buttons of an article. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    @Test
    public void theSendButtonOfAnArticleSharesItsTitleAndUrl() {
        // the app config, as any first screen fetches it
        ActivityGallery any = Robolectric.buildActivity(ActivityGallery.class, new Intent().putExtra("json", "{}")).setup().get();
        assertTrue(AppHost.waitFor(() -> any.getJsonCache().getJsonObject(any.getString(R.string.pageconfig)) != null, 20000));

        ActivityArticleDetail article = Robolectric.buildActivity(ActivityArticleDetail.class,
                new Intent().putExtra("id", "1001")).setup().get();
        // The share buttons appear only after the article has loaded, hence the wait.
        assertTrue(AppHost.waitFor(() -> article.findViewById(R.id.share_whatsapp) != null, 20000));

        // The lookup is scoped to the pl_sharing1 container, so the click hits the button in that
        // row even if the layout holds other views with the same id.
        View send = article.findViewById(R.id.pl_sharing1).findViewById(R.id.share_whatsapp);
        send.performClick();

        // The send action is wrapped in a chooser; the inner intent sits in EXTRA_INTENT.
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a line break, then the article's web address ending in its
        // id.
        assertEquals("Neue Radwege im ganzen Land\nhttps://www.newsportal.example/vorarlberg/neue-radwege-im-ganzen-land-1001",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
