/*
 * Holds one account transaction as Gson reads it, with price and mode from the server. FAaddate is
 * left for the caller to set, since no annotation ties it to a JSON key.
 */
package com.veldaria.android.unit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Transaction {
    @SerializedName("id")
    @Expose
    private int id;
    /**
     * Gson fails on a price beyond int range (2147483647), so the JSON value must stay within it.
     */
    @SerializedName("price")
    @Expose
    private int price;
    @SerializedName("mode")
    @Expose
    private int mode;
    @SerializedName("addate")
    @Expose
    private long addate;
    private String FAaddate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The price, in rials
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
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
     *     The addate, in unix seconds
     */
    public long getAddate() {
        return addate;
    }

    public String getFAaddate() {
        return FAaddate;
    }

    public void setFAaddate(String FAaddate) {
        this.FAaddate = FAaddate;
    }
}
