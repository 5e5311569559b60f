/*
 * Clears every project row on a background thread: deleteAllProject starts a new AsyncTask over
 * the shared AppDatabase, and that task calls the DAO's deleteAll.
 */
package com.veldaria.android.database.delete;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.os.AsyncTask;

import com.veldaria.android.database.AppDatabase;

public class DeleteAllProjects extends AndroidViewModel {
    private AppDatabase appDatabase;

    public DeleteAllProjects(Application application) {
        super(application);
        appDatabase = AppDatabase.getDatabase(this.getApplication());

    }

    public void deleteAllProject() {
        // Returns at once, and no callback or result tells the caller when the delete has
        // finished, so a read issued right after may still see the old rows.
        new deleteAsyncTask(appDatabase).execute();
    }

    private static class deleteAsyncTask extends AsyncTask<Void, Void, Void> {

        private AppDatabase db;

        deleteAsyncTask(AppDatabase appDatabase) {
            db = appDatabase;
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            db.itemAndPersonModel().deleteAll();
            return null;
        }
    }
}
