package com.veldaria.android.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A project saved on the device until MeyLast has uploaded it. ProjectModelDao_Impl writes the
 * columns in the order of these fields and reads them back through the constructor; id is set
 * directly, and 0 lets SQLite pick a new one.
 */
@Entity
public class ProjectModel {

    @PrimaryKey(autoGenerate = true)
    public int id;
    private String name;
    private int lang;
    private int type;
    private String file;
    private String desc;
    private String project_exdate;
    private String project_hour;
    private int status;
    private String selected_files;

    public ProjectModel(String name, int lang, int type, String file, String desc, String project_exdate, String project_hour, int status, String selected_files) {
        this.name = name;
        this.lang = lang;
        this.type = type;
        this.file = file;
        this.desc = desc;
        this.project_exdate = project_exdate;
        this.project_hour = project_hour;
        this.status = status;
        this.selected_files = selected_files;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLang() {
        return lang;
    }

    public int getType() {
        return type;
    }

    /**
     * 
     * @return
     *     The file: the zip's name under /Veldaria/ without ".zip", or ""
     */
    public String getFile() {
        return file;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * 
     * @return
     *     The project_exdate, a Jalali date "y/m/d"
     */
    public String getProject_exdate() {
        return project_exdate;
    }

    public String getProject_hour() {
        return project_hour;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 
     * @return
     *     The selected_files as JSON: {"filesArrays":[paths]}
     */
    public String getSelected_files() {
        return selected_files;
    }
}
