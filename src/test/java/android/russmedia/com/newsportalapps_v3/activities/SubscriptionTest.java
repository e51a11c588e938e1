/*
 * Robolectric tests drive PlusActivity's buy button and a checkout deep link into CubeActivity
 * against the local server that AppHost starts. They check what reaches the /user/purchase
 * endpoint and whether the saved user becomes Plus. A purchase succeeds only when
 * Purchases.completeNextPurchaseForTest is called before the click or the link. Every test starts
 * with the static Purchases state reset and with StubServer's record of received requests cleared.
 * Tracking is then read from that record, so earlier tests leave nothing behind.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil;
import com.revenuecat.purchases.Purchases;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** The V+ paywall and the checkout link: unpaid unless the test completes a purchase, which is then tracked. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * The deep link carrying the product id. The tracked sku is this id with ":p1m" appended, as
     * both purchase tests assert.
     */
    private static final String CHECKOUT = "volat://checkout?android=at.volnews.v_plus_monthly_regular";

    @Before
    public void setUp() {
        // The server is started first and its record cleared after, so trackedPurchases() holds
        // only requests made by the current test.
        AppHost.startServer();
        StubServer.clearReceived();
        // a new process: RevenueCat not configured yet
        Purchases.sharedInstance = null;
        Purchases.isConfigured = false;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A stored user without a saved session (so no autologin), with no subscription. */
    private static void loggedIn(String userId) {
        // Saves a user whose id is userId. A completed purchase later sends that id as user_id,
        // for example "9101" in the second test.
        User.saveCurrentUser(app(), new UserObject("leser", userId, "Lea Leser", "leser@newsportal.example", null, null,
                null, null, false, false, false, false, new HashMap<>(), new ArrayList<>(), null, null, false, false, false, null));
    }

    /**
     * Marks the app as opened before and stores a fixed string through CMPUtil, so the checkout
     * tests launch CubeActivity as a returning user.
     */
    private static void returningUser() {
        SharedPreferencesCache.putBoolean(app(), "first_open", false);
        SharedPreferencesCache.putBoolean(app(), "first_new_features", false);
        // The string is stored as given and is not read back by these tests.
        new CMPUtil(app()).setCmpString("Y21wOllPVVJfQ01QX0lEOmFjY2VwdC1hbGw");
    }

    private static PlusActivity paywall() {
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // and can be clicked.
        return Robolectric.buildActivity(PlusActivity.class).setup().get();
    }

    private static List<StubServer.Request> trackedPurchases() {
        // Only the requests StubServer recorded on the /user/purchase path count as tracked
        // purchases.
        return StubServer.received("/user/purchase");
    }

    @Test
    public void thePaywallShowsTheOfferAndALoggedInUserStaysUnpaidWithoutAStore() {
        loggedIn("1001");
        PlusActivity plus = paywall();
        String text = AppHost.screenText(plus);
        assertTrue(text, text.contains("findest du auf der V+ Spezialseite"));
        assertTrue(text, text.contains("Jetzt testen"));

        // No purchase has been armed, so this click completes nothing.
        plus.findViewById(R.id.plus_buy).performClick();
        // Gives any asynchronous tracking 500 ms to show up before the test asserts that none did.
        AppHost.settle(500);
        assertTrue(trackedPurchases().isEmpty());
        assertFalse(User.isUserPlus(plus));
        assertFalse(User.isUserPremium(plus));
        // A logged-in user is not sent anywhere: the paywall stays open and starts no other
        // activity.
        assertFalse(plus.isFinishing());
        assertEquals(null, shadowOf(plus).getNextStartedActivity());
    }

    @Test
    public void aPurchaseTheTestCompletesIsTrackedAndMakesTheUserPlus() {
        loggedIn("9101");
        PlusActivity plus = paywall();
        // Must come before the click. The order id given here is the order_id that the tracking
        // request carries.
        Purchases.completeNextPurchaseForTest("GPA.1111-2222");
        plus.findViewById(R.id.plus_buy).performClick();

        // The tracking is sent asynchronously, so the test polls for up to 20000 ms instead of
        // reading the record at once.
        assertTrue(AppHost.waitFor(() -> !trackedPurchases().isEmpty(), 20000));
        StubServer.Request tracked = trackedPurchases().get(0);
        assertEquals("9101", tracked.param("user_id"));
        assertEquals("GPA.1111-2222", tracked.param("order_id"));
        assertEquals("at.volnews.v_plus_monthly_regular:p1m", tracked.param("sku"));
        // The source value marks the paywall as the origin of the purchase.
        assertEquals("Subscription Onboarding", tracked.param("source"));
        // Plus is already set when the tracking arrives, before the server's answer closes the
        // screen.
        assertTrue(User.isUserPlus(plus));
        // the server's answer to the tracking closes the paywall
        assertTrue(AppHost.waitFor(plus::isFinishing, 20000));
    }

    @Test
    public void thePaywallSendsALoggedOutUserToLogin() {
        // No user is saved in this test, so the buy click starts ActivityLogin instead of a
        // purchase.
        PlusActivity plus = paywall();
        plus.findViewById(R.id.plus_buy).performClick();
        Intent next = shadowOf(plus).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        // The login screen receives "Onboarding-Screen" as its permalink extra.
        assertEquals("Onboarding-Screen", next.getStringExtra("permalink"));
    }

    @Test
    public void theCheckoutLinkOpensLoginForALoggedOutUser() {
        returningUser();
        // The activity checked is the one on top once the link has been handled. A logged-out user
        // ends up on the login screen.
        Activity top = AppHost.launch(CubeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(CHECKOUT)), 1500);
        assertTrue(String.valueOf(top), top instanceof ActivityLogin);
        assertEquals("Onboarding-Screen", top.getIntent().getStringExtra("permalink"));
        assertTrue(trackedPurchases().isEmpty());
    }

    @Test
    public void theCheckoutLinkBuysTheLinkedPackageOnlyWhenThePurchaseCompletes() {
        returningUser();
        loggedIn("9102");
        // The first link arrives without an armed purchase, so the user stays on CubeActivity,
        // nothing is tracked and they are not Plus.
        Activity top = AppHost.launch(CubeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(CHECKOUT)), 1500);
        assertTrue(top instanceof CubeActivity);
        assertTrue(trackedPurchases().isEmpty());
        assertFalse(User.isUserPlus(top));

        Purchases.completeNextPurchaseForTest("GPA.3333-4444");
        // The same link again after arming. Only now is a purchase tracked, carrying this user's
        // id and the armed order id.
        top = AppHost.launch(CubeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(CHECKOUT)), 1500);
        assertTrue(AppHost.waitFor(() -> !trackedPurchases().isEmpty(), 20000));
        StubServer.Request tracked = trackedPurchases().get(0);
        assertEquals("9102", tracked.param("user_id"));
        assertEquals("GPA.3333-4444", tracked.param("order_id"));
        assertEquals("at.volnews.v_plus_monthly_regular:p1m", tracked.param("sku"));
    }
}
