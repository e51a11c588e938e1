/*
 * Drives a home-screen widget. Each update builds its RemoteViews with fixed images and a click
 * that broadcasts action "1" back to this provider, then hands the views to a GirlsWidgetTask on
 * the thread pool. Receiving action "1" starts a task with no views or manager and widget id 0.
 */
package android.russmedia.com.newsportalapps_v3.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.GirlsWidgetTask;
import android.widget.RemoteViews;

public class GirlsWidget extends AppWidgetProvider {

    @Override
    public void onDisabled(Context context) {}
    @Override
    public void onEnabled(Context context) {}

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // "1" is the action set on the widget's click intent by getPendingSelfIntent.
        if (intent.getAction().equals("1")) {
            new GirlsWidgetTask(context, null, null, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.girls_widget);
        views.setOnClickPendingIntent(R.id.widget_girls_background, getPendingSelfIntent(context, "1"));
        views.setImageViewResource(R.id.widget_girls_gardient_bottom,R.drawable.gradient_strong);
        views.setImageViewResource(R.id.widget_girls_logo,R.drawable.volat_yellow);
        // The task receives the views, manager and id so it can fill in the views and push them to
        // this widget.
        new GirlsWidgetTask(context, views, appWidgetManager, appWidgetId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        // Request code 0 and an equal intent give every widget the same PendingIntent.
        // FLAG_IMMUTABLE prevents senders from altering the intent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

}
