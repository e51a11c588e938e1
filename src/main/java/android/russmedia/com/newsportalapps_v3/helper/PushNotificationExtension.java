/*
 * Hands the custom data of a tapped push message, with the application context, to
 * PushWoosh.doOnReceived, which then decides what to open in place of the library's default
 * activity.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

/**
 * Pushwoosh calls this (manifest meta-data com.pushwoosh.notification_service_extension) when the
 * user opens a push; its custom data go to PushWoosh.doOnReceived, which opens the target.
 */
public class PushNotificationExtension extends NotificationServiceExtension {

    @Override
    protected void startActivityForPushMessage(PushMessage message) {
        PushWoosh.doOnReceived(message.getCustomData(), getApplicationContext());
    }
}
