/*
 * Persists and reads Summary records in the SQLite table summary through Room. Writes use a
 * reusable INSERT OR REPLACE adapter that binds twenty columns and converts the store list to a
 * string with StoreConverter. Reads rebuild a Summary from the first row and deliver it as
 * LiveData, which re-queries whenever the table changes. Every write method wraps its work in a
 * transaction on the shared RoomDatabase and ends it in a finally block, so a thrown exception
 * rolls the batch back. deleteAndInsert runs the interface's default body inside one such
 * transaction.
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

import velrolia.tech.pasarind.database.converter.StoreConverter;
import velrolia.tech.pasarind.database.model.Store;
import velrolia.tech.pasarind.database.model.Summary;

public final class SummaryDao_Impl implements SummaryDao {
  /**
   * Database that every statement and transaction runs on; it also supplies the invalidation
   * tracker that drives findFirst's LiveData.
   */
  private final RoomDatabase __db;

  /**
   * Compiled once here and reused by both insert and insertMany; for each row it binds a Summary's
   * fields into the twenty placeholders.
   */
  private final EntityInsertionAdapter<Summary> __insertionAdapterOfSummary;

  /**
   * One converter instance shared by the write binder and the read path, so list-to-string and
   * string-to-list go through the same object.
   */
  private final StoreConverter __storeConverter = new StoreConverter();

  /**
   * Holds the DELETE statement so repeated deleteAll calls reuse one compiled statement; each
   * acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds both reusable statements up front; no SQL runs until a DAO method is called.
   */
  public SummaryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSummary = new EntityInsertionAdapter<Summary>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row whose key conflicts with an existing row replaces it, so
        // inserting the same id twice leaves one row holding the later values. The column order
        // here fixes the 1-based indexes used in bind.
        return "INSERT OR REPLACE INTO `summary` (`id`,`totalTable`,`totalProduct`,`totalOutlet`,`totalEmployee`,`totalTransaction`,`totalOrder`,`totalAmountAll`,`totalProductSold`,`totalProductRefund`,`totalBill`,`totalCustomer`,`stores`,`totalCategory`,`totalBayarind`,`totalPendingBill`,`totalwithdrawal`,`totalamountother`,`totalbayarindall`,`registrationDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Summary value) {
        // Each nullable Integer is tested before binding because bindLong takes a primitive and
        // unboxing null would throw; nulls become SQL NULL, and non-null values widen from int to
        // long.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getTotalTable() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getTotalTable());
        }
        if (value.getTotalProduct() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTotalProduct());
        }
        if (value.getTotalOutlet() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getTotalOutlet());
        }
        if (value.getTotalEmployee() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTotalEmployee());
        }
        if (value.getTotalTransaction() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getTotalTransaction());
        }
        // The Summary's totalAmount value is stored in the column named totalOrder; findFirst
        // reads totalOrder back into the same constructor slot, so both sides must change
        // together.
        if (value.getTotalAmount() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getTotalAmount());
        }
        if (value.getTotalAmountAll() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getTotalAmountAll());
        }
        if (value.getTotalProductSold() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTotalProductSold());
        }
        if (value.getTotalProductRefund() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getTotalProductRefund());
        }
        if (value.getTotalBill() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getTotalBill());
        }
        if (value.getTotalCustomer() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getTotalCustomer());
        }
        // The store list becomes a single string column, and a null result from the converter is
        // stored as NULL; findFirst runs the inverse conversion.
        final String _tmp = __storeConverter.fromListStore(value.getStores());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        if (value.getTotalCategory() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTotalCategory());
        }
        if (value.getTotalBayarind() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getTotalBayarind());
        }
        if (value.getTotalPendingBill() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getTotalPendingBill());
        }
        if (value.getTotalWithdrawal() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getTotalWithdrawal());
        }
        if (value.getTotalAmountOther() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getTotalAmountOther());
        }
        if (value.getTotalBayarindAll() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getTotalBayarindAll());
        }
        // registrationDate is kept as text, so it is bound as a string rather than a number.
        if (value.getRegistrationDate() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getRegistrationDate());
        }
      }
    };
    // Takes no parameters, so the same statement can be executed repeatedly without rebinding.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM summary";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Summary... summaries) {
    // Throws if a suspending (coroutine) transaction holds the database and this thread is not
    // running it, since this method blocks.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows are written in this one transaction. If the third of five rows fails,
      // endTransaction runs without the success flag and none of the five are kept. An empty array
      // writes nothing.
      __insertionAdapterOfSummary.insert(summaries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMany(final List<Summary> summaries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same as insert but takes a List; rows are written in list order, so with duplicate ids the
      // later element's values win under REPLACE.
      __insertionAdapterOfSummary.insert(summaries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAndInsert(final Summary summary) {
    // Unlike the other write methods, this one does not check for a suspending transaction before
    // starting.
    __db.beginTransaction();
    try {
      // Runs the interface's default implementation inside one transaction
      SummaryDao.DefaultImpls.deleteAndInsert(SummaryDao_Impl.this, summary);
      // Reached only if the default body returns normally; an exception skips it, so
      // endTransaction rolls back and the table keeps its previous contents. Any transaction a
      // called DAO method opens nests inside this one, because Android SQLite transactions nest
      // and only the outermost end commits.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally after it ends, so the shared
    // statement returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the count of affected rows that this returns is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<Summary> findFirst() {
    // There is no ORDER BY, so when several rows exist, SQLite decides which one comes first.
    final String _sql = "SELECT * FROM summary LIMIT 1";
    // Takes zero bind arguments; the query object stays alive for the LiveData's whole life and is
    // released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes the summary table: while the LiveData is active, each write that touches the table
    // invalidates it and re-runs call(). The false argument means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"summary"}, false, new Callable<Summary>() {
      @Override
      public Summary call() throws Exception {
        // The false argument means the cursor is not copied into memory; null means no
        // cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name, so the table's column order doesn't matter; a missing
          // column throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTotalTable = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTable");
          final int _cursorIndexOfTotalProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "totalProduct");
          final int _cursorIndexOfTotalOutlet = CursorUtil.getColumnIndexOrThrow(_cursor, "totalOutlet");
          final int _cursorIndexOfTotalEmployee = CursorUtil.getColumnIndexOrThrow(_cursor, "totalEmployee");
          final int _cursorIndexOfTotalTransaction = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTransaction");
          final int _cursorIndexOfTotalAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalOrder");
          final int _cursorIndexOfTotalAmountAll = CursorUtil.getColumnIndexOrThrow(_cursor, "totalAmountAll");
          final int _cursorIndexOfTotalProductSold = CursorUtil.getColumnIndexOrThrow(_cursor, "totalProductSold");
          final int _cursorIndexOfTotalProductRefund = CursorUtil.getColumnIndexOrThrow(_cursor, "totalProductRefund");
          final int _cursorIndexOfTotalBill = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBill");
          final int _cursorIndexOfTotalCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCustomer");
          final int _cursorIndexOfStores = CursorUtil.getColumnIndexOrThrow(_cursor, "stores");
          final int _cursorIndexOfTotalCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCategory");
          final int _cursorIndexOfTotalBayarind = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBayarind");
          final int _cursorIndexOfTotalPendingBill = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPendingBill");
          final int _cursorIndexOfTotalWithdrawal = CursorUtil.getColumnIndexOrThrow(_cursor, "totalwithdrawal");
          final int _cursorIndexOfTotalAmountOther = CursorUtil.getColumnIndexOrThrow(_cursor, "totalamountother");
          final int _cursorIndexOfTotalBayarindAll = CursorUtil.getColumnIndexOrThrow(_cursor, "totalbayarindall");
          final int _cursorIndexOfRegistrationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationDate");
          final Summary _result;
          // An empty table leaves the cursor with no first row, so the LiveData emits null rather
          // than throwing.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              // Numbers are read with getInt, so a stored value outside the int range would come
              // back narrowed; values written through bind started as Integer and fit.
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpTotalTable;
            if (_cursor.isNull(_cursorIndexOfTotalTable)) {
              _tmpTotalTable = null;
            } else {
              _tmpTotalTable = _cursor.getInt(_cursorIndexOfTotalTable);
            }
            final Integer _tmpTotalProduct;
            if (_cursor.isNull(_cursorIndexOfTotalProduct)) {
              _tmpTotalProduct = null;
            } else {
              _tmpTotalProduct = _cursor.getInt(_cursorIndexOfTotalProduct);
            }
            final Integer _tmpTotalOutlet;
            if (_cursor.isNull(_cursorIndexOfTotalOutlet)) {
              _tmpTotalOutlet = null;
            } else {
              _tmpTotalOutlet = _cursor.getInt(_cursorIndexOfTotalOutlet);
            }
            final Integer _tmpTotalEmployee;
            if (_cursor.isNull(_cursorIndexOfTotalEmployee)) {
              _tmpTotalEmployee = null;
            } else {
              _tmpTotalEmployee = _cursor.getInt(_cursorIndexOfTotalEmployee);
            }
            final Integer _tmpTotalTransaction;
            if (_cursor.isNull(_cursorIndexOfTotalTransaction)) {
              _tmpTotalTransaction = null;
            } else {
              _tmpTotalTransaction = _cursor.getInt(_cursorIndexOfTotalTransaction);
            }
            final Integer _tmpTotalAmount;
            if (_cursor.isNull(_cursorIndexOfTotalAmount)) {
              _tmpTotalAmount = null;
            } else {
              _tmpTotalAmount = _cursor.getInt(_cursorIndexOfTotalAmount);
            }
            final Integer _tmpTotalAmountAll;
            if (_cursor.isNull(_cursorIndexOfTotalAmountAll)) {
              _tmpTotalAmountAll = null;
            } else {
              _tmpTotalAmountAll = _cursor.getInt(_cursorIndexOfTotalAmountAll);
            }
            final Integer _tmpTotalProductSold;
            if (_cursor.isNull(_cursorIndexOfTotalProductSold)) {
              _tmpTotalProductSold = null;
            } else {
              _tmpTotalProductSold = _cursor.getInt(_cursorIndexOfTotalProductSold);
            }
            final Integer _tmpTotalProductRefund;
            if (_cursor.isNull(_cursorIndexOfTotalProductRefund)) {
              _tmpTotalProductRefund = null;
            } else {
              _tmpTotalProductRefund = _cursor.getInt(_cursorIndexOfTotalProductRefund);
            }
            final Integer _tmpTotalBill;
            if (_cursor.isNull(_cursorIndexOfTotalBill)) {
              _tmpTotalBill = null;
            } else {
              _tmpTotalBill = _cursor.getInt(_cursorIndexOfTotalBill);
            }
            final Integer _tmpTotalCustomer;
            if (_cursor.isNull(_cursorIndexOfTotalCustomer)) {
              _tmpTotalCustomer = null;
            } else {
              _tmpTotalCustomer = _cursor.getInt(_cursorIndexOfTotalCustomer);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStores)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStores);
            }
            final List<Store> _tmpStores;
            // The inverse of fromListStore in bind; a NULL column passes null into the converter,
            // which decides what to return for it.
            _tmpStores = __storeConverter.toListStore(_tmp);
            final Integer _tmpTotalCategory;
            if (_cursor.isNull(_cursorIndexOfTotalCategory)) {
              _tmpTotalCategory = null;
            } else {
              _tmpTotalCategory = _cursor.getInt(_cursorIndexOfTotalCategory);
            }
            final Integer _tmpTotalBayarind;
            if (_cursor.isNull(_cursorIndexOfTotalBayarind)) {
              _tmpTotalBayarind = null;
            } else {
              _tmpTotalBayarind = _cursor.getInt(_cursorIndexOfTotalBayarind);
            }
            final Integer _tmpTotalPendingBill;
            if (_cursor.isNull(_cursorIndexOfTotalPendingBill)) {
              _tmpTotalPendingBill = null;
            } else {
              _tmpTotalPendingBill = _cursor.getInt(_cursorIndexOfTotalPendingBill);
            }
            final Integer _tmpTotalWithdrawal;
            if (_cursor.isNull(_cursorIndexOfTotalWithdrawal)) {
              _tmpTotalWithdrawal = null;
            } else {
              _tmpTotalWithdrawal = _cursor.getInt(_cursorIndexOfTotalWithdrawal);
            }
            final Integer _tmpTotalAmountOther;
            if (_cursor.isNull(_cursorIndexOfTotalAmountOther)) {
              _tmpTotalAmountOther = null;
            } else {
              _tmpTotalAmountOther = _cursor.getInt(_cursorIndexOfTotalAmountOther);
            }
            final Integer _tmpTotalBayarindAll;
            if (_cursor.isNull(_cursorIndexOfTotalBayarindAll)) {
              _tmpTotalBayarindAll = null;
            } else {
              _tmpTotalBayarindAll = _cursor.getInt(_cursorIndexOfTotalBayarindAll);
            }
            final String _tmpRegistrationDate;
            if (_cursor.isNull(_cursorIndexOfRegistrationDate)) {
              _tmpRegistrationDate = null;
            } else {
              _tmpRegistrationDate = _cursor.getString(_cursorIndexOfRegistrationDate);
            }
            // Arguments are positional and nearly all Integer, so swapping two would compile and
            // silently put one count into another field; the order mirrors the INSERT column
            // order.
            _result = new Summary(_tmpId,_tmpTotalTable,_tmpTotalProduct,_tmpTotalOutlet,_tmpTotalEmployee,_tmpTotalTransaction,_tmpTotalAmount,_tmpTotalAmountAll,_tmpTotalProductSold,_tmpTotalProductRefund,_tmpTotalBill,_tmpTotalCustomer,_tmpStores,_tmpTotalCategory,_tmpTotalBayarind,_tmpTotalPendingBill,_tmpTotalWithdrawal,_tmpTotalAmountOther,_tmpTotalBayarindAll,_tmpRegistrationDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closed on every path, including when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list because StoreConverter is created directly in this class rather than
   * supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
