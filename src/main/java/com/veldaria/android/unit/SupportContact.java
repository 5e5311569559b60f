package com.veldaria.android.unit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for support contact details, app-update information and a map location. Each JSON key
 * is bound by SerializedName. update_time carries no annotation, so Gson skips it when built with
 * excludeFieldsWithoutExposeAnnotation; otherwise it binds to the key "update_time".
 */
public class SupportContact {
    @SerializedName("addr")
    @Expose
    private String addr;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("insta")
    @Expose
    private String insta;
    @SerializedName("telegram")
    @Expose
    private String telegram;
    @SerializedName("call")
    @Expose
    private String call;
    /**
     * A primitive int, so it stays 0 when the JSON omits the key, rather than becoming null.
     */
    @SerializedName("appUpdate")
    @Expose
    private int appUpdate;
    /**
     * Also a primitive, defaulting to 0 when absent, so a missing key reads as version 0.
     */
    @SerializedName("lastVer")
    @Expose
    private int lastVer;
    /**
     * The JSON key "map" is kept as an uninterpreted String.
     */
    @SerializedName("map")
    @Expose
    private String map;
    /**
     * The Java name matches its JSON key "map_addr" exactly.
     */
    @SerializedName("map_addr")
    @Expose
    private String map_addr;
    /**
     * Boxed Long, so it is null until setUpdate_time is called. Unboxing it earlier throws
     * NullPointerException.
     */
    private Long update_time;
    public Long getUpdate_time() {
        return update_time;
    }
    public void setUpdate_time(Long update_time) {
        this.update_time = update_time;
    }

    /**
     * 
     * @return
     *     The addr
     */
    public String getAddr() {
        return addr;
    }

    /**
     * 
     * @param addr
     *     The addr
     */
    public void setAddr(String addr) {
        this.addr = addr;
    }

    /**
     * 
     * @return
     *     The link
     */
    public String getLink() {
        return link;
    }

    /**
     * 
     * @param link
     *     The link
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * 
     * @return
     *     The insta
     */
    public String getInsta() {
        return insta;
    }

    /**
     * 
     * @param insta
     *     The insta
     */
    public void setInsta(String insta) {
        this.insta = insta;
    }

    /**
     * 
     * @return
     *     The telegram
     */
    public String getTelegram() {
        return telegram;
    }

    /**
     * 
     * @param telegram
     *     The telegram
     */
    public void setTelegram(String telegram) {
        this.telegram = telegram;
    }

    /**
     * 
     * @return
     *     The call
     */
    public String getCall() {
        return call;
    }

    /**
     * 
     * @param call
     *     The call
     */
    public void setCall(String call) {
        this.call = call;
    }

    /**
     *
     * @return
     *     The map
     */
    public String getMap() {
        return map;
    }

    /**
     *
     * @param map
     *     The map
     */
    public void setMap(String map) {
        this.map = map;
    }

    /**
     *
     * @return
     *     The map_addr
     */
    public String getMap_addr() {
        return map_addr;
    }

    /**
     *
     * @param map_addr
     *     The map_addr
     */
    public void setMap_addr(String map_addr) {
        this.map_addr = map_addr;
    }

    public int getAppUpdate() {
        return appUpdate;
    }

    public void setAppUpdate(int appUpdate) {
        this.appUpdate = appUpdate;
    }

    public int getLastVer() {
        return lastVer;
    }

    public void setLastVer(int lastVer) {
        this.lastVer = lastVer;
    }
}
