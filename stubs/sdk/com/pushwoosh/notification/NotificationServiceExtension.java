/* Stand-in for the Pushwoosh SDK (not served): the app's hook for pushes, named by the manifest's
 * meta-data "com.pushwoosh.notification_service_extension". There is no push service here:
 * openNotification does what the tray does when the user taps a shown push. */
package com.pushwoosh.notification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NotificationServiceExtension {
    private Context context;

    /**
     * This gives null until openNotification has set the context, whereas the Pushwoosh SDK gives
     * the application context.
     */
    protected final Context getApplicationContext() {
        return context;
    }

    /** The app's extension opens what the push names. */
    protected void startActivityForPushMessage(PushMessage message) {
    }

    /** The user opened a push with these data (custom data under "u"). */
    public static void openNotification(Context context, Bundle pushData) throws Exception {
        Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        NotificationServiceExtension extension = (NotificationServiceExtension) Class.forName(
                meta.getString("com.pushwoosh.notification_service_extension")).getDeclaredConstructor().newInstance();
        extension.context = context.getApplicationContext();
        extension.startActivityForPushMessage(new PushMessage(pushData));
    }
}
