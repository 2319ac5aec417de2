/*
 * Stores and reads device records in the SQLite table `devices` through Room, using macAddress as
 * the key in every query. The constructor builds three reusable statement helpers on the one
 * RoomDatabase: an insert adapter, an update adapter and a delete-by-id statement. Each write
 * method runs inside beginTransaction, setTransactionSuccessful and endTransaction, so a throw
 * before the success mark rolls the write back. Read methods bind their arguments into a pooled
 * RoomSQLiteQuery, run it through DBUtil.query and map the cursor. They close the cursor and
 * release the query in a finally block. upsertDevice hands this DAO to the interface's default
 * body inside its own transaction.
 */
package com.sellaza.evboxconnect.data.db.device;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class DeviceDao_Impl implements DeviceDao {
  /**
   * Shared by every method; all transactions, compiled statements and queries go through this one
   * database.
   */
  private final RoomDatabase database;
  /**
   * Binds the six columns in the order listed in its INSERT OR REPLACE query; a row that clashes
   * with a unique or primary key is replaced rather than raising an error.
   */
  private final androidx.room.EntityInsertionAdapter<DeviceEntity> insertAdapter;
  /**
   * Binds seven parameters: the six SET values, then macAddress again for the WHERE clause.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<DeviceEntity> updateAdapter;
  /**
   * Reuses one compiled DELETE across calls; callers must pair each acquire with a release.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  public DeviceDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new androidx.room.EntityInsertionAdapter<DeviceEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, DeviceEntity entity) {
        if (entity.getMacAddress() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getMacAddress());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getAlias() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAlias());
        }
        if (entity.getAuthorization() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAuthorization());
        }
        if (entity.getLastUsed() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getLastUsed());
        }
        // The flag is stored as the integer 1 or 0; getAllDevices reads any non-zero value back as
        // true.
        statement.bindLong(6, entity.isEsp32() ? 1 : 0);
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `devices`(`macAddress`,`name`,`alias`,`authorization`,`lastUsed`,`isEsp32`) VALUES (?,?,?,?,?,?)";
      }
    };
    this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<DeviceEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, DeviceEntity entity) {
        if (entity.getMacAddress() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getMacAddress());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getAlias() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAlias());
        }
        if (entity.getAuthorization() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAuthorization());
        }
        if (entity.getLastUsed() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getLastUsed());
        }
        statement.bindLong(6, entity.isEsp32() ? 1 : 0);
        // Parameter 7 is the WHERE key, so the row is found by the entity's own macAddress. With a
        // null macAddress, `macAddress = NULL` is never true in SQL, so no row is updated.
        if (entity.getMacAddress() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getMacAddress());
        }
      }

      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `devices` SET `macAddress` = ?,`name` = ?,`alias` = ?,`authorization` = ?,`lastUsed` = ?,`isEsp32` = ? WHERE `macAddress` = ?";
      }
    };
    // Delete-all statement; created but not kept.
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM devices";
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM devices WHERE macAddress = ?";
      }
    };
  }

  @Override
  public void updateDevice(final DeviceEntity device) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    // endTransaction runs even when handle throws; without setTransactionSuccessful having run,
    // the change is rolled back.
    try {
      updateAdapter.handle(device);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertDevice(final DeviceEntity deviceEntity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Uses the OR REPLACE query, so inserting an existing key overwrites that row instead of
      // failing.
      insertAdapter.insert(deviceEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void upsertDevice(final DeviceEntity device) {
    // Runs the interface's default implementation inside a transaction.
    database.beginTransaction();
    try {
      // The default body receives this DAO, so DAO calls it makes fall inside the transaction
      // opened above, since Room's beginTransaction nests.
      DeviceDao.DefaultImpls.upsertDevice(this, device);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteDeviceById(final String id) {
    database.assertNotSuspendingTransaction();
    // The acquired statement stays bound until release, which the finally block performs only
    // after endTransaction.
    SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    // A null id binds NULL, and `macAddress = NULL` matches no row, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public int countDevicesById(final String id) {
    final String _sql = "SELECT COUNT(macAddress) FROM devices WHERE macAddress = ? ";
    // Takes a pooled query object sized for one argument; release in the finally block returns it
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false);
    try {
      final int _result;
      // COUNT yields exactly one row, so the 0 branch is reached only on an empty cursor. Two rows
      // with the given macAddress give 2, and none give 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DeviceEntity> getAllDevices() {
    // Newest lastUsed comes first. SQLite sorts NULL below every value, so devices with no
    // lastUsed end up last under DESC.
    final String _sql = "SELECT * FROM devices ORDER BY lastUsed DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false);
    try {
      // Column positions are resolved once before the loop; a missing column throws here rather
      // than while rows are read.
      final int _cursorIndexOfMacAddress = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAlias = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfAuthorization = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "authorization");
      final int _cursorIndexOfLastUsed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsed");
      final int _cursorIndexOfIsEsp32 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isEsp32");
      // Presized to the row count so the list does not grow while rows are added.
      final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceEntity _item;
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAlias;
        _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        final String _tmpAuthorization;
        _tmpAuthorization = _cursor.getString(_cursorIndexOfAuthorization);
        final Long _tmpLastUsed;
        // The isNull check keeps SQL NULL as a null Long; getLong alone would turn it into 0.
        if (_cursor.isNull(_cursorIndexOfLastUsed)) {
          _tmpLastUsed = null;
        } else {
          _tmpLastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        }
        final boolean _tmpIsEsp32;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEsp32);
        _tmpIsEsp32 = _tmp != 0;
        // The DeviceEntity constructor rejects a null macAddress, so a row with NULL in that
        // column throws here.
        _item = new DeviceEntity(_tmpMacAddress,_tmpName,_tmpAlias,_tmpAuthorization,_tmpLastUsed,_tmpIsEsp32);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteDevicesById(final List<String> ids) {
    database.assertNotSuspendingTransaction();
    // Builds the IN list with one placeholder per id, so three ids give `DELETE FROM devices WHERE
    // macAddress IN (?,?,?)`.
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM devices WHERE macAddress IN (");
    final int _inputSize = ids.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on every call, because the SQL text changes with the size of the list, unlike the
    // shared deleteByIdStatement.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    // Arguments are bound from index 1 in list order. A null id binds NULL and matches no row.
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
