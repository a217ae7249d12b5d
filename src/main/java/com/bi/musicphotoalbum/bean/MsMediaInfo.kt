/*
 * A Parcelable holder for one picked image or video: its path, its original, real and output
 * sizes, duration, rotation degree and a flag for a width/height swap. The Parcel constructor and
 * writeToParcel must keep the same field order: path, originalWidth, originalHeight, realWidth,
 * realHeight, duration, degree, isRotateWH, outputWidth, outputHeight. Adding a field means
 * changing both at the same spot. exif is not written, so a copy restored from a Parcel has null
 * exif. The no-arg constructor leaves path uninitialized until it is assigned.
 */
package com.bi.musicphotoalbum.bean

import android.os.Parcel
import android.os.Parcelable
import com.bi.musicphotoalbum.util.ExifUtils
import tv.athena.util.ParcelUtils

/**
 * 存放获取的视频、图片信息
 */
class MsMediaInfo() : Parcelable {

    constructor(parcel: Parcel) : this() {
        path = parcel.readString()
        originalWidth = parcel.readInt()
        originalHeight = parcel.readInt()
        realWidth = parcel.readInt()
        realHeight = parcel.readInt()
        duration = parcel.readLong()
        degree = parcel.readInt()
        isRotateWH = ParcelUtils.readBoolean(parcel)
        outputWidth = parcel.readInt()
        outputHeight = parcel.readInt()
    }

    constructor(path : String) : this() {
        this.path = path
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeInt(originalWidth)
        parcel.writeInt(originalHeight)
        parcel.writeInt(realWidth)
        parcel.writeInt(realHeight)
        parcel.writeLong(duration)
        parcel.writeInt(degree)
        ParcelUtils.writeBoolean(parcel, isRotateWH)
        parcel.writeInt(outputWidth)
        parcel.writeInt(outputHeight)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A lateinit property, so reading it before it is assigned, for example after the no-arg
     * constructor, throws UninitializedPropertyAccessException.
     */
    lateinit var path : String

    /**
     * 图片/视频 原始宽(出去方向后的宽)
     */
    var originalWidth = 0

    /**
     * 图片/视频 原始高(去除方向后的高)
     */
    var originalHeight = 0

    /**
     * 图片/视频 真实原始宽(用于执行命令底层解码方向还原的宽)
     */
    var realWidth = 0

    /**
     * 图片/视频 真实原始高(用于执行命令底层解码方向还原的高)
     */
    var realHeight = 0

    /**
     * 图片/视频 时长
     */
    var duration : Long = 0

    /**
     * 图片/视频 角度
     */
    var degree = 0

    /**
     * 图片/视频 是否相对于真实的宽和高翻转了角度(90 or 270)
     */
    var isRotateWH = false

    /**
     * 宽和高的被规范字节后的宽
     */
    var outputWidth = 0

    /**
     * 宽和高的被规范字节后的高
     */
    var outputHeight = 0

    /**
     * Exif信息
     */
    var exif : ExifUtils.ExifInfo? = null


    /**
     * The companion is named CREATOR, so Kotlin emits the static CREATOR field that the Parcelable
     * framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<MsMediaInfo> {
        override fun createFromParcel(parcel: Parcel): MsMediaInfo {
            return MsMediaInfo(parcel)
        }

        override fun newArray(size: Int): Array<MsMediaInfo?> {
            return arrayOfNulls(size)
        }
    }

}
