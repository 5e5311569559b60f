/*
 * Holds one file of a project as Gson reads it from ProjectDetail's files array. It has no
 * setters, so its description, URL and upload time are fixed once parsed.
 */
package com.veldaria.android.unit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProjectFile {
    @SerializedName("des")
    @Expose
    private String des;
    @SerializedName("file")
    @Expose
    private String file;
    @SerializedName("addate")
    @Expose
    private long addate;

    public String getDes() {
        return des;
    }

    /**
     * 
     * @return
     *     The file, an absolute URL
     */
    public String getFile() {
        return file;
    }

    /**
     * 
     * @return
     *     The addate, in unix seconds
     */
    public long getAddate() {
        return addate;
    }
}
