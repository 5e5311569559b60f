/*
 * Looks up one project by id and returns it to the caller synchronously. getItemById runs
 * getAsyncTask and blocks on its result with get(). The task reads the static appDatabase, which
 * every constructor call reassigns, and once it finishes it also calls a listener on the main
 * thread.
 */
package com.veldaria.android.database.select;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.os.AsyncTask;
import android.util.Log;

import com.veldaria.android.database.AppDatabase;
import com.veldaria.android.database.ProjectModel;

import java.util.concurrent.ExecutionException;

public class SelectItemViewModel extends AndroidViewModel {

    private ProjectModel projectModel;
    /**
     * Static so that the static nested task can reach it, and each new view model overwrites it
     * with the result of getDatabase.
     */
    private static AppDatabase appDatabase;
    private static final String TAG = "SelectItemViewModel";

    public SelectItemViewModel(Application application, String f) {
        super(application);
        Log.d(TAG, "app database: ");
        appDatabase = AppDatabase.getDatabase(this.getApplication());
    }

    // The query runs in the background; this waits for it and returns the requested model
    public ProjectModel getItemById(int id) {
        // get() already yields the model, and the listener reassigns projectModel later on the
        // main thread. If the wait is interrupted or the query throws, the stack trace is printed
        // and the previous projectModel is returned, which is null on a first call.
        try {
            projectModel = new getAsyncTask(new getAsyncTask.onGetFinishedListener() {
                @Override
                public void onGetFinished(ProjectModel b) {
                    projectModel = b;
                }
            }).execute(id).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return projectModel;
    }

    public static class getAsyncTask extends AsyncTask<Integer, Void, ProjectModel> {
        public onGetFinishedListener listener;

        public interface onGetFinishedListener {
            void onGetFinished(ProjectModel b);
        }

        public getAsyncTask(onGetFinishedListener l) {
            listener = l;
        }

        @Override
        public ProjectModel doInBackground(Integer... id) {
            return appDatabase.itemAndPersonModel().getItembyId(id[0]);

        }

        @Override
        public void onPostExecute(ProjectModel projectModels) {
            super.onPostExecute(projectModels);
            listener.onGetFinished(projectModels);
        }


    }
}
