/*
 * Stores and reads QrPoint rows in the points table of a Room database, where the delete and
 * update adapters match rows by pointIdLocal. The constructor builds reusable insert, delete and
 * update adapters plus three shared statements. Each write method wraps its work in a database
 * transaction, which commits only if setTransactionSuccessful runs before endTransaction. Reads
 * either run once on the caller's thread and return plain values, or come wrapped in LiveData that
 * reruns the query whenever the points table changes. Soft deletion sets isDeleted to 1; some
 * reads hide those rows with isDeleted IS NOT 1 and others return every row.
 */
package velrolia.tech.pasarind.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import velrolia.tech.pasarind.database.model.QrPoint;

/**
 * Every write opens its own transaction on __db, and every read releases its pooled
 * RoomSQLiteQuery when done. One-shot reads release it in a finally block; LiveData reads release
 * it in finalize, because the query is rerun on each table change. The unchecked warning is
 * suppressed for the generic adapter and LiveData types used below.
 */
@SuppressWarnings("unchecked")
public final class StoreTableDao_Impl implements StoreTableDao {
  /**
   * The database is shared by all adapters, statements and queries in this class, and every
   * transaction begins and ends on it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by insertSingle and insertMany, so the INSERT
   * statement is compiled once rather than on every call.
   */
  private final EntityInsertionAdapter<QrPoint> __insertionAdapterOfQrPoint;

  /**
   * Deletes whole entities by matching only their pointIdLocal; the other fields of the passed
   * QrPoint are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<QrPoint> __deletionAdapterOfQrPoint;

  /**
   * Rewrites all eight columns of the row whose pointIdLocal equals the entity's own pointIdLocal.
   */
  private final EntityDeletionOrUpdateAdapter<QrPoint> __updateAdapterOfQrPoint;

  /**
   * SharedSQLiteStatement keeps one compiled statement that a caller must acquire before use and
   * release afterwards; the three fields below are used that way by deleteAll, updateSpesificLabel
   * and deleteTable.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSpesificLabel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  /**
   * Creates the adapters and statements here but compiles no SQL yet; each statement's createQuery
   * text is used only when it is first acquired or run.
   */
  public StoreTableDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQrPoint = new EntityInsertionAdapter<QrPoint>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a new row whose key collides with an existing one replaces that row
        // instead of failing. Inserting a QrPoint whose pointIdLocal already exists therefore
        // overwrites it in place.
        return "INSERT OR REPLACE INTO `points` (`pointIdLocal`,`pointId`,`label`,`qrUrl`,`storeId`,`totalOrder`,`updatedTime`,`isDeleted`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QrPoint value) {
        // Parameters 1 to 8 follow the column order in the INSERT text above. Each nullable field
        // binds SQL NULL instead of throwing when unboxed, and the same pattern repeats for every
        // column below.
        if (value.getIdLocal() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getIdLocal());
        }
        if (value.getIdServer() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getIdServer());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLabel());
        }
        if (value.getQr() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getQr());
        }
        if (value.getStoreId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getStoreId());
        }
        if (value.getTotalOrder() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getTotalOrder());
        }
        if (value.getUpdatedTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdatedTime());
        }
        // isDeleted is an Integer flag bound as a long. The reads below treat 1 as deleted, and
        // NULL or any other value as present.
        if (value.isDeleted() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.isDeleted());
        }
      }
    };
    this.__deletionAdapterOfQrPoint = new EntityDeletionOrUpdateAdapter<QrPoint>(__db) {
      @Override
      public String createQuery() {
        // Delete matches on pointIdLocal alone, so only that field of each passed entity matters.
        return "DELETE FROM `points` WHERE `pointIdLocal` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QrPoint value) {
        // A null pointIdLocal binds NULL, and "= NULL" is never true in SQL, so such an entity
        // deletes nothing.
        if (value.getIdLocal() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getIdLocal());
        }
      }
    };
    this.__updateAdapterOfQrPoint = new EntityDeletionOrUpdateAdapter<QrPoint>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw. The surrounding transaction then ends
        // without setTransactionSuccessful, so earlier rows in the same batch roll back too.
        return "UPDATE OR ABORT `points` SET `pointIdLocal` = ?,`pointId` = ?,`label` = ?,`qrUrl` = ?,`storeId` = ?,`totalOrder` = ?,`updatedTime` = ?,`isDeleted` = ? WHERE `pointIdLocal` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QrPoint value) {
        if (value.getIdLocal() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getIdLocal());
        }
        if (value.getIdServer() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getIdServer());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLabel());
        }
        if (value.getQr() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getQr());
        }
        if (value.getStoreId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getStoreId());
        }
        if (value.getTotalOrder() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getTotalOrder());
        }
        if (value.getUpdatedTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdatedTime());
        }
        if (value.isDeleted() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.isDeleted());
        }
        // Parameter 9 fills the WHERE clause with the same pointIdLocal written in parameter 1, so
        // an update can change every column except the key it is looked up by. A null pointIdLocal
        // updates no row.
        if (value.getIdLocal() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getIdLocal());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row, including soft-deleted ones; it is a hard delete, not the isDeleted
        // flag.
        final String _query = "DELETE FROM points";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSpesificLabel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new label and parameter 2 selects the row by pointIdLocal.
        final String _query = "UPDATE points SET label = ? WHERE pointIdLocal = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Soft delete: the row stays in the table, and reads filtering on isDeleted IS NOT 1 stop
        // returning it. getAllNotObserve, findByNameAndId, search, getAllOffline and
        // getTotalStoreTable still see it.
        final String _query = "UPDATE points SET isDeleted = 1 WHERE pointIdLocal = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertSingle(final QrPoint... qrPointList) {
    // Throws when called from inside a Room suspending transaction; this blocking write must be
    // called outside one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All passed points are inserted in one transaction, so either every row is written or none
      // is. An empty array writes nothing and still commits.
      __insertionAdapterOfQrPoint.insert(qrPointList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMany(final List<QrPoint> qrPointList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same as insertSingle but for a List; the whole list commits or rolls back together.
      __insertionAdapterOfQrPoint.insert(qrPointList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSingle(final QrPoint... qrPointList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE once per entity inside this one transaction, so a failure partway leaves
      // the table unchanged.
      __deletionAdapterOfQrPoint.handleMultiple(qrPointList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSingle(final QrPoint... qrPointList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is updated by its pointIdLocal; an entity whose key matches no row changes
      // nothing and raises no error.
      __updateAdapterOfQrPoint.handleMultiple(qrPointList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction begins and handed back only after it
    // ends. Another caller therefore cannot reuse it while this one is still running.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction returns the compiled statement for reuse even when
      // executeUpdateDelete threw.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * The storeId argument is matched against the pointIdLocal column, not against the storeId
   * column. A null label binds SQL NULL and clears the label.
   */
  @Override
  public void updateSpesificLabel(final int storeId, final String label) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSpesificLabel.acquire();
    int _argIndex = 1;
    if (label == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, label);
    }
    _argIndex = 2;
    // Bindings stay on the shared statement until it is bound again. Both parameters are set on
    // every call, so no value carries over from an earlier caller.
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSpesificLabel.release(_stmt);
    }
  }

  @Override
  public void deleteTable(final int storeId) {
    // Marks the row whose pointIdLocal equals storeId as deleted by setting isDeleted to 1. The
    // row is not removed.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTable.acquire();
    int _argIndex = 1;
    // With storeId 7, the row with pointIdLocal 7 gets isDeleted 1. If no row has that key, the
    // update touches nothing and still commits.
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTable.release(_stmt);
    }
  }

  @Override
  public void deleteAndInsert(final List<QrPoint> qrPoints) {
    // The DAO methods called from the default implementation open their own transactions, which
    // nest inside this one. Their work becomes permanent only when this outer transaction ends
    // successfully, so a failure after the delete also undoes the delete. No
    // assertNotSuspendingTransaction check is made here.
    __db.beginTransaction();
    try {
      // Delegates to the Kotlin interface's default implementation
      StoreTableDao.DefaultImpls.deleteAndInsert(this, qrPoints);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<QrPoint>> getAll() {
    // Columns are listed explicitly in a fixed order, so the mapping below reads them by position
    // 0 to 6 instead of looking them up by name. isDeleted IS NOT 1 keeps rows whose flag is 0 or
    // NULL, whereas "!= 1" would also drop the NULL ones.
    final String _sql = "SELECT  points.pointIdLocal as pointIdLocal,  points.pointId as pointId,  points.label as label,  points.qrUrl as qrUrl,  points.storeId as storeId,  points.totalOrder as totalOrder,  points.updatedTime as updatedTime FROM points WHERE isDeleted IS NOT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData observes the points table: every committed write to it makes Room rerun call()
    // and post a fresh list. The false argument means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"points"}, false, new Callable<List<QrPoint>>() {
      @Override
      public List<QrPoint> call() throws Exception {
        // call() runs on Room's background executor each time the data is invalidated, and it
        // reuses the one _statement acquired above.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized from the cursor's row count; an empty table yields an empty list,
          // not null.
          final List<QrPoint> _result = new ArrayList<QrPoint>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final QrPoint _item;
            final Integer _tmpIdLocal;
            if (_cursor.isNull(0)) {
              _tmpIdLocal = null;
            } else {
              _tmpIdLocal = _cursor.getInt(0);
            }
            final Integer _tmpIdServer;
            if (_cursor.isNull(1)) {
              _tmpIdServer = null;
            } else {
              _tmpIdServer = _cursor.getInt(1);
            }
            final String _tmpLabel;
            if (_cursor.isNull(2)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(2);
            }
            final String _tmpQr;
            if (_cursor.isNull(3)) {
              _tmpQr = null;
            } else {
              _tmpQr = _cursor.getString(3);
            }
            final Integer _tmpStoreId;
            if (_cursor.isNull(4)) {
              _tmpStoreId = null;
            } else {
              _tmpStoreId = _cursor.getInt(4);
            }
            final Integer _tmpTotalOrder;
            if (_cursor.isNull(5)) {
              _tmpTotalOrder = null;
            } else {
              _tmpTotalOrder = _cursor.getInt(5);
            }
            final String _tmpUpdatedTime;
            if (_cursor.isNull(6)) {
              _tmpUpdatedTime = null;
            } else {
              _tmpUpdatedTime = _cursor.getString(6);
            }
            // isDeleted is not part of the select list, so each QrPoint returned here has a null
            // isDeleted. Rows flagged 1 were already filtered out by the query.
            final Integer _tmpIsDeleted = null;
            _item = new QrPoint(_tmpIdLocal,_tmpIdServer,_tmpLabel,_tmpQr,_tmpStoreId,_tmpTotalOrder,_tmpUpdatedTime,_tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is shared by every rerun of call(), so it can only be returned to the pool
      // once the Callable is no longer reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<QrPoint> getAllNotObserve() {
    // Returns every row, soft-deleted ones included, once and on the calling thread, with no
    // LiveData involved.
    final String _sql = "SELECT * FROM points";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name because SELECT * fixes no order; a missing column
      // throws here before any row is read.
      final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "pointIdLocal");
      final int _cursorIndexOfIdServer = CursorUtil.getColumnIndexOrThrow(_cursor, "pointId");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfQr = CursorUtil.getColumnIndexOrThrow(_cursor, "qrUrl");
      final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
      final int _cursorIndexOfTotalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "totalOrder");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final List<QrPoint> _result = new ArrayList<QrPoint>(_cursor.getCount());
      // Each row is copied field by field; any column holding SQL NULL becomes a null field rather
      // than 0 or an empty string.
      while(_cursor.moveToNext()) {
        final QrPoint _item;
        final Integer _tmpIdLocal;
        if (_cursor.isNull(_cursorIndexOfIdLocal)) {
          _tmpIdLocal = null;
        } else {
          _tmpIdLocal = _cursor.getInt(_cursorIndexOfIdLocal);
        }
        final Integer _tmpIdServer;
        if (_cursor.isNull(_cursorIndexOfIdServer)) {
          _tmpIdServer = null;
        } else {
          _tmpIdServer = _cursor.getInt(_cursorIndexOfIdServer);
        }
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        final String _tmpQr;
        if (_cursor.isNull(_cursorIndexOfQr)) {
          _tmpQr = null;
        } else {
          _tmpQr = _cursor.getString(_cursorIndexOfQr);
        }
        final Integer _tmpStoreId;
        if (_cursor.isNull(_cursorIndexOfStoreId)) {
          _tmpStoreId = null;
        } else {
          _tmpStoreId = _cursor.getInt(_cursorIndexOfStoreId);
        }
        final Integer _tmpTotalOrder;
        if (_cursor.isNull(_cursorIndexOfTotalOrder)) {
          _tmpTotalOrder = null;
        } else {
          _tmpTotalOrder = _cursor.getInt(_cursorIndexOfTotalOrder);
        }
        final String _tmpUpdatedTime;
        if (_cursor.isNull(_cursorIndexOfUpdatedTime)) {
          _tmpUpdatedTime = null;
        } else {
          _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        }
        final Integer _tmpIsDeleted;
        if (_cursor.isNull(_cursorIndexOfIsDeleted)) {
          _tmpIsDeleted = null;
        } else {
          _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        }
        _item = new QrPoint(_tmpIdLocal,_tmpIdServer,_tmpLabel,_tmpQr,_tmpStoreId,_tmpTotalOrder,_tmpUpdatedTime,_tmpIsDeleted);
        _result.add(_item);
      }
      // Returns an empty list when the table has no rows.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public QrPoint findFirst(final String label) {
    // Returns at most one row with an exactly equal label that is not soft-deleted. Which row
    // comes back when several match is left to SQLite, because no ORDER BY is given.
    final String _sql = "SELECT * FROM points WHERE label = ? AND isDeleted IS NOT 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null label binds NULL, and "label = NULL" is never true, so findFirst(null) always returns
    // null.
    if (label == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, label);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "pointIdLocal");
      final int _cursorIndexOfIdServer = CursorUtil.getColumnIndexOrThrow(_cursor, "pointId");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfQr = CursorUtil.getColumnIndexOrThrow(_cursor, "qrUrl");
      final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
      final int _cursorIndexOfTotalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "totalOrder");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final QrPoint _result;
      // moveToFirst fails on an empty cursor, which is how "no match" becomes a null result.
      if(_cursor.moveToFirst()) {
        final Integer _tmpIdLocal;
        if (_cursor.isNull(_cursorIndexOfIdLocal)) {
          _tmpIdLocal = null;
        } else {
          _tmpIdLocal = _cursor.getInt(_cursorIndexOfIdLocal);
        }
        final Integer _tmpIdServer;
        if (_cursor.isNull(_cursorIndexOfIdServer)) {
          _tmpIdServer = null;
        } else {
          _tmpIdServer = _cursor.getInt(_cursorIndexOfIdServer);
        }
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        final String _tmpQr;
        if (_cursor.isNull(_cursorIndexOfQr)) {
          _tmpQr = null;
        } else {
          _tmpQr = _cursor.getString(_cursorIndexOfQr);
        }
        final Integer _tmpStoreId;
        if (_cursor.isNull(_cursorIndexOfStoreId)) {
          _tmpStoreId = null;
        } else {
          _tmpStoreId = _cursor.getInt(_cursorIndexOfStoreId);
        }
        final Integer _tmpTotalOrder;
        if (_cursor.isNull(_cursorIndexOfTotalOrder)) {
          _tmpTotalOrder = null;
        } else {
          _tmpTotalOrder = _cursor.getInt(_cursorIndexOfTotalOrder);
        }
        final String _tmpUpdatedTime;
        if (_cursor.isNull(_cursorIndexOfUpdatedTime)) {
          _tmpUpdatedTime = null;
        } else {
          _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        }
        final Integer _tmpIsDeleted;
        if (_cursor.isNull(_cursorIndexOfIsDeleted)) {
          _tmpIsDeleted = null;
        } else {
          _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        }
        _result = new QrPoint(_tmpIdLocal,_tmpIdServer,_tmpLabel,_tmpQr,_tmpStoreId,_tmpTotalOrder,_tmpUpdatedTime,_tmpIsDeleted);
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
  public QrPoint findByNameAndId(final String storeName, final String storeId) {
    // Finds a row that has the given label but a different pointIdLocal from storeId. This shows
    // whether the label is already used by another row. Soft-deleted rows are not excluded.
    final String _sql = "SELECT * FROM points WHERE label = ? AND pointIdLocal != ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (storeName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storeName);
    }
    _argIndex = 2;
    // storeId is bound as text even though it is compared with pointIdLocal. If it is null, "!=
    // NULL" is never true and the query returns no row at all.
    if (storeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storeId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "pointIdLocal");
      final int _cursorIndexOfIdServer = CursorUtil.getColumnIndexOrThrow(_cursor, "pointId");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfQr = CursorUtil.getColumnIndexOrThrow(_cursor, "qrUrl");
      final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
      final int _cursorIndexOfTotalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "totalOrder");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final QrPoint _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmpIdLocal;
        if (_cursor.isNull(_cursorIndexOfIdLocal)) {
          _tmpIdLocal = null;
        } else {
          _tmpIdLocal = _cursor.getInt(_cursorIndexOfIdLocal);
        }
        final Integer _tmpIdServer;
        if (_cursor.isNull(_cursorIndexOfIdServer)) {
          _tmpIdServer = null;
        } else {
          _tmpIdServer = _cursor.getInt(_cursorIndexOfIdServer);
        }
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        final String _tmpQr;
        if (_cursor.isNull(_cursorIndexOfQr)) {
          _tmpQr = null;
        } else {
          _tmpQr = _cursor.getString(_cursorIndexOfQr);
        }
        final Integer _tmpStoreId;
        if (_cursor.isNull(_cursorIndexOfStoreId)) {
          _tmpStoreId = null;
        } else {
          _tmpStoreId = _cursor.getInt(_cursorIndexOfStoreId);
        }
        final Integer _tmpTotalOrder;
        if (_cursor.isNull(_cursorIndexOfTotalOrder)) {
          _tmpTotalOrder = null;
        } else {
          _tmpTotalOrder = _cursor.getInt(_cursorIndexOfTotalOrder);
        }
        final String _tmpUpdatedTime;
        if (_cursor.isNull(_cursorIndexOfUpdatedTime)) {
          _tmpUpdatedTime = null;
        } else {
          _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        }
        final Integer _tmpIsDeleted;
        if (_cursor.isNull(_cursorIndexOfIsDeleted)) {
          _tmpIsDeleted = null;
        } else {
          _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        }
        _result = new QrPoint(_tmpIdLocal,_tmpIdServer,_tmpLabel,_tmpQr,_tmpStoreId,_tmpTotalOrder,_tmpUpdatedTime,_tmpIsDeleted);
      } else {
        // null means no other row carries this label, or storeName or storeId was null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTotalStoreTable() {
    // Counts every row in the table, soft-deleted ones included, so it can exceed the size of the
    // list getAll returns.
    final String _sql = "SELECT COUNT(*) FROM points";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // COUNT(*) always yields exactly one row, so the else branch below is only a fallback.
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
  public LiveData<List<QrPoint>> search(final String keyword) {
    // LIMIT 1 caps the result at a single row, so the returned list holds zero or one point even
    // though its type is a list.
    final String _sql = "SELECT * FROM points WHERE label LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The keyword is bound as-is, so the caller supplies any wildcards: "%a%" matches labels
      // containing a, while "a" matches only a label equal to "a". Case is ignored for ASCII
      // letters under SQLite's default LIKE. A null keyword matches nothing.
      _statement.bindString(_argIndex, keyword);
    }
    // Reruns whenever the points table changes, so the single result follows edits and deletes
    // live.
    return __db.getInvalidationTracker().createLiveData(new String[]{"points"}, false, new Callable<List<QrPoint>>() {
      @Override
      public List<QrPoint> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "pointIdLocal");
          final int _cursorIndexOfIdServer = CursorUtil.getColumnIndexOrThrow(_cursor, "pointId");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfQr = CursorUtil.getColumnIndexOrThrow(_cursor, "qrUrl");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfTotalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "totalOrder");
          final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final List<QrPoint> _result = new ArrayList<QrPoint>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final QrPoint _item;
            final Integer _tmpIdLocal;
            if (_cursor.isNull(_cursorIndexOfIdLocal)) {
              _tmpIdLocal = null;
            } else {
              _tmpIdLocal = _cursor.getInt(_cursorIndexOfIdLocal);
            }
            final Integer _tmpIdServer;
            if (_cursor.isNull(_cursorIndexOfIdServer)) {
              _tmpIdServer = null;
            } else {
              _tmpIdServer = _cursor.getInt(_cursorIndexOfIdServer);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final String _tmpQr;
            if (_cursor.isNull(_cursorIndexOfQr)) {
              _tmpQr = null;
            } else {
              _tmpQr = _cursor.getString(_cursorIndexOfQr);
            }
            final Integer _tmpStoreId;
            if (_cursor.isNull(_cursorIndexOfStoreId)) {
              _tmpStoreId = null;
            } else {
              _tmpStoreId = _cursor.getInt(_cursorIndexOfStoreId);
            }
            final Integer _tmpTotalOrder;
            if (_cursor.isNull(_cursorIndexOfTotalOrder)) {
              _tmpTotalOrder = null;
            } else {
              _tmpTotalOrder = _cursor.getInt(_cursorIndexOfTotalOrder);
            }
            final String _tmpUpdatedTime;
            if (_cursor.isNull(_cursorIndexOfUpdatedTime)) {
              _tmpUpdatedTime = null;
            } else {
              _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
            }
            final Integer _tmpIsDeleted;
            if (_cursor.isNull(_cursorIndexOfIsDeleted)) {
              _tmpIsDeleted = null;
            } else {
              _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
            }
            _item = new QrPoint(_tmpIdLocal,_tmpIdServer,_tmpLabel,_tmpQr,_tmpStoreId,_tmpTotalOrder,_tmpUpdatedTime,_tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<QrPoint>> getAllOffline() {
    // Selects rows whose pointId is NULL, soft-deleted ones included, as a LiveData list that
    // refreshes on every change to points.
    final String _sql = "SELECT * FROM points WHERE pointId IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"points"}, false, new Callable<List<QrPoint>>() {
      @Override
      public List<QrPoint> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "pointIdLocal");
          final int _cursorIndexOfIdServer = CursorUtil.getColumnIndexOrThrow(_cursor, "pointId");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfQr = CursorUtil.getColumnIndexOrThrow(_cursor, "qrUrl");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfTotalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "totalOrder");
          final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // An empty list is posted when every row has a pointId.
          final List<QrPoint> _result = new ArrayList<QrPoint>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final QrPoint _item;
            final Integer _tmpIdLocal;
            if (_cursor.isNull(_cursorIndexOfIdLocal)) {
              _tmpIdLocal = null;
            } else {
              _tmpIdLocal = _cursor.getInt(_cursorIndexOfIdLocal);
            }
            final Integer _tmpIdServer;
            if (_cursor.isNull(_cursorIndexOfIdServer)) {
              _tmpIdServer = null;
            } else {
              _tmpIdServer = _cursor.getInt(_cursorIndexOfIdServer);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final String _tmpQr;
            if (_cursor.isNull(_cursorIndexOfQr)) {
              _tmpQr = null;
            } else {
              _tmpQr = _cursor.getString(_cursorIndexOfQr);
            }
            final Integer _tmpStoreId;
            if (_cursor.isNull(_cursorIndexOfStoreId)) {
              _tmpStoreId = null;
            } else {
              _tmpStoreId = _cursor.getInt(_cursorIndexOfStoreId);
            }
            final Integer _tmpTotalOrder;
            if (_cursor.isNull(_cursorIndexOfTotalOrder)) {
              _tmpTotalOrder = null;
            } else {
              _tmpTotalOrder = _cursor.getInt(_cursorIndexOfTotalOrder);
            }
            final String _tmpUpdatedTime;
            if (_cursor.isNull(_cursorIndexOfUpdatedTime)) {
              _tmpUpdatedTime = null;
            } else {
              _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
            }
            final Integer _tmpIsDeleted;
            if (_cursor.isNull(_cursorIndexOfIsDeleted)) {
              _tmpIsDeleted = null;
            } else {
              _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
            }
            _item = new QrPoint(_tmpIdLocal,_tmpIdServer,_tmpLabel,_tmpQr,_tmpStoreId,_tmpTotalOrder,_tmpUpdatedTime,_tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<QrPoint>> getAllKeyword(final String keyword) {
    // Unlike search, this has no row limit and hides soft-deleted rows. The same rules apply to
    // the keyword: the caller adds the % wildcards, and a null keyword gives an empty list.
    final String _sql = "SELECT * FROM points WHERE label LIKE ? AND isDeleted IS NOT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"points"}, false, new Callable<List<QrPoint>>() {
      @Override
      public List<QrPoint> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "pointIdLocal");
          final int _cursorIndexOfIdServer = CursorUtil.getColumnIndexOrThrow(_cursor, "pointId");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfQr = CursorUtil.getColumnIndexOrThrow(_cursor, "qrUrl");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfTotalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "totalOrder");
          final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final List<QrPoint> _result = new ArrayList<QrPoint>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final QrPoint _item;
            final Integer _tmpIdLocal;
            if (_cursor.isNull(_cursorIndexOfIdLocal)) {
              _tmpIdLocal = null;
            } else {
              _tmpIdLocal = _cursor.getInt(_cursorIndexOfIdLocal);
            }
            final Integer _tmpIdServer;
            if (_cursor.isNull(_cursorIndexOfIdServer)) {
              _tmpIdServer = null;
            } else {
              _tmpIdServer = _cursor.getInt(_cursorIndexOfIdServer);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final String _tmpQr;
            if (_cursor.isNull(_cursorIndexOfQr)) {
              _tmpQr = null;
            } else {
              _tmpQr = _cursor.getString(_cursorIndexOfQr);
            }
            final Integer _tmpStoreId;
            if (_cursor.isNull(_cursorIndexOfStoreId)) {
              _tmpStoreId = null;
            } else {
              _tmpStoreId = _cursor.getInt(_cursorIndexOfStoreId);
            }
            final Integer _tmpTotalOrder;
            if (_cursor.isNull(_cursorIndexOfTotalOrder)) {
              _tmpTotalOrder = null;
            } else {
              _tmpTotalOrder = _cursor.getInt(_cursorIndexOfTotalOrder);
            }
            final String _tmpUpdatedTime;
            if (_cursor.isNull(_cursorIndexOfUpdatedTime)) {
              _tmpUpdatedTime = null;
            } else {
              _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
            }
            final Integer _tmpIsDeleted;
            if (_cursor.isNull(_cursorIndexOfIsDeleted)) {
              _tmpIsDeleted = null;
            } else {
              _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
            }
            _item = new QrPoint(_tmpIdLocal,_tmpIdServer,_tmpLabel,_tmpQr,_tmpStoreId,_tmpTotalOrder,_tmpUpdatedTime,_tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released only when the Callable is collected, because every rerun of call() binds nothing
      // new and reuses this statement with its keyword.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * An empty list means this DAO needs no type converters; every column maps directly to an
   * Integer or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
