// Stand-in for the Hiido analytics SDK (not served): the properties of an event, which is never sent.
package com.yy.hiidostatis.defs.obj;

public class Property {
    public void putString(String key, String value) {
    }
}
