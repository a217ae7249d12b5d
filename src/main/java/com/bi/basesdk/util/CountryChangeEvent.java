package com.bi.basesdk.util;

/**
 * Posted when the country is chosen again on the debug screen.
 */
public class CountryChangeEvent {

    public final String country;

    public CountryChangeEvent(String country) {
        this.country = country;
    }
}
