/*
 * Drives the sign-in screen: credential login, Facebook login, new-account registration and
 * password reset, shown as alternating form layouts inside one content view. onCreate wires the
 * views, the Facebook callback and TextWatchers that grey out and disable each submit button until
 * its inputs are long enough. Button handlers validate input and fire ApiCommunicator requests,
 * and every backend reply comes back through apiResponseReceived, which branches on the integer
 * request tag. On success it either calls finishLogin or finishes with RESULT_OK itself. Fields
 * carry state between these asynchronous steps: the typed password kept for storing a device
 * account, the Facebook identity, the connect-mode flag and the username/email availability flags.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.ActivityMessage;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.PushWoosh;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.settings.UseEngagementSetting;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pushwoosh.Pushwoosh;
import com.tormeto.engagement.EngagementEngine;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to handle UserLogin
 *
 */
public class ActivityLogin extends RMActivity {

    /**
     * Minimum length for a new password. checkEditTextsRegister also uses it as the minimum email
     * length that enables the register button, and it replaces "%s" in the password hint and in
     * the too-short error text, so changing it changes all three.
     */
    private static final int PASSWORDMINCHARACTERS = 6;
    /**
     * Returned by getTag.
     */
    private String TAG = "Login";

    /**
     * Credential login inputs; init_ui prefills both from the stored device account when one
     * exists, and the login TextWatcher listens to both.
     */
    private EditText sso_user;
    private EditText sso_pwd;

    // New login user drawables
    private AppCompatButton loginButtonNormal;
    private TextView promoEmailsCheck;
    private TextView agreementAGB;
    private AppCompatButton registerNewButton;
    private AppCompatButton resetPWButton;
    /**
     * Eye icon that switches visibility of register_pw, the registration password, not of the
     * login password field.
     */
    private ImageView password_toggle;
    private EditText register_pw;
    private EditText leserreporter_email;
    private EditText register_username;
    private EditText forgot_pw_user;
    private LoginButton loginButton;
    /**
     * Starts false, matching the masked input type the registration password field begins with;
     * togglePasswordVisibility flips it after each switch.
     */
    private boolean isPasswordVisible = false;
    private ScrollView scrollView;

    /**
     * Created in onCreate and fed from onActivityResult; without that forwarding the Facebook
     * LoginButton callback never fires.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the password from the last login or registration attempt until the backend confirms
     * the user; finishLogin or the tag-16 branch then stores it in a device account and sets it
     * back to null.
     */
    private String tempPasswordForAccountCreation;
    /**
     * Availability flags written by the email-check (tag 4) and username-check (tag 3) replies;
     * register_new resets both to true at its start and reads them before submitting.
     */
    private boolean sso_email_available = false;
    private boolean sso_user_available = false;

    /**
     * Set only by handle_facebook_sso_connect_forms; when true, onBackPressed logs out of Facebook
     * and ends the activity with RESULT_OK instead of stepping back between forms.
     */
    private boolean quit_on_backpress = false;
    /**
     * Filled from a boolean resource in onCreate before init_ui runs, so init_ui decides on the
     * resource value rather than on this false default.
     */
    private boolean show_privacy_checkboxes = false;

    /**
     * Intent extra; when non-null, successful login and registration log the "checkout" tracking
     * events with it, and register() receives true as its last argument.
     */
    private String permalink = null;
    /**
     * Facebook identity from the login callback. oauth_email and oauth_pw are only set when the
     * Graph reply carries an email, and several branches need all of them non-null before using
     * the Facebook path.
     */
    private String oauth_id = null;
    private String oauth_token = null;
    private String oauth_email = null;
    private String oauth_pw = null;
    /**
     * True after a Facebook login failed but the email is known; sso_login then links the Facebook
     * id to typed credentials, and register_new skips the email and password checks. Leaving the
     * register form with back clears it.
     */
    private boolean oauth_connect_error = false;
    private Bundle trackingBundle;
    // this is needed to add information for send to backend
    // saves the agb checkbox values
    private HashMap<String, String> agb_params = new HashMap<String, String>();

    /**
     * Override this for initializiation after call super.onCreate
     */
    public void init_ui() {
        // Looks up the views of every form, so it needs the layout already set; onCreate calls it
        // after setContentView.
        registerNewButton = findViewById(R.id.register_new);
        register_pw = findViewById(R.id.register_pw);
        leserreporter_email = findViewById(R.id.leserreporter_email);
        register_username = findViewById(R.id.register_username);
        resetPWButton = findViewById(R.id.reset_pw);
        forgot_pw_user = findViewById(R.id.forgot_pw_user);
        password_toggle = findViewById(R.id.password_toggle);
        loginButton = findViewById(R.id.fb_login_button);
        Button switchRegisterButton = findViewById(R.id.switch_register_new);
        loginButtonNormal = findViewById(R.id.sso_login_button);
        processExtraText();
        sso_user = findViewById(R.id.sso_user);
        sso_pwd = findViewById(R.id.sso_pwd);
        scrollView = findViewById(R.id.login_scrollView);
        // When the user field gains focus, waits 500 ms, presumably long enough for the soft
        // keyboard to resize the window, then scrolls so the bottom of the form is visible.
        sso_user.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Distance from the current viewport bottom to the content bottom; for
                            // example content bottom 2000, scrollY 300 and height 1200 give delta
                            // 500, so the view scrolls down 500 pixels, and a negative delta
                            // scrolls up.
                            int bottom = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() + scrollView.getPaddingBottom();
                            int sy = scrollView.getScrollY();
                            int sh = scrollView.getHeight();

                            int delta = bottom - (sy + sh);
                            scrollView.smoothScrollBy(0, delta);
                        }
                    }, 500);
                }
            }
        });

        // Check if the app has an account
        if (UtilsLogin.appHasAccount(this)) {
            // The account name is put in the user field and the stored password read back from
            // AccountManager. The button is enabled here, but onCreate later runs
            // checkEditTextsLogin, whose length rules can disable it again, for example for a
            // stored password shorter than three characters.
            Account account = UtilsLogin.getAppAccount(this);
            String userEmail = account.name;
            String userPw = AccountManager.get(this).getPassword(account);
            sso_user.setText(userEmail);
            sso_pwd.setText(userPw);

            loginButtonNormal.setBackground(AppCompatResources.getDrawable(this, R.drawable.rf_bg_rounded_main_theme_yellow_button_no_edge));
            loginButtonNormal.setEnabled(true);
        }
        else {
            // Set the button to gray
            loginButtonNormal.setBackground(AppCompatResources.getDrawable(this, R.drawable.rf_bg_rounded_main_theme_gray_button_no_edge));
            loginButtonNormal.setEnabled(false);
        }

        // The terms request's reply is handled in the branch commented as terms data, which passes
        // the data array to UtilsLogin.processAgbSection.
        if (show_privacy_checkboxes) {
            init_privacy_checkboxes();
        }

        // An intent carrying "verifyToken" sends the registration verification request as soon as
        // the screen is built.
        String verifyToken = getIntent().getStringExtra("verifyToken");
        if (verifyToken != null) {
            ApiCommunicator.verifyRegister(this, verifyToken);
        }
    }

    private void processExtraText() {
        // Returns without touching the view on a null or empty message. The extra text view is
        // found by its resource name and may be absent from the layout, hence the null check
        // before showing it.
        ActivityMessage activityMessage = getActivityMessage();
        if (activityMessage == null || "".equals(activityMessage.getMessage())) {
            return;
        }

        String msg = activityMessage.getMessage();
        TextView extraTextView = (TextView) Utils.findViewById(this, "login_form_extra_text");
        if (extraTextView != null) {
            extraTextView.setText(msg);
            extraTextView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Requests the terms data used to render the privacy checkboxes
     */
    private void init_privacy_checkboxes() {
        String url_api_com_terms = this.getString(R.string.url_api_com_terms);
        ApiCommunicator.get_json(this, url_api_com_terms);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        // Both extras may be null when the caller did not supply them; permalink then stays null
        // and the paywall tracking is skipped.
        this.permalink = getIntent().getStringExtra("permalink");
        this.trackingBundle = getIntent().getBundleExtra("trackingBundle");

        setContentView(R.layout.activity_login);

        //Removes AppBar from top
        Objects.requireNonNull(getSupportActionBar()).hide();

        // Needs the layout set above, because it looks up the close and back-arrow icons.
        initBackListeners();

        // Must run before init_ui, which reads this flag to decide whether to request the terms
        // data.
        show_privacy_checkboxes = getResources().getBoolean(R.bool.show_privacy_checkboxes);

        init_ui();

        // Created after init_ui has assigned loginButton, and before registerCallback, which needs
        // this manager.
        callbackManager = CallbackManager.Factory.create();
        // The "email" permission lets the Graph "me" request below return the user's email.
        loginButton.setPermissions("email");

        // Kept so the Graph request lambda can pass the activity to ApiCommunicator.
        final ActivityLogin activity = this;
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Stored in fields because later steps reuse them: sso_login for linking and
                // register_new for registration by oauth id.
                oauth_id = loginResult.getAccessToken().getUserId();
                oauth_token = loginResult.getAccessToken().getToken();

                // The Graph reply only fills oauth_email and a random 10-character oauth_pw when
                // an email is readable. The oauth login request is sent in every case, so a failed
                // tag-7 reply can later tell whether registration via Facebook is possible.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        (object, response) -> {
                            if (object != null) {
                                try {
                                    oauth_email = object.getString("email");
                                    //Random password is generated for creating new facebook account
                                    oauth_pw = UUID.randomUUID().toString().substring(0, 10);
                                } catch (JSONException e) {
                                    // Email not accessible
                                }
                            }

                            // implicit request
                            // sends facebook user data to ssoportal backend
                            ApiCommunicator.loginbyoauth(activity, oauth_id, oauth_token);
                            // The progress dialog is closed by apiResponseReceived, whose first
                            // step hides it for every reply.
                            showProgressDialog("Sie werden nun eingeloggt");
                        });
                // Restricts the Graph request to the email field and runs it off the main thread;
                // the lambda above handles the result.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancelling only prints an empty line; the screen stays as it is.
                System.out.println();
            }

            @Override
            public void onError(FacebookException exception) {
                // A Facebook error likewise prints an empty line and leaves the screen unchanged.
                System.out.println();
            }
        });

        // With engagement enabled in the app config, the whole window's view tree is registered
        // under the "login" key.
        if (getAppConfig().cfg().useEngagement()) {
            View rootView = this.getWindow().getDecorView();
            EngagementEngine.getInstance().registerChallengesFor(rootView, null, "login");
        }

        //Listener for visibility of password input
        password_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle password visibility when the image is clicked
                togglePasswordVisibility();
            }
        });

        // Both methods have empty bodies here.
        setPromoText();
        setAGBText();

        // Registered after init_ui so every field exists; each setup call first runs its check
        // once, which sets the initial button state.
        setupTextWatcherLogin();
        setupTextWatcherRegister();
        setupTextWatcherForgotPW();
    }

    /**
     * One watcher serves both login fields, so editing either re-runs checkEditTextsLogin on every
     * keystroke.
     */
    private void setupTextWatcherLogin()
    {
        // Initial check
        checkEditTextsLogin();

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-check the inputs whenever the text changes
                checkEditTextsLogin();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        };

        sso_user.addTextChangedListener(textWatcher);
        sso_pwd.addTextChangedListener(textWatcher);


    }

    /**
     * One watcher for password, email and username; any change re-evaluates the register button.
     */
    private void setupTextWatcherRegister()
    {
        // Initial check
        checkEditTextsRegister();

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-check the inputs whenever the text changes
                checkEditTextsRegister();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        };

        register_pw.addTextChangedListener(textWatcher);
        leserreporter_email.addTextChangedListener(textWatcher);
        register_username.addTextChangedListener(textWatcher);
    }

    /**
     * Watches the single reset field and re-evaluates the reset button.
     */
    private void setupTextWatcherForgotPW()
    {
        // Initial check
        checkEditTextsForgotPW();

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-check the input whenever the text changes
                checkEditTextsForgotPW();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        };

        forgot_pw_user.addTextChangedListener(textWatcher);
    }

    /**
     * Pure length check, no content validation; for example user "abc" with password "12345"
     * leaves the button grey and disabled because 3 is below 4.
     */
    private void checkEditTextsLogin() {
        // Enable the button once user (4) and password (3) are long enough
        if (sso_user.getText().length() >= 4 && sso_pwd.getText().length() >= 3) {
            loginButtonNormal.setBackground(AppCompatResources.getDrawable(this, R.drawable.rf_bg_rounded_main_theme_yellow_button_no_edge));
            loginButtonNormal.setEnabled(true);
        } else {
            // Set the button to gray
            loginButtonNormal.setBackground(AppCompatResources.getDrawable(this, R.drawable.rf_bg_rounded_main_theme_gray_button_no_edge));
            loginButtonNormal.setEnabled(false);
        }
    }

    private void checkEditTextsRegister() {
        // Enable the button once all inputs are long enough
        if (register_pw.getText().length() >= PASSWORDMINCHARACTERS && leserreporter_email.getText().length() >= PASSWORDMINCHARACTERS && register_username.getText().length() >= 4) {
            registerNewButton.setBackground(AppCompatResources.getDrawable(this, R.drawable.rf_bg_rounded_main_theme_yellow_button_no_edge));
            registerNewButton.setEnabled(true);
        } else {
            // Set the button to gray
            registerNewButton.setBackground(AppCompatResources.getDrawable(this, R.drawable.rf_bg_rounded_main_theme_gray_button_no_edge));
            registerNewButton.setEnabled(false);
        }
    }

    /**
     * Length only; the characters are validated later in reset_password.
     */
    private void checkEditTextsForgotPW() {
        // Enable the button once the username has at least four characters
        if (forgot_pw_user.getText().length() >= 4) {
            resetPWButton.setBackground(AppCompatResources.getDrawable(this, R.drawable.rf_bg_rounded_main_theme_yellow_button_no_edge));
            resetPWButton.setEnabled(true);
        } else {
            // Set the button to gray
            resetPWButton.setBackground(AppCompatResources.getDrawable(this, R.drawable.rf_bg_rounded_main_theme_gray_button_no_edge));
            resetPWButton.setEnabled(false);
        }
    }

    /**
     * Acts on the registration password field. Changing the input type can reset the typeface, so
     * both branches reapply size, font and colour after it, and the eye icon shows the state the
     * field now has.
     */
    private void togglePasswordVisibility() {
        if (isPasswordVisible) {
            // Hide password
            register_pw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            register_pw.setTextSize(18);
            register_pw.setTypeface(ResourcesCompat.getFont(this, R.font.greta_sans_pro_bold));
            register_pw.setTextColor(getResources().getColor(R.color.black));
            password_toggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.password_hide_cut_eye_icon));
        } else {
            // Show password
            register_pw.setInputType(InputType.TYPE_CLASS_TEXT);
            register_pw.setTextSize(18);
            register_pw.setTypeface(ResourcesCompat.getFont(this, R.font.greta_sans_pro_bold));
            register_pw.setTextColor(getResources().getColor(R.color.black));
            password_toggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.password_show_icon_eye));
        }

        // Toggle the state
        isPasswordVisible = !isPasswordVisible;

        // Puts the cursor back at the end of the text, since switching the input type can move it.
        register_pw.setSelection(register_pw.getText().length());

    }

    /**
     * Adds back navigation to the close and back icons
     */
    private void initBackListeners() {
        // All three icons go through onBackPressed, so they step back from a sub-form to the login
        // form exactly like the system back key.
        ImageView close_login_icon = findViewById(R.id.close_login_icon);
        ImageView forgot_back_arrow = findViewById(R.id.back_arrow_forgot_title_iv);
        ImageView register_back_arrow = findViewById(R.id.back_arrow_register_title_iv);
        close_login_icon.setOnClickListener(v -> {
                onBackPressed();
        });

        register_back_arrow.setOnClickListener(v -> {
            onBackPressed();
        });

        forgot_back_arrow.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    public void sso_login(View v) {
        // Both inputs are trimmed, so whitespace-only entries count as empty and show the error
        // message instead of sending a request.
        String user = sso_user.getText().toString().trim();
        String pwd = sso_pwd.getText().toString().trim();
        if (!user.equals("") && !pwd.equals("")) {
            showProgressDialog("Sie werden nun eingeloggt");
            // Remembered so the device account can be stored once the reply confirms the login.
            tempPasswordForAccountCreation = pwd;

            // In connect mode with a known Facebook id and token, the typed credentials link that
            // id to an existing user instead of doing a plain login.
            if (this.oauth_connect_error && this.oauth_id != null && this.oauth_token != null) {
                ApiCommunicator.connectoauthid(this, this.oauth_id, user, pwd);
            }
            else {
                ApiCommunicator.login(this, user, pwd);
            }
        }
        else {
            String errorText = "Bitte User und Passwort angeben";
            showUserMessage(findViewById(R.id.contentWrapper), errorText, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the Facebook callback manager first so the LoginButton callback receives
        // the result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /* ----------------------------------------------------------------------------------------------------------- */
    private void show_pw_forgot_form() {
        // Swaps the login form for the reset form; onBackPressed reverses this.
        RelativeLayout login_form = findViewById(R.id.login_form);
        RelativeLayout forgot_pw_form = findViewById(R.id.forgot_pw_form);
        login_form.setVisibility(View.GONE);
        forgot_pw_form.setVisibility(View.VISIBLE);


    }
    /* ----------------------------------------------------------------------------------------------------------- */
    private void show_register_new_form(boolean enableEmailField) {
        // Shared by the "register new" link (fields shown) and the failed-Facebook-login path
        // (email and password hidden, because the Facebook email and random password are used
        // instead).
        RelativeLayout login_form = findViewById(R.id.login_form);
        RelativeLayout register_new_form = findViewById(R.id.register_new_form);
        EditText emailField = findViewById(R.id.leserreporter_email);
        RelativeLayout passwordField = findViewById(R.id.register_pw_layout);
        EditText pwField = findViewById(R.id.register_pw);

        String pw_hint = getString(R.string.register_pw_hint);
        // Substitutes the minimum length into the hint, for example "%s" becomes "6".
        pw_hint = pw_hint.replace("%s", Integer.toString(PASSWORDMINCHARACTERS));
        pwField.setHint(pw_hint);

        if (enableEmailField) {
            emailField.setVisibility(View.VISIBLE);
            passwordField.setVisibility(View.VISIBLE);
        }
        else {
            emailField.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
        }
        login_form.setVisibility(View.GONE);
        register_new_form.setVisibility(View.VISIBLE);
    }
    /* ----------------------------------------------------------------------------------------------------------- */
    @Deprecated
    private void add_sso_emailexists_validation(){
        // On focus loss with text present, requests an email-exists check for the typed address.
        final ActivityLogin act = this;
        TextView editText = findViewById(R.id.leserreporter_email);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String email = ((TextView)v).getText().toString();
                    if(!email.equals("")) {
                        ApiCommunicator.checkmailexists(act, email);
                    }
                }
            }
        });
    }
    /* ----------------------------------------------------------------------------------------------------------- */
    private void add_sso_userexists_validation(){
        // On each focus loss with a non-empty username, asks the backend whether it exists; the
        // tag-3 reply sets sso_user_available. setOnFocusChangeListener replaces any earlier
        // listener, so installing it again does not stack requests.
        final ActivityLogin final_act = this;
        TextView editText = findViewById(R.id.register_username);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String username = ((TextView)v).getText().toString();
                    if(!username.equals("")) {
                        ApiCommunicator.checkuserexists(final_act, username);
                    }
                }
            }
        });
    }
    /* ----------------------------------------------------------------------------------------------------------- */
    public void switchViews(View v) {
        // Dispatches on the clicked view's id; the register switch also installs the
        // username-exists check.
        int id = v.getId();
        if (id == R.id.switch_pw_forgot) {
            show_pw_forgot_form();
        } else if (id == R.id.switch_register_new) {
            show_register_new_form(true);
            add_sso_userexists_validation();
        }
    }
    /* ----------------------------------------------------------------------------------------------------------- */
    public void reset_password(View v) {
        // Checks run in order: empty, then forbidden characters, then the request. The empty
        // message fills "%s" with the username label.
        EditText editText = findViewById(R.id.forgot_pw_user);
        String username = editText.getText().toString().trim();

        if (username.equals("")) {
            String error_text = getResources().getString(R.string.register_error_no_val);
            error_text = error_text.replace("%s", getResources().getString(R.string.register_username));
            showUserMessage(findViewById(R.id.contentWrapper), error_text, true);
        } else if (this.contains_forbidden_chars(username)) {
            String error_text = getResources().getString(R.string.register_error_forbidden_chars);
            showUserMessage(findViewById(R.id.contentWrapper), error_text, true);
        } else {
            ApiCommunicator.passwordforgotten(this, username);
        }
    }
    /* ----------------------------------------------------------------------------------------------------------- */
    private Boolean isValidEmail(String email) {
        String regex = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

        return email.matches(regex);

    }
    /* ----------------------------------------------------------------------------------------------------------- */
    private boolean containsForbiddenSpace(String s) {
        return s.contains(" ");
    }
    /* ----------------------------------------------------------------------------------------------------------- */
    private boolean contains_forbidden_chars(String s) {
        Pattern pattern_alphanumeric = Pattern.compile("([a-zA-Z0-9]+)");
        Matcher isalphanumeric = pattern_alphanumeric.matcher(s);

        return !isalphanumeric.matches() && !isValidEmail(s);
    }

    /**
     * Work list filled by findCheckbox and replaced with an empty list after every evaluation, so
     * repeated register taps start from zero instead of accumulating checkboxes.
     */
    private LinkedList<CheckBox> checkBoxesToEvaluate = new LinkedList<CheckBox>();

    private boolean evaluate_checkboxes() {
        // Each checkbox is expected to carry three tags: a Boolean under register_required, an
        // error text under register_required_error and an id under register_id.
        findCheckbox((LinearLayout)findViewById(R.id.chkbox_wrapper));
        if (checkBoxesToEvaluate.size() > 0) {
            int i, size= checkBoxesToEvaluate.size();
            CheckBox cbx;
            boolean required, checked;
            String reason, text;
            // The loop index i becomes the parameter index, so order follows layout order. The
            // first required but unchecked box stops the loop, shows its error text and returns
            // false; entries written for earlier boxes stay in agb_params until the caller clears
            // them.
            for (i=0; i<size; i++) {
                cbx = checkBoxesToEvaluate.get(i);
                required = ((Boolean) cbx.getTag(R.string.register_required)).booleanValue();
                reason = (String) cbx.getTag(R.string.register_required_error);
                text = (String)cbx.getTag(R.string.register_id);
                checked = cbx.isChecked();
                String str_checked = String.valueOf(checked);
                if (required && !checked) {
                    checkBoxesToEvaluate = new LinkedList<CheckBox>();
                    showUserMessage(findViewById(R.id.contentWrapper), reason, true);
                    return false;
                } else {
                    // Example: an optional box tagged "newsletter" at index 1 left unchecked gives
                    // agb[1][id]="newsletter" and agb[1][checked]="false".
                    this.agb_params.put("agb[" + i + "][id]", text);
                    this.agb_params.put("agb[" + i + "][checked]",  str_checked);
                }
            }
            checkBoxesToEvaluate = new LinkedList<CheckBox>();
        }
        // An empty wrapper, or one with no checkboxes, passes without adding parameters.
        return true;
    }
    /* ----------------------------------------------------------------------------------------------------------- */
    public void findCheckbox (ViewGroup vg) {
        // Depth-first walk over the tree; nested groups are searched before later siblings, which
        // keeps the collected order equal to the on-screen order.
        for (int c = 0; c < vg.getChildCount(); c++) {
            View child = vg.getChildAt(c);
            if (child instanceof ViewGroup) {
                findCheckbox((ViewGroup) child);
            } else if (child instanceof CheckBox) {
                CheckBox val = (CheckBox) child;
                this.checkBoxesToEvaluate.add(val);
            }
        }
    }
    /* ----------------------------------------------------------------------------------------------------------- */
    public void register_new(View v) {

        // Reset on every attempt; only the asynchronous check replies set them to false.
        sso_user_available = true;
        sso_email_available = true;

        EditText emailField = findViewById(R.id.leserreporter_email);
        EditText usernameField = findViewById(R.id.register_username);
        EditText pwField = findViewById(R.id.register_pw);

        String email = emailField.getText().toString().trim();
        // Only the email is trimmed. Spaces in the password are rejected by
        // containsForbiddenSpace, and the username is checked by contains_forbidden_chars.
        String user = usernameField.getText().toString();
        String pw = pwField.getText().toString();

        boolean validation_error = false;

        // Sent as empty values; this form has no fields for them.
        String firstname = "";
        String lastname = "";
        String newsletter = "";

        // The chain stops at the first failure and shows just that message. In connect mode the
        // email and password checks are skipped because those fields are hidden.
        // evaluate_checkboxes runs only after the earlier checks pass, so agb_params is filled
        // only then.
        if (!Utils.isValidEmail(email) && !this.oauth_connect_error) {
            validation_error = true;
            showUserMessage(findViewById(R.id.contentWrapper), getString(R.string.register_error_email), true);
        } else if (user.equals("")) {
            validation_error = true;
            String error_text = getResources().getString(R.string.register_error_no_val);
            error_text = error_text.replace("%s", getResources().getString(R.string.register_username));
            showUserMessage(findViewById(R.id.contentWrapper), error_text, true);
        } else if (pw.equals("") && !this.oauth_connect_error) {
            validation_error = true;
            String error_text = getResources().getString(R.string.register_error_no_val);
            error_text = error_text.replace("%s", getResources().getString(R.string.register_pw));
            showUserMessage(findViewById(R.id.contentWrapper), error_text, true);
        } else if (pw.length() < PASSWORDMINCHARACTERS && !this.oauth_connect_error) {
            validation_error = true;
            String error_text = getResources().getString(R.string.register_pw_hint_notification);
            error_text = error_text.replace("%s", Integer.toString(PASSWORDMINCHARACTERS));
            showUserMessage(findViewById(R.id.contentWrapper), error_text, true);
        } else if (!evaluate_checkboxes()) {
            validation_error = true;
            // Clears the partial checkbox entries left by the failed evaluation.
            this.agb_params = new HashMap<String, String>();
        } else if (contains_forbidden_chars(user)) {
            validation_error = true;
            String error_text = getResources().getString(R.string.register_error_forbidden_chars);
            showUserMessage(findViewById(R.id.contentWrapper), error_text, true);
        } else if (containsForbiddenSpace(pw)) {
            validation_error = true;
            String error_text = getResources().getString(R.string.register_error_forbidden_space);
            showUserMessage(findViewById(R.id.contentWrapper), error_text, true);
        }

        // The availability messages take precedence; a request is sent only when both flags hold
        // and no validation step failed.
        if(!sso_email_available) {
            String error_text = getResources().getString(R.string.register_error_sso_email_not_available);
            showUserMessage(findViewById(R.id.contentWrapper), error_text, true);
        } else if (!sso_user_available) {
            String error_text = getResources().getString(R.string.register_error_sso_user_not_available);
            showUserMessage(findViewById(R.id.contentWrapper), error_text, true);
        } else if (sso_email_available && sso_user_available && !validation_error) {
            showProgressDialog("Sie werden nun registriert");
            // Kept so finishLogin can store the device account after the registration reply.
            tempPasswordForAccountCreation = pw;

            // The Facebook registration path needs all four oauth values; otherwise the plain
            // registration is sent, with the last argument true when the screen was opened with a
            // permalink.
            if (this.oauth_connect_error && this.oauth_id != null && this.oauth_token != null && this.oauth_email != null && this.oauth_pw != null) {
                ApiCommunicator.registerbyoauthid(this, this.oauth_id, this.oauth_token, this.oauth_email, user,
                        this.oauth_pw, firstname, lastname, this.agb_params);
            }
            else {
                ApiCommunicator.register(this, email, user, pw, pw, firstname, lastname, newsletter, this.agb_params, permalink != null);
            }
        }

    }
    /*-------------------------------------------------------------------------------------------------------------------------*/
    @Override
    public void onBackPressed() {
        // In connect mode, back logs out of Facebook and returns RESULT_OK to the caller.
        if (this.quit_on_backpress) {
            LoginManager.getInstance().logOut();
            setResult(RESULT_OK);
            finish();
        }

        RelativeLayout login_form = findViewById(R.id.login_form);
        RelativeLayout forgot_pw_form = findViewById(R.id.forgot_pw_form);
        RelativeLayout register_new_form = findViewById(R.id.register_new_form);
            // From a sub-form, back returns to the login form; only from the login form itself
            // does the default back handling close the screen.
            if (forgot_pw_form.getVisibility() == View.VISIBLE) {
                forgot_pw_form.setVisibility(View.GONE);
                login_form.setVisibility(View.VISIBLE);
            } else if (register_new_form.getVisibility() == View.VISIBLE) {
                register_new_form.setVisibility(View.GONE);
                login_form.setVisibility(View.VISIBLE);
                // Leaving the register form ends connect mode, so the next login is a plain login
                // again.
                this.oauth_connect_error = false;
            } else {
                super.onBackPressed();
            }
    }
    /* ----------------------------------------------------------------------------------------------------------- */
    private void handle_facebook_sso_connect_forms() {
        // Switches to connect mode: back now quits, and sso_login links the Facebook id to the
        // typed credentials. Shows the connect hint and hides the forgot-password link.
        this.quit_on_backpress = true;
        this.oauth_connect_error = true;
        TextView head_text = (TextView)findViewById(R.id.sso_hint_connect_with_existing_user);
        TextView forgotview = (TextView)findViewById(R.id.switch_pw_forgot);
        TextView registerview = (TextView)findViewById(R.id.switch_register_new);
        head_text.setVisibility(View.VISIBLE);
        forgotview.setVisibility(View.GONE);
    }
    /* ----------------------------------------------------------------------------------------------------------- */
    @Override
    public void apiResponseReceived(String json, int requestTag) {
        // Runs for every reply, so each request's progress dialog closes; a null reply ends
        // handling here.
        hideProgressDialog();
        if (json == null) {
            return;
        }

        String additional_data_user_error_text = null;
        String additional_data_user_success_text = null;
        JSONObject additional_data_sso = null;

        try {
            // Replies may wrap their payload in "response" or not; both shapes are read, for
            // example {"response":{"additional_data":{"sso":{"user_success_text":"Hi"}}}} and the
            // same object without the wrapper both give "Hi".
            JSONObject json_obj = new JSONObject(json);
            JSONObject data_obj;
            if (json_obj.has("response")) {
                data_obj = json_obj.getJSONObject("response");
            } else {
                data_obj = json_obj;
            }
            if (data_obj.has("additional_data")) {
                JSONObject additional_data_obj = data_obj.getJSONObject("additional_data");
                if (additional_data_obj.has("sso")) {
                    additional_data_sso = additional_data_obj.getJSONObject("sso");
                    if (additional_data_sso.has("user_success_text")) {
                        additional_data_user_success_text = additional_data_sso.getString("user_success_text");
                    }
                }
            }
            // catch error message in case of error, except for the user/email checks and the oauth registration
            if (!(requestTag == 3 || requestTag == 4 || requestTag == 7)) {
                if (additional_data_sso != null && additional_data_sso.has("user_error_text")) {
                    additional_data_user_error_text = additional_data_sso.getString("user_error_text");
                    additional_data_user_error_text = Html.fromHtml(additional_data_user_error_text).toString();
                    showUserMessage(findViewById(R.id.contentWrapper), additional_data_user_error_text, true);
                    return;
                }
            }
        } catch (JSONException e) {
            // nothing to do here
        }

        if (requestTag == 5) {
            // login result
            ApiCommunicator.handle_login_result(this, json);
            finishLogin(additional_data_user_success_text, true);
        } else if (requestTag == 34) {
            // oauth connect check result
            try {
                // The request succeeds only when "valid" is true, read from inside "response" if
                // present, and additional_data.sso.connect_result is true. A missing key or failed
                // parse falls through to the technical-error toast below unless the backend sent
                // its own user_error_text.
                JSONObject root = new JSONObject(json);
                boolean status = false;
                boolean result = false;

                if (root.has("valid") || root.has("response")) {
                    if (root.has("response")) {
                        status = JsonParser.getBoolean(JsonParser.getJSONObject(root, "response"), "valid");
                    } else {
                        status = JsonParser.getBoolean(root, "valid");
                    }

                    JSONObject data = null;
                    if (root.has("response")) {
                        JSONObject response = JsonParser.getJSONObject(root, "response");
                        data = JsonParser.getJSONObject(response, "additional_data");
                    } else {
                        data = JsonParser.getJSONObject(root, "additional_data");
                    }
                    if (data != null) {
                        JSONObject sso = JsonParser.getJSONObject(data, "sso");
                        if (sso != null && sso.has("connect_result")) {
                            result = JsonParser.getBoolean(sso, "connect_result");

                            if (status && result) {
                                String success_message = JsonParser.getString(sso, "user_success_text");

                                // The login name is taken from validate_email_result, or from
                                // validate_forget_password_result when the first is missing; with
                                // neither, the handler returns without logging in.
                                JSONObject resultObj = JsonParser.getJSONObject(sso, "validate_email_result");
                                if (resultObj == null) {
                                    // fall back to the password reset result
                                    resultObj = JsonParser.getJSONObject(sso, "validate_forget_password_result");
                                }

                                if (resultObj != null) {
                                    String login = JsonParser.getString(resultObj, "login");
                                    Toast.makeText(this, success_message, Toast.LENGTH_LONG).show();
                                    // auto-fill username for credential based login
                                    if (login != null) {
                                        sso_user.setText(login);
                                    }

                                    if (requestTag == 34) {
                                        // handle_login_result is given the reply wrapped in
                                        // "response", the same shape the registration branch
                                        // builds. finishLogin is called with false because the
                                        // success toast was already shown.
                                        if (!root.has("response")) {
                                            JSONObject wrapper = new JSONObject();
                                            wrapper.put("response", root);
                                            root = wrapper;
                                        }
                                        ApiCommunicator.handle_login_result(this, root.toString());
                                        finishLogin(additional_data_user_success_text, false);
                                    }
                                }

                                return;
                            } else {
                                String error_message = JsonParser.getString(sso, "user_error_text");
                                if (error_message != null) {
                                    Toast.makeText(this, error_message, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                //else it is technical error
                            }
                        }
                    }
                } //else it is technical error
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // fall-through

            String technicalError = getString(R.string.error_text_technical);
            Toast.makeText(this, technicalError, Toast.LENGTH_LONG).show();
        } else if (requestTag == 4) {
            // email check result
            try {
                // A reply without "exists" leaves the flag unchanged; exists=true marks the email
                // as taken and shows the message.
                JSONObject json_obj = new JSONObject(json);
                if (json_obj.has("exists")) {
                    boolean email_exists = json_obj.getBoolean("exists");
                    if (!email_exists) {
                        sso_email_available = true;
                    } else {
                        sso_email_available = false;
                        String error_text = getResources().getString(R.string.register_error_sso_email_not_available);
                        showUserMessage(findViewById(R.id.contentWrapper), error_text, true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestTag == 21) {
            // push notification result
            try {
                JSONObject json_obj = new JSONObject(json);
                // Runs only when "_status" is true and a push token is cached. The engagement
                // registration also needs the push setting on and user data that either has pushes
                // enabled or has them unavailable; the hardware id is passed only when non-empty.
                // Any exception, not just JSON errors, is caught and printed.
                if (json_obj.has("_status")) {
                    boolean success = json_obj.getBoolean("_status");
                    if (success) {
                        String pushtoken = SharedPreferencesCache.getString(this, "pushtoken", "");
                        String hwid = Pushwoosh.getInstance().getHwid();
                        if (!pushtoken.equals("")) {
                            String push_service = getString(R.string.setting_push_service);
                            ApiCommunicator.pushnotification_get(this, push_service, pushtoken);
                            boolean is_settings_push = new UseEngagementSetting().getValue(this);
                            if (is_settings_push &&
                                    EngagementEngine.getInstance().getUserDate() != null &&
                                    (EngagementEngine.getInstance().getUserDate().is_pushes_enabled() ||
                                            !EngagementEngine.getInstance().getUserDate().is_pushes_available())
                            ) {
                                if (!hwid.equals("")) {
                                    EngagementEngine.getInstance().handlePushRegistration(pushtoken, hwid);
                                } else {
                                    EngagementEngine.getInstance().handlePushRegistration(pushtoken);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestTag == 3) {
            // username check result
            try {
                // Same shape as the email check: exists=true marks the username as taken and shows
                // the message.
                JSONObject json_obj = new JSONObject(json);
                if (json_obj.has("exists")) {
                    boolean user_exists = json_obj.getBoolean("exists");
                    if (!user_exists) {
                        sso_user_available = true;
                    } else {
                        sso_user_available = false;
                        String error_text = getResources().getString(R.string.register_error_sso_user_not_available);
                        showUserMessage(findViewById(R.id.contentWrapper), error_text, true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestTag == 7) {
            // oauth login result
            ApiCommunicator.handle_login_result(this, json);
            if (User.hasError(this)) {
                if (this.oauth_email != null && this.oauth_pw != null) {
                    // user can connect with his credentials or just retry with another email
                    this.oauth_connect_error = true;
                    show_register_new_form(false);
                    add_sso_userexists_validation();
                } else {
                    String error_facebook = getString(R.string.register_error_email_facebook);
                    showUserMessage(findViewById(R.id.contentWrapper), error_facebook, true);
                }
                LoginManager.getInstance().logOut();
            } else {
                // user data exists
                UserObject user = User.getUserData(this);
                // On success the backend text wins over the local message, whose "%s" gets the
                // user's display name; the engagement connection is then set up and the screen
                // closes.
                String user_nice_name = user.user_nice_name;
                String success_fb_register = getString(R.string.sso_loggedin_message);
                success_fb_register = success_fb_register.replace("%s", user_nice_name);
                String message = additional_data_user_success_text != null ? additional_data_user_success_text : success_fb_register;
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                if (getAppConfig().cfg().useEngagement()) {
                    boolean useDevEndpoint = SharedPreferencesCache.getBoolean(this, "teeDevApiActive", false);
                    EngagementEngine.getInstance().initConnection(null, user.user_id, user.user_login, useDevEndpoint);
                    EngagementEngine.getInstance().addGetParams(Utils.getEngagementParams(user));
                }
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestTag == 3002) {
            // account verification result
            try {
                JSONObject json_obj = new JSONObject(json);
                if (json_obj.has("ok")) {
                    String ok = json_obj.getString("ok");
                    if ("subscription_has_expired".equals(ok)) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestTag == 16) {
            // oauth connect result
            ApiCommunicator.handle_connectoauthid_result(this, json);
            if (User.hasError(this)) {
                String text = User.getErrorText(this);
                showUserMessage(findViewById(R.id.contentWrapper), text, true);
            } else {
                UserObject userObject = User.getUserData(this);
                String p_hash = userObject != null ? userObject.hash : null;
                String p_token = userObject != null ? userObject.token : null;

                // Store the account with the entered password
                if (tempPasswordForAccountCreation != null && userObject != null) {
                    UtilsLogin.addAccount(this, userObject, tempPasswordForAccountCreation);
                    tempPasswordForAccountCreation = null;
                }

                ApiCommunicator.autologin(this, p_hash, p_token);
            }
        } else if (requestTag == 6) {
            // autologin result
            Map<String, String> data = User.autologinGetSavedToken(this);
            if (!data.isEmpty()) {
                ApiCommunicator.handle_autologin_result(this, json, data);
                if (User.hasError(this)) {
                    String text = User.getErrorText(this);
                    showUserMessage(findViewById(R.id.contentWrapper), text, true);
                } else {
                    // finally we logged in
                    UserObject userObject = User.getUserData(this);
                    if (userObject != null) {
                        String user_nice_name = userObject.user_nice_name;
                        String success_fb_login = getString(R.string.sso_loggedin_message);
                        success_fb_login = success_fb_login.replace("%s", user_nice_name);
                        Toast.makeText(this, success_fb_login, Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        } else if (requestTag == 17) {
            // password forgotten result
            boolean is_error =  UtilsLogin.isPasswordForgottenFailed(json);
            if (is_error) {
                String technicalError = getResources().getString(R.string.passwordforgotten_error);
                showUserMessage(findViewById(R.id.contentWrapper), technicalError, true);
            } else {
                String success_passwordforgotten_success = getResources().getString(R.string.passwordforgotten_success);
                String message = additional_data_user_success_text != null ? additional_data_user_success_text : success_passwordforgotten_success;
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestTag == 15 || requestTag == 18) {
            // registration result
            String technicalError = getResources().getString(R.string.error_text_technical);
            String successful_registered_user = "";
            boolean is_error = false;
            try {
                JSONObject json_obj = new JSONObject(json);
                /* SSO Response strucures
                    additional_data := sso := register_result := success|error|...
                    additional_data := user := register_result := success, login
                */
                if (json_obj.has("additional_data")) {
                    JSONObject additional_data_obj = json_obj.getJSONObject("additional_data");
                    if (additional_data_obj.has("sso")) {
                        JSONObject sso_obj = additional_data_obj.getJSONObject("sso");
                        if (sso_obj.has("register_result")) {
                            // check structure additional_data := sso := register_result := success|error|...
                            JSONObject register_result = sso_obj.getJSONObject("register_result");
                            if (register_result.has("success")) {
                                String success = register_result.getString("success");
                                if ("0".equals(success)) {
                                    // check if migration result is success
                                    if (sso_obj.has("register_migration_result")) {
                                        JSONObject register_migration_result = sso_obj.getJSONObject("register_migration_result");
                                        String migration_success = register_migration_result.getString("success");
                                        if ("0".equals(migration_success)) {
                                            // technically a failure
                                            String error =  JsonParser.getString(register_result, "error");
                                            String error_text = JsonParser.getString(register_result, "error_text");
                                            if ("12".equals(error)) {
                                                technicalError  = error_text;
                                            }
                                            is_error = true;
                                        } else if ("1".equals(migration_success) && register_result.has("login")) {
                                            successful_registered_user = register_result.getString("login");
                                        } else {
                                            is_error = true;
                                        }
                                    } else {
                                        is_error = true;
                                    }
                                } else if ("1".equals(success) && register_result.has("login")) {
                                    successful_registered_user = register_result.getString("login");
                                } else {
                                    is_error = true;
                                }
                            } else {
                                is_error = true;
                            }
                        } else {
                            is_error = true;
                        }
                    } else if (additional_data_obj.has("user")) {
                        // check structure additional_data := user := register_result := success, login
                        JSONObject user_obj = additional_data_obj.getJSONObject("user");
                        // The second shape needs success "1" and a login; anything else, or any
                        // missing level, sets is_error.
                        if (user_obj.has("register_result")) {
                            JSONObject registration_obj = user_obj.getJSONObject("register_result");
                            String success = null;
                            String login = null;
                            if (registration_obj.has("success")) {
                                success = registration_obj.getString("success");
                            }
                            if (registration_obj.has("login")) {
                                login = registration_obj.getString("login");
                            }
                            if (success != null && success.equals("1") && login != null) {
                                successful_registered_user = login;
                            } else {
                                is_error = true;
                            }
                        } else {
                            is_error = true;
                        }
                    } else {
                        is_error = true;
                    }
                } else {
                    is_error = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                is_error = true;
            }

            if (is_error) {
                showUserMessage(findViewById(R.id.contentWrapper), technicalError, true);
            } else {
                if (requestTag == 15) {
                    // With a permalink the tracking event replaces the toast. The reply is then
                    // wrapped in "response" and treated as a login, so the new user is signed in
                    // and finishLogin stores the device account with the registration password.
                    if (this.permalink != null) {
                        TrackingTask.trackGAEvent("checkout", "iap_paywall_registration_successful", this.permalink, this);
                    }
                    else {
                        String success_registeration = getResources().getString(R.string.register_success);
                        success_registeration = success_registeration.replace("%s", successful_registered_user);
                        String message = additional_data_user_success_text != null ? additional_data_user_success_text : success_registeration;
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    try {
                        JSONObject json_obj = new JSONObject(json);
                        if (!json_obj.has("response")) {
                            JSONObject wrapper = new JSONObject();
                            wrapper.put("response", json_obj);
                            json_obj = wrapper;
                        }

                        // Handle login after successful registration
                        ApiCommunicator.handle_login_result(this, json_obj.toString());
                        finishLogin(additional_data_user_success_text, false);
                    } catch (JSONException e) {}
                } else if (requestTag == 18) {
                    // Facebook registration is followed by a login request with the Facebook email
                    // and random password.
                    if (this.permalink != null) {
                        TrackingTask.trackGAEvent("checkout", "iap_paywall_registration_successful", this.permalink, this);
                    }

                    // load login
                    ApiCommunicator.login(this, this.oauth_email, this.oauth_pw);
                }

                // The register event is logged for both successful registration tags before the
                // screen closes.
                Bundle bundle = new Bundle();
                Utils.addDefaultFirebaseTrack(this, bundle);
                bundle.putString("page_url", "androidAppRegister");
                FirebaseAnalytics.getInstance(this).logEvent("register", bundle);

                setResult(RESULT_OK);
                finish();
            }
        }  else if (requestTag == 19) {
            // terms data for the privacy checkboxes
            JSONObject json_obj = JsonParser.JSONObject(json);
            if (json_obj != null && json_obj.has("data")) {

                String agb_policy = JsonParser.getString(json_obj, "agb_policy");

                JSONArray data = JsonParser.getJSONArray(json_obj, "data");
                UtilsLogin.processAgbSection(this, data, agb_policy);
            }
        }
    }
    /* ----------------------------------------------------------------------------------------------------------- */

    /**
     * @param user_success_text message from the backend, shown instead of the default login message
     * @param evaluate_errors whether to show the login message
     */
    private void finishLogin(String user_success_text, boolean evaluate_errors) {
        // On a stored error, the message is shown and the screen stays open for another attempt.
        if (User.hasError(this)) {
            String text = User.getErrorText(this);
            showUserMessage(findViewById(R.id.contentWrapper), text, true);
        } else {
            // finally we logged in
            UserObject userObject = User.getUserData(this);
            // Pre-filled with the technical error text so that, when the user data is null, the
            // catch below shows that text and returns before anything is stored or the screen
            // closes.
            String user_nice_name = getResources().getString(R.string.error_text_technical);
            try {
                user_nice_name = userObject.user_nice_name;
            } catch (Exception anyException) {
                // Technical error
                Toast.makeText(this, user_nice_name, Toast.LENGTH_LONG).show();
                return;
            }

            if (this.permalink != null) {
                TrackingTask.trackGAEvent("checkout", "iap_paywall_login_successful", this.permalink, this);
            }

            String success_fb_login = getString(R.string.sso_loggedin_message);
            success_fb_login = success_fb_login.replace("%s", user_nice_name);
            String message = user_success_text != null ? user_success_text : success_fb_login;
            // Despite its name, the flag only decides whether the success toast is shown.
            if (evaluate_errors) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            // Engagement setup needs the user id and login, and PushWoosh is initialised only on
            // this path.
            if (getAppConfig().cfg().useEngagement()) {
                boolean useDevEndpoint = SharedPreferencesCache.getBoolean(this, "teeDevApiActive", false);
                EngagementEngine.getInstance().initConnection(null, userObject.user_id, userObject.user_login, useDevEndpoint);
                EngagementEngine.getInstance().addGetParams(Utils.getEngagementParams(userObject));
                PushWoosh.init(this);
            }

            // Store or update the account with the entered password
            if (this.tempPasswordForAccountCreation != null && userObject != null) {
                // An existing device account is updated, otherwise one is created; the password is
                // cleared afterwards so it is never kept past this step.
                if(UtilsLogin.appHasAccount(this)) {
                    UtilsLogin.changeAccount(this, userObject, this.tempPasswordForAccountCreation);
                }
                else {
                    UtilsLogin.addAccount(this, userObject, this.tempPasswordForAccountCreation);
                }
                this.tempPasswordForAccountCreation = null;
            }

            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void navigateTo(String naviUrl, String naviTitle, String naviTag, int naviRequest) {

    }

    private void setAGBText()
    {
    }

    private void setPromoText()
    {
    }

}
