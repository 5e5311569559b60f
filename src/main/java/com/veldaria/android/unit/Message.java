/*
 * Holds one inbox message as Gson reads it from the server, with each annotated field matched to
 * the JSON key of its @SerializedName. FAaddate has no annotation and is filled through its
 * setter, and status can be changed locally through setStatus.
 */
package com.veldaria.android.unit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message {
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("addate")
    @Expose
    private long addate;
    @SerializedName("status")
    @Expose
    private int status;
    /**
     * No annotation ties this field to a JSON key. It holds whatever string the caller sets, kept
     * apart from the numeric addate.
     */
    private String FAaddate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * 
     * @return
     *     The message body (HTML); only the message detail carries it
     */
    public String getMessage() {
        return message;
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
     *     The status, 0 for a new message
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFAaddate() {
        return FAaddate;
    }

    public void setFAaddate(String FAaddate) {
        this.FAaddate = FAaddate;
    }
}
