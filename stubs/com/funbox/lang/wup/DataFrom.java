// Replacement for the funbox WUP client, written from its callers: the source of a delivered response.
package com.funbox.lang.wup;

public enum DataFrom {
    Net,
    Cache
}
