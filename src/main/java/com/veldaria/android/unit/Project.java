/*
 * A project list item that implements Parcelable, so it can travel in Intents and Bundles. The
 * Parcel constructor and writeToParcel must handle the fields in the same order; otherwise values
 * land in the wrong fields or the read fails.
 */
package com.veldaria.android.unit;

import android.os.Parcel;
import android.os.Parcelable;

public class Project implements Parcelable {
    int id;
    int color;
    int textcolor;
    int img;
    int newmsg;
    String title;
    String des;
    String status;
    int tid;
    /**
     * Kept as a long, so it goes through the parcel with writeLong/readLong, unlike the String
     * exdata.
     */
    long addate;
    int realstatus;
    /**
     * Kept as an unparsed String.
     */
    String exdata;

    public Project(){

    }

    /**
     * Reads in exactly the order writeToParcel writes: five ints, three strings, realstatus, tid,
     * exdata, then addate last. Reordering either side alone breaks unparcelling.
     */
    public Project(Parcel in) {
        id = in.readInt();
        color = in.readInt();
        textcolor = in.readInt();
        img = in.readInt();
        newmsg = in.readInt();
        title = in.readString();
        des = in.readString();
        status = in.readString();
        realstatus = in.readInt();
        tid = in.readInt();
        exdata = in.readString();
        addate=in.readLong();
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public int getColor() {
        return color;
    }
    public void setColor(int color) {
        this.color = color;
    }

    public int getImage() {
        return img;
    }
    public void setImage(int img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }
    public void setDes(String des) {
        this.des = des;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public int getRealstatus() {
        return realstatus;
    }
    public void setRealstatus(int realstatus) {
        this.realstatus = realstatus;
    }

    public int getNewmsg() {
        return newmsg;
    }
    public void setNewmsg(int newmsg) {
        this.newmsg = newmsg;
    }


    public void setTextcolor(int textcolor) {
        this.textcolor = textcolor;
    }
    public int getTextcolor() {
        return textcolor;
    }

    public String getExdata() {
        return exdata;
    }
    public void setExdata(String exdata) {
        this.exdata = exdata;
    }

    public int getTid() {
        return tid;
    }
    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setAddate(long addate) {
        this.addate = addate;
    }

    public long getAddate() {
        return addate;
    }


    /**
     * Required by Parcelable: it rebuilds instances through the Parcel constructor and sizes
     * arrays for typed parcel lists.
     */
    public static final Creator<Project> CREATOR = new Creator<Project>() {
        @Override
        public Project createFromParcel(Parcel in) {
            return new Project(in);
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(color);
        dest.writeInt(textcolor);
        dest.writeInt(img);
        dest.writeInt(newmsg);
        dest.writeString(title);
        dest.writeString(des);
        dest.writeString(status);
        dest.writeInt(realstatus);
        dest.writeInt(tid);
        dest.writeString(exdata);
        dest.writeLong(addate);
    }
}
