/*
 * Carries one name string, stored as given without a check.
 */
package com.duowan.bi.ebevent;

public class CreateNameEvent {
    public final String name;

    public CreateNameEvent(String name) {
        this.name = name;
    }
}
