// Stand-in for the YY sign-in SDK (not served): sign-in settings (the stand-in uses none).
package com.yy.platform.loginlite;

public class AuthConfig {
    public static class AuthConfigBuilder {
        public AuthConfigBuilder setEnableRisk(boolean enable) {
            return this;
        }

        public AuthConfigBuilder setSdkAccomplish(boolean accomplish) {
            return this;
        }

        public AuthConfig build() {
            return new AuthConfig();
        }
    }
}
