/*
 * Starts and stops IOLSession measurement sessions and keeps the user's per-provider choice in
 * SharedPreferencesCache. init runs from the activity. The SZM session starts only if the
 * track_ivw build flag is set and the stored IVW choice is not false; the OEWA session starts when
 * the app config asks for it. The IVW enable and disable methods save the choice first, then
 * initialise the SZM session again before starting or ending it, since every start or terminate
 * here follows initIOLSession for that type. The GA methods only store the flag.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.AppIomb;

import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionPrivacySetting;
import de.infonline.lib.IOLSessionType;

public class TrackingSetup
{

    //SharedPreference Keys
    public static final String CACHE_KEY_IVW = "TRACKIVW";
    public static final String CACHE_KEY_GA = "TRACKGA";


    // ********** Perform Setup **************************************************************************** //

    // Use in RMActivity to initialize Tracking

    public static void init(RMActivity act)
    {
        Resources res = act.getResources();

        if(app_should_track_provider(res.getBoolean(R.bool.track_ivw), CACHE_KEY_IVW, act))
        {
            initIOLSession(act.getApplication(), IOLSessionType.SZM, res.getString(R.string.tracking_ivw_identifier));
            startIOLSession(IOLSessionType.SZM);
        }

        if(act.getAppConfig().cfg().trackOewa())
        {
            initIOLSession(act.getApplication(), IOLSessionType.OEWA, res.getString(R.string.tracking_oewa_identifier));
            startIOLSession(IOLSessionType.OEWA);
        }
    }

    // ********** General Helper Methods **************************************************************************** //

    private static void initIOLSession(Application app, IOLSessionType t, String identifier)
    {
        // The privacy setting follows User.isUserPur: PIO when it is true, LIN otherwise.
        if(User.isUserPur(app.getApplicationContext()))
        {
            IOLSession.getSessionForType(t).initIOLSession(app, identifier, false, IOLSessionPrivacySetting.PIO);
        }
        else
        {
            IOLSession.getSessionForType(t).initIOLSession(app, identifier, false, IOLSessionPrivacySetting.LIN);
        }
        IOLSession.getSessionForType(IOLSessionType.OEWA);
        // A fresh AppIomb instance initialises its session on every call, so this runs once for
        // each provider that is initialised.
        new AppIomb().initSession(app);
    }

    private static void startIOLSession(IOLSessionType t)
    {
        IOLSession.getSessionForType(t).startSession();
    }

    private static void terminateIOLSession(IOLSessionType t)
    {
        IOLSession.getSessionForType(t).terminateSession();
    }

    private static void user_disables_tracking(String cacheKey, RMActivity act)
    {
        // init reads this stored false through app_should_track_provider on the next start.
        SharedPreferencesCache.putBoolean(act, cacheKey, false);
    }

    private static void user_enables_tracking(String cacheKey, RMActivity act)
    {
        SharedPreferencesCache.putBoolean(act, cacheKey, true);
    }

    public static void user_disables_ivw_tracking(RMActivity act)
    {
        // The choice is saved before the session ends, so the next init also skips SZM.
        user_disables_tracking(CACHE_KEY_IVW, act);

        Resources res = act.getResources();

        initIOLSession(act.getApplication(), IOLSessionType.SZM, res.getString(R.string.tracking_ivw_identifier));
        terminateIOLSession(IOLSessionType.SZM);
    }

    public static void user_enables_ivw_tracking(RMActivity act)
    {
        // Saving true lets the next init start SZM again, provided the build flag allows it.
        user_enables_tracking(CACHE_KEY_IVW, act);

        Resources res = act.getResources();

        initIOLSession(act.getApplication(), IOLSessionType.SZM, res.getString(R.string.tracking_ivw_identifier));
        startIOLSession(IOLSessionType.SZM);
    }

    public static void user_disables_ga_tracking(RMActivity act)
    {
        user_disables_tracking(CACHE_KEY_GA, act);
    }

    public static void user_enables_ga_tracking(RMActivity act)
    {
        user_enables_tracking(CACHE_KEY_GA, act);
    }

    private static boolean app_should_track_provider(boolean app_config_build, String cacheKey, Context cntx)
    {
        // A missing key counts as true, so tracking stays on until the user opts out. Both values
        // must be true: build true with stored false gives false.
        boolean user_provider = SharedPreferencesCache.getBoolean(cntx, cacheKey, true);
        return app_config_build && user_provider;
    }
}
