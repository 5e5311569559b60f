package com.veldaria.android.unit;

import java.io.File;

/**
 * A file offered by the pickers, with its checkbox state. Local only, never sent as JSON.
 */
public class FileList {
    private File file;
    private boolean selected;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
