/*
 * Keeps a headline and a text set through the setters and builds a one-button AlertDialog from
 * them on each showDialog call. The setters must run first, or the title and message stay null.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message dialog with a headline, a text and one button that closes it.
 */
public class RMAlertDialog {

    private String headline;
    private String text;

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void showDialog(Activity activity) {
        // A missing or finishing activity gets no dialog, since a dialog cannot be shown on a
        // window that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(headline)
                .setMessage(text)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
