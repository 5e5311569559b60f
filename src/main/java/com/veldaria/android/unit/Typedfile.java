package com.veldaria.android.unit;

/**
 * A typed file row in ViewProject, built locally from a ProjectFile. Local only.
 */
public class Typedfile {
    private int id;
    private String file;
    private String des;
    private String addate;

    public int getId() {
        return id;
    }

    /**
     * 
     * @return
     *     The file, an absolute download URL
     */
    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * 
     * @return
     *     The addate, already formatted for display
     */
    public String getAddate() {
        return addate;
    }

    public void setAddate(String addate) {
        this.addate = addate;
    }
}
