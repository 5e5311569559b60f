/*
 * Holds one named field carrying either a text value or a File. Because the two set overloads each
 * leave the other payload untouched, a Field can end up holding both a value and a file.
 */
package com.veldaria.android;

import java.io.File;

public class Field {
    private String name, value;
    private File file;

    public void set(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
    public void set(String name, File file)
    {
        this.name = name;
        this.file = file;
    }
    /**
     * Only the keys "name" and "value" are recognised, and any other key returns "". A recognised
     * key whose field was never set returns null.
     */
    public String get(String name)
    {
        String result = "";
        switch (name)
        {
            case "name":
                result = this.name;
                break;
            case "value":
                result = this.value;
                break;
        }
        return result;
    }
    public File getfile()
    {
        return this.file;
    }
}
