/*
 * Stand-in server: the account, V+ sharing, push and purchase calls of the app's API
 * (intelligence.ApiCommunicator), under /1.1/at/volat/user/ and /1.1/at/volat/push/ on the API
 * host. Accounts come from data/account/users.json; logins, registrations, sessions, links,
 * invitations, push settings and purchases are kept in memory while the server runs.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountApi {

    private static final String[] HOSTS = {"api.newsportal.example", "api-dev.newsportal.example"};
    private static final String USER = "/1.1/at/volat/user/";
    private static final String PUSH = "/1.1/at/volat/push/";
    private static final String WEB = "https://www.newsportal.example/";
    private static final int MIN_PASSWORD = 6;
    private static final int MAX_GUESTS = 1;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** One stored account. */
    private static final class Account {
        JSONObject user;
        String password;
        boolean verified;
        String hash = UUID.randomUUID().toString().replace("-", "");
        final List<String> tokens = new ArrayList<>();
        final List<String> guests = new ArrayList<>();
        final List<JSONObject> invites = new ArrayList<>();
        String oauthId;

        String login() {
            return user.optString("user_login");
        }

        String email() {
            return user.optString("user_email");
        }

        String id() {
            return user.optString("user_id");
        }
    }

    private static final List<Account> ACCOUNTS = new ArrayList<>();
    private static final Map<String, Account> VERIFY_LINKS = new LinkedHashMap<>();
    private static final Map<String, Account> RESET_LINKS = new LinkedHashMap<>();
    private static final List<String[]> MAILS = new ArrayList<>();
    private static final Map<String, Map<String, String>> PUSH_STATES = new LinkedHashMap<>();
    private static final List<Map<String, String>> PURCHASES = new ArrayList<>();
    private static JSONObject texts;
    private static int nextId = 2001;

    private AccountApi() {}

    static void register() {
        for (String host : HOSTS) {
            StubServer.route(host, USER, AccountApi::user);
            StubServer.route(host, PUSH, AccountApi::push);
        }
    }

    /** Drops everything done since the start and reads the data files again. */
    public static synchronized void reset() {
        ACCOUNTS.clear();
        VERIFY_LINKS.clear();
        RESET_LINKS.clear();
        MAILS.clear();
        PUSH_STATES.clear();
        PURCHASES.clear();
        texts = null;
        load();
    }

    /** The link of the last mail the stand-in "sent" to an address (verify, reset, invite), or null. */
    public static synchronized String lastLink(String email) {
        for (int i = MAILS.size() - 1; i >= 0; i--) {
            if (MAILS.get(i)[0].equalsIgnoreCase(email)) {
                return MAILS.get(i)[1];
            }
        }
        return null;
    }

    /** The addresses of the pending invitations of an account. */
    public static synchronized List<String> invitees(String login) {
        List<String> out = new ArrayList<>();
        Account a = byLogin(login);
        if (a != null) {
            for (JSONObject invite : a.invites) {
                out.add(invite.optString("invitee_email"));
            }
        }
        return out;
    }

    /** The push categories stored for a push token: action to "1" or "0". */
    public static synchronized Map<String, String> pushStates(String token) {
        return new LinkedHashMap<>(PUSH_STATES.getOrDefault(token, new LinkedHashMap<>()));
    }

    /** The purchases reported so far (user_id, order_id, sku, source). */
    public static synchronized List<Map<String, String>> purchases() {
        return new ArrayList<>(PURCHASES);
    }

    /** The login of the account a session belongs to, or null (for the other stand-in APIs). */
    static synchronized String sessionLogin(String hash, String token) {
        load();
        Account a = bySession(hash, token);
        return a == null ? null : a.login();
    }

    /* ------------------------------------------------------------------ user calls */

    private static synchronized StubServer.Response user(StubServer.Request r) throws JSONException {
        load();
        String call = r.path.substring(USER.length());
        switch (call) {
            case "login": {
                Account a = byLoginOrEmail(r.param("user"));
                if (a == null || !a.password.equals(r.param("pwd"))) {
                    return error(null, "wrong_credentials");
                }
                if (!a.verified) {
                    return error(null, "not_verified");
                }
                return loginAnswer(a, newSession(a), null);
            }
            case "autologin": {
                Account a = bySession(r.param("hash"), r.param("token"));
                return a == null ? error(null, "session_expired") : loginAnswer(a, r.param("token"), null);
            }
            case "autowplogin": {
                Account a = bySession(null, r.param("wp_cookie"));
                return a == null ? error(null, "session_expired") : loginAnswer(a, r.param("wp_cookie"), null);
            }
            case "oauth/login": {
                Account a = byOauth(r.param("oauth_id"));
                return a == null ? error(null, "oauth_unknown") : loginAnswer(a, newSession(a), null);
            }
            case "oauth/connect": {
                Account a = byLoginOrEmail(r.param("user"));
                if (a == null || !a.password.equals(r.param("pwd"))) {
                    return error(null, "wrong_credentials");
                }
                a.oauthId = r.param("oauth_id");
                JSONObject answer = loginJson(a, newSession(a), "oauth_connected");
                answer.getJSONObject("response").getJSONObject("additional_data").getJSONObject("sso").put("connect_result", true);
                return json(answer);
            }
            case "register":
            case "oauth/register":
                return registerCall(r, call.startsWith("oauth"));
            case "exists": {
                boolean exists = r.param("user") != null ? byLogin(r.param("user")) != null : byEmail(r.param("email")) != null;
                return json(new JSONObject().put("exists", exists));
            }
            case "passwordforgotten": {
                Account a = byLoginOrEmail(r.param("user"));
                JSONObject result = new JSONObject().put("success", a == null ? "0" : "1");
                if (a != null) {
                    String link = UUID.randomUUID().toString();
                    RESET_LINKS.put(link, a);
                    MAILS.add(new String[]{a.email(), WEB + "#reset?h=" + link});
                }
                return json(new JSONObject().put("additional_data", new JSONObject().put("sso",
                        new JSONObject().put("forget_password_result", result))));
            }
            case "verify": {
                Account a = VERIFY_LINKS.remove(String.valueOf(r.param("h")));
                if (a == null) {
                    return json(new JSONObject().put("valid", false).put("additional_data", new JSONObject().put("sso",
                            new JSONObject().put("connect_result", false).put("user_error_text", text("link_invalid")))));
                }
                a.verified = true;
                JSONObject additional = new JSONObject()
                        .put("sso", new JSONObject().put("connect_result", true).put("user_success_text", text("email_verified"))
                                .put("validate_email_result", new JSONObject().put("login", a.login())))
                        .put("user", userJson(a, newSession(a)));
                return json(new JSONObject().put("valid", true).put("additional_data", additional));
            }
            case "changepassword": {
                Account a = bySession(r.param("hash"), r.param("token"));
                if (a == null || !a.login().equals(r.param("user"))) {
                    return error(null, "session_expired");
                }
                if (!a.password.equals(r.param("pwd_old"))) {
                    return error(null, "wrong_old_password");
                }
                String problem = passwordProblem(r.param("pwd_new"), r.param("pwd_new_repeat"));
                if (problem != null) {
                    return error(null, problem);
                }
                a.password = r.param("pwd_new");
                return success("password_changed");
            }
            case "resetpassword": {
                Account a = RESET_LINKS.get(String.valueOf(r.param("h")));
                if (a == null) {
                    return error(null, "link_invalid");
                }
                String problem = passwordProblem(r.param("pwd_new"), r.param("pwd_new_repeat"));
                if (problem != null) {
                    return error(null, problem);
                }
                RESET_LINKS.remove(r.param("h"));
                a.password = r.param("pwd_new");
                a.tokens.clear();
                return success("password_reset");
            }
            case "pursettings": {
                Account a = bySession(r.param("hash"), r.param("token"));
                if (a == null) {
                    return json(new JSONObject().put("_status", false));
                }
                JSONObject consent = a.user.optJSONObject("user_pur_consent_int");
                if (consent == null) {
                    consent = new JSONObject();
                    a.user.put("user_pur_consent_int", consent);
                }
                for (Map.Entry<String, String> p : r.params.entrySet()) {
                    if (p.getKey().startsWith("consent[") && p.getKey().endsWith("]")) {
                        consent.put(p.getKey().substring(8, p.getKey().length() - 1), Integer.parseInt(p.getValue()));
                    }
                }
                return json(new JSONObject().put("_status", true));
            }
            case "purchase": {
                Map<String, String> purchase = new LinkedHashMap<>();
                for (String key : new String[]{"user_id", "order_id", "sku", "source"}) {
                    purchase.put(key, r.param(key));
                }
                PURCHASES.add(purchase);
                return json(new JSONObject().put("ok", "stored"));
            }
            case "terms":
                return StubServer.Response.json(StubServer.data("account/terms.json"));
            default:
                if (call.startsWith("sharing/")) {
                    return sharing(r, call.substring(8));
                }
                return null;
        }
    }

    private static StubServer.Response registerCall(StubServer.Request r, boolean oauth) throws JSONException {
        String email = r.param("email");
        String login = r.param("user");
        String password = r.param("pwd");
        JSONObject failed = new JSONObject().put("success", "0");
        if (login == null || login.isEmpty() || byLogin(login) != null) {
            return error(failed, "user_exists");
        }
        if (email == null || !EMAIL.matcher(email).matches()) {
            return error(failed, "email_invalid");
        }
        if (byEmail(email) != null) {
            return error(failed, "email_exists");
        }
        String problem = passwordProblem(password, oauth ? password : r.param("pwd_repeat"));
        if (problem != null) {
            return error(failed, problem);
        }
        // every required terms entry must come back checked (agb[i][id] / agb[i][checked])
        JSONArray terms = new JSONObject(StubServer.data("account/terms.json")).getJSONArray("data");
        for (int i = 0; i < terms.length(); i++) {
            JSONObject term = terms.getJSONObject(i);
            if (term.optBoolean("required") && !agbChecked(r, term.getString("id"))) {
                JSONObject answer = new JSONObject().put("additional_data", new JSONObject().put("sso",
                        new JSONObject().put("register_result", failed).put("user_error_text", term.optString("error"))));
                return json(answer);
            }
        }

        Account a = new Account();
        a.password = password;
        a.verified = oauth;
        a.oauthId = oauth ? r.param("oauth_id") : null;
        String first = r.param("firstname") == null ? "" : r.param("firstname").trim();
        String last = r.param("lastname") == null ? "" : r.param("lastname").trim();
        String nice = (first + " " + last).trim();
        a.user = new JSONObject()
                .put("user_login", login)
                .put("user_id", String.valueOf(nextId++))
                .put("user_nice_name", nice.isEmpty() ? login : nice)
                .put("user_email", email)
                .put("user_pur", false).put("user_plus", false).put("user_vn", false).put("user_neue", false)
                .put("user_pur_consent_int", new JSONObject()).put("embed_provider", new JSONArray())
                .put("v_plus_valid", false).put("v_premium_family", false).put("linked_account", oauth);
        ACCOUNTS.add(a);
        if (!oauth) {
            String link = UUID.randomUUID().toString();
            VERIFY_LINKS.put(link, a);
            MAILS.add(new String[]{email, WEB + "#validate?h=" + link});
        }
        JSONObject additional = new JSONObject()
                .put("sso", new JSONObject().put("register_result", new JSONObject().put("success", "1").put("login", login)))
                .put("user", userJson(a, newSession(a)));
        return json(new JSONObject().put("additional_data", additional));
    }

    private static boolean agbChecked(StubServer.Request r, String id) {
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            if (p.getKey().matches("agb\\[\\d+]\\[id]") && id.equals(p.getValue())) {
                return "true".equals(r.param(p.getKey().replace("[id]", "[checked]")));
            }
        }
        return false;
    }

    private static String passwordProblem(String password, String repeat) {
        if (password == null || password.length() < MIN_PASSWORD) {
            return "password_short";
        }
        return password.equals(repeat) ? null : "password_mismatch";
    }

    /* ------------------------------------------------------------------ V+ sharing */

    private static StubServer.Response sharing(StubServer.Request r, String call) throws JSONException {
        Account a = bySession(r.param("hash"), r.param("token"));
        if (a == null) {
            return json(new JSONObject().put("result", "error").put("message", "invalid session"));
        }
        String result;
        switch (call) {
            case "status":
                result = "success";
                break;
            case "invite": {
                String email = r.param("email");
                if (!eligible(a) || invitesLeft(a) <= 0) {
                    result = "not_allowed";
                } else if (email == null || !EMAIL.matcher(email).matches() || email.equalsIgnoreCase(a.email())) {
                    result = "invalid_email";
                } else {
                    a.invites.add(new JSONObject().put("invitee_email", email).put("status", "pending")
                            .put("token", UUID.randomUUID().toString()).put("expired", "false"));
                    MAILS.add(new String[]{email, WEB + "einladung?token=" + a.invites.get(a.invites.size() - 1).getString("token")});
                    result = "stored";
                }
                break;
            }
            case "invite/delete":
            case "invite/resend": {
                JSONObject invite = null;
                for (JSONObject i : a.invites) {
                    if (i.getString("token").equals(r.param("invite_token"))) {
                        invite = i;
                    }
                }
                if (invite == null) {
                    result = "not_found";
                } else if (call.equals("invite/delete")) {
                    a.invites.remove(invite);
                    result = "destroyed";
                } else {
                    MAILS.add(new String[]{invite.getString("invitee_email"), WEB + "einladung?token=" + invite.getString("token")});
                    result = "sent";
                }
                break;
            }
            case "guest/delete":
                result = a.guests.remove(String.valueOf(r.param("external_id"))) ? "destroyed" : "not_found";
                break;
            case "host/delete": {
                Account host = byId(r.param("external_id"));
                result = host != null && host.guests.remove(a.id()) ? "destroyed" : "not_found";
                break;
            }
            default:
                return null;
        }
        return json(new JSONObject().put("result", result).put("acting_user", new JSONObject().put("user_id", a.id()))
                .put("sharing_status", sharingStatus(a)));
    }

    private static JSONObject sharingStatus(Account a) throws JSONException {
        JSONArray hosts = new JSONArray();
        for (Account host : ACCOUNTS) {
            if (host.guests.contains(a.id())) {
                hosts.put(member(host));
            }
        }
        JSONArray invites = new JSONArray();
        for (JSONObject invite : a.invites) {
            invites.put(new JSONObject(invite.toString()));
        }
        JSONArray guests = new JSONArray();
        for (String guestId : a.guests) {
            Account guest = byId(guestId);
            if (guest != null) {
                guests.put(member(guest));
            }
        }
        return new JSONObject()
                .put("hosts", hosts)
                .put("has_eligible_subscription", String.valueOf(eligible(a)))
                .put("invites_left", String.valueOf(Math.max(0, invitesLeft(a))))
                .put("max_guest_count", String.valueOf(eligible(a) ? MAX_GUESTS : 0))
                .put("invites", invites)
                .put("guests", guests);
    }

    private static JSONObject member(Account a) throws JSONException {
        return new JSONObject().put("external_id", a.id()).put("meta", new JSONObject().put("email", a.email()));
    }

    private static boolean eligible(Account a) {
        return a.user.optBoolean("v_premium_family");
    }

    private static int invitesLeft(Account a) {
        return eligible(a) ? MAX_GUESTS - a.guests.size() - a.invites.size() : 0;
    }

    /* ------------------------------------------------------------------ push */

    private static synchronized StubServer.Response push(StubServer.Request r) throws JSONException {
        String call = r.path.substring(PUSH.length());
        String token = r.param("token");
        if (token == null || token.isEmpty()) {
            return json(new JSONObject().put("_status", false));
        }
        switch (call) {
            case "register":
                PUSH_STATES.computeIfAbsent(token, t -> new LinkedHashMap<>());
                return json(new JSONObject().put("_status", true));
            case "get": {
                JSONObject answer = new JSONObject().put("_status", true);
                Map<String, String> states = PUSH_STATES.get(token);
                if (states != null && !states.isEmpty()) {
                    answer.put("notificationStates", new JSONObject().put("remotely-pushed", new JSONObject(states)));
                }
                return json(answer);
            }
            case "add":
            case "disable":
                if (r.param("action") == null) {
                    return json(new JSONObject().put("_status", false));
                }
                PUSH_STATES.computeIfAbsent(token, t -> new LinkedHashMap<>()).put(r.param("action"), call.equals("add") ? "1" : "0");
                return json(new JSONObject().put("_status", true));
            default:
                return null;
        }
    }

    /* ------------------------------------------------------------------ answers */

    private static StubServer.Response loginAnswer(Account a, String token, String successText) throws JSONException {
        return json(loginJson(a, token, successText));
    }

    private static StubServer.Response json(JSONObject o) {
        return StubServer.Response.json(o.toString());
    }

    private static JSONObject loginJson(Account a, String token, String successText) throws JSONException {
        JSONObject sso = new JSONObject();
        if (successText != null) {
            sso.put("user_success_text", text(successText));
        }
        JSONObject additional = new JSONObject().put("sso", sso).put("user", userJson(a, token));
        return new JSONObject().put("response", new JSONObject().put("additional_data", additional));
    }

    private static JSONObject userJson(Account a, String token) throws JSONException {
        return new JSONObject(a.user.toString()).put("hash", a.hash).put("token", token)
                .put("wp_cookiename", "wordpress_logged_in").put("wp_cookie", token);
    }

    /** {"response": {"additional_data": {"sso": {"user_error_text": ..., "register_result": ...}}}} */
    private static StubServer.Response error(JSONObject registerResult, String key) throws JSONException {
        JSONObject sso = new JSONObject().put("user_error_text", text(key));
        if (registerResult != null) {
            sso.put("register_result", registerResult);
            return json(new JSONObject().put("additional_data", new JSONObject().put("sso", sso)));
        }
        return json(new JSONObject().put("response", new JSONObject().put("additional_data", new JSONObject().put("sso", sso))));
    }

    private static StubServer.Response success(String key) throws JSONException {
        return json(new JSONObject().put("response", new JSONObject().put("additional_data",
                new JSONObject().put("sso", new JSONObject().put("user_success_text", text(key))))));
    }

    private static String text(String key) throws JSONException {
        if (texts == null) {
            texts = new JSONObject(StubServer.data("account/texts.json"));
        }
        return texts.optString(key, key);
    }

    /* ------------------------------------------------------------------ accounts */

    private static String newSession(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        a.tokens.add(token);
        return token;
    }

    private static void load() {
        if (!ACCOUNTS.isEmpty()) {
            return;
        }
        try {
            JSONArray accounts = new JSONObject(StubServer.data("account/users.json")).getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject o = accounts.getJSONObject(i);
                Account a = new Account();
                a.user = o.getJSONObject("user");
                a.password = o.getString("password");
                a.verified = o.optBoolean("verified");
                JSONArray guests = o.optJSONArray("guests");
                for (int g = 0; guests != null && g < guests.length(); g++) {
                    a.guests.add(guests.getString(g));
                }
                ACCOUNTS.add(a);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("account/users.json", e);
        }
    }

    private static Account bySession(String hash, String token) {
        for (Account a : ACCOUNTS) {
            if ((hash == null || a.hash.equals(hash)) && token != null && a.tokens.contains(token)) {
                return a;
            }
        }
        return null;
    }

    private static Account byLoginOrEmail(String name) {
        Account a = byLogin(name);
        return a != null ? a : byEmail(name);
    }

    private static Account byLogin(String login) {
        for (Account a : ACCOUNTS) {
            if (login != null && a.login().equalsIgnoreCase(login.trim())) {
                return a;
            }
        }
        return null;
    }

    private static Account byEmail(String email) {
        for (Account a : ACCOUNTS) {
            if (email != null && a.email().equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    private static Account byId(String id) {
        for (Account a : ACCOUNTS) {
            if (a.id().equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static Account byOauth(String oauthId) {
        for (Account a : ACCOUNTS) {
            if (oauthId != null && oauthId.equals(a.oauthId)) {
                return a;
            }
        }
        return null;
    }
}
