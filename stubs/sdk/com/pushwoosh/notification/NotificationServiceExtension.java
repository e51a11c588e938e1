/* Stand-in for the Pushwoosh SDK (not served): the app's hook for pushes, named by the manifest's
 * meta-data "com.pushwoosh.notification_service_extension". Without one, an opened push starts the
 * launcher activity. There is no push service here: openNotification does what the tray does when
 * the user taps a shown push. */
package com.pushwoosh.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NotificationServiceExtension {
    private Context context;

    protected final Context getApplicationContext() {
        return context;
    }

    protected void startActivityForPushMessage(PushMessage message) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The user opened a push with these data (custom data under "u"). */
    public static void openNotification(Context context, Bundle pushData) throws Exception {
        Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String name = meta == null ? null : meta.getString("com.pushwoosh.notification_service_extension");
        NotificationServiceExtension extension = name == null ? new NotificationServiceExtension()
                : (NotificationServiceExtension) Class.forName(name).getDeclaredConstructor().newInstance();
        extension.context = context.getApplicationContext();
        extension.startActivityForPushMessage(new PushMessage(pushData));
    }
}
