/*
 * Decides from server-supplied numbers whether an app update is offered and whether it is forced.
 * Each check first reloads app_currentVersion from the installed package's versionCode. It returns
 * false when the required SDK is above the device's, where a zero SDK value turns that test off,
 * and otherwise compares the versions. The setters can change the inputs after construction, and
 * each check reads the current fields.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class UpdateScreenConfig
{
    /**
     * Overwritten by getAppVersion on every check. It becomes 0 when package info cannot be read,
     * so any positive server version then counts as newer.
     */
    private int app_currentVersion;

    private int api_currentVersion;
    private int api_lastSupported;

    private int currentSDK;
    private int lastSupportedSDK;

    public UpdateScreenConfig(int api_currentVersion, int api_lastSupported, int currentSDK,  int lastSupportedSDK)
    {
        this.api_currentVersion = api_currentVersion;
        this.api_lastSupported = api_lastSupported;
        this.currentSDK = currentSDK;
        this.lastSupportedSDK = lastSupportedSDK;
    }

    public boolean updateAvailable(Context cntx)
    {
        getAppVersion(cntx);

        // Example: currentSDK 26 on a device at SDK 24 returns false even when a newer version
        // exists.
        if (currentSDK != 0)
        {
            if (currentSDK > Build.VERSION.SDK_INT)
            {
                return false; // cant update to this version...
            }
        }

        // Strictly greater, so equal version codes mean no update.
        if (api_currentVersion > app_currentVersion)
        {
            return true;
        }

        return false;
    }

    /**
     * Same steps as updateAvailable but with lastSupportedSDK and api_lastSupported. For example,
     * api_lastSupported 50 with an installed versionCode of 42 gives true.
     */
    public boolean isForcedUpdate(Context cntx)
    {
        getAppVersion(cntx);

        if (lastSupportedSDK != 0)
        {
            if (lastSupportedSDK > Build.VERSION.SDK_INT)
            {
                return false; // cant update to this version...
            }
        }

        if (api_lastSupported > app_currentVersion)
        {
            return true; // the app is no longer supported
        }

        return false;
    }

    private void getAppVersion(Context cntx)
    {
        PackageInfo pInfo;
        try
        {
            pInfo = cntx.getPackageManager().getPackageInfo(cntx.getPackageName(), 0);
            app_currentVersion = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            app_currentVersion = 0;
        }
    }


    public int getApi_currentVersion()
    {
        return api_currentVersion;
    }

    public void setApi_currentVersion(int api_currentVersion)
    {
        this.api_currentVersion = api_currentVersion;
    }

    public int getApi_lastSupported()
    {
        return api_lastSupported;
    }

    public void setApi_lastSupported(int api_lastSupported)
    {
        this.api_lastSupported = api_lastSupported;
    }

    public int getCurrentSDK()
    {
        return currentSDK;
    }

    public void setCurrentSDK(int currentSDK)
    {
        this.currentSDK = currentSDK;
    }

    public int getLastSupportedSDK()
    {
        return lastSupportedSDK;
    }

    public void setLastSupportedSDK(int lastSupportedSDK)
    {
        this.lastSupportedSDK = lastSupportedSDK;
    }

    public int getApp_currentVersion()
    {
        return app_currentVersion;
    }

    public void setApp_currentVersion(int app_currentVersion)
    {
        this.app_currentVersion = app_currentVersion;
    }
}
