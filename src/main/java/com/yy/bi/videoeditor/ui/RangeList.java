/*
 * Keeps a growable list of labeled integer ranges in the order they were added. addRange appends a
 * new Range without checking order, overlap, duplicates or that begin is at most end.
 */
package com.yy.bi.videoeditor.ui;

import java.util.ArrayList;
import java.util.List;

public class RangeList {
    public List<Range> ranges;

    public RangeList() {
        ranges = new ArrayList<>();
    }

    public void addRange(String label, int begin, int end) {
        Range aRange = new Range();
        aRange.start = begin;
        aRange.end = end;
        aRange.label = label;

        ranges.add(aRange);
    }

    public void clear() {
        ranges.clear();
    }

    public static class Range {
        public int start;
        public int end;
        public String label;

        /**
         * Defaults give the span 0 to 9999 with an empty label, and addRange overwrites all three.
         */
        public Range() {
            start = 0;
            end = 9999;
            label = "";
        }
    }
}
