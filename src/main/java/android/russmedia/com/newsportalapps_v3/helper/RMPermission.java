/*
 * Requests runtime permissions for location and for storage or media images. The int constants are
 * request codes passed to ActivityCompat.requestPermissions, and the activity's permission result
 * callback receives them back. The location flow remembers, under a versioned preference key, that
 * the user declined the explanation dialog. flush_location_permission_cache clears that flag
 * again. The storage flows choose between a direct request, an explanation dialog, or a dialog
 * that sends the user to the app settings screen.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.util.Log;

import androidx.core.app.ActivityCompat;

/**
 * Abstract, and holds only static members, so it is used without instances.
 */
public abstract class RMPermission {
    /**
     * Request codes; each must be distinct so the result callback can tell the requests apart.
     */
    public static final int PERMISSION_COARSE_LOCATION = 1;
    public static final int PERMISSION_FINE_LOCATION = 2;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 3;
    public static final int PERMISSION_USE_CAMERA = 4;
    public static final int PERMISSION_READ_MEDIA_IMAGES = 5;


    /**
     * Prefix only; the stored key always comes from Utils.getVersionedCacheKey, so flush and
     * request touch the same entry.
     */
    public static final String LOCATION_PERMISSION_CACHE_KEY = "showed_location_permission_";

    public static void flush_location_permission_cache(RMActivity act) {
        SharedPreferencesCache.removeValue(act, Utils.getVersionedCacheKey(act, LOCATION_PERMISSION_CACHE_KEY));
    }

    public static void request_gps_location_permissions(final RMActivity ctx) {
        final String cache_key = Utils.getVersionedCacheKey(ctx, LOCATION_PERMISSION_CACHE_KEY);
        // Becomes true once the user pressed the negative button on the location explanation.
        boolean showed_permission = SharedPreferencesCache.getBoolean(ctx, cache_key, false);

        // When a rationale is due, the explanation is shown only if the user has not declined it
        // before; if they have, nothing happens. Otherwise the system request is made directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!showed_permission)
                showMessageOKCancel(ctx, ctx.getString(R.string.info_gps_explanation),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ctx, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_FINE_LOCATION);
                                // Drops the cached "weatherdata" entry so it is not reused from
                                // before the permission change.
                                ctx.getJsonCache().removeObject("weatherdata");
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Suppresses future location explanations until
                                // flush_location_permission_cache removes the key.
                                SharedPreferencesCache.putBoolean(ctx, cache_key, true);
                            }
                        });
        }
        else
            ActivityCompat.requestPermissions(ctx, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_FINE_LOCATION);
    }



    public static void request_storage_permissions(final Activity act,String firstTimeVariable) {

        Log.d("firstTimeVariable","got : "+firstTimeVariable);

        // firstTimeVariable must not be null, since equals is called on it; only the exact string
        // "true" counts as first time.
        if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_EXTERNAL_STORAGE) || firstTimeVariable.equals("true")) {
            // On the first run the system dialog is requested without an explanation; otherwise
            // the explanation comes first.
            if(firstTimeVariable.equals("true")) {

                    ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);

            }else{
                // The negative listener is null, so cancel just closes the dialog without
                // requesting.
                showMessageOKCancel(act, act.getString(R.string.info_storage_explanation),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
                            }
                        }, null);
            }
        } else {
            // With no rationale due and not the first time, the user is pointed to the app
            // settings.
            showPermissionRationale(act);
        }
    }



    /**
     * Media variant: it requests images and video together under PERMISSION_READ_MEDIA_IMAGES, and
     * unlike the older variant it shows the explanation even on the first run.
     */
    public static void request_storage_permissions_api_33(final Activity act,String firstTimeVariable) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_MEDIA_IMAGES) || ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_MEDIA_VIDEO)|| firstTimeVariable.equals("true")) {

                showMessageOKCancel(act, act.getString(R.string.info_storage_explanation),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, PERMISSION_READ_MEDIA_IMAGES);
                            }
                        }, null);

        } else {
            showPermissionRationale(act);
        }
    }

    // Show a dialog explaining permission rationale
    private static void showPermissionRationale(Activity act) {
        new AlertDialog.Builder(act)
                .setTitle("Erlaubnis erforderlich")
                .setMessage("Die App benötigt die Speichererlaubnis, um ordnungsgemäß zu funktionieren.\n" +
                        "Bitte erteilen Sie die Berechtigung in den App-Einstellungen.")
                .setPositiveButton("Gehe zu den Einstellungen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismisses first, then opens this app's details screen in system
                        // settings.
                        openAppSettings(act);
                    }
                })
                .setNegativeButton("Stornieren", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    // Open the app settings
    private static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI carrying this app's package name makes the settings screen open for this
        // app.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    // add allow & cancel button
    private static void showMessageOKCancel(Activity activity, String message, DialogInterface.OnClickListener onClickStart,DialogInterface.OnClickListener onClickStop) {
        // Both the location and the storage flows use the locationDialog button labels.
        new AlertDialog.Builder(activity)
                .setMessage(message)

                .setPositiveButton(activity.getString(R.string.locationDialogPositive),onClickStart )
                .setNegativeButton(activity.getString(R.string.locationDialogNegative),onClickStop)
                .create()
                .show();
    }




}
