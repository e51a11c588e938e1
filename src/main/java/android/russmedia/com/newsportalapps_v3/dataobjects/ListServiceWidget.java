/*
 * A DeferredData element whose type is fixed to List_Type_Servicewidget. Its config object is
 * handed unchanged to the superclass.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import org.json.JSONObject;

/**
 * A service tile of a list (emergencies, traffic, gas stations); DeferredDataTask loads its data.
 */
public class ListServiceWidget extends DeferredData {
    public ListServiceWidget(JSONObject config) {
        super(List_Type_Servicewidget, config);
    }
}
