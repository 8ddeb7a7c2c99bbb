// Stand-in for the Google Mobile Ads SDK's RequestConfiguration (play-services-ads).
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    private RequestConfiguration() {
    }

    public static final class Builder {
        /**
         * The ids are ignored, and the built configuration holds nothing.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
