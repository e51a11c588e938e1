/* Stand-in for the OneTrust headless SDK (not served): UI configuration; the stand-in UI has none. */
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTConfiguration {
    private OTConfiguration() {
    }

    public static class OTConfigurationBuilder {
        public static OTConfigurationBuilder newInstance() {
            return new OTConfigurationBuilder();
        }

        public OTConfiguration build() {
            return new OTConfiguration();
        }
    }
}
