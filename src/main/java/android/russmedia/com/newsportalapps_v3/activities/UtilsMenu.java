/*
 * Builds the text of one menu row from its MenuItem. It swaps in the login or logout wording
 * according to the user's login state and makes highlighted rows bold with a span over the whole
 * text.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.graphics.Typeface;
import android.russmedia.com.newsportalapps_v3.dataobjects.MenuItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Texts of the menu rows.
 */
public class UtilsMenu {

    /**
     * The row's title. A login row shows its "loginTitle", or for a logged-in user its
     * "logoutTitle" with "%" replaced by the user's name; a highlighted row is bold.
     */
    public static CharSequence getItemText(ActivityMenu activity, MenuItem item) {
        String text = item.title;
        if ("loginitem".equals(item.type) && item.texts != null) {
            // Every "%" in the logout title is replaced by the user's nice name; when the text
            // fitting the state is missing, the plain title stays.
            if (User.isUserLoggedin(activity) && item.texts.get("logoutTitle") != null)
                text = item.texts.get("logoutTitle").replace("%", User.getUserData(activity).user_nice_name);
            else if (!User.isUserLoggedin(activity) && item.texts.get("loginTitle") != null)
                text = item.texts.get("loginTitle");
        }
        if (item.highlight && text != null) {
            SpannableString bold = new SpannableString(text);
            // The span covers the whole text; a null text is returned as it is, without a span.
            bold.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return bold;
        }
        return text;
    }
}
