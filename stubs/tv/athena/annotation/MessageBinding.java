// Replacement for the tv.athena Sly annotation (not served), written from its callers: marks a message handler method.
package tv.athena.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MessageBinding {
    /** 0: delivered on the main thread; 2: delivered at once on the posting thread. */
    int scheduler() default 0;
}
