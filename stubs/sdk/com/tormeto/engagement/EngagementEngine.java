/* Stand-in for the maker's engagement library (not fetched): no points server. Coins are kept locally
 * per user (anonymous included) in SharedPreferences: a fired challenge pays POINTS_PER_CHALLENGE once
 * per view id and day, the first visit of a registered page pays POINTS_PER_PAGE. The currency views
 * (a TextView with id 0 showing the coins, grouped like "1.250") are updated on every change; deep
 * links open the points site in a browser. */
package com.tormeto.engagement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EngagementEngine {
    public enum CHALLENGE_EVENT { SELECT, CLICK }

    public static final int POINTS_PER_CHALLENGE = 10;
    public static final int POINTS_PER_PAGE = 5;
    private static final String POINTS_SITE = "https://points.newsportal.example";
    private static final String COIN_PICTURE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAMElEQVR42mNgoDb4f4LhPz5MkWa8hhCrGashpGrGMGTUgGFhAMUJiSpJmSqZiRwAAHhH3RiNAjraAAAAAElFTkSuQmCC";
    private static final Object CURRENCY_TAG = "engagement_currency";
    private static EngagementEngine instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<WeakReference<TextView>> currencyViews = new ArrayList<>();
    private final Map<String, Integer> memory = new HashMap<>();
    private Context context;
    private String userId;
    private UserDate userDate;
    private Map<String, String> getParams;
    private int pointsBackground = Color.parseColor("#FFC800");

    public static synchronized EngagementEngine getInstance() {
        if (instance == null) instance = new EngagementEngine();
        return instance;
    }

    /** userId null: the anonymous user. There is no server, so devApi changes nothing. */
    public void initConnection(Context ctx, String userId, String userLogin, boolean devApi) {
        if (ctx != null) context = ctx.getApplicationContext();
        this.userId = userId;
        userDate = new UserDate(userId != null, getInt("pushes") == 1, getInt("points"));
        refreshCurrencyViews();
    }

    public void logout() {
        initConnection(null, null, null, false);
    }

    /** Parameters added to every points-site link, e.g. the user's login data; null removes them. */
    public void addGetParams(Map<String, String> params) {
        getParams = params;
    }

    public UserDate getUserDate() {
        return userDate;
    }

    public String getPicUrl() {
        return COIN_PICTURE;
    }

    public void setCustomPointsBackgroundColor(String hex) {
        try {
            pointsBackground = Color.parseColor(hex);
        } catch (RuntimeException e) {
            return;
        }
        for (WeakReference<TextView> ref : currencyViews) {
            TextView text = ref.get();
            if (text != null) ((View) text.getParent()).setBackgroundColor(pointsBackground);
        }
    }

    /** Puts the coin display into group, once; a second call only refreshes it. */
    public void addCurrencyView(ViewGroup group) {
        if (context == null) context = group.getContext().getApplicationContext();
        if (group.findViewWithTag(CURRENCY_TAG) == null) {
            LinearLayout box = new LinearLayout(group.getContext());
            box.setTag(CURRENCY_TAG);
            box.setBackgroundColor(pointsBackground);
            box.setPadding(12, 4, 12, 4);
            TextView text = new TextView(group.getContext());
            text.setId(0);
            box.addView(text);
            box.setOnClickListener(v -> handleDeepLink("/me/rewards", null));
            group.addView(box);
            currencyViews.add(new WeakReference<>(text));
        }
        refreshCurrencyViews();
    }

    /** A challenge on the view with this id pays once per day. */
    public void fireChallenge(int viewId) {
        if (userDate == null) return;
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        String key = "challenge_" + viewId;
        if (getInt(key) == Integer.parseInt(day)) return;
        putInt(key, Integer.parseInt(day));
        addPoints(POINTS_PER_CHALLENGE);
    }

    /** The first visit of a page (type and url) pays once; without a url there is nothing to visit. */
    public void registerChallengesFor(View root, String url, String type) {
        if (userDate == null || url == null) return;
        String key = "visited_" + type + "_" + url;
        if (getInt(key) == 1) return;
        putInt(key, 1);
        addPoints(POINTS_PER_PAGE);
    }

    public void handlePushRegistration(String token) {
        handlePushRegistration(token, null);
    }

    public void handlePushRegistration(String token, String hwid) {
        if (userDate == null || token == null || token.isEmpty()) return;
        userDate.pushesEnabled = true;
        putInt("pushes", 1);
    }

    /** Opens the points site at entry, with params and the added GET parameters. */
    public void handleDeepLink(String entry, String params) {
        Uri.Builder uri = Uri.parse(POINTS_SITE + (entry == null ? "" : entry)).buildUpon();
        if (params != null && !params.isEmpty()) uri.encodedQuery(params);
        if (getParams != null) {
            for (Map.Entry<String, String> e : getParams.entrySet()) uri.appendQueryParameter(e.getKey(), e.getValue());
        }
        open(uri.build());
    }

    /** Opens a full points-site link as it is. */
    public void handleDeepLink(String url) {
        open(Uri.parse(url));
    }

    private void open(Uri uri) {
        if (context == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void addPoints(int points) {
        userDate.points += points;
        putInt("points", userDate.points);
        refreshCurrencyViews();
    }

    private void refreshCurrencyViews() {
        main.post(() -> {
            String text = userDate == null ? "0" : String.format(Locale.GERMANY, "%,d", userDate.points);
            for (Iterator<WeakReference<TextView>> it = currencyViews.iterator(); it.hasNext(); ) {
                TextView view = it.next().get();
                if (view == null) it.remove();
                else if (!text.contentEquals(view.getText())) view.setText(text);
            }
        });
    }

    // Per-user values: in SharedPreferences once a context is known, else for this process only.
    private int getInt(String name) {
        String key = (userId == null ? "anonymous" : userId) + "_" + name;
        if (context == null) return memory.containsKey(key) ? memory.get(key) : 0;
        return prefs().getInt(key, 0);
    }

    private void putInt(String name, int value) {
        String key = (userId == null ? "anonymous" : userId) + "_" + name;
        if (context == null) memory.put(key, value);
        else prefs().edit().putInt(key, value).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("engagement", Context.MODE_PRIVATE);
    }
}
