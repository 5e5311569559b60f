/*
 * Exercises the app's local project table through AppDatabase.getDatabase and its DAO in a single
 * test: two rows are added, listed newest first, one row's deadline and status are changed, and
 * the other is deleted. Each step checks both the row it targets and the row it leaves alone.
 */
package com.veldaria.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local project table through the app's own entry point, AppDatabase.getDatabase(...), on the
 * main thread as Main and MeyLast use it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void addListUpdateDelete() {
        ProjectModelDao dao = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).itemAndPersonModel();
        // Emptied first, so the counts and the order below do not depend on rows already stored.
        dao.deleteAll();

        dao.addProject(new ProjectModel("first", 0, 1, "first", "desc 1", "1403/5/20", "14", 9, "{\"filesArrays\":[]}"));
        dao.addProject(new ProjectModel("second", 1, 0, "", "", "1403/5/21", "10", 9, "{\"filesArrays\":[]}"));

        // Newest first, ids given by the database.
        List<ProjectModel> list = dao.getAllProjectList();
        assertEquals(2, list.size());
        assertEquals("second", list.get(0).getName());
        assertEquals("first", list.get(1).getName());
        // Ids are taken from the listing, since the test never sets them.
        int second = list.get(0).getId(), first = list.get(1).getId();
        assertTrue(first > 0 && second > first);
        assertEquals("desc 1", list.get(1).getDesc());
        assertEquals(1, list.get(1).getType());

        // New deadline and status for one row only.
        assertEquals(1, dao.updateExdateById(first, "1403/6/1", "16"));
        assertEquals(1, dao.updateStatus(first, 12));
        ProjectModel p = dao.getItembyId(first);
        assertEquals("1403/6/1", p.getProject_exdate());
        assertEquals("16", p.getProject_hour());
        assertEquals(12, p.getStatus());
        // The second row keeps its original deadline and status.
        assertEquals("1403/5/21", dao.getItembyId(second).getProject_exdate());
        assertEquals(9, dao.getItembyId(second).getStatus());

        // Delete by id.
        dao.deleteProjectById(second);
        assertNull(dao.getItembyId(second));
        assertEquals(1, dao.getProjectCount());
        // After the delete, the only remaining row is also the one getLastItem returns.
        assertEquals(first, dao.getLastItem().getId());
    }
}
