/*
 * Holds one form field for an upload, either a name with a text value or a name with a file. get
 * reads the text parts by key, and getfile returns the file.
 */
package com.veldaria.android.unit;

import java.io.File;

public class Field {

    private String name, value;
    private File file;

    /**
     * Leaves any file set earlier in place, so one Field can carry both a value and a file.
     */
    public void set(String name, String value) {
        this.name = name;
        this.value = value;
    }
    /**
     * Leaves any text value set earlier in place.
     */
    public void set(String name, File file) {
        this.name = name;
        this.file = file;
    }

    /**
     * An unrecognised key returns an empty string. "name" or "value" returns null if that part was
     * never set.
     */
    public String get(String key) {
        String res = "";
        switch (key) {
            case "name":
                res = this.name;
                break;
            case "value":
                res = this.value;
                break;
        }
        return res;
    }

    public File getfile() {
        return file;
    }
}
