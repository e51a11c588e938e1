/*
 * Sends the app's account, sharing, purchase and push calls to the API and turns login answers
 * into the stored user. Each public call builds an ordered form with params() and a URL from
 * baseUrl plus the user or push path. It then passes both to get or post. send wraps them in a
 * single-shot Volley StringRequest on one shared queue. The success text or the error body reaches
 * deliver with the call's fixed id. The handle_*_result methods parse a login-type answer through
 * store_result and parse_user, then set either a UserObject or an error text on User.
 */
package android.russmedia.com.newsportalapps_v3.intelligence;

import android.content.Context;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.models.EmbedProviderModel;
import android.text.Html;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls to its account, push and purchase API (https://api.newsportal.example/1.1, or the
 * dev host when "devApiActive" is set). Every call is a Volley request. Its answer comes back on the
 * main thread through RMActivity.apiResponseReceived(answer, id), with the id the screens test for.
 * A failed request delivers the error body the server sent, or null when there was none.
 */
public class ApiCommunicator {

    private static final String PATH_USER = "/at/volat/user/";
    private static final String PATH_PUSH = "/at/volat/push/";

    /**
     * Each id reaches apiResponseReceived unchanged and is the only sign of which call answered.
     * Calls that share a URL, such as the two exists checks, are told apart only by their ids.
     */
    private static final int ID_CHECK_USER = 3;
    private static final int ID_CHECK_MAIL = 4;
    private static final int ID_LOGIN = 5;
    private static final int ID_AUTOLOGIN = 6;
    private static final int ID_LOGIN_OAUTH = 7;
    private static final int ID_REGISTER = 15;
    private static final int ID_CONNECT_OAUTH = 16;
    private static final int ID_PASSWORD_FORGOTTEN = 17;
    private static final int ID_REGISTER_OAUTH = 18;
    private static final int ID_GET_JSON = 19;
    private static final int ID_PUSH_GET = 20;
    private static final int ID_PUSH_REGISTER = 21;
    private static final int ID_PUSH_ADD = 22;
    private static final int ID_PUSH_DISABLE = 23;
    private static final int ID_AUTOWPLOGIN = 24;
    private static final int ID_PUR_SETTINGS = 25;
    private static final int ID_VERIFY = 34;
    private static final int ID_CHANGE_PASSWORD = 35;
    private static final int ID_RESET_PASSWORD = 36;
    private static final int ID_TRACK_PURCHASE = 3003;
    private static final int ID_SHARING_STATUS = 3612;
    private static final int ID_SHARING_INVITE = 3613;
    private static final int ID_SHARING_DELETE_INVITE = 3614;
    private static final int ID_SHARING_RESEND_INVITE = 3615;
    private static final int ID_SHARING_DELETE_GUEST = 3616;
    private static final int ID_SHARING_DELETE_HOST = 3617;

    /**
     * One queue serves the whole class. queue() builds it lazily and replaces it only when the
     * application context differs from queueContext. Both fields are read and written only inside
     * that synchronized method.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    /* ------------------------------------------------------------------ login and registration */

    public static void login(RMActivity activity, String user, String pwd) {
        post(activity, userUrl(activity, "login"), params("user", user, "pwd", pwd), ID_LOGIN);
    }

    public static void autologin(RMActivity activity, String hash, String token) {
        post(activity, userUrl(activity, "autologin"), params("hash", hash, "token", token), ID_AUTOLOGIN);
    }

    /** Login with the stored WordPress cookie; its answer is a login answer. */
    public static void autowplogin(RMActivity activity, String cookieName, String cookie, String hash, String token) {
        post(activity, userUrl(activity, "autowplogin"), params(
                "wp_cookiename", cookieName, "wp_cookie", cookie, "hash", hash, "token", token), ID_AUTOWPLOGIN);
    }

    public static void loginbyoauth(RMActivity activity, String oauthId, String oauthToken) {
        post(activity, userUrl(activity, "oauth/login"), params(
                "oauth_provider", "facebook", "oauth_id", oauthId, "oauth_token", oauthToken), ID_LOGIN_OAUTH);
    }

    /** Connects the Facebook id with an existing account, proven by its user name and password. */
    public static void connectoauthid(RMActivity activity, String oauthId, String user, String pwd) {
        post(activity, userUrl(activity, "oauth/connect"), params(
                "oauth_provider", "facebook", "oauth_id", oauthId, "user", user, "pwd", pwd), ID_CONNECT_OAUTH);
    }

    public static void registerbyoauthid(RMActivity activity, String oauthId, String oauthToken, String email, String user,
                                         String pwd, String firstname, String lastname, HashMap<String, String> agb) {
        // The agb entries are added after the fixed fields. An agb key with the same name as a
        // fixed field replaces that field's value. The agb entries follow in the HashMap's own
        // iteration order.
        Map<String, String> params = params(
                "oauth_provider", "facebook", "oauth_id", oauthId, "oauth_token", oauthToken, "email", email,
                "user", user, "pwd", pwd, "firstname", firstname, "lastname", lastname);
        if (agb != null) {
            params.putAll(agb);
        }
        post(activity, userUrl(activity, "oauth/register"), params, ID_REGISTER_OAUTH);
    }

    /** agb holds the checkbox values as agb[i][id] / agb[i][checked]; fromPaywall marks a registration from the paywall. */
    public static void register(RMActivity activity, String email, String user, String pwd, String pwdRepeat, String firstname,
                                String lastname, String newsletter, HashMap<String, String> agb, boolean fromPaywall) {
        Map<String, String> params = params(
                "email", email, "user", user, "pwd", pwd, "pwd_repeat", pwdRepeat, "firstname", firstname,
                "lastname", lastname, "newsletter", newsletter, "from_paywall", fromPaywall ? "1" : "0");
        if (agb != null) {
            params.putAll(agb);
        }
        post(activity, userUrl(activity, "register"), params, ID_REGISTER);
    }

    /** The token of the verify link (#validate?h=...) of a registration. */
    public static void verifyRegister(RMActivity activity, String token) {
        post(activity, userUrl(activity, "verify"), params("h", token), ID_VERIFY);
    }

    /**
     * Uses the same exists endpoint as checkmailexists. Only the query field (user or email) and
     * the answer id differ.
     */
    public static void checkuserexists(RMActivity activity, String username) {
        get(activity, userUrl(activity, "exists"), params("user", username), ID_CHECK_USER);
    }

    public static void checkmailexists(RMActivity activity, String email) {
        get(activity, userUrl(activity, "exists"), params("email", email), ID_CHECK_MAIL);
    }

    /** username is a user name or an e-mail address; the server mails a reset link (#reset?h=...). */
    public static void passwordforgotten(RMActivity activity, String username) {
        post(activity, userUrl(activity, "passwordforgotten"), params("user", username), ID_PASSWORD_FORGOTTEN);
    }

    public static void changePassword(RMActivity activity, String login, String oldPwd, String newPwd, String newPwdRepeat,
                                      String hash, String token) {
        post(activity, userUrl(activity, "changepassword"), params(
                "user", login, "pwd_old", oldPwd, "pwd_new", newPwd, "pwd_new_repeat", newPwdRepeat, "hash", hash,
                "token", token), ID_CHANGE_PASSWORD);
    }

    /** resetToken is the token of the reset link (#reset?h=...). */
    public static void resetPassword(RMActivity activity, String resetToken, String newPwd, String newPwdRepeat) {
        post(activity, userUrl(activity, "resetpassword"), params(
                "h", resetToken, "pwd_new", newPwd, "pwd_new_repeat", newPwdRepeat), ID_RESET_PASSWORD);
    }

    /** Sends the whole consent map; the context is an activity or a view's context. */
    public static void update_pur_settings(Context context, HashMap<String, Integer> consent, String hash, String token) {
        // hash and token come first in the form. Each consent entry then follows under a bracketed
        // name: key "5" with value 1 is sent as consent[5]=1.
        Map<String, String> params = params("hash", hash, "token", token);
        if (consent != null) {
            for (Map.Entry<String, Integer> entry : consent.entrySet()) {
                params.put("consent[" + entry.getKey() + "]", String.valueOf(entry.getValue()));
            }
        }
        // The request runs for any context. deliver only hands the answer to an RMActivity, so a
        // plain view context never sees the reply.
        post(context, userUrl(context, "pursettings"), params, ID_PUR_SETTINGS);
    }

    /* ------------------------------------------------------------------ V+ sharing */

    public static void checkVPlusAvailable(RMActivity activity, String hash, String token) {
        post(activity, userUrl(activity, "sharing/status"), params("hash", hash, "token", token), ID_SHARING_STATUS);
    }

    public static void sendInviteToEmail(RMActivity activity, String hash, String token, String email, String message) {
        post(activity, userUrl(activity, "sharing/invite"), params(
                "hash", hash, "token", token, "email", email, "message", message), ID_SHARING_INVITE);
    }

    public static void deleteVPlusInvite(RMActivity activity, String hash, String token, String inviteToken) {
        post(activity, userUrl(activity, "sharing/invite/delete"), params(
                "hash", hash, "token", token, "invite_token", inviteToken), ID_SHARING_DELETE_INVITE);
    }

    public static void resendVPlusInvite(RMActivity activity, String hash, String token, String inviteToken) {
        post(activity, userUrl(activity, "sharing/invite/resend"), params(
                "hash", hash, "token", token, "invite_token", inviteToken), ID_SHARING_RESEND_INVITE);
    }

    /** Revokes the access of a guest who accepted an invite of the acting user. */
    public static void deleteVPlusGuest(RMActivity activity, String hash, String token, String externalId, String actingUserId) {
        post(activity, userUrl(activity, "sharing/guest/delete"), params(
                "hash", hash, "token", token, "external_id", externalId, "user_id", actingUserId), ID_SHARING_DELETE_GUEST);
    }

    /** Leaves the sharing of a host whose guest the acting user is. */
    public static void deleteHostRelationship(RMActivity activity, String hash, String token, String externalId, String actingUserId) {
        post(activity, userUrl(activity, "sharing/host/delete"), params(
                "hash", hash, "token", token, "external_id", externalId, "user_id", actingUserId), ID_SHARING_DELETE_HOST);
    }

    /* ------------------------------------------------------------------ purchases */

    /** Reports a purchase completed through RevenueCat. */
    public static void trackPurchaseRV(RMActivity activity, String userId, String orderId, String sku, String source) {
        post(activity, userUrl(activity, "purchase"), params(
                "user_id", userId, "order_id", orderId, "sku", sku, "source", source), ID_TRACK_PURCHASE);
    }

    /* ------------------------------------------------------------------ push */

    public static void pushnotification_register(RMActivity activity, String pushToken) {
        // userLogin is null here, so post drops the user_login field and the server gets only
        // service and token.
        pushnotification_register(activity, pushToken, null);
    }

    public static void pushnotification_register(RMActivity activity, String pushToken, String userLogin) {
        // The service comes from a string resource, whereas pushnotification_get takes it as an
        // argument.
        post(activity, pushUrl(activity, "register"), params(
                "service", activity.getString(R.string.setting_push_service), "token", pushToken,
                "user_login", userLogin), ID_PUSH_REGISTER);
    }

    /** Asks for the stored push categories of the token. */
    public static void pushnotification_get(RMActivity activity, String pushService, String pushToken) {
        get(activity, pushUrl(activity, "get"), params("service", pushService, "token", pushToken), ID_PUSH_GET);
    }

    public static void pushnotification_add(RMActivity activity, String name, String action, String pushToken) {
        // Without a login the user_login field is left out of the form entirely; it is not sent
        // empty.
        pushnotification_add(activity, name, action, pushToken, null);
    }

    public static void pushnotification_add(RMActivity activity, String name, String action, String pushToken, String userLogin) {
        post(activity, pushUrl(activity, "add"), params(
                "service", activity.getString(R.string.setting_push_service), "name", name, "action", action,
                "token", pushToken, "user_login", userLogin), ID_PUSH_ADD);
    }

    public static void pushnotification_disable(RMActivity activity, String action, String pushToken) {
        pushnotification_disable(activity, action, pushToken, null);
    }

    public static void pushnotification_disable(RMActivity activity, String action, String pushToken, String userLogin) {
        post(activity, pushUrl(activity, "disable"), params(
                "service", activity.getString(R.string.setting_push_service), "action", action, "token", pushToken,
                "user_login", userLogin), ID_PUSH_DISABLE);
    }

    /* ------------------------------------------------------------------ any JSON */

    /** Loads a URL as it is; the answer text comes back as id 19. */
    public static void get_json(RMActivity activity, String url) {
        get(activity, url, null, ID_GET_JSON);
    }

    /* ------------------------------------------------------------------ results */

    /**
     * Stores the user of a login answer ({"response": {"additional_data": {"user": {...}, "sso": {...}}}}, the
     * "response" level may be missing). Without a user the error is stored: the server's user_error_text, or the
     * technical error text.
     */
    public static void handle_login_result(RMActivity activity, String json) {
        store_result(activity, json, null);
    }

    /** The connect answer carries the user of the connected account, like a login answer. */
    public static void handle_connectoauthid_result(RMActivity activity, String json) {
        store_result(activity, json, null);
    }

    /**
     * Like a login answer; hash and token missing in it are kept from the saved ones. An answer that is no JSON
     * (no answer at all) keeps the stored user, so only the server can end a saved login.
     */
    public static void handle_autologin_result(RMActivity activity, String json, Map<String, String> saved) {
        // An answer that does not parse, including the null of a failed request without a body,
        // sets the stored user again. If nothing is stored, neither a user nor an error is set, so
        // no logout follows.
        if (parse(json) == null) {
            UserObject stored = User.getUserData(activity);
            if (stored != null) {
                User.setUser(activity, stored);
            }
            return;
        }
        store_result(activity, json, saved);
    }

    private static void store_result(RMActivity activity, String json, Map<String, String> saved) {
        JSONObject root = parse(json);
        // A "response" key whose value is not an object yields null here, and such an answer ends
        // in the technical error.
        JSONObject data = root == null ? null : (root.has("response") ? root.optJSONObject("response") : root);
        JSONObject additional = data == null ? null : data.optJSONObject("additional_data");
        JSONObject sso = additional == null ? null : additional.optJSONObject("sso");
        // Example: {"additional_data":{"user":{"user_login":"anna"}}} without a "response" level
        // goes through root directly and yields a user whose other fields are empty or false.
        UserObject user = additional == null ? null : parse_user(additional.optJSONObject("user"), saved);

        if (user != null) {
            User.setUser(activity, user);
        } else {
            // Only sso.user_error_text is used, and its HTML is reduced to plain text:
            // "<b>Wrong</b> password" becomes "Wrong password". Anything else falls back to the
            // technical error string.
            String error = sso == null ? null : str(sso, "user_error_text");
            if (error != null) {
                error = Html.fromHtml(error).toString();
            } else {
                error = activity.getString(R.string.error_text_technical);
            }
            User.setError(activity, error);
        }
    }

    private static UserObject parse_user(JSONObject u, Map<String, String> saved) {
        // user_login is the one field a user must have. Without it the answer counts as a failed
        // login.
        if (u == null || str(u, "user_login") == null) {
            return null;
        }
        String hash = str(u, "hash");
        String token = str(u, "token");
        // The saved values are taken only when both are missing. An answer with a hash but no
        // token keeps its own hash and a null token.
        if (saved != null && hash == null && token == null) {
            hash = saved.get("hash");
            token = saved.get("token");
        }

        HashMap<String, Integer> consent = new HashMap<>();
        JSONObject c = u.optJSONObject("user_pur_consent_int");
        if (c != null) {
            Iterator<String> keys = c.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optInt gives 0 for a value that is not a number, so a consent entry is never
                // dropped.
                consent.put(key, c.optInt(key));
            }
        }
        ArrayList<EmbedProviderModel> providers = new ArrayList<>();
        JSONArray p = u.optJSONArray("embed_provider");
        if (p != null) {
            for (int i = 0; i < p.length(); i++) {
                JSONObject provider = p.optJSONObject(i);
                // Providers without a key are skipped. A missing name stays null.
                if (provider != null && str(provider, "key") != null) {
                    providers.add(new EmbedProviderModel(str(provider, "key"), str(provider, "name")));
                }
            }
        }

        // Missing booleans read as false and missing strings as null, so a sparse answer still
        // yields a user, with everything but the login unset.
        return new UserObject(str(u, "user_login"), str(u, "user_id"), str(u, "user_nice_name"), str(u, "user_email"),
                hash, token, str(u, "wp_cookiename"), str(u, "wp_cookie"),
                u.optBoolean("user_pur"), u.optBoolean("user_plus"), u.optBoolean("user_vn"), u.optBoolean("user_neue"),
                consent, providers, str(u, "piano_userRef"), str(u, "v_plus_sku"),
                u.optBoolean("v_plus_valid"), u.optBoolean("v_premium_family"), u.optBoolean("linked_account"),
                str(u, "v_plus_platform"));
    }

    /* ------------------------------------------------------------------ transport */

    private static String userUrl(Context context, String call) {
        return baseUrl(context) + PATH_USER + call;
    }

    private static String pushUrl(Context context, String call) {
        return baseUrl(context) + PATH_PUSH + call;
    }

    private static String baseUrl(Context context) {
        // The flag is read on every call, so switching devApiActive takes effect from the next
        // request without a restart.
        boolean dev = SharedPreferencesCache.getBoolean(context, "devApiActive", false);
        return Utils.get_versioned_url(context, context.getString(R.string.url_api_base), dev);
    }

    /** The form of a call from its names and values in turn. */
    private static Map<String, String> params(String... namesAndValues) {
        // The LinkedHashMap keeps the order given, for both the POST form and the query string.
        // Arguments come as name-value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last name. A repeated name keeps its first
        // position but takes the later value.
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    private static void get(Context context, String url, Map<String, String> params, int requestId) {
        // A null map, as from get_json, sends the URL unchanged. Otherwise null values are skipped
        // and the rest are appended encoded: user "a b" becomes ?user=a%20b.
        if (params != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            url = builder.build().toString();
        }
        send(context, Request.Method.GET, url, null, requestId);
    }

    private static void post(Context context, String url, Map<String, String> params, int requestId) {
        // Volley refuses null values in a form, so a missing value is left out.
        Map<String, String> form = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.put(entry.getKey(), entry.getValue());
            }
        }
        send(context, Request.Method.POST, url, form, requestId);
    }

    private static void send(final Context context, int method, String url, final Map<String, String> form, final int requestId) {
        // Both listeners feed deliver, so success and failure arrive under the same id. The caller
        // must tell them apart by content. An error without a response body, such as a timeout,
        // arrives as null.
        StringRequest request = new StringRequest(method, url,
                response -> deliver(context, response, requestId),
                error -> deliver(context, error.networkResponse != null && error.networkResponse.data != null
                        ? new String(error.networkResponse.data, StandardCharsets.UTF_8) : null, requestId)) {
            // For POST this map becomes the URL-encoded body. For GET it is null, and the values
            // already sit in the query string.
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
        // Responses are never cached, so identical GETs always reach the server. With the retry
        // policy below, each request gets a 10 s timeout and exactly one attempt.
        request.setShouldCache(false);
        // no retry: a repeated POST would send an invite or a registration twice
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        // The request runs on the queue's own threads. Volley calls the listeners back on the main
        // thread, which is where apiResponseReceived runs.
        queue(context).add(request);
    }

    private static void deliver(Context context, String response, int requestId) {
        // Any other context drops the answer silently after the request has finished.
        if (context instanceof RMActivity) {
            ((RMActivity) context).apiResponseReceived(response, requestId);
        }
    }

    private static synchronized RequestQueue queue(Context context) {
        // The queue is keyed on the application context, so activities can come and go without a
        // new queue. Only a different application context stops the old queue, whose pending
        // requests then get no answer.
        Context app = context.getApplicationContext();
        if (queue == null || queueContext != app) {
            if (queue != null) {
                queue.stop();
            }
            // NoCache with a plain HurlStack network means no disk cache directory is created, in
            // line with setShouldCache(false) in send.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
            queueContext = app;
        }
        return queue;
    }

    private static JSONObject parse(String json) {
        // Null and malformed text both give null. Callers take that to mean no usable answer.
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String str(JSONObject o, String key) {
        // isNull is true both for a missing key and for JSON null, so both yield null. Other
        // values come back as text: user_id 42 becomes "42".
        return o.isNull(key) ? null : o.optString(key, null);
    }
}
