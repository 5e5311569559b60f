/*
 * Parcelable holder for a single int id, so it can travel in Intents and Bundles and be compared
 * by id alone.
 */
package com.veldaria.android.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class Seen implements Parcelable {
    int id;

    public Seen() {
    }

    public Seen(Parcel in) {
        // Reads the one int that writeToParcel writes. Any field added later must be read and
        // written in the same order.
        id = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
    }


    @Override
    public boolean equals(Object obj) {
        // Two instances are equal when their ids match.
        return id==((Seen)obj).getId();
    }

    public static final Creator<Seen> CREATOR = new Creator<Seen>() {
        @Override
        public Seen createFromParcel(Parcel in) {
            return new Seen(in);
        }

        @Override
        public Seen[] newArray(int size) {
            return new Seen[size];
        }
    };
}
