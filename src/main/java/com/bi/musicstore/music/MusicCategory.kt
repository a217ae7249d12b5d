/*
 * Parcelable value holding a category's id, name and icon URL, rebuilt by the CREATOR companion
 * through the parcel constructor.
 */
package com.bi.musicstore.music

import android.os.Parcel
import android.os.Parcelable

class MusicCategory(
    @JvmField var id: Int = 0,
    @JvmField var name: String? = null,
    @JvmField var iconUrl: String? = null
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them (int id, then name, then
     * iconUrl); changing one side alone misreads every later field.
     */
    constructor(parcel: Parcel) : this() {

        id = parcel.readInt()
        name = parcel.readString()
        iconUrl = parcel.readString()

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MusicCategory> {
        override fun createFromParcel(parcel: Parcel): MusicCategory {
            return MusicCategory(parcel)
        }

        override fun newArray(size: Int): Array<MusicCategory?> {
            return arrayOfNulls(size)
        }
    }

}
