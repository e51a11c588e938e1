/* Stand-in for the consentmanager SDK (not served): no consent server. The consent layer
 * (CmpLayerFragment) stores the user's accept/reject in SharedPreferences together with a consent
 * string made from the CMP id and the choice; exportCmpString gives "" until a choice or an import. */
package net.consentmanager.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import net.consentmanager.sdk.common.callbacks.CmpImportCallback;
import net.consentmanager.sdk.common.callbacks.OnCheckIsConsentRequired;
import net.consentmanager.sdk.consentlayer.model.CmpConfig;
import net.consentmanager.sdk.consentlayer.model.CmpUIConfig;
import net.consentmanager.sdk.consentlayer.model.CmpUIStrategy;

import java.nio.charset.StandardCharsets;

public class CmpManager {
    private static final String PREFS = "cmp_consent";
    private static final String KEY_STRING = "cmp_string";

    private final Context context;

    private CmpManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CmpManager createInstance(Context context, CmpConfig config) {
        return new CmpManager(context);
    }

    /** Shows the consent layer in the activity, in CmpUIConfig.fragmentContainerId when set. */
    public void initialize(Context context) {
        if (!(context instanceof FragmentActivity)) return;
        int container = CmpUIConfig.uiStrategy == CmpUIStrategy.FRAGMENT && CmpUIConfig.fragmentContainerId != 0
                ? CmpUIConfig.fragmentContainerId : android.R.id.content;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(container, new CmpLayerFragment()).commit();
    }

    public String exportCmpString() {
        return prefs(context).getString(KEY_STRING, "");
    }

    public void importCmpString(String cmpString, CmpImportCallback callback) {
        if (cmpString == null || cmpString.isEmpty()) {
            callback.onImportResult(false, "empty consent string");
            return;
        }
        prefs(context).edit().putString(KEY_STRING, cmpString).apply();
        callback.onImportResult(true, "imported");
    }

    /** Consent is required while no choice has been stored. */
    public void check(OnCheckIsConsentRequired callback, boolean isCached) {
        // isCached is ignored and the answer comes only from the locally stored string, while the
        // SDK asks its consent server unless a cached answer is allowed.
        callback.onCheckIsConsentRequired(exportCmpString().isEmpty());
    }

    /** Stores a choice of the consent layer: "accept-all" or "reject-all". */
    static void storeChoice(Context context, String choice) {
        String raw = "cmp:" + CmpConfig.INSTANCE.getId() + ":" + choice;
        String cmpString = Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        prefs(context).edit().putString(KEY_STRING, cmpString).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
