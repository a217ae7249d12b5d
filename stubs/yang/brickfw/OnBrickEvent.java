// Replacement for the brickfw list framework (yang.brickfw, not served), written from its callers: marks the event handler's method called (BrickInfo, Object...) when a row of the given types sends an event of eventType.
package yang.brickfw;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnBrickEvent {
    int eventType();

    String[] value();
}
