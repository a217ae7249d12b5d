package com.bi.musicphotoalbum.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A picked picture or video with what was read of it (its size, length and the size it is
 * resized to), as the material search sends it.
 */
class MsResizeMediaInfo() : Parcelable {

    /**
     * 1: 图片, 2: 视频
     */
    var mediaType = 0

    lateinit var originalInfo: MsMediaInfo

    constructor(parcel: Parcel) : this() {
        mediaType = parcel.readInt()
        originalInfo = parcel.readParcelable(MsMediaInfo::class.java.classLoader)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mediaType)
        parcel.writeParcelable(originalInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MsResizeMediaInfo> {
        override fun createFromParcel(parcel: Parcel): MsResizeMediaInfo {
            return MsResizeMediaInfo(parcel)
        }

        override fun newArray(size: Int): Array<MsResizeMediaInfo?> {
            return arrayOfNulls(size)
        }
    }
}
