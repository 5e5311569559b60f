/*
 * Implements ProjectModelDao on a Room database: it writes, updates, deletes and reads rows of the
 * ProjectModel table. Writes go through one insertion adapter, one deletion adapter and five
 * reusable SQL statements, all built once in the constructor. Each write runs inside its own
 * transaction on the shared database, and each reusable statement is acquired before and released
 * after use. Reads run a query, map every cursor row to a ProjectModel by column name, and set id
 * after construction. getAllProjectItems alone returns a LiveData that reruns its query whenever
 * the table changes.
 */
package com.veldaria.android.database;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ProjectModelDao_Impl implements ProjectModelDao {
  /**
   * The one database that every adapter, statement and query in this class runs against. Its
   * transactions wrap each write, and its invalidation tracker drives the live list in
   * getAllProjectItems.
   */
  private final RoomDatabase __db;

  /**
   * Binds a ProjectModel into the INSERT OR REPLACE statement; addProject uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfProjectModel;

  /**
   * Deletes by primary key only; deleteProject uses it, and no other field of the passed model is
   * read.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfProjectModel;

  /**
   * Each SharedSQLiteStatement compiles its SQL once and hands it out through acquire. A caller
   * must give it back through release, which every method here does in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateExdateById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAllExdate;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteProjectById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ProjectModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list and the ten placeholders must stay in the same order as the bind calls
    // below; adding a column means changing both.
    this.__insertionAdapterOfProjectModel = new EntityInsertionAdapter<ProjectModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so a model that was never saved (id 0) is
        // written without an explicit key. With id 7 the value stays 7, and OR REPLACE overwrites
        // any row that conflicts on that key instead of failing.
        return "INSERT OR REPLACE INTO `ProjectModel`(`id`,`name`,`lang`,`type`,`file`,`desc`,`project_exdate`,`project_hour`,`status`,`selected_files`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectModel value) {
        // Position 1 feeds nullif; see the query above for what 0 means.
        stmt.bindLong(1, value.id);
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getLang());
        stmt.bindLong(4, value.getType());
        if (value.getFile() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFile());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDesc());
        }
        if (value.getProject_exdate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getProject_exdate());
        }
        if (value.getProject_hour() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProject_hour());
        }
        stmt.bindLong(9, value.getStatus());
        if (value.getSelected_files() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSelected_files());
        }
      }
    };
    // Only the key in the WHERE clause matters, so a model whose other fields are stale still
    // deletes the right row.
    this.__deletionAdapterOfProjectModel = new EntityDeletionOrUpdateAdapter<ProjectModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ProjectModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectModel value) {
        // If id is 0 (never saved), this matches no row and nothing is deleted.
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfUpdateExdateById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders bind in order: date, then hour, then id. updateExdateById follows that same
        // order.
        String _query = "UPDATE ProjectModel SET project_exdate= ?, project_hour= ?  WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllExdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this statement changes every row in the table.
        String _query = "UPDATE ProjectModel SET project_exdate= ?, project_hour= ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Status binds first and id second, matching updateStatus.
        String _query = "UPDATE ProjectModel SET status= ?  WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteProjectById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM ProjectModel WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row; used by deleteAll.
        String _query = "DELETE from ProjectModel";
        return _query;
      }
    };
  }

  @Override
  public void addProject(final ProjectModel project) {
    // If insert throws, setTransactionSuccessful is skipped, and endTransaction in finally rolls
    // the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfProjectModel.insert(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteProject(final ProjectModel project) {
    __db.beginTransaction();
    try {
      // handle binds this model's id and runs the delete; the result is not returned to the
      // caller.
      __deletionAdapterOfProjectModel.handle(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateExdateById(final int id, final String project_exdate,
      final String project_hour) {
    // The statement is acquired before the transaction begins. finally ends the transaction and
    // then releases the statement, even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExdateById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null date is stored as SQL NULL rather than rejected.
      if (project_exdate == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, project_exdate);
      }
      _argIndex = 2;
      if (project_hour == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, project_hour);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, id);
      // The result is the number of rows changed: 1 when the id exists and 0 when it does not,
      // since id is matched for equality.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateExdateById.release(_stmt);
    }
  }

  @Override
  public int updateAllExdate(final String project_exdate, final String project_hour) {
    // Same binding as updateExdateById but with no id, so the returned count equals the number of
    // rows in the table, for example 5 for five projects.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllExdate.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (project_exdate == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, project_exdate);
      }
      _argIndex = 2;
      if (project_hour == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, project_hour);
      }
      // Runs inside the transaction, so either every row gets the new date and hour or, on
      // failure, none does.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllExdate.release(_stmt);
    }
  }

  @Override
  public int updateStatus(final int id, final int status) {
    // Returns 0 when no row has the given id, which callers can use to detect a missing project.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The order matters: status fills the SET placeholder and id the WHERE placeholder. Swapping
      // them would update the wrong row.
      _stmt.bindLong(_argIndex, status);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public void deleteProjectById(final int id) {
    // Unlike deleteProject, this needs only the key, not a loaded model.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProjectById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // The affected-row count is discarded, so a missing id passes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteProjectById.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Acquire, transaction, execute and release follow the same pattern as the update methods,
    // with nothing to bind.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int getProjectCount() {
    // count(*) always yields one row, even on an empty table, where the value is 0.
    final String _sql = "select count(*) from ProjectModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      int _result = 0;
      // The 0 default covers a cursor with no rows, so the method never throws on an empty result.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ProjectModel>> getAllProjectItems() {
    // Newest rows come first by id. For ids 1, 2 and 3 the list order is 3, 2, 1.
    final String _sql = "select * from ProjectModel ORDER BY id DESC";
    // This query object is kept for the life of the LiveData and reused on every recompute, so it
    // is released only in finalize below rather than after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ProjectModel>>() {
      // Held in a field because the tracker keeps only a weak reference. This strong reference
      // keeps the observer alive as long as this ComputableLiveData.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ProjectModel> compute() {
        // The observer is registered lazily on the first compute and only once; later computes
        // reuse it.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("ProjectModel") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to ProjectModel marks the data stale, which makes ComputableLiveData
              // call compute again and publish a fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs on whatever thread ComputableLiveData uses for compute, not on the caller's thread.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up once per query by name, so the SELECT * column order does
          // not matter. A missing column makes getColumnIndexOrThrow throw
          // IllegalArgumentException.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
          final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
          final int _cursorIndexOfProjectExdate = _cursor.getColumnIndexOrThrow("project_exdate");
          final int _cursorIndexOfProjectHour = _cursor.getColumnIndexOrThrow("project_hour");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfSelectedFiles = _cursor.getColumnIndexOrThrow("selected_files");
          // Pre-sized to the row count; an empty table yields an empty list, never null.
          final List<ProjectModel> _result = new ArrayList<ProjectModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProjectModel _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpLang;
            _tmpLang = _cursor.getInt(_cursorIndexOfLang);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpFile;
            _tmpFile = _cursor.getString(_cursorIndexOfFile);
            final String _tmpDesc;
            _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            final String _tmpProject_exdate;
            _tmpProject_exdate = _cursor.getString(_cursorIndexOfProjectExdate);
            final String _tmpProject_hour;
            _tmpProject_hour = _cursor.getString(_cursorIndexOfProjectHour);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final String _tmpSelected_files;
            _tmpSelected_files = _cursor.getString(_cursorIndexOfSelectedFiles);
            // The constructor takes every field except id, so id is assigned right after. Keep
            // this pattern if ProjectModel's constructor changes.
            _item = new ProjectModel(_tmpName,_tmpLang,_tmpType,_tmpFile,_tmpDesc,_tmpProject_exdate,_tmpProject_hour,_tmpStatus,_tmpSelected_files);
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query object to Room's pool only when this LiveData source is
        // garbage-collected, since compute may need it again until then.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<ProjectModel> getAllProjectList() {
    // A one-shot, blocking version of getAllProjectItems with the same ordering, so it should not
    // be called on a thread that must not block.
    final String _sql = "select * from ProjectModel ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfProjectExdate = _cursor.getColumnIndexOrThrow("project_exdate");
      final int _cursorIndexOfProjectHour = _cursor.getColumnIndexOrThrow("project_hour");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSelectedFiles = _cursor.getColumnIndexOrThrow("selected_files");
      // The list is empty, not null, when the table has no rows.
      final List<ProjectModel> _result = new ArrayList<ProjectModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProjectModel _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpLang;
        _tmpLang = _cursor.getInt(_cursorIndexOfLang);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        final String _tmpProject_exdate;
        _tmpProject_exdate = _cursor.getString(_cursorIndexOfProjectExdate);
        final String _tmpProject_hour;
        _tmpProject_hour = _cursor.getString(_cursorIndexOfProjectHour);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpSelected_files;
        _tmpSelected_files = _cursor.getString(_cursorIndexOfSelectedFiles);
        _item = new ProjectModel(_tmpName,_tmpLang,_tmpType,_tmpFile,_tmpDesc,_tmpProject_exdate,_tmpProject_hour,_tmpStatus,_tmpSelected_files);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Here the query is released right after one use, unlike the live version.
      _statement.release();
    }
  }

  @Override
  public List<ProjectModel> getAllProjects() {
    // There is no ORDER BY, so SQL guarantees no row order; use getAllProjectList when
    // newest-first order matters.
    final String _sql = "select * from ProjectModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfProjectExdate = _cursor.getColumnIndexOrThrow("project_exdate");
      final int _cursorIndexOfProjectHour = _cursor.getColumnIndexOrThrow("project_hour");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSelectedFiles = _cursor.getColumnIndexOrThrow("selected_files");
      final List<ProjectModel> _result = new ArrayList<ProjectModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProjectModel _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpLang;
        _tmpLang = _cursor.getInt(_cursorIndexOfLang);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        final String _tmpProject_exdate;
        _tmpProject_exdate = _cursor.getString(_cursorIndexOfProjectExdate);
        final String _tmpProject_hour;
        _tmpProject_hour = _cursor.getString(_cursorIndexOfProjectHour);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpSelected_files;
        _tmpSelected_files = _cursor.getString(_cursorIndexOfSelectedFiles);
        _item = new ProjectModel(_tmpName,_tmpLang,_tmpType,_tmpFile,_tmpDesc,_tmpProject_exdate,_tmpProject_hour,_tmpStatus,_tmpSelected_files);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ProjectModel getItembyId(final int id) {
    // The one placeholder is the id, so acquire is given an argument count of 1.
    final String _sql = "select * from ProjectModel where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfProjectExdate = _cursor.getColumnIndexOrThrow("project_exdate");
      final int _cursorIndexOfProjectHour = _cursor.getColumnIndexOrThrow("project_hour");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSelectedFiles = _cursor.getColumnIndexOrThrow("selected_files");
      final ProjectModel _result;
      // Only the first row is read. If no row has this id, the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpLang;
        _tmpLang = _cursor.getInt(_cursorIndexOfLang);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        final String _tmpProject_exdate;
        _tmpProject_exdate = _cursor.getString(_cursorIndexOfProjectExdate);
        final String _tmpProject_hour;
        _tmpProject_hour = _cursor.getString(_cursorIndexOfProjectHour);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpSelected_files;
        _tmpSelected_files = _cursor.getString(_cursorIndexOfSelectedFiles);
        _result = new ProjectModel(_tmpName,_tmpLang,_tmpType,_tmpFile,_tmpDesc,_tmpProject_exdate,_tmpProject_hour,_tmpStatus,_tmpSelected_files);
        _result.id = _cursor.getInt(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ProjectModel getLastItem() {
    // Returns the row with the highest id, for example id 9 when ids 3, 7 and 9 exist, or null
    // when the table is empty.
    final String _sql = "select * from ProjectModel  ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfProjectExdate = _cursor.getColumnIndexOrThrow("project_exdate");
      final int _cursorIndexOfProjectHour = _cursor.getColumnIndexOrThrow("project_hour");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSelectedFiles = _cursor.getColumnIndexOrThrow("selected_files");
      final ProjectModel _result;
      // moveToFirst fails only on an empty table here, since LIMIT 1 returns at most one row.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpLang;
        _tmpLang = _cursor.getInt(_cursorIndexOfLang);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        final String _tmpProject_exdate;
        _tmpProject_exdate = _cursor.getString(_cursorIndexOfProjectExdate);
        final String _tmpProject_hour;
        _tmpProject_hour = _cursor.getString(_cursorIndexOfProjectHour);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpSelected_files;
        _tmpSelected_files = _cursor.getString(_cursorIndexOfSelectedFiles);
        _result = new ProjectModel(_tmpName,_tmpLang,_tmpType,_tmpFile,_tmpDesc,_tmpProject_exdate,_tmpProject_hour,_tmpStatus,_tmpSelected_files);
        _result.id = _cursor.getInt(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ProjectModel getItemByName(final String name) {
    // Several rows can share a name; only the first one the cursor returns is mapped, and SQL
    // fixes no order among them.
    final String _sql = "select * from ProjectModel where name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds SQL NULL, and name = NULL is never true in SQL, so a null argument always
    // yields a null result.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfProjectExdate = _cursor.getColumnIndexOrThrow("project_exdate");
      final int _cursorIndexOfProjectHour = _cursor.getColumnIndexOrThrow("project_hour");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSelectedFiles = _cursor.getColumnIndexOrThrow("selected_files");
      final ProjectModel _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpLang;
        _tmpLang = _cursor.getInt(_cursorIndexOfLang);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        final String _tmpProject_exdate;
        _tmpProject_exdate = _cursor.getString(_cursorIndexOfProjectExdate);
        final String _tmpProject_hour;
        _tmpProject_hour = _cursor.getString(_cursorIndexOfProjectHour);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpSelected_files;
        _tmpSelected_files = _cursor.getString(_cursorIndexOfSelectedFiles);
        _result = new ProjectModel(_tmpName,_tmpLang,_tmpType,_tmpFile,_tmpDesc,_tmpProject_exdate,_tmpProject_hour,_tmpStatus,_tmpSelected_files);
        _result.id = _cursor.getInt(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ProjectModel getItemByType(final String type) {
    // The argument is bound as a string against the type column. As with getItemByName, only the
    // first matching row is returned.
    final String _sql = "select * from ProjectModel where type= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL here never matches any row, because type = NULL is never true, so the method
    // returns null.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfProjectExdate = _cursor.getColumnIndexOrThrow("project_exdate");
      final int _cursorIndexOfProjectHour = _cursor.getColumnIndexOrThrow("project_hour");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSelectedFiles = _cursor.getColumnIndexOrThrow("selected_files");
      final ProjectModel _result;
      // When no row matches, the result is null rather than an exception, the same contract as the
      // other single-row lookups.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpLang;
        _tmpLang = _cursor.getInt(_cursorIndexOfLang);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        final String _tmpProject_exdate;
        _tmpProject_exdate = _cursor.getString(_cursorIndexOfProjectExdate);
        final String _tmpProject_hour;
        _tmpProject_hour = _cursor.getString(_cursorIndexOfProjectHour);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpSelected_files;
        _tmpSelected_files = _cursor.getString(_cursorIndexOfSelectedFiles);
        _result = new ProjectModel(_tmpName,_tmpLang,_tmpType,_tmpFile,_tmpDesc,_tmpProject_exdate,_tmpProject_hour,_tmpStatus,_tmpSelected_files);
        _result.id = _cursor.getInt(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query is released, so the query object goes back to the
      // pool only after nothing reads from it.
      _statement.release();
    }
  }
}
