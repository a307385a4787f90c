/*
 * Implements CountryNumDao over the CountryNum table of one RoomDatabase. The constructor prepares
 * the insert, delete-by-id, update-by-id and delete-all statements once. Each write method runs
 * its statement in a transaction that commits only if no exception occurs, so a failing batch
 * leaves the table unchanged. The list and single-row reads build a pooled query, map rows to
 * CountryNum objects, then close the cursor and release the query. getCountryNumCursor instead
 * hands its open cursor to the caller.
 */
package com.almetia.ecalllite.bean;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class CountryNumDao_Impl implements CountryNumDao {
  /**
   * Database that owns every statement and transaction used here; all adapters below are bound to
   * it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CountryNum> __insertionAdapterOfCountryNum;

  private final EntityDeletionOrUpdateAdapter<CountryNum> __deletionAdapterOfCountryNum;

  private final EntityDeletionOrUpdateAdapter<CountryNum> __updateAdapterOfCountryNum;

  private final SharedSQLiteStatement __preparedStmtOfDelectFilters;

  public CountryNumDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCountryNum = new EntityInsertionAdapter<CountryNum>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an unset id of 0 into NULL, so SQLite assigns a fresh AUTOINCREMENT
        // key, while an id such as 7 is inserted as 7. With OR ABORT, a duplicate id throws and
        // aborts the statement.
        return "INSERT OR ABORT INTO `CountryNum` (`id`,`num`,`countryEnglish`,`countryChinese`,`abbreviation`,`initial`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountryNum value) {
        // Parameters are bound in the order of the column list in createQuery: id, num,
        // countryEnglish, countryChinese, abbreviation, initial.
        stmt.bindLong(1, value.getId());
        if (value.getNum() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNum());
        }
        if (value.getCountryEnglish() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountryEnglish());
        }
        if (value.getCountryChinese() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountryChinese());
        }
        if (value.getAbbreviation() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAbbreviation());
        }
        if (value.getInitial() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getInitial());
        }
      }
    };
    this.__deletionAdapterOfCountryNum = new EntityDeletionOrUpdateAdapter<CountryNum>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by primary key only, so the other fields of the passed entry do not
        // affect which row is removed.
        return "DELETE FROM `CountryNum` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountryNum value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCountryNum = new EntityDeletionOrUpdateAdapter<CountryNum>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and used as the WHERE key, so an update never moves a row to another
        // id. An entry whose id matches no row changes nothing.
        return "UPDATE OR ABORT `CountryNum` SET `id` = ?,`num` = ?,`countryEnglish` = ?,`countryChinese` = ?,`abbreviation` = ?,`initial` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountryNum value) {
        // Bound in the same order as the SET list, with the seventh parameter supplying the WHERE
        // id.
        stmt.bindLong(1, value.getId());
        if (value.getNum() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNum());
        }
        if (value.getCountryEnglish() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountryEnglish());
        }
        if (value.getCountryChinese() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountryChinese());
        }
        if (value.getAbbreviation() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAbbreviation());
        }
        if (value.getInitial() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getInitial());
        }
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDelectFilters = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM countrynum";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<CountryNum> countryNums) {
    // Room guard that rejects this blocking call while a suspending transaction is active on the
    // database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction. If any entry fails under OR ABORT, the
      // exception skips setTransactionSuccessful and endTransaction rolls back the entries already
      // inserted.
      __insertionAdapterOfCountryNum.insert(countryNums);
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing only when setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CountryNum countryNum) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the delete-by-id statement for this single entry.
      __deletionAdapterOfCountryNum.handle(countryNum);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<CountryNum> countryNums) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per entry inside the same transaction, so the batch
      // commits or rolls back as a whole.
      __updateAdapterOfCountryNum.handleMultiple(countryNums);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delectFilters() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelectFilters.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of removed rows, which this method discards.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelectFilters.release(_stmt);
    }
  }

  @Override
  public List<CountryNum> getAllCountryNum() {
    // No ORDER BY, so rows come back in the order SQLite yields; callers needing alphabetical
    // order can sort with CountryNum.compareTo.
    final String _sql = "SELECT * FROM countrynum";
    // Pooled query object with zero bind arguments; it is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor not to be copied into memory, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, and a missing column throws before any row is
      // read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNum = CursorUtil.getColumnIndexOrThrow(_cursor, "num");
      final int _cursorIndexOfCountryEnglish = CursorUtil.getColumnIndexOrThrow(_cursor, "countryEnglish");
      final int _cursorIndexOfCountryChinese = CursorUtil.getColumnIndexOrThrow(_cursor, "countryChinese");
      final int _cursorIndexOfAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "abbreviation");
      final int _cursorIndexOfInitial = CursorUtil.getColumnIndexOrThrow(_cursor, "initial");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<CountryNum> _result = new ArrayList<CountryNum>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpNum;
        _tmpNum = _cursor.getString(_cursorIndexOfNum);
        final String _tmpCountryEnglish;
        _tmpCountryEnglish = _cursor.getString(_cursorIndexOfCountryEnglish);
        final String _tmpCountryChinese;
        _tmpCountryChinese = _cursor.getString(_cursorIndexOfCountryChinese);
        // The constructor recomputes abbreviation and initial from the names, but the stored
        // values read below overwrite them, so each item reflects what was saved. A NULL column
        // becomes "" through the setters.
        final CountryNum _item = new CountryNum(_tmpNum,_tmpCountryEnglish,_tmpCountryChinese);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpAbbreviation;
        _tmpAbbreviation = _cursor.getString(_cursorIndexOfAbbreviation);
        _item.setAbbreviation(_tmpAbbreviation);
        final String _tmpInitial;
        _tmpInitial = _cursor.getString(_cursorIndexOfInitial);
        _item.setInitial(_tmpInitial);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CountryNum getCountryNum(String countryEnglish) {
    // Matches the English name exactly; when several rows match, only the first one read is
    // returned.
    final String _sql = "SELECT * FROM countrynum WHERE countryEnglish=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and since "= NULL" is never true in SQL, the lookup then returns
    // null.
    if (countryEnglish == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, countryEnglish);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNum = CursorUtil.getColumnIndexOrThrow(_cursor, "num");
      final int _cursorIndexOfCountryEnglish = CursorUtil.getColumnIndexOrThrow(_cursor, "countryEnglish");
      final int _cursorIndexOfCountryChinese = CursorUtil.getColumnIndexOrThrow(_cursor, "countryChinese");
      final int _cursorIndexOfAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "abbreviation");
      final int _cursorIndexOfInitial = CursorUtil.getColumnIndexOrThrow(_cursor, "initial");
      final CountryNum _result;
      // moveToFirst is false on an empty result, which gives null instead of an entry.
      if(_cursor.moveToFirst()) {
        final String _tmpNum;
        _tmpNum = _cursor.getString(_cursorIndexOfNum);
        final String _tmpCountryEnglish;
        _tmpCountryEnglish = _cursor.getString(_cursorIndexOfCountryEnglish);
        final String _tmpCountryChinese;
        _tmpCountryChinese = _cursor.getString(_cursorIndexOfCountryChinese);
        _result = new CountryNum(_tmpNum,_tmpCountryEnglish,_tmpCountryChinese);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpAbbreviation;
        _tmpAbbreviation = _cursor.getString(_cursorIndexOfAbbreviation);
        _result.setAbbreviation(_tmpAbbreviation);
        final String _tmpInitial;
        _tmpInitial = _cursor.getString(_cursorIndexOfInitial);
        _result.setInitial(_tmpInitial);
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
  public List<CountryNum> getChineseDatas(String keyword) {
    // Both placeholders receive the same keyword, which is tested against the Chinese name or the
    // dialing number.
    final String _sql = "SELECT * FROM countrynum WHERE countryChinese LIKE ? or num LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The keyword is bound as given, so callers supply their own wildcards: "86" matches only an
      // exact value, while "%86%" matches any field containing 86.
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 2;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNum = CursorUtil.getColumnIndexOrThrow(_cursor, "num");
      final int _cursorIndexOfCountryEnglish = CursorUtil.getColumnIndexOrThrow(_cursor, "countryEnglish");
      final int _cursorIndexOfCountryChinese = CursorUtil.getColumnIndexOrThrow(_cursor, "countryChinese");
      final int _cursorIndexOfAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "abbreviation");
      final int _cursorIndexOfInitial = CursorUtil.getColumnIndexOrThrow(_cursor, "initial");
      // Rows are mapped exactly as in getAllCountryNum, with the stored abbreviation and initial
      // replacing the recomputed ones.
      final List<CountryNum> _result = new ArrayList<CountryNum>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpNum;
        _tmpNum = _cursor.getString(_cursorIndexOfNum);
        final String _tmpCountryEnglish;
        _tmpCountryEnglish = _cursor.getString(_cursorIndexOfCountryEnglish);
        final String _tmpCountryChinese;
        _tmpCountryChinese = _cursor.getString(_cursorIndexOfCountryChinese);
        final CountryNum _item = new CountryNum(_tmpNum,_tmpCountryEnglish,_tmpCountryChinese);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpAbbreviation;
        _tmpAbbreviation = _cursor.getString(_cursorIndexOfAbbreviation);
        _item.setAbbreviation(_tmpAbbreviation);
        final String _tmpInitial;
        _tmpInitial = _cursor.getString(_cursorIndexOfInitial);
        _item.setInitial(_tmpInitial);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CountryNum> getEnglishDatas(String keyword) {
    // Same as getChineseDatas but tested against the English name; "chin%" matches "China" because
    // SQLite LIKE ignores ASCII case.
    final String _sql = " SELECT * FROM countrynum WHERE countryEnglish LIKE ? or num LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 2;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNum = CursorUtil.getColumnIndexOrThrow(_cursor, "num");
      final int _cursorIndexOfCountryEnglish = CursorUtil.getColumnIndexOrThrow(_cursor, "countryEnglish");
      final int _cursorIndexOfCountryChinese = CursorUtil.getColumnIndexOrThrow(_cursor, "countryChinese");
      final int _cursorIndexOfAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "abbreviation");
      final int _cursorIndexOfInitial = CursorUtil.getColumnIndexOrThrow(_cursor, "initial");
      // An empty list is returned when nothing matches.
      final List<CountryNum> _result = new ArrayList<CountryNum>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpNum;
        _tmpNum = _cursor.getString(_cursorIndexOfNum);
        final String _tmpCountryEnglish;
        _tmpCountryEnglish = _cursor.getString(_cursorIndexOfCountryEnglish);
        final String _tmpCountryChinese;
        _tmpCountryChinese = _cursor.getString(_cursorIndexOfCountryChinese);
        final CountryNum _item = new CountryNum(_tmpNum,_tmpCountryEnglish,_tmpCountryChinese);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpAbbreviation;
        _tmpAbbreviation = _cursor.getString(_cursorIndexOfAbbreviation);
        _item.setAbbreviation(_tmpAbbreviation);
        final String _tmpInitial;
        _tmpInitial = _cursor.getString(_cursorIndexOfInitial);
        _item.setInitial(_tmpInitial);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor getCountryNumCursor() {
    // Unlike the other reads, the cursor is returned open and the query is not released here, so
    // the caller owns the cursor and must close it.
    final String _sql = "SELECT * FROM countrynum";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs through the database directly, without the suspending-transaction guard the other
    // methods apply.
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }
}
