/* Stand-in for the OneTrust headless SDK (not served): start parameters; nothing here needs them. */
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTSdkParams {
    private OTSdkParams() {
    }

    public static class SdkParamsBuilder {
        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        /**
         * Ignores its argument, as shouldCreateProfile does; OneTrust's builder keeps both for
         * startSDK.
         */
        public SdkParamsBuilder setProfileSyncParams(OTProfileSyncParams params) {
            return this;
        }

        public SdkParamsBuilder shouldCreateProfile(String create) {
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams();
        }
    }
}
