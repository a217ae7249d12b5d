// Replacement for the brickfw list framework (yang.brickfw, not served), written from its callers: marks the event handler's method called (BrickInfo, View) when a row of the given types is clicked.
package yang.brickfw;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnBrickItemClick {
    String[] value();
}
