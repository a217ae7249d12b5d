/*
 * Holds a URI returned by a media picker, together with a maxLength value, a resource type (image
 * 1 or video 2) and a third-party avatar flag. It is Parcelable: writeToParcel and the Parcel
 * constructor must list the same fields in the same order. If one changes without the other, the
 * values read back no longer match what was written.
 */
package com.yy.bi.videoeditor.mediapicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class UriResource implements Parcelable {
    /**
     * 资源的类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RESOURCE_TYPE_IMG,
            RESOURCE_TYPE_VIDEO})
    public @interface ResourceType {

    }

    /**
     * 图片
     */
    public static final int RESOURCE_TYPE_IMG = 1;

    /**
     * 视频
     */
    public static final int RESOURCE_TYPE_VIDEO = 2;

    /**
     * 最大数目的限制
     */
    private long maxLength;

    /**
     * 资源类型
     */
    private int resourceType;

    /**
     * 选择器返回的URI
     */
    private Uri mUri;

    /**
     * 是否是第三方的头像
     */
    boolean isThirdPartyAvatar = false;

    public boolean isThirdPartyAvatar() {
        return isThirdPartyAvatar;
    }

    public void setThirdPartyAvatar(boolean thirdPartyAvatar) {
        isThirdPartyAvatar = thirdPartyAvatar;
    }

    public UriResource() {
    }

    /**
     * The type is stored as given. Because the IntDef is kept only in source and the parameter is
     * not annotated with it, nothing limits the value to RESOURCE_TYPE_IMG or RESOURCE_TYPE_VIDEO.
     */
    public UriResource(Uri uri, long maxLength, int resourceType) {
        this.mUri = uri;
        this.maxLength = maxLength;
        this.resourceType = resourceType;
    }

    /**
     * Leaves resourceType at 0, which matches neither RESOURCE_TYPE_IMG nor RESOURCE_TYPE_VIDEO.
     */
    public UriResource(Uri mUri, long maxLength) {
        this.mUri = mUri;
        this.maxLength = maxLength;
    }

    public long getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(long maxLength) {
        this.maxLength = maxLength;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri mUri) {
        this.mUri = mUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the URI, then maxLength, then resourceType. isThirdPartyAvatar is not written, so an
     * instance rebuilt from a parcel reports false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mUri, flags);
        dest.writeLong(this.maxLength);
        dest.writeInt(this.resourceType);
    }

    protected UriResource(Parcel in) {
        // Reads the fields in write order; the Uri class loader lets readParcelable rebuild the
        // Uri.
        this.mUri = in.readParcelable(Uri.class.getClassLoader());
        this.maxLength = in.readLong();
        this.resourceType = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from parcels and to allocate arrays of them.
     */
    public static final Parcelable.Creator<UriResource> CREATOR = new Parcelable.Creator<UriResource>() {
        @Override
        public UriResource createFromParcel(Parcel source) {
            return new UriResource(source);
        }

        @Override
        public UriResource[] newArray(int size) {
            return new UriResource[size];
        }
    };
}
