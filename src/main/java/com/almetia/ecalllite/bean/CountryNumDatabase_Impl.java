/*
 * Concrete Room database for the CountryNum table at schema version 1. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, opens and validates the schema, then hands it to
 * the configured SQLite helper factory. The invalidation tracker watches the CountryNum table.
 * getCountryNumDao lazily builds one DAO bound to this database, and clearAllTables empties the
 * table and compacts the file.
 */
package com.almetia.ecalllite.bean;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CountryNumDatabase_Impl extends CountryNumDatabase {
  private volatile CountryNumDao _countryNumDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version. The first string passed after the delegate is the identity hash
    // also written in createAllTables, which Room checks on later opens to detect a different
    // schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This column layout must agree with onValidateSchema and the DAO queries: id is an
        // AUTOINCREMENT key, and the other columns are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CountryNum` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `num` TEXT, `countryEnglish` TEXT, `countryChinese` TEXT, `abbreviation` TEXT, `initial` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the schema identity hash that Room compares when the file is opened
        // again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '52b5db8ec536ccde6a4e745527206dd2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the table during a destructive migration, then notifies each registered callback.
        _db.execSQL("DROP TABLE IF EXISTS `CountryNum`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and invalidation tracking started before user callbacks
        // run, so the callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration; the schema created above has
        // no such tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected table shape: id is the primary-key column at position 1, and the
        // rest are non-key nullable TEXT with no defaults, foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsCountryNum = new HashMap<String, TableInfo.Column>(6);
        _columnsCountryNum.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryNum.put("num", new TableInfo.Column("num", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryNum.put("countryEnglish", new TableInfo.Column("countryEnglish", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryNum.put("countryChinese", new TableInfo.Column("countryChinese", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryNum.put("abbreviation", new TableInfo.Column("abbreviation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryNum.put("initial", new TableInfo.Column("initial", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountryNum = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountryNum = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCountryNum = new TableInfo("CountryNum", _columnsCountryNum, _foreignKeysCountryNum, _indicesCountryNum);
        final TableInfo _existingCountryNum = TableInfo.read(_db, "CountryNum");
        // Any difference from the table read from disk fails validation, with a message showing
        // both the expected and the found shape.
        if (! _infoCountryNum.equals(_existingCountryNum)) {
          return new RoomOpenHelper.ValidationResult(false, "CountryNum(com.almetia.ecalllite.bean.CountryNum).\n"
                  + " Expected:\n" + _infoCountryNum + "\n"
                  + " Found:\n" + _existingCountryNum);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "52b5db8ec536ccde6a4e745527206dd2", "d48d501feac8b13a26df8a32fd774626");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so only the CountryNum table is tracked for
    // changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CountryNum");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, even though the builder allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Rows are deleted inside a transaction so the removal commits as one step.
      _db.execSQL("DELETE FROM `CountryNum`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint copies pending pages into the main file.
      // VACUUM is skipped while an outer transaction is still open, because SQLite refuses VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CountryNumDao getCountryNumDao() {
    // Double-checked lazy initialisation: the volatile field lets later calls skip the lock, and
    // the second check under the lock stops two threads from creating separate DAOs.
    if (_countryNumDao != null) {
      return _countryNumDao;
    } else {
      synchronized(this) {
        if(_countryNumDao == null) {
          _countryNumDao = new CountryNumDao_Impl(this);
        }
        return _countryNumDao;
      }
    }
  }
}
