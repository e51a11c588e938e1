/*
 * Says which township or position a service's data is requested for. type and extra are fixed, the
 * township can be replaced with setTownship, and the two public flags say whether the township and
 * the position apply.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.activities.UtilsService;

/**
 * What a service (weather, township news, emergencies, gas stations …) is shown for: a township,
 * or the position, plus an extra value of the service (the fuel for gas stations).
 */
public class ServiceParams {
    private final UtilsService.ServiceType type;
    private String township;
    private final String extra;
    /**
     * Both flags may be true, or both false; the constructor does not enforce a choice between
     * them.
     */
    public final boolean useTownship;
    public final boolean usePosition;

    public ServiceParams(UtilsService.ServiceType type, String township, String extra, boolean useTownship, boolean usePosition) {
        this.type = type;
        this.township = township;
        this.extra = extra;
        this.useTownship = useTownship;
        this.usePosition = usePosition;
    }

    public UtilsService.ServiceType getType() {
        return type;
    }

    public String getTownship() {
        return township;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public String getExtra() {
        return extra;
    }
}
