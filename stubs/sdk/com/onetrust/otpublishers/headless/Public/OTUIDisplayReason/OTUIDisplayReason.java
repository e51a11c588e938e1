/* Stand-in for the OneTrust headless SDK (not served): why a consent UI was shown. */
package com.onetrust.otpublishers.headless.Public.OTUIDisplayReason;

public class OTUIDisplayReason {
    private final int code;
    private final String reason;

    public OTUIDisplayReason(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public String logReason() {
        return code + ": " + reason;
    }
}
