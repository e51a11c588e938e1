/*
 * Serializable record of the signed-in user, which User stores as one serialized string. It holds
 * identity fields, the hash/token pair and cookie pair used for automatic login, subscription
 * flags, and per-provider consent values. All fields are public and mutable; User reads and
 * changes them directly and then writes the whole object back.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.models.EmbedProviderModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class UserObject implements Serializable{

    /**
     * A fixed serialVersionUID keeps stored user strings readable across compatible class changes;
     * changing it makes already stored users fail to deserialize.
     */
    private static final long serialVersionUID = 3112170668801026149L;

    public String user_login;
    public String user_id;
    public String user_nice_name;
    public String user_email;
    public String hash;
    public String token;
    public String wp_cookiename;
    public String wp_cookie;
    public boolean user_pur;
    public boolean user_plus;
    public boolean user_vn;
    public boolean user_neue;
    /**
     * Consent value per provider key; User treats only the value 1 as permitted.
     */
    public HashMap<String, Integer> user_pur_consent_int;
    /**
     * Providers whose keys allProvider checks against user_pur_consent_int.
     */
    public ArrayList<EmbedProviderModel> embed_provider;
    public String piano_userRef;
    public String v_plus_sku;
    public boolean v_plus_valid;
    public boolean v_premium_family;
    public boolean linked_account;
    public String v_plus_platform;

    /**
     * Copies each argument into the field of the same name; the map and list are kept as given,
     * not copied.
     */
    public UserObject(String user_login, String user_id, String user_nice_name, String user_email, String hash, String token, String wp_cookiename, String wp_cookie, boolean user_pur, boolean user_plus, boolean user_vn, boolean user_neue, HashMap<String, Integer> user_pur_consent_int, ArrayList<EmbedProviderModel> embed_provider, String piano_userRef, String v_plus_sku, boolean v_plus_valid,boolean v_premium_family, boolean linked_account, String v_plus_platform) {
        this.user_login = user_login;
        this.user_id = user_id;
        this.user_nice_name = user_nice_name;
        this.user_email = user_email;
        this.hash = hash;
        this.token = token;
        this.wp_cookiename = wp_cookiename;
        this.wp_cookie = wp_cookie;
        this.user_pur = user_pur;
        this.user_plus = user_plus;
        this.user_vn = user_vn;
        this.user_neue = user_neue;
        this.user_pur_consent_int = user_pur_consent_int;
        this.embed_provider = embed_provider;
        this.piano_userRef = piano_userRef;
        this.v_plus_sku = v_plus_sku;
        this.v_plus_valid = v_plus_valid;
        this.linked_account = linked_account;
        this.v_plus_platform = v_plus_platform;
        this.v_premium_family = v_premium_family;
    }
}
