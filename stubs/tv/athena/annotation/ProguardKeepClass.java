// Replacement for the tv.athena annotation (not served), written from its callers: marks a class kept by the shrinker.
package tv.athena.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ProguardKeepClass {
}
