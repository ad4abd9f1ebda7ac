// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: the SDK's start-up
// configuration. The stand-in talks to no ad server, so it keeps none of the settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
