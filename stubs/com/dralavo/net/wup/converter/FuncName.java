// Stand-in for the maker's WUP converter for Retrofit (not served): names the WUP function a Retrofit method calls.
package com.dralavo.net.wup.converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FuncName {
    String value();
}
