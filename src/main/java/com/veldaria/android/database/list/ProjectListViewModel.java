/*
 * Exposes project queries and updates from the DAO to the UI. The observable list is fetched once
 * in the constructor and handed out by getProjectList. Every other method calls the DAO directly
 * and synchronously on whatever thread calls it, unlike the add and delete view models, which go
 * through AsyncTask.
 */
package com.veldaria.android.database.list;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.veldaria.android.database.AppDatabase;
import com.veldaria.android.database.ProjectModel;
import com.veldaria.android.database.ProjectModelDao;

import java.util.List;

public class ProjectListViewModel extends AndroidViewModel {

    private ProjectModelDao projectModelDao;
    private AppDatabase appDatabase;
    private LiveData<List<ProjectModel>> allProject;
    private ProjectModel projectModel;

    /**
     * Returns the same LiveData instance on every call, so observers registered by different
     * callers share one query.
     */
    public LiveData<List<ProjectModel>> getProjectList() {
        return allProject;
    }
    public List<ProjectModel> getProjectModelList() {
        return appDatabase.itemAndPersonModel().getAllProjectList();
    }

    public ProjectModel getProjectModel(int id){
        return appDatabase.itemAndPersonModel().getItembyId(id);
    }

    public ProjectModel getLastProjectModel(){
        return appDatabase.itemAndPersonModel().getLastItem();
    }

    public ProjectListViewModel(Application application) {
        super(application);
        appDatabase = AppDatabase.getDatabase(this.getApplication());
        allProject = appDatabase.itemAndPersonModel().getAllProjectItems();

    }

    /**
     * Sets the two exdate strings for one project id, while updateAllExDate passes the same pair
     * of strings to the DAO with no id.
     */
    public void updateExDate(int id, String exdate1, String exdate2) {
        appDatabase.itemAndPersonModel().updateExdateById(id, exdate1, exdate2);
    }

    public void updateAllExDate(String exdate1, String exdate2) {
        appDatabase.itemAndPersonModel().updateAllExdate(exdate1, exdate2);
    }

    public void deleteProjectById(int projectId){
        appDatabase.itemAndPersonModel().deleteProjectById(projectId);
    }

    public void updateStatus(int projectId , int status){
        appDatabase.itemAndPersonModel().updateStatus(projectId , status);
    }

}
