// Replacement for the YY mobile annotation (not served), written from its callers: marks a class kept by the shrinker.
package com.yy.mobile.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface DontProguardClass {
}
