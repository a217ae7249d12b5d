// Replacement for the in-house WUP Retrofit converter (not served), written from its callers: the WUP function a service method calls.
package com.dralavo.net.wup.converter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FuncName {
    String value();
}
