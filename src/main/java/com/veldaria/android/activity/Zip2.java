/*
 * Packs a list of file paths into one zip archive on a worker thread and reports percent progress
 * and a final status string through AsyncResponse. The constructor copies the paths.
 * doInBackground writes one entry per file and publishes progress, which onProgressUpdate forwards
 * on the UI thread. onPostExecute then delivers "Zipped", "canceled" or an error message.
 */
package com.veldaria.android.activity;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip2 extends AsyncTask<String, String, String> {
    String outputzip="";
    List<String> fileList;
    String res="";
    AsyncResponse delegate = null;

    public interface AsyncResponse {
        void processFinish(String result);
        void processProgress(String output);
    }

    public Zip2(ArrayList<String> files, String output, AsyncResponse delegate) {
        this.delegate = delegate;
        this.outputzip = output;

        // Copied so that later changes to the caller's list do not affect the running task.
        fileList = new ArrayList<>();
        for (int i=0; i<files.size(); i++) {
            fileList.add(files.get(i));
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        byte[] buffer = new byte[1024];
        int index=0;
        // Cancellation is checked only here, before any file is opened.
        if (isCancelled()) {
            return "canceled";
        }

        try {
            // the output folder may not exist yet (files shared in from another app)
            new File(outputzip).getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(outputzip);
            ZipOutputStream zos = new ZipOutputStream(fos);
            for (String file : fileList) {
                index++;
                // entries are prefixed with their position so equal file names don't collide
                zos.putNextEntry(new ZipEntry(index+"_"+file.substring(file.lastIndexOf(File.separator) + 1)));
                FileInputStream in = new FileInputStream(file);
                int len;
                // Integer percent, published before that file's bytes are copied, so three files
                // report 33, 66 and 100.
                publishProgress(index*100/fileList.size()+"");
                while ((len = in.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }
                in.close();
            }
            // putNextEntry closes each previous entry, so only the last one needs closing here.
            zos.closeEntry();
            //remember close it
            zos.close();
            res="Zipped";
        } catch (IOException ex) {
            // On failure the result is the exception message instead of "Zipped".
            res=ex.getMessage();
            ex.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        delegate.processProgress(progress[0]);
    }


    @Override
    protected void onPostExecute(String result) {
        delegate.processFinish(result);


    }


}
