/*
 * Keeps music items whose duration is at most or at least a bound, depending on which factory
 * built the filter.
 */
package com.yy.bimodule.music.filter;

import com.yy.bimodule.music.model.MusicItem;

public class DurationDisplayFilter implements IDisplayFilter {

    private boolean isLessThan;

    private long durationS;

    public static DurationDisplayFilter createLessThan(long durationS) {
        return new DurationDisplayFilter(true, durationS);
    }

    public static DurationDisplayFilter createGreaterThan(long durationS) {
        return new DurationDisplayFilter(false, durationS);
    }

    private DurationDisplayFilter(boolean isLessThan, long durationS) {
        this.isLessThan = isLessThan;
        this.durationS = durationS;
    }

    @Override
    public boolean isDisplay(MusicItem musicItem) {
        if (isLessThan) {
            // Both bounds are inclusive: with createLessThan(30) an item of 30 is shown and one of
            // 31 is not.
            return musicItem.getDuration()  <= durationS;
        } else {
            return musicItem.getDuration()  >= durationS;
        }
    }
}
