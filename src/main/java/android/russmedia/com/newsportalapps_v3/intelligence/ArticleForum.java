/*
 * Sets up the single forum button under an article. The constructor only stores the activity, the
 * button and the URL. handleActionbutton decides the label, the click target and the visibility in
 * one pass.
 */
package android.russmedia.com.newsportalapps_v3.intelligence;

import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLogin;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.view.View;
import android.widget.Button;

/**
 * The forum (comments) of an article, reached through one action button under the article. The
 * forum is the article's web page, opened in the in-app browser.
 */
public class ArticleForum {

    private final RMActivity activity;
    private final Button actionbutton;
    private final String forumUrl;

    public ArticleForum(RMActivity activity, Button actionbutton, String forumUrl) {
        this.activity = activity;
        this.actionbutton = actionbutton;
        this.forumUrl = forumUrl;
    }

    /**
     * Called once the article page has loaded. Logged-in users, and anonymous ones when the remote
     * setting allows it, get the button that opens the forum; everyone else gets the login hint,
     * which opens the login. Without a forum URL the button stays hidden.
     */
    public void handleActionbutton() {
        if (forumUrl == null) {
            actionbutton.setVisibility(View.GONE);
            return;
        }
        // Login state is checked first; because || stops at the first true value, the remote flag
        // is only read for anonymous users.
        final boolean open = User.isUserLoggedin(activity) || activity.getRemoteBool("article_forum_enabled_for_anonymous_users");
        actionbutton.setText(open ? R.string.forum_comment_name : R.string.forum_login);
        // The listener captures open as computed now, so a login made after this call leaves the
        // button opening the login screen until handleActionbutton runs again.
        actionbutton.setOnClickListener(v -> {
            if (open)
                activity.openInappBrowser(forumUrl, 0, false);
            else
                activity.startActivity(new Intent(activity, ActivityLogin.class));
        });
        // Visibility is set last, after the label and listener; with a null URL the method has
        // already returned and left the button GONE.
        actionbutton.setVisibility(View.VISIBLE);
    }
}
