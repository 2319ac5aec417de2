/*
 * Reads and writes rows of the card table through the database passed to the constructor, which
 * also owns every transaction here. The constructor prepares the insert adapters and the shared
 * UPDATE and DELETE statements once. Each method then borrows one of them, binds its arguments by
 * position, runs it and releases it in a finally block. Every write runs between beginTransaction
 * and endTransaction and commits only when nothing throws, while reads map each cursor row to a
 * CardEntity by column name. replaceCards and deleteCards(Set, String) wrap CardDao's default
 * bodies in one transaction, so whatever those bodies do commits or rolls back as a unit.
 */
package com.sellaza.evboxconnect.data.db.card;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class CardDaoImpl implements CardDao {
  private final RoomDatabase database;

  /**
   * Used by insertCards: INSERT OR REPLACE overwrites a row that already holds the same (idTag,
   * deviceId) pair instead of failing.
   */
  private final EntityInsertionAdapter<CardEntity> insertOrReplaceAdapter;

  /**
   * Used by insertCard: INSERT OR ABORT makes a duplicate key throw and leaves the existing row
   * unchanged.
   */
  private final EntityInsertionAdapter<CardEntity> insertAdapter;

  /**
   * One compiled statement reused across calls; every acquire() must be followed by release(), as
   * updateAlias does in its finally block.
   */
  private final SharedSQLiteStatement updateAliasStatement;

  /**
   * Backs deleteCardsByDevice under the same acquire and release rule.
   */
  private final SharedSQLiteStatement deleteByDeviceStatement;

  public CardDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertOrReplaceAdapter = new EntityInsertionAdapter<CardEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `card`(`idTag`,`alias`,`deviceId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final CardEntity value) {
        // Binding follows the column order of the query (idTag 1, alias 2, deviceId 3); a null
        // field binds SQL NULL, which the NOT NULL idTag and deviceId columns reject.
        if (value.getIdTag() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdTag());
        }
        if (value.getAlias() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlias());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceId());
        }
      }
    };
    this.insertAdapter = new EntityInsertionAdapter<CardEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `card`(`idTag`,`alias`,`deviceId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final CardEntity value) {
        if (value.getIdTag() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdTag());
        }
        if (value.getAlias() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlias());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceId());
        }
      }
    };
    // Built but never kept: no method here uses the update adapter.
    new EntityDeletionOrUpdateAdapter<CardEntity>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `card` SET `idTag` = ?,`alias` = ?,`deviceId` = ? WHERE `idTag` = ? AND `deviceId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final CardEntity value) {
        if (value.getIdTag() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdTag());
        }
        if (value.getAlias() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlias());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceId());
        }
        if (value.getIdTag() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIdTag());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDeviceId());
        }
      }
    };
    this.updateAliasStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The placeholders run alias, deviceId, idTag, which differs from the parameter order of
        // updateAlias.
        final String _query = "UPDATE card SET alias = ? WHERE deviceId = ? AND idTag = ?";
        return _query;
      }
    };
    // Built but never kept: no method here deletes all cards.
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM card";
        return _query;
      }
    };
    this.deleteByDeviceStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM card WHERE deviceId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertCard(final CardEntity card) {
    this.database.assertNotSuspendingTransaction();
    // setTransactionSuccessful() is reached only when the insert does not throw; endTransaction()
    // runs in every case.
    this.database.beginTransaction();
    try {
      // A duplicate (idTag, deviceId) pair, or a deviceId with no matching device while foreign
      // keys are on, makes insert throw, and the transaction rolls back.
      this.insertAdapter.insert(card);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<CardEntity> getCardsByDevice(final String deviceId) {
    // Sorts by alias ascending, then by idTag descending within equal aliases: cards (A,'x'),
    // (B,'x') and (C,null) come back as C, B, A, because SQLite sorts a NULL alias first.
    final String _sql = "SELECT * FROM card WHERE deviceId = ? ORDER BY alias, idTag DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null deviceId binds NULL, and deviceId = NULL is never true, so the list comes back empty.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter; a missing
      // column throws.
      final int _cursorIndexOfIdTag = CursorUtil.getColumnIndexOrThrow(_cursor, "idTag");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      // getCount() only sets the list's starting capacity; an empty cursor gives an empty list,
      // never null.
      final List<CardEntity> _result = new ArrayList<CardEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CardEntity _item;
        final String _tmpIdTag;
        _tmpIdTag = _cursor.getString(_cursorIndexOfIdTag);
        final String _tmpAlias;
        _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item = new CardEntity(_tmpIdTag,_tmpAlias,_tmpDeviceId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws; the query
      // must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertCards(final List<CardEntity> cards) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The whole list is written in one transaction: if any row fails, rows written earlier in
      // the list roll back too, and an empty list commits nothing.
      this.insertOrReplaceAdapter.insert(cards);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void replaceCards(final List<CardEntity> cards, final String deviceId) {
    // The whole default body runs between beginTransaction() and endTransaction(). The transaction
    // is marked successful only if the body does not throw.
    this.database.beginTransaction();
    try {
      // Any write the default body makes through this DAO begins a nested transaction that joins
      // this one, so a failure anywhere undoes all of them.
      CardDao.DefaultImpls.replaceCards(CardDaoImpl.this, cards, deviceId);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteCards(final Set<String> cardsId, final String deviceId) {
    this.database.beginTransaction();
    try {
      // Same wrapping as replaceCards; this overload takes the set first, unlike the one below,
      // which runs its own SQL.
      CardDao.DefaultImpls.deleteCards(CardDaoImpl.this, cardsId, deviceId);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void updateAlias(final String deviceMacAddress, final String idTag, final String alias) {
    this.database.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts and released in finally, whether the
    // update succeeds or throws.
    final SupportSQLiteStatement _stmt = this.updateAliasStatement.acquire();
    int _argIndex = 1;
    if (alias == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, alias);
    }
    _argIndex = 2;
    if (deviceMacAddress == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceMacAddress);
    }
    _argIndex = 3;
    if (idTag == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idTag);
    }
    this.database.beginTransaction();
    try {
      // Matching no row is not an error: nothing changes and the transaction still commits.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.updateAliasStatement.release(_stmt);
    }
  }

  @Override
  public void deleteCardsByDevice(final String deviceId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteByDeviceStatement.acquire();
    int _argIndex = 1;
    // A null deviceId deletes nothing, because deviceId = NULL never matches.
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    this.database.beginTransaction();
    try {
      // Only card rows are removed; the device row stays.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByDeviceStatement.release(_stmt);
    }
  }

  @Override
  public CardEntity getCard(final String deviceId, final String idTag) {
    final String _sql = "SELECT * FROM card WHERE deviceId = ? AND idTag = ?";
    // With non-null arguments at most one row can match, because (idTag, deviceId) is the table's
    // key.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    if (idTag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idTag);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfIdTag = CursorUtil.getColumnIndexOrThrow(_cursor, "idTag");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final CardEntity _result;
      // When no row matches, the method returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpIdTag;
        _tmpIdTag = _cursor.getString(_cursorIndexOfIdTag);
        final String _tmpAlias;
        _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result = new CardEntity(_tmpIdTag,_tmpAlias,_tmpDeviceId);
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
  public void deleteCards(final String deviceId, final Set<String> cardsId) {
    this.database.assertNotSuspendingTransaction();
    // The IN list gets one placeholder per set entry, so the SQL text depends on the set size: two
    // ids give "DELETE FROM card WHERE deviceId = ? AND idTag IN (?,?)".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM card WHERE deviceId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND idTag IN (");
    // A null set throws NullPointerException here, before any statement is compiled.
    final int _inputSize = cardsId.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call because its text changes with the set size, instead of coming
    // from a shared statement.
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    int _argIndex = 1;
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    // deviceId takes index 1, so ids are bound from 2 upward in the set's iteration order; with
    // two ids the last index used is 3.
    _argIndex = 2;
    for (String _item : cardsId) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
