/*
 * Implements the Room database for the single ProjectModel table. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates, drops and checks that table, and that helper, not this
 * class, decides when each delegate method runs. Room calls createOpenHelper and
 * createInvalidationTracker while it builds the database, so the tracker watches ProjectModel
 * before any DAO query runs. The DAO getter hands out one shared ProjectModelDao_Impl, and
 * clearAllTables empties the table off the main thread.
 */
package com.veldaria.android.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Callback;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.RoomOpenHelper.Delegate;
import android.arch.persistence.room.util.TableInfo;
import android.arch.persistence.room.util.TableInfo.Column;
import android.arch.persistence.room.util.TableInfo.ForeignKey;
import android.arch.persistence.room.util.TableInfo.Index;
import java.lang.IllegalStateException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Written out in the form that Room 1.1.1's annotation processor generates for AppDatabase (the
 * build runs no annotation processor; ProjectModelDao_Impl is committed the same way). The CREATE
 * TABLE, the column checks and the identity hash follow ProjectModel and version 1: change the
 * entity and this file must be regenerated, with a new hash and a higher version.
 */
@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Holds the one DAO instance; it is volatile so that a thread reading it outside the lock in
   * itemAndPersonModel sees a fully built object.
   */
  private volatile ProjectModelDao _projectModelDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to Delegate is the schema version. RoomOpenHelper compares it with the file's
    // version to choose between onCreate, a migration or a plain open, and it checks the two hash
    // strings against the row in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column list and its NOT NULL flags must match validateMigration below exactly,
        // because an existing file is compared against that expectation after a migration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProjectModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `lang` INTEGER NOT NULL, `type` INTEGER NOT NULL, `file` TEXT, `desc` TEXT, `project_exdate` TEXT, `project_hour` TEXT, `status` INTEGER NOT NULL, `selected_files` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed key 42 together with INSERT OR REPLACE keeps exactly one identity row, so a
        // later open reads back the hash written here.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"16240a4f3a40d7898b4a123527b3ba64\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the entity table; room_master_table is left in place, and its row is
        // overwritten by the next INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `ProjectModel`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no RoomDatabase.Callback was added to the builder, hence the
        // check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before internalInitInvalidationTracker runs on this connection, so
        // user onOpen callbacks then see a database whose tracker is ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column is (name, type, notNull, primary-key position). id is position 1 and every
        // other column 0, so a table whose id lost its key, or whose lang lost NOT NULL, no longer
        // equals the expected TableInfo.
        final HashMap<String, TableInfo.Column> _columnsProjectModel = new HashMap<String, TableInfo.Column>(10);
        _columnsProjectModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsProjectModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsProjectModel.put("lang", new TableInfo.Column("lang", "INTEGER", true, 0));
        _columnsProjectModel.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsProjectModel.put("file", new TableInfo.Column("file", "TEXT", false, 0));
        _columnsProjectModel.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsProjectModel.put("project_exdate", new TableInfo.Column("project_exdate", "TEXT", false, 0));
        _columnsProjectModel.put("project_hour", new TableInfo.Column("project_hour", "TEXT", false, 0));
        _columnsProjectModel.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsProjectModel.put("selected_files", new TableInfo.Column("selected_files", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectModel = new TableInfo("ProjectModel", _columnsProjectModel, _foreignKeysProjectModel, _indicesProjectModel);
        // TableInfo.read builds the same structure from the live file, and the empty foreign-key
        // set means the live table must have no foreign keys either.
        final TableInfo _existingProjectModel = TableInfo.read(_db, "ProjectModel");
        if (! _infoProjectModel.equals(_existingProjectModel)) {
          // Failing here stops the open and puts the expected and found layouts in the message, so
          // queries never run against a mismatched table.
          throw new IllegalStateException("Migration didn't properly handle ProjectModel(com.veldaria.android.database.ProjectModel).\n"
                  + " Expected:\n" + _infoProjectModel + "\n"
                  + " Found:\n" + _existingProjectModel);
        }
      }
    }, "16240a4f3a40d7898b4a123527b3ba64", "575ef36ebf6c04f354acf717f5a14f62");
    // The file name comes from the builder's configuration; a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // ProjectModel is the only observed table, so any write to it invalidates LiveData queries
    // such as getAllProjectItems and makes them run again.
    return new InvalidationTracker(this, "ProjectModel");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, because the
    // delete, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ProjectModel`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; if the DELETE threw,
      // the rows stay.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
      // transaction is still open; otherwise it shrinks the file by the freed pages.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ProjectModelDao itemAndPersonModel() {
    // Takes the fast path without the lock once the DAO exists. The second null check inside
    // synchronized stops two threads from each creating one.
    if (_projectModelDao != null) {
      return _projectModelDao;
    } else {
      synchronized(this) {
        if(_projectModelDao == null) {
          _projectModelDao = new ProjectModelDao_Impl(this);
        }
        return _projectModelDao;
      }
    }
  }
}
