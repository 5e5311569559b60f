/*
 * Passes a ProjectModel to a private AsyncTask that keeps the shared AppDatabase. updateProduct
 * returns as soon as the task is started and gives the caller no callback.
 */
package com.veldaria.android.database.update;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.os.AsyncTask;

import com.veldaria.android.database.AppDatabase;
import com.veldaria.android.database.ProjectModel;

public class UpdateProjectViewModel extends AndroidViewModel {
    private AppDatabase appDatabase;

    public UpdateProjectViewModel(Application application) {
        super(application);
        appDatabase = AppDatabase.getDatabase(this.getApplication());

    }

    /**
     * Each call creates a new task, because an AsyncTask instance can be executed only once.
     */
    public void updateProduct(ProjectModel t) {
        new addAsyncTask(appDatabase).execute(t);
    }

    private static class addAsyncTask extends AsyncTask<ProjectModel, Void, Void> {

        private AppDatabase db;

        addAsyncTask(AppDatabase appDatabase) {
            db = appDatabase;
        }

        @Override
        protected Void doInBackground(final ProjectModel... params) {
            return null;
        }
    }
}
