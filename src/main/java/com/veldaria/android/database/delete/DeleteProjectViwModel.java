/*
 * Deletes one project by its id off the main thread. deleteProduct passes the model to a private
 * AsyncTask, which logs it and calls the DAO's deleteProjectById with getId().
 */
package com.veldaria.android.database.delete;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.os.AsyncTask;
import android.util.Log;

import com.veldaria.android.database.AppDatabase;
import com.veldaria.android.database.ProjectModel;

public class DeleteProjectViwModel extends AndroidViewModel {
    private AppDatabase appDatabase;

    public DeleteProjectViwModel(Application application) {
        super(application);
        appDatabase = AppDatabase.getDatabase(this.getApplication());

    }

    public void deleteProduct(ProjectModel t) {
        // Returns before the delete runs, and gives no signal when it completes.
        new addAsyncTask(appDatabase).execute(t);
    }

    private static class addAsyncTask extends AsyncTask<ProjectModel, Void, Void> {

        private AppDatabase db;
        private static final String TAG = "deleteProductViwModel";

        addAsyncTask(AppDatabase appDatabase) {
            db = appDatabase;
        }

        @Override
        protected Void doInBackground(final ProjectModel... params) {
            // Only the first model is used. A null model throws NullPointerException on the worker
            // thread at toString().
            ProjectModel p = params[0];
            Log.d(TAG, "doInBackground: product= " + p.toString());
            db.itemAndPersonModel().deleteProjectById(p.getId());
            return null;
        }
    }
}
