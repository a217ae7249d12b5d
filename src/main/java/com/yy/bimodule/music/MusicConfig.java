/*
 * Carries the chooser's opening options between components as a Parcelable: the show-local flag,
 * the display filter and the track chosen so far. Only the chosen track can change after
 * construction, through setSelectMusicEntry. The parcel constructor and writeToParcel must agree
 * on field order.
 */
package com.yy.bimodule.music;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.bimodule.music.filter.IDisplayFilter;
import com.yy.bimodule.music.model.MusicItem;

/**
 * What the music chooser is opened with (extra "key_config"): whether it shows the device's music as a first tab,
 * the filter of the device's tracks, and the track chosen so far.
 */
public class MusicConfig implements Parcelable {
    private final boolean showLocal;
    private final IDisplayFilter displayFilter;
    /**
     * Not final because setSelectMusicEntry replaces it after construction.
     */
    private MusicItem selectMusicEntry;

    public MusicConfig(boolean showLocal, IDisplayFilter displayFilter, MusicItem selectMusicEntry) {
        this.showLocal = showLocal;
        this.displayFilter = displayFilter;
        this.selectMusicEntry = selectMusicEntry;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the flag byte, the serializable
     * filter, then the parcelable item. Changing one order without the other breaks reading.
     */
    protected MusicConfig(Parcel in) {
        // The flag is written as 1 or 0; any nonzero byte reads back as true.
        showLocal = in.readByte() != 0;
        displayFilter = (IDisplayFilter) in.readSerializable();
        selectMusicEntry = in.readParcelable(MusicItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (showLocal ? 1 : 0));
        dest.writeSerializable(displayFilter);
        dest.writeParcelable(selectMusicEntry, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicConfig> CREATOR = new Creator<MusicConfig>() {
        @Override
        public MusicConfig createFromParcel(Parcel in) {
            return new MusicConfig(in);
        }

        @Override
        public MusicConfig[] newArray(int size) {
            return new MusicConfig[size];
        }
    };

    public boolean isShowLocal() {
        return showLocal;
    }

    public IDisplayFilter getDisplayFilter() {
        return displayFilter;
    }

    public MusicItem getSelectMusicEntry() {
        return selectMusicEntry;
    }

    public void setSelectMusicEntry(MusicItem selectMusicEntry) {
        this.selectMusicEntry = selectMusicEntry;
    }
}
