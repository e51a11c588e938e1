/*
 * Works in two steps. doInBackground downloads the gallery list from url_girls, stores the whole
 * elements array in the Girls singleton, takes the title and thumbnail of the first entry and
 * decodes the thumbnail into a bitmap. onPostExecute writes the title and picture into RemoteViews
 * and pushes them to the widget. title is a field because it is set on the background thread and
 * read afterwards in onPostExecute.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.Girls;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.widgets.GirlsWidget;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the girls galleries (kept in Girls for the girls screen) and shows the newest one, title
 * and picture, in the widget. With views it fills those for the widget id; without (the refresh
 * after a tap) it updates every girls widget.
 */
public class GirlsWidgetTask extends AsyncTask<String, Void, Bitmap> {

    private final Context context;
    private final RemoteViews views;
    private final AppWidgetManager manager;
    private final int widgetId;
    private String title;

    public GirlsWidgetTask(Context context, RemoteViews views, AppWidgetManager manager, int widgetId) {
        // The application context is kept so the task holds no short-lived context while it runs.
        this.context = context.getApplicationContext();
        this.views = views;
        this.manager = manager;
        this.widgetId = widgetId;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        JSONArray galleries = JsonParser.getJSONArray(JsonParser.JSONObject(ServiceDataTask.download(context.getString(R.string.url_girls))), "elements");
        // An empty or missing list leaves Girls unchanged and gives neither a title nor a picture.
        if (galleries == null || galleries.length() == 0)
            return null;
        Girls.getInstance().set_data(galleries);

        JSONObject newest = JsonParser.getJSONObject(galleries, 0);
        title = JsonParser.getString(newest, "title");
        String thumbnail = JsonParser.getString(newest, "thumbnail");
        // Without a thumbnail the title still reaches the widget, since it was read before this
        // return.
        if (thumbnail == null)
            return null;
        try (InputStream in = new URL(thumbnail).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.i("GirlsWidgetTask", "no picture: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap picture) {
        // Without given views a fresh girls_widget layout is built, and it holds only what is set
        // below.
        RemoteViews rv = views != null ? views : new RemoteViews(context.getPackageName(), R.layout.girls_widget);
        // A null title or picture leaves that view as it was instead of blanking it.
        if (title != null)
            rv.setTextViewText(R.id.widget_girls_title, title);
        if (picture != null)
            rv.setImageViewBitmap(R.id.widget_girls_background, picture);

        if (views != null) {
            // With views, the full layout goes to the one widget id.
            manager.updateAppWidget(widgetId, rv);
        } else {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            // partiallyUpdateAppWidget merges only the title and picture into every girls widget,
            // so their other settings stay as they are.
            mgr.partiallyUpdateAppWidget(mgr.getAppWidgetIds(new ComponentName(context, GirlsWidget.class)), rv);
        }
    }
}
