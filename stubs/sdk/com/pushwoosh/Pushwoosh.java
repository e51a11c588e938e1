/* Stand-in for the Pushwoosh SDK (not served): no push service here. The hardware id and the push
 * token are made locally; results arrive on the main looper, after the calling code has run on. */
package com.pushwoosh;

import android.os.Handler;
import android.os.Looper;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.RegisterResultData;
import com.pushwoosh.function.Result;

import java.util.UUID;

public class Pushwoosh {
    private static Pushwoosh instance;

    /**
     * The token is made from the hwid here, not requested from a push service as the Pushwoosh SDK
     * does.
     */
    private final String hwid = UUID.randomUUID().toString().replace("-", "");
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized Pushwoosh getInstance() {
        if (instance == null) instance = new Pushwoosh();
        return instance;
    }

    public String getHwid() {
        return hwid;
    }

    public void registerForPushNotifications(Callback<RegisterResultData> callback) {
        String token = "local-push-token-" + hwid;
        main.post(() -> callback.process(new Result<>(new RegisterResultData(token), null)));
    }

    public void unregisterForPushNotifications(Callback<String> callback) {
        main.post(() -> callback.process(new Result<>("", null)));
    }
}
