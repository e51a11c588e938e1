/*
 * Shows a blocking progress dialog: a spinner and a message built in code. The dialog lives in one
 * static field, so every ProgressHelper instance shares it. A show call builds a new dialog only
 * when none is held. A dismiss call closes it and clears the field, so the next show starts fresh.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class ProgressHelper {

    /**
     * Static, so a dialog shown through one instance can be checked or dismissed through any
     * other.
     */
    private static AlertDialog dialog;

    public void showDialog(Context ctx,String msg) {


        // While a dialog is held, the call does nothing, so a new msg is not applied to the
        // visible dialog.
        if (dialog == null) {

            // Dialog Liner Layout
            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setPadding(30, 30, 30, 30);
            ll.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParam.gravity = Gravity.CENTER;
            ll.setLayoutParams(llParam);

            // Progress Bar
            ProgressBar progressBar = new ProgressBar(ctx);
            progressBar.setIndeterminate(true);
            progressBar.setPadding(0, 0, 30, 0);
            progressBar.setLayoutParams(llParam);

            // Text
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParam.gravity = Gravity.CENTER;
            TextView tvText = new TextView(ctx);
            tvText.setText(msg);
            tvText.setTextColor(Color.parseColor("#000000"));
            tvText.setTextSize(20);
            tvText.setLayoutParams(textParam);

            // Add Progress bar and text view in liner layout
            ll.addView(progressBar);
            ll.addView(tvText);

            // Add liner layout in dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setCancelable(true);
            builder.setView(ll);

            dialog = builder.create();

            // This runs after the builder's setCancelable(true) and overrides it, so back presses
            // and outside taps do not close the dialog.
            dialog.setCancelable(false);
            dialog.show();

            // The window attributes are changed after show(), once the window exists; getWindow()
            // can still be null, so the resize is guarded.
            if (dialog.getWindow() != null) {

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);

            }
        }
    }

    public boolean isDialogVisible() {
        if (dialog != null) {
            return dialog.isShowing();
        } else return false;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field is what lets a later showDialog build a new dialog.
            dialog = null;
        }
    }
}
