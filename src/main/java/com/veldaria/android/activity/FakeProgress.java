/*
 * Counts a percentage up to 100 on a background thread, sleeping `millis` ms before each step and
 * reporting every step, then the outcome, to the delegate on the UI thread. With the default 200
 * ms, a full run from 0 takes about 20 seconds.
 */
package com.veldaria.android.activity;

import android.os.AsyncTask;

public class FakeProgress extends AsyncTask<Void, Integer, Integer> {

    public interface AsyncResponse {
        void processFinish(boolean isFinished);
        void processProgress(int progress);
    }

    int   percent = 0;
    /**
     * Checked before every step; clearing it ends the loop early, so the returned value stays
     * below 100 and processFinish receives false.
     */
    boolean run = true;
    int   millis = 200;
    AsyncResponse delegate=null;

    public FakeProgress(int millis,AsyncResponse delegate){
        this.delegate = delegate;
        this.millis = millis;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (isCancelled()) return -1;
        try {
            while (run && percent < 100) {
                Thread.sleep(millis);
                percent++;
                publishProgress(percent);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return percent;
    }

    @Override
    protected void onPostExecute(Integer percent) {
        // AsyncTask calls this only when the task was not cancelled; exactly 100 counts as
        // finished, while an interrupted or stopped run reports false.
        if(percent == 100)
            delegate.processFinish(true);
        else
            delegate.processFinish(false);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        delegate.processProgress(progress[0]);
    }
}
