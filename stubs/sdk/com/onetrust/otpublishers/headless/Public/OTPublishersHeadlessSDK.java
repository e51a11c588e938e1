/* Stand-in for the OneTrust headless SDK (not served): no consent server. Banner texts and purposes
 * come from the small JSON below (startSDK answers with it on the main looper); the preference centre
 * is a plain dialog of the purposes; saveConsent stores the choice per purpose in SharedPreferences,
 * and getOTConsentJSForWebView gives a script carrying it (null before any consent is saved). */
package com.onetrust.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OTPublishersHeadlessSDK {
    static final String DATA = "{\"banner\":{\"title\":\"Wir respektieren Ihre Privatsphäre\","
            + "\"text\":\"Wir und unsere Partner verwenden Cookies, um Inhalte und Werbung zu personalisieren.\","
            + "\"acceptAll\":\"Alle akzeptieren\",\"rejectAll\":\"Alle ablehnen\"},"
            + "\"preferenceCenter\":{\"title\":\"Privacy Center\",\"confirm\":\"Auswahl bestätigen\"},"
            + "\"purposes\":[{\"id\":\"C0001\",\"name\":\"Unbedingt erforderliche Cookies\",\"required\":true},"
            + "{\"id\":\"C0002\",\"name\":\"Leistungs-Cookies\",\"required\":false},"
            + "{\"id\":\"C0004\",\"name\":\"Cookies für Marketingzwecke\",\"required\":false}]}";
    private static final String PREFS = "ot_consent";

    private final Context context;
    private final List<OTEventListener> listeners = new ArrayList<>();

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Ignores domainUrl, language and params and never calls onFailure; OneTrust's SDK fetches the
     * domain's data and reports failures there.
     */
    public void startSDK(String domainUrl, String domainId, String language, OTSdkParams params, OTCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onSuccess(new OTResponse("success", 200, "Data fetched for " + domainId, DATA)));
    }

    public void addEventListener(OTEventListener listener) {
        listeners.add(listener);
    }

    /**
     * The configuration is ignored; OneTrust styles its preference centre from it.
     */
    public void showPreferenceCenterUI(FragmentActivity activity, OTConfiguration configuration) {
        try {
            JSONObject data = new JSONObject(DATA);
            JSONArray purposes = data.getJSONArray("purposes");
            String[] names = new String[purposes.length()];
            String[] ids = new String[purposes.length()];
            boolean[] checked = new boolean[purposes.length()];
            SharedPreferences prefs = prefs();
            for (int i = 0; i < purposes.length(); i++) {
                JSONObject p = purposes.getJSONObject(i);
                ids[i] = p.getString("id");
                names[i] = p.getString("name");
                checked[i] = p.getBoolean("required") || prefs.getInt(ids[i], 0) == 1;
            }
            JSONObject pc = data.getJSONObject("preferenceCenter");
            new AlertDialog.Builder(activity)
                    .setTitle(pc.getString("title"))
                    .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> {
                        for (OTEventListener l : listeners)
                            l.onPreferenceCenterPurposeConsentChanged(ids[which], isChecked ? 1 : 0);
                    })
                    .setPositiveButton(pc.getString("confirm"), (dialog, which) -> {
                        SharedPreferences.Editor edit = prefs.edit();
                        for (int i = 0; i < ids.length; i++) edit.putInt(ids[i], checked[i] ? 1 : 0);
                        edit.putString("interaction", "Preference Center - Confirm").apply();
                        for (OTEventListener l : listeners) l.onPreferenceCenterConfirmChoices();
                    })
                    .setOnDismissListener(dialog -> {
                        for (OTEventListener l : listeners) l.onHidePreferenceCenter();
                        for (OTEventListener l : listeners) l.allSDKViewsDismissed("preferenceCenter");
                    })
                    .show();
            for (OTEventListener l : listeners) l.onShowPreferenceCenter(new OTUIDisplayReason(102, "shown by the app"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "... Allow All" grants every purpose, "... Reject All" only the required ones; other
     * interactions keep the purposes as last confirmed. */
    public void saveConsent(String interactionType) {
        try {
            JSONArray purposes = new JSONObject(DATA).getJSONArray("purposes");
            SharedPreferences.Editor edit = prefs().edit();
            for (int i = 0; i < purposes.length(); i++) {
                JSONObject p = purposes.getJSONObject(i);
                if (interactionType.endsWith("Allow All")) edit.putInt(p.getString("id"), 1);
                else if (interactionType.endsWith("Reject All")) edit.putInt(p.getString("id"), p.getBoolean("required") ? 1 : 0);
            }
            edit.putString("interaction", interactionType).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOTConsentJSForWebView() {
        SharedPreferences prefs = prefs();
        if (!prefs.contains("interaction")) return null;
        try {
            JSONObject consent = new JSONObject();
            JSONArray purposes = new JSONObject(DATA).getJSONArray("purposes");
            for (int i = 0; i < purposes.length(); i++) {
                String id = purposes.getJSONObject(i).getString("id");
                consent.put(id, prefs.getInt(id, 0));
            }
            return "javascript:(function(){window.OTConsent=" + consent + ";})();";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
