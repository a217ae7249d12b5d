/*
 * Immutable pair of two ints with value equality, usable as a hash key.
 */
package com.bi.minivideo.main.camera;

public final class IntPair {

    private final int first;
    private final int second;

    public IntPair(int first, int second)
    {
        this.first  = first;
        this.second = second;
    }

    public int getSecond()
    {return second;}

    public int getFirst()
    {return first;}

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        boolean result = false;

        if (obj instanceof IntPair) {
            IntPair pair = (IntPair) obj;
            result = (this.first == pair.first) && (this.second == pair.second);
        }

        return result;
    }

    /**
     * Rotates first by 16 bits and XORs in second: (1, 2) gives 65536 ^ 2 = 65538.
     */
    @Override
    public int hashCode()
    {return second ^ ((first << 16) | (first >>> 16));}

    /**
     * There is no separator, so (1, 23) and (12, 3) both print "123".
     */
    @Override
    public String toString()
    {return this.first + "" + this.second;}

}
