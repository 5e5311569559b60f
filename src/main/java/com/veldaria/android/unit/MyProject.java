package com.veldaria.android.unit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyProject {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("p_name")
    @Expose
    private String name;
    @SerializedName("p_addate")
    @Expose
    private String addate;
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("p_exdate")
    @Expose
    private String exdate;
    private int tid;

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @return
     *     The addate
     */
    public String getAddate() {
        return addate;
    }

    /**
     * 
     * @param addate
     *     The addate
     */
    public void setAddate(String addate) {
        this.addate = addate;
    }

    /**
     * 
     * @return
     *     The status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * 
     * @param status
     *     The status
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * 
     * @return
     *     The exdate
     */
    public String getExdate() {
        return exdate;
    }

    /**
     * 
     * @param exdate
     *     The exdate
     */
    public void setExdate(String exdate) {
        this.exdate = exdate;
    }
    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }
}
