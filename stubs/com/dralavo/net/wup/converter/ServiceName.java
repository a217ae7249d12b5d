// Stand-in for the maker's WUP converter for Retrofit (not served): names the WUP servant a Retrofit method calls, instead of the factory's default.
package com.dralavo.net.wup.converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ServiceName {
    String value();
}
