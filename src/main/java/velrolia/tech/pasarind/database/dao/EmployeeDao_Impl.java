/*
 * Backs an employee table with single-row and batch upserts, a full delete, and an observable
 * query that yields the first stored row. Each write opens its own database transaction, so a
 * failing insert or delete rolls back instead of leaving a partial batch. Insertion and deletion
 * reuse compiled statements built once in the constructor. The read side gives Room's invalidation
 * tracker a callable that re-runs whenever the employee table changes, so observers of findFirst
 * see later inserts and deletes.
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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import velrolia.tech.pasarind.database.model.Employee;

@SuppressWarnings(value = {"unchecked", "deprecation"})
public final class EmployeeDao_Impl implements EmployeeDao {
  // Shared by every method: all transactions and queries go through it, and the constructor hands
  // it to each statement holder.
  private final RoomDatabase db;

  // Upserts rows: INSERT OR REPLACE replaces a row that conflicts on a key or unique column
  // instead of raising a constraint error, so inserting the same employee twice leaves one row.
  private final EntityInsertionAdapter<Employee> insertionAdapterOfEmployee;

  private final SharedSQLiteStatement preparedStmtOfDeleteAll;

  public EmployeeDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfEmployee = new EntityInsertionAdapter<Employee>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `employee` (`id`,`name`,`avatar`,`accountTypeId`,`accountTypeName`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Employee value) {
        // Each nullable property is bound as SQL NULL when absent, because passing a null boxed
        // Integer to bindLong would unbox it and throw NullPointerException. Placeholder positions
        // 1 to 5 must match the column order in createQuery.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // The image property is stored in the avatar column, and findFirst reads it back from
        // there.
        if (value.getImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImage());
        }
        if (value.getAccountTypeId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getAccountTypeId());
        }
        if (value.getAccountTypeName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAccountTypeName());
        }
      }
    };
    // One compiled DELETE is reused across calls; deleteAll acquires it and gives it back.
    this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM employee";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Employee... items) {
    // Throws if this thread is inside a suspending (coroutine) transaction, where this blocking
    // call is not allowed.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapterOfEmployee.insert(items);
      // Reached only after every item has been written; if any insert throws, this is skipped and
      // endTransaction rolls the whole batch back.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertMany(final List<Employee> menuItem) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapterOfEmployee.insert(menuItem);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAndInsert(final Employee employee) {
    // Runs the interface's default body inside one transaction.
    db.beginTransaction();
    try {
      // Passing this instance means any DAO methods the default body calls run on this object, and
      // their transactions nest inside the one opened here, so all of them commit together.
      EmployeeDao.DefaultImpls.deleteAndInsert(EmployeeDao_Impl.this, employee);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned even when the delete throws.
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
  public LiveData<Employee> findFirst() {
    final String _sql = "SELECT * FROM employee LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes only the employee table, and false means the callable runs outside a transaction.
    // The tracker re-runs call() after each change to that table and posts the new result.
    return db.getInvalidationTracker().createLiveData(new String[]{"employee"}, false, new Callable<Employee>() {
      @Override
      public Employee call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Throws IllegalArgumentException if the result lacks any of these column names, so a
          // renamed column fails here at read time.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfAccountTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountTypeId");
          final int _cursorIndexOfAccountTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountTypeName");
          final Employee _result;
          // An empty table yields null, so observers must handle a null employee.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            // The isNull check comes first because getInt returns 0 for NULL, which would make a
            // missing id look the same as id 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final Integer _tmpAccountTypeId;
            if (_cursor.isNull(_cursorIndexOfAccountTypeId)) {
              _tmpAccountTypeId = null;
            } else {
              _tmpAccountTypeId = _cursor.getInt(_cursorIndexOfAccountTypeId);
            }
            final String _tmpAccountTypeName;
            if (_cursor.isNull(_cursorIndexOfAccountTypeName)) {
              _tmpAccountTypeName = null;
            } else {
              _tmpAccountTypeName = _cursor.getString(_cursorIndexOfAccountTypeName);
            }
            _result = new Employee(_tmpId,_tmpName,_tmpImage,_tmpAccountTypeId,_tmpAccountTypeName);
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
        // Releases the pooled query only when the callable is garbage-collected, because every
        // re-run reuses the same query object.
        _statement.release();
      }
    });
  }

  // Empty, because no column in this DAO needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
