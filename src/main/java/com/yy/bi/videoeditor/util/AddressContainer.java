/*
 * Holds a postal address split into country, province, city, area and street fields, and lets
 * Android pass it between components as a Parcelable.
 */
package com.yy.bi.videoeditor.util;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressContainer {
    /**
     * 详细地址
     */
    public static class Address implements Parcelable{
        public String mCountry;
        public String mProvince;
        public String mCity;
        public String mArea;
        public String mStreets;

        /**
         * Android uses this creator to rebuild Address objects, and arrays of them, when a Parcel
         * is unmarshalled.
         */
        public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
            @Override
            public Address createFromParcel(Parcel in) {
                return new Address(in);
            }

            @Override
            public Address[] newArray(int size) {
                return new Address[size];
            }
        };

        public Address(){

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order that the Parcel constructor reads back in the
            // same order, so adding or reordering a field means changing both places.
            dest.writeString(mCountry);
            dest.writeString(mProvince);
            dest.writeString(mCity);
            dest.writeString(mArea);
            dest.writeString(mStreets);
        }

        protected Address(Parcel in) {
            mCountry = in.readString();
            mProvince = in.readString();
            mCity = in.readString();
            mArea = in.readString();
            mStreets = in.readString();
        }
    }
}
