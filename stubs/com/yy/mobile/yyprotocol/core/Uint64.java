// Replacement for the YY mobile protocol's unsigned 64-bit number (not served), written from its callers.
package com.yy.mobile.yyprotocol.core;

/** A 64-bit number read as unsigned: the bits of a long, shown without a sign. */
public class Uint64 {
    private final long value;

    public Uint64(long value) {
        this.value = value;
    }

    public static Uint64 toUInt(long value) {
        return new Uint64(value);
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint64 && ((Uint64) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value);
    }
}
