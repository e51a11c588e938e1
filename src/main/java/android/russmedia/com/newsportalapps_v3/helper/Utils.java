/*
 * Gathers static helpers used across the app, with no state between calls except two compiled
 * patterns. The URL helpers split, build and compare link text by hand at the first "?" and "#",
 * and parseArticleIdFromDeeplink and RMParseUrlInt recognise article links using stripQuery and
 * getAfterLastSlash. Other groups turn objects into Base64 and back, build mail and dial intents
 * (getEmailData reuses getUrlParam), style views, snackbars and web views, turn HTML into
 * clickable text routed through the activity, scale bitmaps and format German relative dates.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.CommentConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.EmailData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by the whole app: URLs, serialization, mail and phone, views and texts.
 */
public class Utils {

    /**
     * Matches a whole last path segment: any text without "/", a hyphen, then at least four digits
     * captured as the id; "radweg-123456" gives "123456", while "ausgabe-12" does not match.
     */
    private static final Pattern ARTICLE_SLUG_ID = Pattern.compile("^[^/]*-(\\d{4,})$");
    /**
     * A text made only of digits; the empty text does not match.
     */
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");

    // ---------------------------------------------------------------- URLs

    /**
     * The dev API lives on the host "api-dev." instead of "api.", e.g.
     * https://api.newsportal.example/1.1/x becomes https://api-dev.newsportal.example/1.1/x.
     */
    public static String get_versioned_url(Context context, String url, boolean devApiActive) {
        if (url == null || !devApiActive) {
            return url;
        }
        // Only the first "://api." is changed; a url on any other host comes back unchanged.
        return url.replaceFirst("://api\\.", "://api-dev.");
    }

    /**
     * Value of a query parameter (decoded), or null when the url has no such parameter. Works for
     * any url form ("mailto:", links with "#…?h=" and the like), as it only reads the text after
     * the first "?".
     */
    public static String getUrlParam(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        // The query starts at the first "?"; a later "?" stays part of a value.
        int q = url.indexOf('?');
        if (q < 0) {
            return null;
        }
        String query = url.substring(q + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without "=" is the key with an empty value, so "?amp&x=1" with name "amp"
            // gives "".
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                // With a repeated key the first pair wins. Only the value is decoded; keys are
                // compared as written.
                return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    /**
     * Adds key=value (value URL-encoded) before any "#" part. Returns null for a null url.
     */
    public static String appendQueryParam(String url, String key, String value) {
        if (url == null || key == null) {
            return null;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        // Without a "?" the separator is "?", after a trailing "?" or "&" it is nothing, otherwise
        // "&"; so "a?x=1#top" with w=480 gives "a?x=1&w=480#top".
        String separator = url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?";
        return url + separator + key + "=" + encode(value == null ? "" : value) + fragment;
    }

    /**
     * Text after the last "/", ignoring trailing slashes: ".../specials/wahl/" gives "wahl".
     * Returns null for null or a text without a slash.
     */
    public static String getAfterLastSlash(String url) {
        if (url == null) {
            return null;
        }
        String s = url;
        // All trailing slashes go, so "a/b//" gives "b"; a text of only slashes becomes empty and
        // returns null.
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        int slash = s.lastIndexOf('/');
        if (slash < 0) {
            return null;
        }
        return s.substring(slash + 1);
    }

    public static String removeQueryParams(Uri uri) {
        // Clears the whole query and the fragment but keeps scheme, host and path.
        return uri.buildUpon().clearQuery().fragment(null).build().toString();
    }

    /**
     * The caller of an engagement link is the path segment before "open":
     * https://points.newsportal.example/quiz/open?entry=/x gives "quiz". Null when there is none.
     */
    public static String getUrlCaller(String url) {
        if (url == null) {
            return null;
        }
        List<String> segments = Uri.parse(url).getPathSegments();
        // Only the first "open" segment counts. At index 0 nothing lies before it, so null is
        // returned.
        int open = segments.indexOf("open");
        if (open > 0) {
            return segments.get(open - 1);
        }
        return null;
    }

    /**
     * True when url, without "http(s)://", starts with pattern (a host and path like
     * "points.newsportal.example/open").
     */
    public static boolean urlStartsWithoutProtocol(String url, String pattern) {
        if (url == null || pattern == null) {
            return false;
        }
        // Any letters-only scheme is stripped, not just http and https, and the comparison is
        // case-sensitive.
        String stripped = url.replaceFirst("^[a-zA-Z]+://", "");
        return stripped.startsWith(pattern);
    }

    /**
     * Same scheme, host and path; query and "#" parts are ignored. False when either is null.
     */
    public static boolean sameUrlPath(String url1, String url2) {
        if (url1 == null || url2 == null) {
            return false;
        }
        return stripQuery(url1).equals(stripQuery(url2));
    }

    /**
     * Article id of a link, or null when the link is no article. Article links are
     * "<scheme>://mobilenews/<id>", ".../article/<id>" and web pages whose last path segment ends
     * in "-<id>" (at least four digits), e.g.
     * https://www.newsportal.example/vorarlberg/neuer-radweg-eroeffnet-123456.
     */
    public static String parseArticleIdFromDeeplink(String url) {
        if (url == null) {
            return null;
        }
        // Query and fragment are cut first, so "...-123456?utm=1" still yields 123456.
        String path = stripQuery(url);
        String last = getAfterLastSlash(path);
        if (last == null) {
            return null;
        }
        // A digits-only segment counts as an id only under a "mobilenews/" or "article/" path, so
        // "/seite/5" is not taken.
        if (DIGITS.matcher(last).matches() && (path.contains("mobilenews/") || path.contains("article/"))) {
            return last;
        }
        Matcher m = ARTICLE_SLUG_ID.matcher(last);
        if (m.matches()) {
            return m.group(1);
        }
        return null;
    }

    /**
     * Article id of a push target as a number: a bare id or an article link. 0 means "not an
     * article".
     */
    public static int RMParseUrlInt(String url) {
        if (url == null) {
            return 0;
        }
        // A bare number such as " 4711 " is used directly after trimming; anything else goes
        // through the link parser.
        String id = url.trim();
        if (!DIGITS.matcher(id).matches()) {
            id = parseArticleIdFromDeeplink(id);
        }
        if (id == null) {
            return 0;
        }
        try {
            // An id beyond the int range fails parsing and gives 0, the same as a non-article.
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The article's permalink when it lies outside the app's domain (the teaser then opens it as
     * a web page); null for the portal's own articles.
     */
    public static String getExternalPermalink(RMActivity activity, JSONObject meta) {
        String permalink = JsonParser.getString(meta, "permalink");
        if (permalink == null || permalink.isEmpty()) {
            return null;
        }
        // Whether a link is in the domain is decided by the app config's urlIsWithinDomain.
        if (activity.getAppConfig().urlIsWithinDomain(permalink)) {
            return null;
        }
        return permalink;
    }

    /**
     * Thumbnail address for a list type: the small rows ask for a 480 px wide image, all others
     * for the screen width.
     */
    public static String get_thumburl(Context context, String picurl, int listType) {
        if (picurl == null) {
            return null;
        }
        // get_screenwidth_px is the full display width in pixels, not the width of the view.
        int width = (listType == ListObject.List_Type_Small || listType == ListObject.List_Type_Small_Half || listType == ListObject.List_Type_Sponsored) ? 480 : get_screenwidth_px();
        // The width goes in as a "w" parameter; an existing "w" is not replaced, and a second one
        // is added.
        return appendQueryParam(picurl, "w", Integer.toString(width));
    }

    // ---------------------------------------------------------------- objects

    public static String serialize(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Closing flushes the object stream, so all bytes are in the buffer before encoding;
            // NO_WRAP keeps the Base64 text on one line.
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a field that is not Serializable, returns null, which callers
            // have to handle.
            return null;
        }
    }

    /**
     * Null for null, or for a text that is no serialized object.
     */
    public static Object deSerialize(String serialized) {
        if (serialized == null) {
            return null;
        }
        try {
            // Uses the same NO_WRAP flag as serialize. Text that is not Base64 or not an object
            // stream, or a class the app lacks, ends in the catch and gives null.
            byte[] bytes = Base64.decode(serialized, Base64.NO_WRAP);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * " 12 " gives 12, while "12a" and null (which throws on trim) both give fallback.
     */
    public static int getIntWithFallback(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    public static boolean contains(String value, JSONArray array) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            // optString turns non-string entries into text, so the number 5 in the array matches
            // "5"; optString never returns null, so a null value never matches.
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Cache key that changes with the app version, so a stored flag counts once per version.
     */
    public static String getVersionedCacheKey(Context context, String key) {
        long version = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Key "hint_shown" with versionCode 57 gives "hint_shown57"; if the package lookup
            // fails, version stays 0 and the key ends in "0".
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return key + version;
    }

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        // Divides by 1024 until the size drops below 1024 or TB is reached: 1536 gives "1.5 KB",
        // and larger sizes stay in TB. Locale.US always prints "." as the decimal mark.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    public static float to_megabyte(float bytes) {
        // Binary megabytes: 1048576 bytes give 1.0.
        return bytes / (1024f * 1024f);
    }

    // ---------------------------------------------------------------- engagement, tracking, comments

    /**
     * GET parameters the engagement engine adds to its requests for a logged-in user.
     */
    public static HashMap<String, String> getEngagementParams(UserObject user) {
        HashMap<String, String> params = new HashMap<>();
        // Without a user the map is empty, so requests carry no login fields.
        if (user != null) {
            params.put("user_id", user.user_id);
            params.put("hash", user.hash);
            params.put("token", user.token);
        }
        return params;
    }

    /**
     * Fields every Firebase event carries: app, platform and the login state.
     */
    public static void addDefaultFirebaseTrack(Context context, Bundle bundle) {
        bundle.putString("app_name", context.getString(R.string.app_name));
        bundle.putString("platform", "android");
        // Reads the stored user again on each call; a null user means logged out and no user_id
        // field.
        UserObject user = android.russmedia.com.newsportalapps_v3.dataobjects.User.getUserData(context);
        bundle.putString("login_status", user != null ? "logged_in" : "logged_out");
        if (user != null) {
            bundle.putString("user_id", user.user_id);
        }
    }

    /**
     * Used when the app config has no comment section: comments are off.
     */
    public static CommentConfig getFallbackCommentConfig() {
        return new CommentConfig(null);
    }

    // ---------------------------------------------------------------- mail and phone

    /**
     * Splits a mailto link: "mailto:a@b.at?subject=Hi&body=Text" gives to "a@b.at", subject and
     * body. Anything after "#" is ignored.
     */
    public static EmailData getEmailData(String mailto) {
        String s = mailto == null ? "" : mailto;
        int hash = s.indexOf('#');
        if (hash >= 0) {
            s = s.substring(0, hash);
        }
        // Only the lower-case prefix is removed.
        if (s.startsWith("mailto:")) {
            s = s.substring("mailto:".length());
        }
        int q = s.indexOf('?');
        String to = decode(q < 0 ? s : s.substring(0, q));
        String rest = q < 0 ? "" : "?" + s.substring(q + 1).replace('?', '&');
        return new EmailData(to, getUrlParam(rest, "cc"), getUrlParam(rest, "subject"), getUrlParam(rest, "body"));
    }

    /**
     * Mails to the portal get the app name and version in their subject, so the newsroom knows
     * where they come from.
     */
    public static void applyApplicationEmailSendLogic(EmailData data, RMActivity activity) {
        String host = activity.getString(R.string.app_host).replaceFirst("^www\\.", "");
        if (data.getTo() != null && data.getTo().endsWith("@" + host)) {
            String version = "";
            try {
                version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String tag = "[" + activity.getString(R.string.app_name) + " Android " + version + "]";
            // The tag "[<app name> Android <versionName>]" is added after an existing subject or
            // becomes the subject; if the version lookup fails, the version part is empty.
            data.setSubject(data.getSubject() == null ? tag : data.getSubject() + " " + tag);
        }
    }

    public static void sendEmail(EmailData data, String chooserTitle, RMActivity activity) {
        // ACTION_SENDTO with a bare "mailto:" uri keeps the chooser to mail apps; the address
        // travels in EXTRA_EMAIL as an array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{data.getTo()});
        if (data.getCc() != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{data.getCc()});
        }
        if (data.getSubject() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, data.getSubject());
        }
        if (data.getBody() != null) {
            intent.putExtra(Intent.EXTRA_TEXT, data.getBody());
        }
        try {
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialer with the number of a "tel:" link (anything after "?" or "#" is dropped).
     */
    public static void dialNumber(RMActivity activity, String telUrl) {
        // Drops the "tel:" prefix and cuts at the first "?" or "#": "tel:0123?x=1" dials "0123". A
        // null telUrl throws.
        String number = telUrl.replaceFirst("^tel:", "").split("[?#]")[0];
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- views

    public static int get_screenwidth_px() {
        // System resources give the width of the whole display, whatever the size of the activity
        // or window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * A custom action bar view fills the whole bar: the toolbar's content insets are removed.
     */
    public static void removeActionbarMargin(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // Only a direct Toolbar parent is changed; a view nested deeper is left as it is.
        if (parent instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) parent;
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * View by its id name, e.g. "login_form_extra_text"; null when the layout has none.
     */
    public static View findViewById(Activity activity, String idName) {
        // The name is resolved at run time through getIdentifier; 0 means the app package has no
        // such id.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            return null;
        }
        return activity.findViewById(id);
    }

    public static void setSnackbarTextColor(Snackbar snackbar, int colorRes) {
        // Looks up the text view inside the material snackbar by its library id; if it is missing,
        // the color stays as it was.
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (text != null) {
            text.setTextColor(ContextCompat.getColor(snackbar.getContext(), colorRes));
        }
    }

    public static void setSnackbarBackgroundColor(Context context, Snackbar snackbar, int colorRes) {
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    public static void setSnackbarDismissAction(Snackbar snackbar) {
        snackbar.setAction("OK", v -> snackbar.dismiss());
    }

    public static void enableJavascript(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage is turned on too, since pages using localStorage need it besides JavaScript.
        settings.setDomStorageEnabled(true);
    }

    public static void loadScript(WebView webView, String script) {
        if (webView != null && script != null) {
            // The result callback is null, so whatever the script returns is dropped.
            webView.evaluateJavascript(script, null);
        }
    }

    public static void processWebViewSettings(Context context, WebView webView) {
        enableJavascript(webView);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Compatibility mode lets an https page load some http content, such as images, instead of
        // blocking all of it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    public static void animateScrollToTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Shows the floating video holder of the cube and its close button.
     */
    public static void expandView(LinearLayout cubeHolder, ImageView close) {
        cubeHolder.setVisibility(View.VISIBLE);
        if (close != null) {
            close.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the video from the floating cube holder back into target and hides the holder.
     */
    public static void collapseView(LinearLayout cubeHolder, View video, LinearLayout target, ImageView close) {
        // The video must leave the cube holder before it goes into target, since a view can have
        // only one parent; whatever target held before is removed.
        cubeHolder.removeView(video);
        target.removeAllViews();
        target.addView(video);
        cubeHolder.setVisibility(View.GONE);
        if (close != null) {
            close.setVisibility(View.GONE);
        }
    }

    /**
     * Shows html with working links. With openLinksInPopup a tapped link opens in the popup screen
     * (ActivityPopup); otherwise it goes through the activity's navigateTo.
     */
    public static void setTextViewHTML(RMActivity activity, TextView textView, String html, boolean openLinksInPopup) {
        // Parses the HTML, swaps its URLSpans for ClickableSpans, and sets LinkMovementMethod,
        // which is what makes those spans react to taps.
        textView.setText(linkify(activity, fromHtml(html), openLinksInPopup));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setTextViewHTMLBold(RMActivity activity, TextView textView, String html, boolean openLinksInPopup) {
        SpannableStringBuilder text = linkify(activity, fromHtml(html), openLinksInPopup);
        // Bold is set over the whole text after linkify, so the links are bold too.
        text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The privacy hint under a form: its own text followed by the links to the privacy policy.
     */
    public static void processPrivacyHint(TextView textView, RMActivity activity) {
        CharSequence own = textView.getText();
        String links = activity.getString(R.string.privacy_hint_links);
        // The view's current text is HTML-escaped before the links are added, so a "<" in it shows
        // as written; an empty text shows only the links.
        String html = (own == null || own.length() == 0) ? links : Html.escapeHtml(own) + " " + links;
        setTextViewHTML(activity, textView, html, false);
    }

    // ---------------------------------------------------------------- bitmaps

    /**
     * Scales the bitmap down so its longer side is at most maxLength; smaller bitmaps are returned
     * as they are.
     */
    public static Bitmap limitBitmapSize(Bitmap bitmap, int maxLength, boolean filter) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longer = Math.max(w, h);
        // A longer side equal to maxLength counts as small enough, and the same bitmap object is
        // returned.
        if (longer <= maxLength) {
            return bitmap;
        }
        // Both sides get the same factor, rounded and at least 1 px: 4000x3000 with maxLength 1000
        // gives 1000x750.
        float scale = (float) maxLength / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), filter);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees, boolean filter) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Builds a new bitmap from the whole source; at 90 or 270 degrees width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
    }

    // ---------------------------------------------------------------- dates

    /**
     * "vor 3 Std. 12 Min.": the time since date (parsed in UTC with df) in at most maxUnits units
     * (days, hours, minutes); "" when the date cannot be read.
     */
    public static String get_time_diff_string(String date, SimpleDateFormat df, int maxUnits) {
        Date then;
        try {
            // The passed format is switched to UTC in place and keeps that zone for the caller
            // afterwards.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            then = df.parse(date);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
        // Dates in the future count as 0 minutes.
        long minutes = Math.max(0, (System.currentTimeMillis() - then.getTime()) / 60000L);
        // Splits the minutes into days, hours and minutes: 1510 minutes give 1 day, 1 hour and 10
        // minutes.
        long[] values = {minutes / (60 * 24), (minutes / 60) % 24, minutes % 60};
        String[] names = {"Tg.", "Std.", "Min."};
        StringBuilder sb = new StringBuilder("vor");
        int shown = 0;
        for (int i = 0; i < values.length && shown < maxUnits; i++) {
            // Units start at the largest non-zero one and continue only while they are non-zero:
            // with maxUnits 2, 1 day 1 hour 10 min gives "vor 1 Tg. 1 Std.", and 1 day 0 hours 10
            // min gives "vor 1 Tg.". All zero gives "vor 0 Min.", and maxUnits 0 gives just "vor".
            if (values[i] > 0 || (shown == 0 && i == values.length - 1)) {
                sb.append(' ').append(values[i]).append(' ').append(names[i]);
                shown++;
            } else if (shown > 0) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Rewrites a UTC date from inPattern into outPattern in the device's time zone, German names.
     * The value comes back unchanged when it cannot be parsed.
     */
    public static String reformat_date_weatherwarning(String value, String inPattern, String outPattern) {
        try {
            // Locale.GERMAN lets the patterns read and write German month and day names.
            SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.GERMAN);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = in.parse(value);
            // The output format has no zone set, so it writes in the device's default zone.
            return new SimpleDateFormat(outPattern, Locale.GERMAN).format(date);
        } catch (Exception e) {
            return value;
        }
    }

    public static int get_actual_hour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Headline of a forecast day: 0 "Heute", 1 "Morgen", later days their weekday ("Donnerstag").
     */
    public static String weather_get_headline(int dayIndex) {
        if (dayIndex == 0) {
            return "Heute";
        }
        if (dayIndex == 1) {
            return "Morgen";
        }
        Calendar day = Calendar.getInstance();
        // Counted from today in the device zone; index 2 gives the weekday after tomorrow.
        day.add(Calendar.DAY_OF_YEAR, dayIndex);
        return new SimpleDateFormat("EEEE", Locale.GERMAN).format(day.getTime());
    }

    // ---------------------------------------------------------------- device

    public static boolean hasGPSDevice(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        List<String> providers = manager.getAllProviders();
        // Checks only that a GPS provider exists, not that it is enabled or allowed.
        return providers != null && providers.contains(LocationManager.GPS_PROVIDER);
    }

    // ---------------------------------------------------------------- internal

    private static String stripQuery(String url) {
        // Cuts at whichever of "?" or "#" comes first: "a#b?c" gives "a".
        int cut = url.length();
        int q = url.indexOf('?');
        int h = url.indexOf('#');
        if (q >= 0) cut = Math.min(cut, q);
        if (h >= 0) cut = Math.min(cut, h);
        return url.substring(0, cut);
    }

    private static String encode(String s) {
        try {
            // Form encoding: a space becomes "+" and "/" becomes "%2F".
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String decode(String s) {
        try {
            // URLDecoder also turns "+" into a space; a broken "%" escape returns the raw text.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Spanned fromHtml(String html) {
        // Null html shows as empty text; legacy mode puts blank lines between block elements.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    private static SpannableStringBuilder linkify(RMActivity activity, Spanned spanned, boolean openLinksInPopup) {
        // A mutable copy, so spans can be removed and added.
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The old span's range and flags are reused, so the new link covers exactly the same
            // characters.
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (openLinksInPopup) {
                        // The URL is captured per span, so each link opens its own target.
                        activity.showPopup(url, null);
                    } else {
                        // navigateTo gets only the URL, with null, null and 0 for its other
                        // arguments.
                        activity.navigateTo(url, null, null, 0);
                    }
                }
            }, start, end, flags);
        }
        return text;
    }
}
