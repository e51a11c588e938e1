/*
 * Adds article share buttons to an activity and handles their clicks. The constructor inflates the
 * chosen button layout into both placeholders. set_share_props stores the title, image URL,
 * excerpt and share URL that the share actions later read. handle_sharing first tracks the click
 * for engagement, then dispatches by view id to Facebook, Twitter, WhatsApp or mail.
 * set_share_props must run before a click, or the texts will contain "null".
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tormeto.engagement.EngagementEngine;

public class Sharing {

    LinearLayout share_placeholder1;
    LinearLayout share_placeholder2;

    RMActivity activity;
    String article_id;

    /**
     * A value of 1 selects pl_sharing_1; any other value selects pl_sharing.
     */
    int design;

    String title = null;
    String article_img_url = null;
    String article_excerpt = null;
    String share_url = null;

    public Sharing(RMActivity act, String id, int share_design) {
        activity = act;
        article_id = id;
        design = share_design;

        ViewGroup insertPoint = act.findViewById(R.id.pl_sharing1);
        ViewGroup insertPoint2 = act.findViewById(R.id.pl_sharing2);
        act.getBaseContext();
        LayoutInflater vi = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int inflat_id;

        if (design == 1) {
            inflat_id = R.layout.pl_sharing_1;
        } else {
            inflat_id = R.layout.pl_sharing;

        }

        // The same layout is inflated into both placeholders with attachToRoot true, so two sets
        // of buttons are added directly to the activity.
        vi.inflate(inflat_id, insertPoint, true);
        vi.inflate(inflat_id, insertPoint2, true);
    }

    public void set_share_props(String title, String img_url, String excerpt, String share_url) {
        this.title = title;
        this.article_img_url = img_url;
        this.article_excerpt = excerpt;
        this.share_url = share_url;
    }

    public void handle_sharing(View view) {
        int click_id = view.getId();

        // Runs for every click, including ids that match no share target.
        activity.trackEngagementChallenge(view, EngagementEngine.CHALLENGE_EVENT.CLICK);

        // Ids other than the four share buttons are ignored.
        if (click_id == R.id.share_fb) {
            share_facebook();
        } else if (click_id == R.id.share_twitter) {
            share_twitter();
        }  else if (click_id == R.id.share_whatsapp) {
            share_whatsapp();
        } else if (click_id == R.id.share_mail) {
            share_mail();
        }
    }

    private void share_facebook() {

        ShareDialog shareDialog = new ShareDialog(activity);
        // Nothing is shown if the dialog cannot show link content or share_url is unset; both
        // branches share only the URL.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            if (share_url != null) {
                ShareLinkContent content = null;
                if (article_img_url != null)
                    content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(share_url))
                            .build();
                else
                    content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(share_url))
                            .build();

                shareDialog.show(content);
            }
        }
    }

    private void share_twitter () {
        // Title and URL are joined by a space and URL-encoded into the tweet text; unset fields
        // become the text "null".
        String tweetUrl = "https://twitter.com/intent/tweet?source=webclient&text="+ Uri.encode(this.title + " " + this.share_url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(tweetUrl));
        activity.startActivity(intent);
    }

    private void share_whatsapp () {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Limited to the WhatsApp package and wrapped in a chooser.
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, this.title + "\n" + this.share_url);
        activity.startActivity(Intent.createChooser(intent, "Share with"));
    }

    private void share_mail() {
        // A mailto URI with an empty address leaves the recipient for the user to enter.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, this.title);
        // The body is the excerpt, then the share URL on a new line.
        intent.putExtra(Intent.EXTRA_TEXT, this.article_excerpt + "\n" + this.share_url);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.common_text_email_send)));
    }


}
