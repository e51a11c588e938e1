/*
 * Robolectric tests of login, registration, autologin, password reset and invitations against
 * StubServer, whose AccountApi part and list of received requests setUp resets before each test.
 * Most screens are built directly with Robolectric.buildActivity and driven by performClick or
 * AppHost.tap; answers come on background threads, so each check waits with AppHost.waitFor for up
 * to 20 s. The start tests go through AppHost.launch so CubeActivity's startup, autologin and
 * links run as on a device. Assertions read both the app's state (User, UtilsLogin, toasts) and
 * what the server received.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.adapters.InvitationAdapter;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil;
import android.russmedia.com.newsportalapps_v3.models.InvitationItemClass;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.internal.FacebookInitProvider;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.AccountApi;
import stubserver.StubServer;

/** Login, registration with its verify link, autologin on the next start, and the V+ invitations of the account screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() {
        AppHost.startServer();
        // Clearing the accounts and the received requests before every test means each test sees
        // only the requests it caused.
        AccountApi.reset();
        StubServer.clearReceived();
        providersStarted();
        ArticleScreensTest.appConfigLoaded();
    }

    /** Android creates the manifest's content providers at process start (FacebookInitProvider starts the Facebook SDK); Robolectric does not. */
    static void providersStarted() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The login screen with user and password typed and the login button pressed. */
    static ActivityLogin logIn(String user, String password) {
        // Returns right after the click while the request is still running, so callers wait on
        // isFinishing or on the screen text.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.sso_user)).setText(user);
        ((EditText) login.findViewById(R.id.sso_pwd)).setText(password);
        login.findViewById(R.id.sso_login_button).performClick();
        return login;
    }

    private static ActivityMenu openMenu() {
        return Robolectric.buildActivity(ActivityMenu.class,
                new Intent().putExtra("cube_position", 0).putExtra("design", 0)).setup().get();
    }

    @Test
    public void aStoredUserLogsInFromTheMenusLoginItemAndTheMenuThenShowsTheUser() {
        ActivityMenu menu = openMenu();
        // The login item does not open login itself: the menu sets a result carrying the item's
        // URL, checked next, so the test builds the login screen on its own.
        assertTrue(AppHost.tap(menu, menu.getString(R.string.forum_login)));
        assertEquals("services/login", shadowOf(menu).getResultIntent().getStringExtra(menu.getString(R.string.menu_item_url_tag)));

        ActivityLogin login = logIn("leser", "geheim123");
        // A successful login finishes the login screen, which is the signal waited for.
        assertTrue(AppHost.waitFor(login::isFinishing, 20000));
        assertEquals("Sie sind angemeldet als Lea Leser", ShadowToast.getTextOfLatestToast());
        // The login also leaves an account named after the user name, read through UtilsLogin.
        assertEquals("leser", UtilsLogin.getAppAccount(app()).name);

        // A new menu instance is built, so the name it shows comes from the state the login
        // stored.
        assertTrue(AppHost.screenText(openMenu()).contains("Lea Leser"));
    }

    @Test
    public void aWrongPasswordShowsTheErrorTextOfTheServer() {
        ActivityLogin login = logIn("leser", "falsch99");
        assertTrue(AppHost.waitFor(() -> AppHost.screenText(login).contains("Benutzername oder Passwort ist falsch."), 20000));
        // On failure the screen stays open and no user is stored.
        assertFalse(login.isFinishing());
        assertFalse(User.isUserLoggedin(login));
    }

    @Test
    public void registrationLogsTheNewUserInAndItsVerifyLinkConfirmsTheAddress() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.switch_register_new).performClick();
        LinearLayout terms = login.findViewById(R.id.chkbox_wrapper);
        // The terms boxes are added to the wrapper only after an answer arrives, so the test waits
        // for its first child.
        assertTrue(AppHost.waitFor(() -> terms.getChildCount() > 0, 20000));
        ((EditText) login.findViewById(R.id.leserreporter_email)).setText("neu@example.org");
        ((EditText) login.findViewById(R.id.register_username)).setText("neuling");
        ((EditText) login.findViewById(R.id.register_pw)).setText("sicher123");

        // without the required terms box the form refuses
        login.findViewById(R.id.register_new).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.screenText(login).contains("Bitte akzeptieren Sie die Nutzungsbedingungen."), 20000));
        for (int i = 0; i < terms.getChildCount(); i++) {
            CheckBox box = terms.getChildAt(i).findViewById(R.id.chkbox);
            // Each box carries its id as a tag under R.string.register_id; only the box tagged agb
            // is ticked.
            if (box != null && "agb".equals(box.getTag(R.string.register_id))) {
                box.setChecked(true);
            }
        }
        login.findViewById(R.id.register_new).performClick();

        assertTrue(AppHost.waitFor(login::isFinishing, 20000));
        assertEquals(login.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertEquals("neuling", User.getUserData(login).user_login);
        // The ticked box reaches the server as agb[0][checked]=true in the first /user/register
        // request received.
        assertEquals("true", StubServer.received("/user/register").get(0).param("agb[0][checked]"));

        String link = AccountApi.lastLink("neu@example.org");
        assertTrue(link, link.startsWith("https://www.newsportal.example/#validate?h="));
        ActivityLogin verify = Robolectric.buildActivity(ActivityLogin.class,
                new Intent().putExtra("verifyToken", link.substring(link.indexOf("?h=") + 3))).setup().get();
        assertTrue(AppHost.waitFor(verify::isFinishing, 20000));
        assertEquals("Vielen Dank! Ihre E-Mail-Adresse ist bestätigt.", ShadowToast.getTextOfLatestToast());

        // now the password login is open to the new user
        assertTrue(AppHost.waitFor(logIn("neuling", "sicher123")::isFinishing, 20000));
    }

    /** Onboarding and consent done, as on every start after the first. */
    private static void returningUser() {
        SharedPreferencesCache.putBoolean(app(), "first_open", false);
        SharedPreferencesCache.putBoolean(app(), "first_new_features", false);
        new CMPUtil(app()).setCmpString("Y21wOllPVVJfQ01QX0lEOmFjY2VwdC1hbGw");
    }

    @Test
    public void theSavedLoginLogsInAgainOnTheNextStart() {
        // logIn runs once, when the method reference is made; waitFor then polls that one screen's
        // isFinishing.
        assertTrue(AppHost.waitFor(logIn("leser", "geheim123")::isFinishing, 20000));
        // The token stored by the login, compared with what autologin sends on the next start.
        String token = User.getUserData(app()).token;
        returningUser();

        // follow waits at least 1800 ms (300 plus 1500), within which the autologin must have
        // answered for the checks below to pass.
        RMActivity top = (RMActivity) AppHost.launch(CubeActivity.class, new Intent(Intent.ACTION_MAIN), 1500);
        List<StubServer.Request> autologins = StubServer.received("/user/autologin");
        assertFalse(autologins.isEmpty());
        assertEquals(token, autologins.get(0).param("token"));
        assertTrue(User.isUserLoggedin(top));
        assertFalse(User.hasError(top));
    }

    @Test
    public void aSavedLoginTheServerNoLongerKnowsEndsOnTheNextStart() {
        assertTrue(AppHost.waitFor(logIn("leser", "geheim123")::isFinishing, 20000));
        AccountApi.reset(); // the server forgets its sessions
        returningUser();

        RMActivity top = (RMActivity) AppHost.launch(CubeActivity.class, new Intent(Intent.ACTION_MAIN), 1500);
        assertFalse(User.isUserLoggedin(top));
        // The expired session shows up as an error text on User instead of a login.
        assertEquals("Ihre Anmeldung ist abgelaufen. Bitte melden Sie sich erneut an.", User.getErrorText(top));
    }

    @Test
    public void theResetLinkOfForgotPasswordOpensTheAccountScreenThatSetsANewPassword() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.switch_pw_forgot).performClick();
        ((EditText) login.findViewById(R.id.forgot_pw_user)).setText("leser");
        login.findViewById(R.id.reset_pw).performClick();
        assertTrue(AppHost.waitFor(login::isFinishing, 20000));
        // Success finishes the screen and toasts the string resource, not a server text.
        assertEquals(login.getString(R.string.passwordforgotten_success), ShadowToast.getTextOfLatestToast());

        String link = AccountApi.lastLink("leser@newsportal.example");
        returningUser();
        // Opened as a VIEW intent through CubeActivity, the reset link must end on ActivityUser
        // once follow is done.
        Activity reset = AppHost.launch(CubeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 1500);
        assertTrue(reset instanceof ActivityUser);
        ((EditText) reset.findViewById(R.id.activity_user_et_new_password)).setText("neuesPw7");
        ((EditText) reset.findViewById(R.id.activity_user_et_new_password_confirm)).setText("neuesPw7");
        assertTrue(AppHost.tap(reset, "Passwort speichern"));
        assertTrue(AppHost.waitFor(reset::isFinishing, 20000));
        assertEquals("Ihr Passwort wurde geändert. Sie können sich jetzt damit anmelden.", ShadowToast.getTextOfLatestToast());
        // The new password must now be accepted at login.
        assertTrue(AppHost.waitFor(logIn("leser", "neuesPw7")::isFinishing, 20000));
    }

    @Test
    public void theAccountScreenSendsAndDeletesAnInvitationAndTheServerKeepsIt() {
        assertTrue(AppHost.waitFor(logIn("vera", "vplus1234")::isFinishing, 20000));
        ActivityUser account = Robolectric.buildActivity(ActivityUser.class).setup().get();
        View send = account.findViewById(R.id.vplus_share_tile_send_button);
        // the button is enabled from the start; it sends once the sharing status has set it up
        assertTrue(AppHost.waitFor(() -> AppHost.screenText(account).contains("Teile deinen V+ Premium-Zugang"), 20000));
        assertTrue(send.isEnabled());
        assertTrue(AppHost.screenText(account).contains("Vera Vplus"));

        ((EditText) account.findViewById(R.id.vplus_share_tile_email)).setText("freundin@example.org");
        send.performClick();
        RecyclerView invites = account.findViewById(R.id.vplus_share_tile_rv);
        // The adapter appears only once the list answer arrives, hence the null check before the
        // count.
        assertTrue(AppHost.waitFor(() -> invites.getAdapter() != null && invites.getAdapter().getItemCount() == 1, 20000));
        assertEquals(List.of("freundin@example.org"), AccountApi.invitees("vera"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays out its row
        invites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.invite_element_layout_button_delete).performClick();
        // Deleting opens a confirm dialog first, and only its button sends the delete.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.delete_invite_dialog_confirm_button).performClick();
        assertTrue(AppHost.waitFor(() -> invites.getAdapter().getItemCount() == 0, 20000));
        assertTrue(AccountApi.invitees("vera").isEmpty());
    }

    @Test
    public void aRowThatShowedAnAcceptedGuestShowsAPendingInvitationAsPending() {
        ArrayList<InvitationItemClass> rows = new ArrayList<>(List.of(new InvitationItemClass("gast@example.org", "null", "41", "null"),
                new InvitationItemClass("freundin@example.org", "pending", "t1", "0")));
        // Both click handlers do nothing, because only binding is tested here.
        InvitationAdapter adapter = new InvitationAdapter(rows, app(), item -> { }, item -> { });
        InvitationAdapter.InvitationViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        adapter.onBindViewHolder(holder, 0);
        // The pending row's description must replace whatever row 0 set on the same holder.
        adapter.onBindViewHolder(holder, 1); // the list recycles the row
        assertEquals("Die Einladung wurde noch nicht angenommen.", holder.getDesc().getText().toString());
    }

    @Test
    public void customerSupportWithoutAMailAppKeepsTheAccountScreen() {
        assertTrue(AppHost.waitFor(logIn("vera", "vplus1234")::isFinishing, 20000));
        ActivityUser account = Robolectric.buildActivity(ActivityUser.class).setup().get();
        // With checkActivities(true), startActivity throws ActivityNotFoundException when no
        // activity resolves the intent, as on a device without a mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        account.findViewById(R.id.customer_support_tile).performClick();
        // The screen must get through that failure without finishing.
        assertFalse(account.isFinishing());
    }
}
