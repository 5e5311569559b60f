/*
 * Holds one notification entry parsed by Gson; mode decides how message is read. title and des
 * carry no annotation and are set through their setters after parsing.
 */
package com.veldaria.android.unit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notif {
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("mode")
    @Expose
    private int mode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("addate")
    @Expose
    private long addate;
    /**
     * Unlike status in Message, this status is a String, so an unread check compares it with "0"
     * as text, not with the number 0.
     */
    @SerializedName("status")
    @Expose
    private String status;
    private String title;
    private String des;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 
     * @return
     *     The message; the project id as digits for project and chat modes
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 
     * @return
     *     The addate, in unix seconds
     */
    public long getAddate() {
        return addate;
    }

    /**
     * 
     * @return
     *     The status, "0" when unread
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
}
