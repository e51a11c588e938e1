/*
 * Keeps the signed-in user as one serialized UserObject string in SharedPreferencesCache,
 * alongside an error flag and error text, and derives login state, subscription tiers and consent
 * decisions from it. Every read goes through getUserData, which deserializes the stored string
 * again on each call, so changes to a returned object last only once setUser or saveCurrentUser
 * writes it back. logout removes the stored user and ends the external login sessions. autologin
 * and the token helpers read the stored hash and token to log in again or to build signed JWTs.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.models.EmbedProviderModel;

import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.gson.Gson;
import com.tormeto.engagement.EngagementEngine;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.crypto.SecretKey;

public class User {

    /**
     * Prepended to every preferences key this class uses, so "user" is stored as "APPUSERuser" and
     * the error entries as "APPUSERerror" and "APPUSERerror_txt".
     */
    private final static String PREFIX = "APPUSER";

    /**
     * Removes only the stored user entry; the error flag and error text are left as they are. It
     * then logs a "logout" analytics event with the default tracking fields plus page_url and ends
     * the Facebook login session. The engagement engine is logged out, and its extra GET
     * parameters cleared, only when the app config enables engagement.
     */
    public static void logout(RMActivity activity){
        SharedPreferencesCache.removeValue(activity, PREFIX+"user");

        Bundle bundle = new Bundle();
        Utils.addDefaultFirebaseTrack(activity,bundle);
        bundle.putString("page_url", "androidAppLogout");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.logEvent("logout",bundle);

        LoginManager.getInstance().logOut();

        if(activity.getAppConfig().cfg().useEngagement()) {
            EngagementEngine.getInstance().logout();
            EngagementEngine.getInstance().addGetParams(null);
        }
    }

    /**
     * Does nothing when no user is stored; otherwise it picks one of two login routes. The cookie
     * route runs only when hash and token are both null and both cookie fields are non-null. Every
     * other combination takes the hash/token route, which calls the API only if hash and token are
     * both non-null and non-empty. Example: hash "a", token null, cookies set goes to the
     * hash/token route and is then skipped because token is null.
     */
    public static void autologin(RMActivity activity) {

        String hash, token;
        String wp_cookiename, wp_cookie;

        UserObject user = getUserData(activity);

        if(user != null){

            hash = user.hash;
            token = user.token;
            wp_cookiename = user.wp_cookiename;
            wp_cookie = user.wp_cookie;

            // autologin with hash/token
            if(!(hash == null && token == null && wp_cookiename != null && wp_cookie != null)){
                if(!(hash == null || token == null || hash.equals("") || token.equals(""))) {
                    ApiCommunicator.autologin(activity, hash, token);
                }
            } else { // autologin with wp_cookie
                // The branch test guarantees both cookie fields are non-null here, so equals
                // cannot throw; the hash and token passed along are both null on this route.
                if(!(wp_cookiename.equals("") || wp_cookie.equals("")))
                    ApiCommunicator.autowplogin(activity,wp_cookiename,wp_cookie,hash,token);
            }
        }

    }

    /**
     * Always returns a new map, never null: it holds "hash" and "token" only when a stored user
     * has both non-null and non-empty, and is empty otherwise.
     */
    public static Map<String, String> autologinGetSavedToken(RMActivity activity) {
        Map<String, String> variables = new HashMap<>();

        String hash, token;

        UserObject user = getUserData(activity);

        if(user != null){
            hash = user.hash;
            token = user.token;

            // autologin with hash/token
            if(!(hash == null || token == null || "".equals(hash) || "".equals(token))) {
                variables.put("hash", hash);
                variables.put("token", token);
            }
        }

        return variables;
    }

    public static void setUser(RMActivity activity, UserObject user){

        // The open counter is reset only when no user was stored before, so replacing an existing
        // user keeps its count. This check has to run before the new user is written, or it would
        // never see the empty state.
        if(getUserData(activity) == null)
            SharedPreferencesCache.putInt(activity, "app_open_since_login", 0);

        SharedPreferencesCache.putString(activity, PREFIX+"user",Utils.serialize(user));
        // Storing a user clears any earlier error flag and error text.
        SharedPreferencesCache.putBoolean(activity,PREFIX+"error",false);
        SharedPreferencesCache.putString(activity,PREFIX+"error_txt","");
    }

    public static boolean isUserLoggedin(RMActivity activity){
        // Checks only that a serialized user string exists, without deserializing it.
        return  SharedPreferencesCache.getString(activity,PREFIX+"user",null) != null;
    }

    public static boolean hasError(RMActivity activity){
        return SharedPreferencesCache.getBoolean(activity,PREFIX+"error",false);
    }

    public static String getErrorText(RMActivity activity){
        return SharedPreferencesCache.getString(activity,PREFIX+"error_txt","");
    }

    public static void setError(RMActivity activity, String error_txt) {
        // The flag and text stay set until setUser clears them.
        SharedPreferencesCache.putBoolean(activity, PREFIX + "error", true);
        SharedPreferencesCache.putString(activity, PREFIX + "error_txt", error_txt);
    }

    /**
     * Returns true when no user is stored, when user_pur is false, or when there is no consent
     * map. Only for a user with user_pur set and a consent map does the key decide: true if it
     * maps to 1, false if it is missing or maps to any other value, such as 0.
     */
    public static boolean hasPurPermission(Context context, String key) {

        UserObject user = getUserData(context);

        if (user == null) return true;
        if (!user.user_pur) return true;
        if (user.user_pur_consent_int == null) return true;
        if (user.user_pur_consent_int.containsKey(key) && user.user_pur_consent_int.get(key) == 1) {
            return true;
        }

        return false;
    }

    public static void saveCurrentUser(Context context, UserObject user){
        // Unlike setUser, this overwrites the stored user without clearing the error state or
        // resetting the open counter.
        SharedPreferencesCache.putString(context, PREFIX+"user",Utils.serialize(user));
    }

    /**
     * Sets all four Firebase consent types to DENIED when the stored user has user_pur set.
     * Otherwise, including when no user is stored, it sets them all to GRANTED.
     */
    public static void disablePurTracking(Context context) {

        UserObject user = getUserData(context);
        FirebaseAnalytics fa;
        Map<ConsentType, ConsentStatus> consent = new EnumMap<ConsentType, ConsentStatus>(ConsentType.class);

        if (user != null && user.user_pur) {
            fa = FirebaseAnalytics.getInstance(context);
            consent.put(ConsentType.ANALYTICS_STORAGE, ConsentStatus.DENIED);
            consent.put(ConsentType.AD_STORAGE, ConsentStatus.DENIED);
            consent.put(ConsentType.AD_USER_DATA, ConsentStatus.DENIED);
            consent.put(ConsentType.AD_PERSONALIZATION, ConsentStatus.DENIED);
            fa.setConsent(consent);
        } else {
            fa = FirebaseAnalytics.getInstance(context);
            consent.put(ConsentType.ANALYTICS_STORAGE, ConsentStatus.GRANTED);
            consent.put(ConsentType.AD_STORAGE, ConsentStatus.GRANTED);
            consent.put(ConsentType.AD_USER_DATA, ConsentStatus.GRANTED);
            consent.put(ConsentType.AD_PERSONALIZATION, ConsentStatus.GRANTED);
            fa.setConsent(consent);
        }
    }

    public static boolean isUserPur(Context context) {
        UserObject user = getUserData(context);
        return (user != null && user.user_pur);
    }

        /**
         * v_premium_family implies plus, so the result is true if either v_premium_family or
         * user_plus is set, and false when no user is stored.
         */
        public static boolean isUserPlus(Context c){

            UserObject user = getUserData(c);

            if (user != null && user.v_premium_family) {
                return true;
            }
            return (user != null && user.user_plus);
    }

    public static boolean isUserPremium(Context c){
        UserObject user = getUserData(c);
        return (user != null && user.v_premium_family);
    }

    /**
     * True only when the consent map holds exactly 1 for this provider key.
     */
    public static boolean getProvider(UserObject user, String provider){
        if(user.user_pur_consent_int.containsKey(provider) && user.user_pur_consent_int.get(provider) == 1)
            return true;
        return false;
    }

    /**
     * True when every embed provider's key passes getProvider; an empty provider list gives true.
     */
    public static boolean allProvider(UserObject user) {

        for (EmbedProviderModel prov : user.embed_provider){
            if(!User.getProvider(user, prov.getKey())){
                return false;
            }
        }

        return true;
    }

    /**
     * Each call returns a separate, newly deserialized object, or null when nothing is stored. The
     * cast relies on the string having been written by setUser or saveCurrentUser.
     */
    public static UserObject getUserData(Context c){

        String user_data = SharedPreferencesCache.getString(c,PREFIX+"user",null);
        UserObject user = null;

        if(user_data != null)
            user = (UserObject) Utils.deSerialize(user_data);

        return user;
    }

    /**
     * Builds a compact HMAC-signed JWS whose claims are the stored hash and token, or returns an
     * empty string when no user is stored. Keys.hmacShaKeyFor selects the HMAC-SHA variant from
     * the key length.
     */
    public static String getJws(Context c) {
        String jws = "";
        UserObject u = getUserData(c);
        if(u != null) {
            Map<String, Object> claims = new HashMap<>();
            SecretKey key = Keys.hmacShaKeyFor("HMAC_SECRET_PLACEHOLDER_0123456789abcdef".getBytes(Charset.forName("UTF-8")));
            claims.put("hash", u.hash);
            claims.put("token", u.token);
            jws = Jwts.builder().setClaims(claims).signWith(key).compact();
        };
        return jws;
    }

    /**
     * Unlike getJws, hash and token are serialized by Gson into a single JSON string that is
     * placed in the standard subject claim rather than in separate claims. Example: subject
     * {"hash":"h","token":"t"}. Returns an empty string when no user is stored.
     */
    public static String getJwtNew(Context c) {
        String jwt = "";
        UserObject u = getUserData(c);
        if(u != null) {

                Map<String, Object> claims = new HashMap<>();
                SecretKey key = Keys.hmacShaKeyFor("HMAC_SECRET_PLACEHOLDER_0123456789abcdef".getBytes(StandardCharsets.UTF_8));

                claims.put("hash", u.hash);
                claims.put("token", u.token);

                Gson gson = new Gson();
                String jsonClaims = gson.toJson(claims);

                jwt = Jwts.builder()
                        .header()
                        .and()
                        .subject(jsonClaims)
                        .signWith(key)
                        .compact();
            }

        return jwt;
    }
    /**
     * Maps a subscription string onto the stored user's flags and writes the user back with
     * setUser, which also clears the error state. "plus" and "premium" set user_plus and
     * v_plus_valid. "pur" sets only user_pur and leaves the plus flags unchanged. Any other value,
     * including null, sets both plus flags to the value of v_premium_family. A stored user is
     * required.
     */
    public static void setUserSubscription(RMActivity act, String userSubscription) {
        UserObject userData = User.getUserData(act);

        if (Objects.equals(userSubscription, "plus")) {
            userData.user_plus = true;
            userData.v_plus_valid = true;

        } else if (Objects.equals(userSubscription, "pur")) {
            userData.user_pur = true;

        } else if (Objects.equals(userSubscription, "premium")) {
            userData.user_plus = true;
            userData.v_plus_valid = true;
        } else {


            // Premium family membership keeps plus active even when no subscription string
            // matches.
            if (userData.v_premium_family) {
                userData.user_plus = true;
                userData.v_plus_valid = true;
            } else {
                userData.user_plus = false;
                userData.v_plus_valid = false;
            }

        }

        User.setUser(act, userData);
    }

}
