/*
 * A plain holder with public mutable fields, filled by the constructor. WeatherConfig gives every
 * station the same data_url, so only the code tells stations apart.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

/**
 * One sailing weather station: its name, its code and the data url ("%s" stands for the code).
 */
public class WeatherSailingCfg {

    public String station_name;
    public String data_url;
    public String station_code;

    public WeatherSailingCfg(String station_name, String data_url, String station_code) {
        this.station_name = station_name;
        this.data_url = data_url;
        this.station_code = station_code;
    }
}
