/*
 * Inserts a project row off the main thread and reports back through a callback. A caller builds
 * addAsyncTask with the shared AppDatabase and an AsyncResponse, then executes it with one
 * ProjectModel. doInBackground writes the model through the DAO, and onPostExecute hands the
 * result to the delegate on the main thread.
 */
package com.veldaria.android.database.add;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.os.AsyncTask;
import android.util.Log;

import com.veldaria.android.database.AppDatabase;
import com.veldaria.android.database.ProjectModel;

public class AddProjectViewModel extends AndroidViewModel {
    private AppDatabase appDatabase;
    private static final String TAG = "AddProjectViewModel";

    public AddProjectViewModel(Application application) {
        super(application);
        appDatabase = AppDatabase.getDatabase(this.getApplication());

    }

    public static class addAsyncTask extends AsyncTask<ProjectModel, Integer, Integer> {

        private AppDatabase db;


        public interface AsyncResponse {
            int processFinish(int id);
        }

        public AsyncResponse delegate = null;


        public addAsyncTask(AppDatabase appDatabase, AsyncResponse l) {
            db = appDatabase;
            delegate = l;
        }

        @Override
        protected Integer doInBackground(final ProjectModel... params) {
            // The project count is logged before and after the insert, so each run makes two extra
            // count queries besides addProject.
            Log.e(TAG, "doInBackground: basket items:" + db.itemAndPersonModel().getProjectCount());
            db.itemAndPersonModel().addProject(params[0]);
            Log.e(TAG, "doInBackground: basket items:" + db.itemAndPersonModel().getProjectCount());
            // processFinish always receives the constant 1, not a value taken from the insert.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread. A null delegate makes this throw NullPointerException, and
            // the int that processFinish returns is ignored.
            delegate.processFinish(result);
        }

    }

}
