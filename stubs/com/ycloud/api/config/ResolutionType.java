// Stand-in for the YY video SDK (not served): recording resolutions.
package com.ycloud.api.config;

public enum ResolutionType {
    R540P, R576X1024, R720P
}
