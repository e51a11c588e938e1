/*
 * Touch listener for an article's embedded video. A url containing "youtube" is treated as a
 * YouTube video whose id is the text after the last slash, and a tap on it starts
 * ActivityYoutubeVid with that id. Every ACTION_UP the listener receives is reported to the
 * activity's engagement tracking as a click, whatever the provider.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.activities.ActivityYoutubeVid;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.MotionEvent;
import android.view.View;

import com.tormeto.engagement.EngagementEngine;

public class OnArticleVideoTouch implements View.OnTouchListener {

    private static final int PROVIDER_YOUTUBE = 0;
    private static final int PROVIDER_OTHER = 1;

    String url;
    int provider;

    String id;
    RMActivity activity = null;

    public OnArticleVideoTouch(RMActivity activity, String url) {
        this.url = url;
        this.activity = activity;

        // The check is a case-sensitive substring match anywhere in the url. For a url ending in
        // "/embed/abc" the id becomes "abc". Other urls leave id null.
        if (url.contains("youtube")) {
            provider = PROVIDER_YOUTUBE;
            id = Utils.getAfterLastSlash(url);
        } else provider = PROVIDER_OTHER;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A YouTube touch is claimed at ACTION_DOWN, so its ACTION_UP comes here too, and the
        // video opens on that tap. A scroll ends in ACTION_CANCEL instead. Other actions return
        // false.
        boolean consumed = false;
        int eventaction = event.getActionMasked();
        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                consumed = provider == PROVIDER_YOUTUBE && id != null;
                break;
            case MotionEvent.ACTION_UP:
                // engagement tracking
                this.activity.trackEngagementChallenge(v, EngagementEngine.CHALLENGE_EVENT.CLICK);

                if (provider == PROVIDER_YOUTUBE && id != null) {
                    openYoutubeVideo(id);
                    consumed = true;
                }
            break;
        }
        return consumed;
    }

    private void openYoutubeVideo(String videoId) {
        Intent intent = new Intent(activity, ActivityYoutubeVid.class);
        // The id travels under the "videoid" extra key, so the receiving activity has to read that
        // exact key.
        intent.putExtra("videoid", videoId);
        activity.startActivity(intent);
    }
}
