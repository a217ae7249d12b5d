/*
 * Music entry filled from JSON through Gson field names and passed between Android components as a
 * Parcelable. Server and local fields travel through the parcel in one fixed order, while the
 * prepare, download and play states are never parcelled and come back as NORMAL. equals matches
 * items by id or by name plus singer, which forces a constant hashCode.
 */
package com.bi.musicstore.music

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.Keep
import com.bi.musicstore.music.MusicStoreAPI.DownLoadState
import com.bi.musicstore.music.MusicStoreAPI.PlayState
import com.bi.musicstore.music.MusicStoreAPI.PreparedState
import com.google.gson.annotations.SerializedName

@Keep
class MusicItem() : Parcelable {
    // 唯一身份标识
    @SerializedName("id")
    @JvmField
    var id: Long = 0

    // 音乐名称
    @SerializedName("name")
    @JvmField
    var name: String? = ""

    // 歌手
    @SerializedName("singer")
    @JvmField
    var singer: String? = ""

    //音乐地址
    @SerializedName("musicUrl")
    @JvmField
    var musicUrl: String? = ""

    //音乐大小
    @SerializedName("musicSize")
    @JvmField
    var musicSize: Int = 0

    // md5
    @SerializedName("musicMd5")
    @JvmField
    var musicMd5: String? = ""

    //音乐的Icon地址
    @SerializedName("imgUrl")
    @JvmField
    var imgUrl: String? = ""

    // 音乐时长
    @SerializedName("musicDuration")
    @JvmField
    var musicDuration: Long = 0

    //节奏配置地址
    @SerializedName(value = "spectrum", alternate = ["beatConfigUrl"])
    @JvmField
    var beatConfigUrl: String? = null

    //节奏配置md5
    @SerializedName(value = "spectrumMd5", alternate = ["beatConfigMd5"])
    @JvmField
    var beatConfigMd5: String? = null

    // 歌词地址
    @SerializedName("lyricUrl")
    @JvmField
    var lyricUrl: String? = ""

    @SerializedName("musicProgress")
    @JvmField
    var musicProgress: Int = 0

    // 音乐地址
    @SerializedName("musicPath")
    @JvmField
    var musicPath: String? = ""

    // 节奏文件地址
    @SerializedName("beatConfigPath")
    @JvmField
    var beatConfigPath: String? = ""

    // 是否是本地音乐
    @SerializedName("isLocalMusic")
    @JvmField
    var isLocalMusic: Int = 0

//    来源
    @SerializedName("source")
    var source: Int = 0

    /**
     * Unlike name and singer, authorName and musicClipPath default to null rather than an empty
     * string.
     */
    @SerializedName("authorName")
    @JvmField
    var authorName: String? = null

    @SerializedName("musicClipPath")
    @JvmField
    var musicClipPath: String? = null

//    是否删除
    @JvmField
    var isDeleted: Boolean = false

    /**
     * prepareState, state and playState are not written to the parcel, so a parcelled copy starts
     * from NORMAL for each.
     */
    @JvmField
    var prepareState: PreparedState = PreparedState.NORMAL

    @JvmField
    var state: DownLoadState = DownLoadState.NORMAL

    @JvmField
    var playState: PlayState = PlayState.NORMAL

    /**
     * Defaults to true and, like isDeleted, crosses the parcel as a byte where any nonzero value
     * reads as true.
     */
    @JvmField
    var needToPublishMusicInfo: Boolean = true

    @JvmField
    var mStartClipTime: Int = 0


    /**
     * Only a FINISH download state allows auto-play; prepareState and playState are not consulted.
     */
    fun canAutoPlay() : Boolean{
        return (state == DownLoadState.FINISH)
    }


    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other == null -> return false
            other.javaClass != MusicItem::class.java -> return false
            else -> {
                val item: MusicItem = (other as MusicItem)
                // Equal when ids match, or when this item's name and singer are both non-empty and
                // match the other's; e.g. ids 1 and 2 both named A by B are equal, while two items
                // with empty names are equal only on id.
                return (!TextUtils.isEmpty(name) && name == item.name && !TextUtils.isEmpty(singer) && singer == item.singer) || id == item.id
            }
        }
    }

    /**
     * Every instance hashes the same, so in hash sets and maps only equals tells items apart.
     */
    override fun hashCode(): Int {
        // Items may be equal by id alone or by name and singer alone, so no field can feed the hash.
        return MusicItem::class.java.name.hashCode()
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        name = parcel.readString()
        singer = parcel.readString()
        musicUrl = parcel.readString()
        musicSize = parcel.readInt()
        musicMd5 = parcel.readString()
        imgUrl = parcel.readString()
        musicDuration = parcel.readLong()
        beatConfigUrl = parcel.readString()
        beatConfigMd5 = parcel.readString()
        lyricUrl = parcel.readString()
        musicProgress = parcel.readInt()
        musicPath = parcel.readString()
        beatConfigPath = parcel.readString()
        isLocalMusic = parcel.readInt()
        source = parcel.readInt()
        authorName = parcel.readString()
        musicClipPath = parcel.readString()
        isDeleted = parcel.readByte() != 0.toByte()
        needToPublishMusicInfo = parcel.readByte() != 0.toByte()
        mStartClipTime = parcel.readInt()
    }

    /**
     * Adding a parcelled field means appending it here and at the matching position in the parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(singer)
        parcel.writeString(musicUrl)
        parcel.writeInt(musicSize)
        parcel.writeString(musicMd5)
        parcel.writeString(imgUrl)
        parcel.writeLong(musicDuration)
        parcel.writeString(beatConfigUrl)
        parcel.writeString(beatConfigMd5)
        parcel.writeString(lyricUrl)
        parcel.writeInt(musicProgress)
        parcel.writeString(musicPath)
        parcel.writeString(beatConfigPath)
        parcel.writeInt(isLocalMusic)
        parcel.writeInt(source)
        parcel.writeString(authorName)
        parcel.writeString(musicClipPath)
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeByte(if (needToPublishMusicInfo) 1 else 0)
        parcel.writeInt(mStartClipTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MusicItem> {
        override fun createFromParcel(parcel: Parcel): MusicItem {
            return MusicItem(parcel)
        }

        override fun newArray(size: Int): Array<MusicItem?> {
            return arrayOfNulls(size)
        }
    }

}
