/*
 * Binds a service widget list item: reads its JSON config, hides the widget outside its configured
 * display times, sets title, icon, colours and a click target, and, when a display type is
 * configured, starts a DeferredDataTask for the service data URL. Rendering of the fetched data
 * happens in on_data_received_after_display, which reads the displayType and serviceType that
 * setCurrentItem stored in fields, so a bind must precede that call. The data is drawn as up to
 * two medium tiles, with a "more" tile when further elements follow, or as one small tile inside
 * additionalTileWrapper.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.asynctasks.DeferredDataTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListServiceWidget;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceWidgetViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    /**
     * Cap for small tiles; renderExtendedListSmall stops once this many gasstationInfo tiles were
     * added, and getSmallTile reuses a cached tile only when its list holds exactly this many.
     */
    private static final short SmallWidgetMaxtiles = 1;
    /**
     * Cap for medium tiles; once reached, renderExtendedListMedium appends a "more" tile if any
     * element remains and returns.
     */
    private static final short MediumWidgetMaxtiles = 2;

    private View convertView;
    private RMActivity act;
    private ListServiceWidget widget;
    /**
     * Set by setCurrentItem and read later by the data callback; an early return for a hidden
     * widget skips the assignment, so the values from the previous bind remain.
     */
    private String displayType;
    private UtilsService.ServiceType serviceType;

    // log
    private String toLog;

    TextView serviceText;
    ImageView serviceIcon;
    RelativeLayout backgroundWrapper;
    /**
     * Background of backgroundWrapper cast to GradientDrawable in the constructor, which throws
     * ClassCastException if the layout uses another drawable type; setColor on it tints the widget
     * per item.
     */
    GradientDrawable serviceBackground;
    LinearLayout additionalTileWrapper;

    LinkedList<View> mediumWidgetTiles;
    LinkedList<View> smallWidgetTiles;

    public ServiceWidgetViewHolder(RMActivity act, View convertView) {
        super(convertView);

        this.convertView = convertView;
        this.act         = act;

        this.serviceText     = convertView.findViewById(R.id.service_widget_text);
        this.serviceIcon     = this.convertView.findViewById(R.id.service_widget_icon);
        this.backgroundWrapper     = this.convertView.findViewById(R.id.service_widget_background);
        this.serviceBackground = (GradientDrawable) this.backgroundWrapper.getBackground();
        this.additionalTileWrapper = this.convertView.findViewById(R.id.additionalTileWrapper);
    }

    /**
     * Casts obj to ListServiceWidget, so only such items may be bound here; the title text and
     * analytics string depend on the parsed "name" and "config" values.
     */
    @Override
    public void setCurrentItem(int position, ListObject obj) {
        widget = (ListServiceWidget) obj;
        JSONObject data = widget.getConfig();
        JSONObject config = JsonParser.getJSONObject(data, "config");
        // Local that shadows the field of the same name; it is copied into this.serviceType only
        // after the name switch.
        UtilsService.ServiceType serviceType = null;

        // prüfe Anzeigezeiten, wenn konfiguriert waren
        JSONObject timeControl = JsonParser.getJSONObject(config, "timeControl");
        // Passes timeControl and true to UtilsService.display; when it says hide, the method
        // returns before touching text, colours, listener or tiles, so a recycled view keeps what
        // the previous item set.
        if( ! UtilsService.display(timeControl, true)) {
            backgroundWrapper.setVisibility(View.GONE);
            return;
        } else {
            backgroundWrapper.setVisibility(View.VISIBLE);
        }

        // parse parameters
        String name        = JsonParser.getString(data, "name");
        String text        = JsonParser.getString(config, "title");
        String backgroundc = JsonParser.getString(config, "color");
        String fontcolor   = JsonParser.getString(config, "fontColor");
        final String url         = JsonParser.getString(config, "url");
        final String viewtype    = JsonParser.getString(config, "viewType");

        String displayType = JsonParser.getString(config, "displayType");
        String datasource = JsonParser.getString(config, "datasource");

        // Guard needed because a switch on a null String throws NullPointerException. Unknown
        // names leave serviceType null, e.g. "wetter" sets no icon and passes null to
        // getServiceParams.
        if(name != null) {

            switch (name) {
                case "notdienste": {
                    serviceType = UtilsService.ServiceType.EMERGENCIES;
                    toLog       = act.getResources().getString(R.string.fb_analytics_services_emergencyinfo);
                    break;
                }
                case "verkehr": {
                    serviceType = UtilsService.ServiceType.TRAFFIC;
                    toLog       = act.getResources().getString(R.string.fb_analytics_services_trafficinfo);
                    break;
                }
                case "spritpreise": {
                    serviceType = UtilsService.ServiceType.GASSTATIONS;
                    toLog       = act.getResources().getString(R.string.fb_analytics_services_gasstationinfo);
                    break;
                }
            }
        }

        this.serviceType = serviceType;
        this.displayType = displayType;

        if(text != null) {
            // replace escaped newlines
            text = text.replaceAll("%5Cn", "\n").replaceAll("%0A", "\n");
            serviceText.setText(text);
        }

        if(serviceType != null) {
            serviceIcon.setImageDrawable(ResourcesCompat.getDrawable(act.getResources(), UtilsService.getServiceIcon(serviceType, null), null));
        }

        if(backgroundc != null) {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a colour name and throws
            // IllegalArgumentException for anything else.
            serviceBackground.setColor(Color.parseColor(backgroundc));
        }

        if(fontcolor != null) {
            serviceText.setTextColor(Color.parseColor(fontcolor));
        }

        // A listener is set only when both url and viewtype exist; nothing clears one from an
        // earlier bind, so a recycled view can keep the old target.
        if(url != null && viewtype != null) {
            this.backgroundWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.navigateTo(url, viewtype, null, 0);
                }
            });
        }

        // Data is fetched only with a displayType: the URL is built from the service params and
        // the location manager's current lat/lon, the holder is registered on the widget, and the
        // task runs on the parallel thread pool; without a displayType, tiles from a previous bind
        // are removed instead.
        if(displayType != null) {
            ServiceParams sParams = UtilsService.getServiceParams(act, serviceType);
            String url_ = UtilsService.getDataUrl(act, sParams, act.getLocationManager().get_lat_lon());

            // setze Referenz zur ServiceWidgetViewHolder Instanz
            this.widget.setRmViewholder(ServiceWidgetViewHolder.this);
            (new DeferredDataTask(widget, true, true, act.getJsonCache())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url_});

        } else {
            // remove all views
            this.additionalTileWrapper.removeAllViews();
        }

    }

    @Override
    public void on_detach() {
    }

    @Override
    public void on_attach() {
    }

    @Override
    public void on_reload() {
    }

    @Override
    public void translate(boolean noScreenTranslate) {
    }

    /**
     * Dispatches on the displayType stored by the last setCurrentItem; only "medium" and "small"
     * render, any other value leaves the wrapper unchanged.
     */
    @Override
    public void on_data_received_after_display(DeferredData deferredData) {

        // hole Daten von Async Task
        JSONObject data = deferredData.getData();

        // filtere jeweilige Tiles behend auf den Konfigurationen
        if(this.displayType != null) {
            if(this.displayType.equals("medium")) {
                this.renderExtendedListMedium(data, this.serviceType);
            } else if(this.displayType.equals("small")) {
                this.renderExtendedListSmall(data, this.serviceType);
            }
        }
    }


    /**
     * Reuses tiles.get(index) only when the list holds exactly MediumWidgetMaxtiles tiles;
     * otherwise it inflates a new medium tile and appends it, e.g. a list of one tile asked for
     * index 0 still inflates. A null list is replaced by a new local one that no field keeps, so a
     * fresh tile is inflated on every call.
     */
    @SuppressWarnings("SameParameterValue")
    private View getMediumTile(LinkedList<View> tiles, int index) {
        if(tiles == null) {
            tiles = new LinkedList<>();
        }

        View el;
        if(tiles.size() == MediumWidgetMaxtiles) {
            el = tiles.get(index);
        } else {
            el =  act.getLayoutInflater().inflate(R.layout.pl_service_widget_detail_tile_medium, null);
            tiles.add(el);
        }

        return el;
    }

    /**
     * Same scheme with a limit of one: a list holding one tile yields it for index 0, while an
     * empty or null list gives a freshly inflated small tile.
     */
    @SuppressWarnings("SameParameterValue")
    private View getSmallTile(LinkedList<View> tiles, int index) {
        if(tiles == null) {
            tiles = new LinkedList<>();
        }

        View el;
        if(tiles.size() == SmallWidgetMaxtiles) {
            el = tiles.get(index);
        } else {
            el =  act.getLayoutInflater().inflate(R.layout.pl_service_widget_detail_tile_small, null);
            tiles.add(el);
        }
        return el;
    }

    /**
     * Clears the wrapper, then walks the elements in order, adding a tile for each emergencyInfo
     * or gasstationInfo item. Example: types [gas, traffic, emergency, gas] give tiles for items 0
     * and 2; at item 3 count is already 2, so a "more" tile is appended and the method returns,
     * while with only the first three elements no "more" tile appears. A null item also ends the
     * walk with a "more" tile.
     */
    private void renderExtendedListMedium(JSONObject data, UtilsService.ServiceType serviceType) {
        // remove all views
        this.additionalTileWrapper.removeAllViews();

        JSONArray elements = JsonParser.getJSONArray(data, "elements");
        if(elements != null) {
            int count = 0;

            // fülle Pflichtfeld von Ergebnissen auf
            for (int i = 0; i < elements.length(); i++) {
                JSONObject item = JsonParser.getJSONObject(elements, i);

                // check pflicht
                if(item == null || count >= MediumWidgetMaxtiles) {
                    // bei fehlendem Element oder voller Liste: "mehr"-Tile anhängen und abbrechen
                    View more = UtilsService.getWidgetMoreTile(this.act);
                    this.additionalTileWrapper.addView(more);
                    return;
                }

                // filtern auf Notdienst- und Tankstellen-Infos
                String type = JsonParser.getString(item, "type");
                if(type != null && (type.equals("emergencyInfo") || type.equals("gasstationInfo"))) {
                    View el = getMediumTile(this.mediumWidgetTiles, count);

                    // The view returned by UtilsService is added without a null check, unlike the
                    // small variant.
                    el = UtilsService.getWidgetDetailTileMedium(el, item, serviceType);
                    this.additionalTileWrapper.addView(el);
                    count++;
                }
            }
        }
    }

    /**
     * Clears the wrapper and adds at most one tile, for the first gasstationInfo item whose detail
     * tile comes back non-null; a null result is skipped without counting, so a later item can
     * still fill the slot. A null item or a full slot ends the loop, and no "more" tile is ever
     * added.
     */
    private void renderExtendedListSmall(JSONObject data, UtilsService.ServiceType serviceType) {
        // remove all views
        this.additionalTileWrapper.removeAllViews();

        JSONArray elements = JsonParser.getJSONArray(data, "elements");

        if(elements != null) {
            int count = 0;

            // fülle Pflichtfeld von Ergebnissen auf
            for (int i = 0; i < elements.length(); i++) {
                JSONObject item = JsonParser.getJSONObject(elements, i);

                // check pflicht
                if(item == null || count >=SmallWidgetMaxtiles) {
                    // bei fehlendem Element oder voller Liste abbrechen
                    break;
                }

                // filtern auf Tankstellen-Infos
                String type = JsonParser.getString(item, "type");
                if(type != null && type.equals("gasstationInfo")) {
                    View el = getSmallTile(this.smallWidgetTiles, count);

                    el = UtilsService.getWidgetDetailTileSmall(el, item, serviceType);

                    if(el != null) {
                        this.additionalTileWrapper.addView(el);
                        count++;
                    }
                }
            }
        }
    }

    // entfernt das untere Padding des Widget-Hintergrunds
    private void hidePaddingBottom() {
        RelativeLayout rl = convertView.findViewById(R.id.service_widget_background);
        int top    = rl.getPaddingTop();
        int right  = rl.getPaddingRight();
        int left   = rl.getPaddingLeft();
        rl.setPadding(left, top, right, 0);
    }
}
