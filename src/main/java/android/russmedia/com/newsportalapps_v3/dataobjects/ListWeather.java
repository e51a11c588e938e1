/*
 * A DeferredData element tagged List_Type_Weather. Its config is passed unchanged to the
 * superclass constructor.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import org.json.JSONObject;

/**
 * The weather teaser of a list; WeatherWidgetDataTask loads its forecast.
 */
public class ListWeather extends DeferredData {
    public ListWeather(JSONObject config) {
        super(List_Type_Weather, config);
    }
}
