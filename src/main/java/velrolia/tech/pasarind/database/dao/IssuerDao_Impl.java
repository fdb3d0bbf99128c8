/*
 * Stores issuers with upserts and a full delete, and exposes two live queries over the issuer
 * table: the first row, and all rows sorted by name. Each write runs in its own transaction, so a
 * failed batch leaves nothing behind. Both queries register with Room's invalidation tracker on
 * the issuer table. As a result, any insert or delete made through this class makes observers of
 * findFirst and getAll receive a fresh result.
 */
package velrolia.tech.pasarind.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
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

import velrolia.tech.pasarind.database.model.Issuer;

@SuppressWarnings(value = {"unchecked", "deprecation"})
public final class IssuerDao_Impl implements IssuerDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<Issuer> insertionAdapterOfIssuer;

  private final SharedSQLiteStatement preparedStmtOfDeleteAll;

  public IssuerDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfIssuer = new EntityInsertionAdapter<Issuer>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts on a key or unique column is replaced. Re-inserting an issuer with
        // an existing id therefore overwrites its name instead of failing.
        return "INSERT OR REPLACE INTO `issuer` (`id`,`name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Issuer value) {
        // The id is bound directly with no null branch, because its getter is read as a primitive
        // long; only the name may be bound as NULL.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
      }
    };
    this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM issuer";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Issuer... items) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // If any item fails, setTransactionSuccessful is skipped and endTransaction rolls back the
      // items already written in this call.
      insertionAdapterOfIssuer.insert(items);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertMany(final List<Issuer> menuItem) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The list form commits as a single unit in the same way; an empty list writes nothing.
      insertionAdapterOfIssuer.insert(menuItem);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAndInsert(final List<Issuer> list) {
    // Runs the interface's default body inside one transaction.
    db.beginTransaction();
    try {
      // Passing this instance lets any DAO methods the default body calls run on this object.
      // Their own transactions then nest inside this one, and all of them commit together.
      IssuerDao.DefaultImpls.deleteAndInsert(IssuerDao_Impl.this, list);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    db.assertNotSuspendingTransaction();
    // The shared statement is handed back in finally after the transaction ends, so it can be
    // reused even if the delete throws.
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAll.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<Issuer> findFirst() {
    final String _sql = "SELECT * FROM issuer LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs call() whenever the issuer table changes; false means the read is not wrapped in a
    // transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"issuer"}, false, new Callable<Issuer>() {
      @Override
      public Issuer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final Issuer _result;
          // The query has no ORDER BY, so which row comes first is not fixed; an empty table
          // yields null.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            // Read without an isNull check, so a stored NULL id would come back as 0.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _result = new Issuer(_tmpId,_tmpName);
          } else {
            _result = null;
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
  public LiveData<List<Issuer>> getAll() {
    // Sorted by name in ascending order; SQLite places NULL names before all others in this order.
    final String _sql = "SELECT * FROM issuer ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return db.getInvalidationTracker().createLiveData(new String[]{"issuer"}, false, new Callable<List<Issuer>>() {
      @Override
      public List<Issuer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // Presized to the row count; an empty table gives an empty list, never null.
          final List<Issuer> _result = new ArrayList<Issuer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Issuer _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item = new Issuer(_tmpId,_tmpName);
            _result.add(_item);
          }
          // Each re-run builds a new list, so observers receive a fresh object after every change
          // to the table.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query once the callable is garbage-collected, because every re-run
        // reuses it.
        _statement.release();
      }
    });
  }

  // Empty, because neither issuer column needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
