/*
 * Static helpers for the login screens and for storing the login on the device. processAgbSection
 * builds the terms checkboxes into the chkbox_wrapper layout from a JSON array. Each checkbox
 * carries its id, required flag and error message as view tags, and a note is added when any entry
 * is required. isPasswordForgottenFailed reads the server's forgot-password result. The remaining
 * methods keep one Android AccountManager account, typed by the app_name string, that holds the
 * password, a user-data bundle and four auth tokens. Writers add or replace it, and readers find
 * it through getAppAccount.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilsLogin {

    /**
     * Adds the headline first, then one checkbox per JSON entry, then the mandatory note last,
     * only if at least one entry is required.
     */
    public static void processAgbSection(RMActivity rmActivity, JSONArray agbData, String sectionTitle) {
        LinearLayout checkboxWrapper = (LinearLayout) rmActivity.findViewById(R.id.chkbox_wrapper);
        processAgbHeadline(rmActivity, sectionTitle, checkboxWrapper);
        boolean mandatoryElementsExist=false;
        for (int i = 0; i < agbData.length(); i++) {
            // processPrivacyCheckbox stays on the left of ||, so it runs for every entry. With the
            // operands swapped, short-circuiting would skip adding every checkbox after the first
            // required one.
            mandatoryElementsExist = processPrivacyCheckbox(rmActivity, JsonParser.getJSONObject(agbData, i), checkboxWrapper) || mandatoryElementsExist;
        }
        if(mandatoryElementsExist){
            String note = rmActivity.getString(R.string.login_agb_mandatory_txt_new);
            // create textview
            TextView neutralText = (TextView) rmActivity.getLayoutInflater().inflate(R.layout.pl_login_agb_textview, null);
            neutralText.setText(note);
            checkboxWrapper.addView(neutralText);
        }
    }

    public static void processAgbHeadline(RMActivity rmActivity, String sectionTitle, ViewGroup checkboxWrapper) {
        // With a null title or a missing wrapper, no headline is added, and the checkboxes still
        // follow.
        if (sectionTitle != null && checkboxWrapper != null) {

            // create textview bold
            TextView boldText = (TextView) rmActivity.getLayoutInflater().inflate(R.layout.pl_login_agb_textview, null);
            Utils.setTextViewHTMLBold(rmActivity, boldText, sectionTitle, true);
            checkboxWrapper.addView(boldText);
        }
    }

    /**
     * Returns the entry's required flag, with a missing flag treated as false. The flag is
     * returned even when no checkbox is built: {"required": true} without "id" or "agb" adds
     * nothing but still triggers the mandatory note.
     */
    private static boolean processPrivacyCheckbox(RMActivity rmActivity, JSONObject privacyCheckboxData, ViewGroup checkboxWrapper) {
        String id = JsonParser.getString(privacyCheckboxData, "id");
        String agbHtml = JsonParser.getString(privacyCheckboxData, "agb");
        String errorMessage = JsonParser.getString(privacyCheckboxData, "error");
        Boolean required = JsonParser.getBoolean(privacyCheckboxData, "required");
        if(required == null) {
            required = false;
        }
        if(errorMessage == null) {
            errorMessage = "";
        }
        if(id != null && agbHtml != null) {

            // create layout from resource
            LinearLayout layout = (LinearLayout) rmActivity.getLayoutInflater().inflate(
                    R.layout.pl_login_checkbox, null);
            CheckBox privacyCheckbox = (CheckBox) layout.findViewById(R.id.chkbox);
            TextView txt_checkbox = (TextView) layout.findViewById(R.id.chkbox_txt);
            // UI composition
            String agbTxt=agbHtml;
            // Required entries get a trailing asterisk on their label text.
            if(required){
                agbTxt+="*";
            }
            // The tags are keyed by string resource ids and hold everything needed to validate the
            // box later, so the JSON does not have to be kept.
            privacyCheckbox.setTag(R.string.register_required, required);
            privacyCheckbox.setTag(R.string.register_required_error, errorMessage);
            privacyCheckbox.setTag(R.string.register_id, id);
            Utils.setTextViewHTMLBold(rmActivity, txt_checkbox, agbTxt, true);
            checkboxWrapper.addView(layout);
        }
        return required;
    }

    /**
     * Looks up additional_data > sso > forget_password_result > success. Only the exact string "1"
     * counts as success; any other value, including null, reports failure.
     */
    public static boolean isPasswordForgottenFailed(String postResult) {
        JSONObject jsonObject = JsonParser.JSONObject(postResult);
        JSONObject sso = JsonParser.nestedJSONObject(jsonObject, "additional_data>sso>forget_password_result");
        String success = JsonParser.getString(sso, "success");

        return !"1".equals(success);
    }


    /**
     * The account is named by user_login and typed by the app_name string, which is what
     * getAppAccount searches for.
     */
    public static void addAccount(Context context, UserObject user, String password) {
        Account account = new Account(user.user_login, context.getString(R.string.app_name));
        AccountManager am = AccountManager.get(context);
        am.addAccountExplicitly(account, password, getBundleWithUserdata(user));
        // setPassword also applies when an account with this name already exists, because
        // addAccountExplicitly then adds nothing.
        am.setPassword(account, password);
        setLoginSpecificCredentials(user, am, account);
    }

    public static void changeAccount(final Context context, final UserObject user, String password) {
        Account account = getAppAccount(context);
        AccountManager am = AccountManager.get(context);
        // Removal is asynchronous, so the new account is added in the callback, only after the old
        // one is gone. With a null handler, the callback runs on the main thread.
        am.removeAccount(account, new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> future) {
                addAccount(context, user, password);
            }
        }, null);
    }

    private static void setLoginSpecificCredentials(UserObject user, AccountManager am, Account account) {
        // The four values are stored under fixed token types and read back with getLoginData, for
        // example getLoginData(context, "sso_token").
        am.setAuthToken(account, "sso_token", user.token);
        am.setAuthToken(account, "sso_hash", user.hash);
        am.setAuthToken(account, "wp_cookiename", user.wp_cookiename);
        am.setAuthToken(account, "wp_cookie", user.wp_cookie);
    }

    /**
     * These keys are the names to pass to getUserData.
     */
    private static Bundle getBundleWithUserdata(UserObject user) {
        Bundle userdata = new Bundle();
        userdata.putString("user_login", user.user_login);
        userdata.putString("user_email", user.user_email);
        userdata.putString("user_id", user.user_id);
        userdata.putString("user_nice_name", user.user_nice_name);

        return userdata;
    }

    @Nullable
    public static String getUserData(Context context, String var) {
        Account account = getAppAccount(context);
        String userdata = null;

        if(account != null) {
            AccountManager am = AccountManager.get(context);
            userdata = am.getUserData(account, var);
        }

        return userdata;
    }

    @Nullable
    public static String getLoginData(Context context, String var) {
        Account account = getAppAccount(context);
        String data = null;

        if(account != null) {
            AccountManager am = AccountManager.get(context);
            data = am.peekAuthToken(account, var);
        }

        return data;
    }

    /**
     * True only when the app account exists and has a stored password.
     */
    public static boolean appHasAccount(Context context) {
        Account account = getAppAccount(context);
        String pwd = null;
        String username = null;

        if(account != null) {
            AccountManager am = AccountManager.get(context);
            pwd = am.getPassword(account);
            username = account.name;
        }

        return pwd != null && username != null;
    }

    @Nullable
    public static Account getAppAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.app_name));
        if(accounts != null && accounts.length == 1) {
            return accounts[0];
        }

        return null;
    }
}
