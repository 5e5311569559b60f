/*
 * Declares the queries Room implements over the ProjectModel table. Writes return row counts or
 * nothing, reads return entities built through ProjectModel's constructor, and only
 * getAllProjectItems returns LiveData, which runs again whenever the table changes.
 */
package com.veldaria.android.database;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface ProjectModelDao {

    /**
     * REPLACE deletes any row with the same id and inserts the new one, so every column is
     * overwritten rather than merged.
     */
    @Insert(onConflict = REPLACE)
    void addProject(ProjectModel project);

    @Delete
    void deleteProject(ProjectModel project);

    @Query("UPDATE ProjectModel SET project_exdate= :project_exdate, project_hour= :project_hour  WHERE id = :id")
    int updateExdateById(int id, String project_exdate, String project_hour);

    /**
     * Has no WHERE clause: it sets the same date and hour on every saved project and returns how
     * many rows changed.
     */
    @Query("UPDATE ProjectModel SET project_exdate= :project_exdate, project_hour= :project_hour ")
    int updateAllExdate(String project_exdate, String project_hour);

    /**
     * Returns 0 when no row has this id.
     */
    @Query("UPDATE ProjectModel SET status= :status  WHERE id = :id")
    int updateStatus(int id, int status);

    @Query("DELETE FROM ProjectModel WHERE id = :id")
    void deleteProjectById(int id);

    @Query("DELETE from ProjectModel")
    void deleteAll();

    @Query("select count(*) from ProjectModel")
    int getProjectCount();

    @Query("select * from ProjectModel ORDER BY id DESC")
    LiveData<List<ProjectModel>> getAllProjectItems();

    @Query("select * from ProjectModel ORDER BY id DESC")
    List<ProjectModel> getAllProjectList();

    @Query("select * from ProjectModel")
    List<ProjectModel> getAllProjects();

    @Query("select * from ProjectModel where id = :id")
    ProjectModel getItembyId(int id);

    @Query("select * from ProjectModel  ORDER BY id DESC LIMIT 1")
    ProjectModel getLastItem();

    /**
     * Returns null when nothing matches, and only the first row when several rows share the name.
     */
    @Query("select * from ProjectModel where name = :name")
    ProjectModel getItemByName(String name);

    @Query("select * from ProjectModel where type= :type")
    ProjectModel getItemByType(String type);
}
