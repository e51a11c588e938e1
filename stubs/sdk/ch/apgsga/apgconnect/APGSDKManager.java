/* Stand-in for the APG|SGA connect SDK (not served): no beacon service here; setup only keeps the token. */
package ch.apgsga.apgconnect;

import android.app.Application;

public class APGSDKManager {
    private static String token;

    public static void setup(String token, Application application) {
        APGSDKManager.token = token;
    }
}
