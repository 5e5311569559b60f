/*
 * Gson model of the signed-in user's account. Every field, including credit and the counts, is a
 * String, so callers must parse numbers themselves and handle null for missing keys.
 */
package com.veldaria.android.unit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
    /**
     * Bound to the JSON key "username", while the accessors are named getUserName and setUserName.
     */
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("fullname")
    @Expose
    private String fullname;
    /**
     * Kept as text, so any formatting in the server value passes through unchanged.
     */
    @SerializedName("credit")
    @Expose
    private String credit;
    @SerializedName("off")
    @Expose
    private String off;
    /**
     * A count sent as a String. Integer.parseInt on it throws if the value is null or not numeric.
     */
    @SerializedName("message_count")
    @Expose
    private String message_count;
    /**
     * Like message_count, a count that stays a String until a caller converts it.
     */
    @SerializedName("event_count")
    @Expose
    private String event_count;

    /**
     * 
     * @return
     *     The username
     */
    public String getUserName() {
        return username;
    }

    /**
     * 
     * @param username
     *     The username
     */
    public void setUserName(String username) {
        this.username = username;
    }

    /**
     * 
     * @return
     *     The fullname
     */
    public String getFullname() {
        return fullname;
    }

    /**
     * 
     * @param fullname
     *     The fullname
     */
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    /**
     * 
     * @return
     *     The credit
     */
    public String getCredit() {
        return credit;
    }

    /**
     * 
     * @param credit
     *     The credit
     */
    public void setCredit(String credit) {
        this.credit = credit;
    }

    /**
     * 
     * @return
     *     The off
     */
    public String getOff() {
        return off;
    }

    /**
     * 
     * @param off
     *     The off
     */
    public void setOff(String off) {
        this.off = off;
    }

    public String getMessage_count() {
        return message_count;
    }

    public void setMessage_count(String message_count) {
        this.message_count = message_count;
    }

    public String getEvent_count() {
        return event_count;
    }

    public void setEvent_count(String event_count) {
        this.event_count = event_count;
    }
}
