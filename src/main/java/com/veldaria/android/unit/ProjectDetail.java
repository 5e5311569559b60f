/*
 * Holds the detail of one project as Gson reads it. The @SerializedName keys (p_name, p_des, ...)
 * differ from the field names, so a field can be renamed without touching parsing, but changing a
 * key breaks it. There are no setters: an instance is filled only by deserialization and read
 * afterwards. Dates arrive in unix seconds and must be multiplied by 1000 for Java's millisecond
 * APIs.
 */
package com.veldaria.android.unit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProjectDetail {
    @SerializedName("p_name")
    @Expose
    private String name;
    @SerializedName("p_des")
    @Expose
    private String des;
    @SerializedName("p_lang")
    @Expose
    private int lang;
    @SerializedName("p_type")
    @Expose
    private int type;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("p_file")
    @Expose
    private String file;
    @SerializedName("acc_date")
    @Expose
    private long acc_date;
    @SerializedName("p_exdate")
    @Expose
    private long exdate;
    @SerializedName("f_addate")
    @Expose
    private long f_addate;
    @SerializedName("f_price")
    @Expose
    private int f_price;
    @SerializedName("off")
    @Expose
    private int off;
    /**
     * Gson reads a JSON true or false here; a missing key leaves false.
     */
    @SerializedName("canrate")
    @Expose
    private boolean canrate;
    @SerializedName("gage")
    @Expose
    private int gage;
    @SerializedName("typist_fullname")
    @Expose
    private String typist_fullname;
    @SerializedName("typist_pic")
    @Expose
    private String typist_pic;
    /**
     * Gson leaves files null, not empty, when the key is missing, so callers must check it before
     * iterating.
     */
    @SerializedName("files")
    @Expose
    private List<ProjectFile> files;

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    /**
     * 
     * @return
     *     The lang, an index into pr_lang_items
     */
    public int getLang() {
        return lang;
    }

    /**
     * 
     * @return
     *     The type, an index into pr_type_items
     */
    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 
     * @return
     *     The file, a path relative to the service host
     */
    public String getFile() {
        return file;
    }

    /**
     * 
     * @return
     *     The acc_date, in unix seconds
     */
    public long getAcc_date() {
        return acc_date;
    }

    /**
     * 
     * @return
     *     The exdate, in unix seconds
     */
    public long getExdate() {
        return exdate;
    }

    /**
     * 
     * @return
     *     The f_addate, in unix seconds
     */
    public long getF_addate() {
        return f_addate;
    }

    public int getF_price() {
        return f_price;
    }

    public int getOff() {
        return off;
    }

    public boolean isCanrate() {
        return canrate;
    }

    public int getGage() {
        return gage;
    }

    public String getTypist_fullname() {
        return typist_fullname;
    }

    public String getTypist_pic() {
        return typist_pic;
    }

    public List<ProjectFile> getFiles() {
        return files;
    }
}
