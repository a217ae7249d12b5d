/*
 * Holds one lyric line: its text with start and finish values. It can travel through an Android
 * Parcel, with writeToParcel and the Parcel constructor using the same field order.
 */
package com.yy.bi.videoeditor.lrc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 歌词数据bean
 */
public class LyricInfo2 implements Parcelable {
    public long start = 0;
    public long finish = 0;
    public String text = "";

    public LyricInfo2() {
    }

    @Override
    public int hashCode() {
        // Depends only on text. For a text hash h the result is 31*h + h, i.e. 32*h with int
        // wraparound, so lines with equal text and different times hash the same.
        return (this.text.hashCode()) * 31 + this.text.hashCode();
    }

    @Override
    public String toString() {
        return "OfLrcInfo{" +
                "start='" + start + '\'' +
                ", finish=" + finish +
                "', text=" + text +
                '}';
    }

    public static final Parcelable.Creator<LyricInfo2> CREATOR = new Parcelable.Creator<LyricInfo2>() {
        @Override
        public LyricInfo2 createFromParcel(Parcel in) {
            return new LyricInfo2(in);
        }

        @Override
        public LyricInfo2[] newArray(int size) {
            return new LyricInfo2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, which reads start, finish, then text.
        dest.writeLong(start);
        dest.writeLong(finish);
        dest.writeString(text);
    }

    /**
     * Runs the no-arg constructor first, then replaces all three fields with values read in the
     * order they were written.
     */
    public LyricInfo2(Parcel in) {
        this();
        start = in.readLong();
        finish = in.readLong();
        text = in.readString();
    }
}
