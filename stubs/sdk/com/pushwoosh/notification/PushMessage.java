/* Stand-in for the Pushwoosh SDK (not served): a push as it arrived, its custom data under "u". */
package com.pushwoosh.notification;

import android.os.Bundle;

public class PushMessage {
    private final Bundle extras;

    public PushMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getCustomData() {
        return extras.getString("u");
    }
}
