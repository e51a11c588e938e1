/* Stand-in for the OneTrust headless SDK (not served): profile sync parameters; there is no profile server. */
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTProfileSyncParams {
    private OTProfileSyncParams() {
    }

    public static class OTProfileSyncParamsBuilder {
        public static OTProfileSyncParamsBuilder newInstance() {
            return new OTProfileSyncParamsBuilder();
        }

        public OTProfileSyncParams build() {
            return new OTProfileSyncParams();
        }
    }
}
