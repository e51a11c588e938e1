/*
 * Connects the system account framework to an authenticator for the app's account type. The
 * authenticator is created once in onCreate and every bind returns its binder; Android calls
 * onCreate before binding. Only adding an account does real work, answering with an intent for the
 * login screen. The other requests return null or a negative feature answer, or throw.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLogin;

/**
 * The authenticator of the app's account type (app_name, res/xml/authenticator.xml). Android lets
 * only the app that declares it add accounts of the type, which UtilsLogin does after a login.
 * Adding an account from the system settings opens the login screen.
 */
public class AccountAuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {

        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            // The caller's response object travels in the intent under the standard key, so the
            // login screen can answer it. Returning KEY_INTENT instead of an account makes the
            // account manager start that screen.
            Intent intent = new Intent(context, ActivityLogin.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // Editing properties is not supported and fails with UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            // Credential confirmation, auth tokens, the token label and credential updates all
            // answer null; the authenticator offers no token or credential handling.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Bundle result = new Bundle();
            // Always answers false, so every feature check on an account of this type fails.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }
    }
}
