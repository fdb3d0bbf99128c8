/*
 * Stores and queries the line items of a working transaction in the tmp_transaction table, where
 * each row carries a quantity, prices, a discount, two subtotals and promo markers. Writes share
 * one insertion adapter and a set of reusable UPDATE and DELETE statements, and each write runs in
 * its own database transaction that commits only after the statement has returned. Reads either
 * run once on the calling thread and map cursor rows into TmpTransaction,
 * TmpTransactionPromoFilter, DetailTransaction or a single number, or are wrapped in LiveData that
 * reruns the query whenever a watched table changes. Several totals join ProductVariantOutlet and
 * ProductOutlet so that lines can be filtered or summed by product or by category.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import velrolia.tech.pasarind.database.model.TmpTransaction;

/**
 * Room implementation of TmpTransactionDao. The constructor builds all write statements once; each
 * query method builds its own query object per call. Nothing here caches rows, so every read
 * reflects the database at the moment it runs.
 */
public final class TmpTransactionDao_Impl implements TmpTransactionDao {
  /**
   * Database behind every statement in this class. It supplies the transaction calls wrapped
   * around each write and the invalidation tracker that drives the LiveData-returning queries.
   */
  private final RoomDatabase __db;

  /**
   * Shared by insertSingle and insertMany, so both bind the twenty entity fields through the same
   * bind method and in the same placeholder order.
   */
  private final EntityInsertionAdapter<TmpTransaction> __insertionAdapterOfTmpTransaction;

  /**
   * Each SharedSQLiteStatement below is handed out by acquire and handed back by release. Every
   * method in this class that acquires one releases it in a finally block, so the cached statement
   * becomes available again even when execution throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateItem;

  /**
   * Writes qty, sellingPrice, discount, both subtotals and description in one statement. It is the
   * only multi-column update that also touches description.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  /**
   * Uses the same column set as __preparedStmtOfUpdate except description, so a call to updateQty
   * leaves the stored description as it was.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateQty;

  /**
   * Single-column statement for description, keyed by transactionId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDescription;

  /**
   * Single-column statement for sellingPrice. It does not touch the stored subtotals.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSellingPrice;

  /**
   * Unfiltered delete that empties the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTmpTransaction;

  /**
   * Deletes by the alreadyAssignPromo flag. That flag is written as 1 or 0 by the insertion
   * adapter.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteNotAssignPromo;

  /**
   * Deletes lines tied to a promo. A line counts as tied if it has a promoId or if its fromPromo
   * flag is set.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAssignPromo;

  /**
   * Deletes a single line by its transactionId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTmpTransactionById;

  /**
   * Deletes the lines of one product variant, restricted to lines that have no subOrderId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTmpTransactionByVariantId;

  /**
   * Unlike the other updates, this statement computes both subtotals in SQL. It uses the row's
   * stored qty and discount rather than taking finished totals from the caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateExtraCharge;

  /**
   * Builds the adapter and every shared statement up front. Only the SQL text is fixed here; each
   * statement is compiled from createQuery when it is first acquired.
   */
  public TmpTransactionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTmpTransaction = new EntityInsertionAdapter<TmpTransaction>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a primary key or unique constraint is deleted and
        // the new row is inserted, instead of the insert failing. The twenty placeholders follow
        // the listed column order, so bind must use indices 1 to 20 in exactly that sequence.
        // Adding a column means changing this list, the placeholder count and bind together.
        return "INSERT OR REPLACE INTO `tmp_transaction` (`transactionId`,`fk_productVariantId`,`title`,`subtitle`,`description`,`image`,`qty`,`itemPrice`,`sellingPrice`,`discount`,`subtotalBeforeDiscount`,`subtotalAfterDiscount`,`subOrderId`,`serverId`,`itemState`,`fromPromo`,`promoName`,`promoId`,`impactId`,`alreadyAssignPromo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TmpTransaction value) {
        // A null id is bound as NULL, which leaves the stored key value to the table's column
        // definition. insertSingle then returns the row id SQLite reports for the insert.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getProductVariantId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getProductVariantId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubtitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getImage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImage());
        }
        // qty is bound with no null branch. Unlike the nullable columns, it never reaches the
        // table as NULL through this adapter.
        stmt.bindLong(7, value.getQty());
        if (value.getItemPrice() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getItemPrice());
        }
        if (value.getSellingPrice() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getSellingPrice());
        }
        if (value.getDiscount() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getDiscount());
        }
        if (value.getSubtotalBeforeDiscount() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getSubtotalBeforeDiscount());
        }
        if (value.getSubtotalAfterDiscount() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getSubtotalAfterDiscount());
        }
        if (value.getSubOrderId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getSubOrderId());
        }
        if (value.getServerId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getServerId());
        }
        if (value.getItemState() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getItemState());
        }
        // fromPromo is stored as 1 for true and 0 for false. deleteAssignPromo compares it to 1,
        // and totalQtyByProductId compares it to 0.
        final int _tmp;
        _tmp = value.getFromPromo() ? 1 : 0;
        stmt.bindLong(16, _tmp);
        if (value.getPromoName() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPromoName());
        }
        if (value.getPromoId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getPromoId());
        }
        if (value.getImpactId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getImpactId());
        }
        // alreadyAssignPromo is encoded the same way. deleteNotAssignPromo removes rows where it
        // is 0, so only lines inserted with true survive that call.
        final int _tmp_1;
        _tmp_1 = value.getAlreadyAssignPromo() ? 1 : 0;
        stmt.bindLong(20, _tmp_1);
      }
    };
    // Changes only qty and the two subtotals. sellingPrice and discount keep their stored values,
    // and nothing here recomputes the subtotals, so they must already be consistent with the new
    // qty when passed in.
    this.__preparedStmtOfUpdateItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is qty, subtotalBeforeDiscount, subtotalAfterDiscount, then
        // transactionId, because the WHERE clause comes after the SET list. updateItem binds its
        // arguments in this order.
        final String _query = " UPDATE tmp_transaction  SET qty = ? , subtotalBeforeDiscount = ? , subtotalAfterDiscount = ? WHERE transactionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders run qty, sellingPrice, discount, subtotalBeforeDiscount,
        // subtotalAfterDiscount, description, and finally transactionId. update binds index 6 as a
        // string or NULL and index 7 as the id.
        final String _query = " UPDATE tmp_transaction  SET qty = ? , sellingPrice = ? , discount = ? , subtotalBeforeDiscount = ? , subtotalAfterDiscount = ?, description = ? WHERE transactionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateQty = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same layout as the update statement without description, which moves transactionId up to
        // index 6.
        final String _query = " UPDATE tmp_transaction  SET qty = ? , sellingPrice = ? , discount = ? , subtotalBeforeDiscount = ? , subtotalAfterDiscount = ? WHERE transactionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDescription = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only description changes. Binding NULL clears the stored text.
        final String _query = " UPDATE tmp_transaction  SET  description = ? WHERE transactionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSellingPrice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // sellingPrice changes alone. Stored subtotals keep their old values until another update
        // rewrites them.
        final String _query = " UPDATE tmp_transaction  SET  sellingPrice = ? WHERE transactionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTmpTransaction = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every line is removed. The row count returned by
        // deleteAllTmpTransaction equals the table size before the call.
        final String _query = "DELETE FROM tmp_transaction";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNotAssignPromo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps only lines whose alreadyAssignPromo is nonzero. Because the adapter writes only 0
        // or 1, this removes exactly the rows stored with false.
        final String _query = "DELETE FROM tmp_transaction WHERE tmp_transaction.alreadyAssignPromo=0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAssignPromo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // OR makes either condition enough. A line with a promoId but fromPromo 0 is deleted, and
        // so is a line with fromPromo 1 and a null promoId.
        final String _query = "DELETE FROM tmp_transaction WHERE tmp_transaction.promoId IS NOT NULL OR tmp_transaction.fromPromo = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTmpTransactionById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on transactionId alone, so it removes every row with that id. It returns 0 when
        // there is none.
        final String _query = "DELETE FROM tmp_transaction WHERE transactionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTmpTransactionByVariantId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Lines of the variant that already have a subOrderId are left in place. This is the same
        // subset findByProductVariantId reads, so a line found there can be removed here by
        // variant.
        final String _query = "DELETE FROM tmp_transaction WHERE fk_productVariantId = ? AND subOrderId IS NULL";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateExtraCharge = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The second and third placeholders go straight into itemPrice and sellingPrice. The
        // fourth and fifth are unit amounts multiplied by the row's current qty, and the stored
        // discount is subtracted from the fifth. Example: with qty 3 and discount 1000, passing
        // 5000 and 5000 stores subtotalBeforeDiscount 15000 and subtotalAfterDiscount 14000. Under
        // SQL arithmetic, a NULL qty or discount makes the affected subtotal NULL.
        final String _query = " UPDATE tmp_transaction  SET title = ? , itemPrice = ?, sellingPrice = ?, subtotalBeforeDiscount = (? * qty) , subtotalAfterDiscount = ((? * qty) - discount) WHERE transactionId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one line inside its own transaction. It returns the row id reported by
   * insertAndReturnId for the row just written, which is also the result when an existing row was
   * replaced.
   */
  @Override
  public long insertSingle(final TmpTransaction tmpTransaction) {
    // Fails fast if called from inside a coroutine-based Room transaction, where this blocking
    // call is not allowed. The same guard starts every synchronous method in this class.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfTmpTransaction.insertAndReturnId(tmpTransaction);
      // The work is committed only when this flag is set before endTransaction. If the insert
      // throws, the flag is never set and endTransaction in finally rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the whole list in a single transaction, so an exception on any element rolls back the
   * elements already written in this call. Each element that clashes on a key replaces the stored
   * row, as in insertSingle.
   */
  @Override
  public void insertMany(final List<TmpTransaction> tmpTransactions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTmpTransaction.insert(tmpTransactions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows executeUpdateDelete changed, which is 0 when no line has the given id.
   * Only qty and the subtotals are written; see the statement built in the constructor.
   */
  @Override
  public int updateItem(final int id, final int qty, final int subtotalBeforeDiscount,
      final int subtotalAfterDiscount) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding and released in finally only after
    // endTransaction. That way it is not handed to another caller while this one still runs.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateItem.acquire();
    // Bind indices must track the placeholder order in the SQL. The id goes last at index 4;
    // putting it earlier would write the id into qty and filter on a subtotal instead.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, qty);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, subtotalBeforeDiscount);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, subtotalAfterDiscount);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateItem.release(_stmt);
    }
  }

  /**
   * Rewrites qty, prices, discount, both subtotals and description of one line in a single
   * statement. The caller supplies every value, including the subtotals, which are stored as
   * given.
   */
  @Override
  public int update(final int id, final int qty, final int sellingPrice, final int discount,
      final int subtotalBeforeDiscount, final int subtotalAfterDiscount, final String description) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, qty);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, sellingPrice);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, discount);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, subtotalBeforeDiscount);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, subtotalAfterDiscount);
    _argIndex = 6;
    // A null description is stored as NULL rather than being skipped. Passing null therefore
    // erases any existing text.
    if (description == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, description);
    }
    // The id takes index 7, after all six SET values.
    _argIndex = 7;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  /**
   * Same as update but leaves description untouched. Returns the count of changed rows, which is 0
   * for an unknown id.
   */
  @Override
  public int updateQty(final int id, final int qty, final int sellingPrice, final int discount,
      final int subtotalBeforeDiscount, final int subtotalAfterDiscount) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateQty.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, qty);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, sellingPrice);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, discount);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, subtotalBeforeDiscount);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, subtotalAfterDiscount);
    // With description absent from this statement, the id moves up to index 6.
    _argIndex = 6;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateQty.release(_stmt);
    }
  }

  /**
   * Replaces or clears the description of one line and returns the number of rows changed.
   */
  @Override
  public int updateDescription(final int id, final String description) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDescription.acquire();
    int _argIndex = 1;
    // NULL is bound explicitly because bindString does not take a null argument.
    if (description == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, description);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDescription.release(_stmt);
    }
  }

  /**
   * Changes the unit selling price of one line. Subtotals are not recomputed, so a caller that
   * needs them consistent must follow up with update or updateQty.
   */
  @Override
  public int updateSellingPrice(final int id, final int sellingPrice) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSellingPrice.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sellingPrice);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSellingPrice.release(_stmt);
    }
  }

  /**
   * Empties the table inside a transaction and returns the number of lines removed. It returns 0
   * when the table was already empty.
   */
  @Override
  public int deleteAllTmpTransaction() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTmpTransaction.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTmpTransaction.release(_stmt);
    }
  }

  /**
   * Removes every line whose alreadyAssignPromo flag is 0 and returns how many rows went.
   */
  @Override
  public int deleteNotAssignPromo() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotAssignPromo.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNotAssignPromo.release(_stmt);
    }
  }

  /**
   * Removes every line that has a promoId or is flagged fromPromo, and returns the count. Ordinary
   * lines with neither marker remain.
   */
  @Override
  public int deleteAssignPromo() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAssignPromo.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAssignPromo.release(_stmt);
    }
  }

  /**
   * Deletes by transactionId and returns 0 or the number of rows that had that id.
   */
  @Override
  public int deleteTmpTransactionById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTmpTransactionById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTmpTransactionById.release(_stmt);
    }
  }

  /**
   * Removes the variant's lines that have no subOrderId. Lines for the same variant with a
   * subOrderId are kept.
   */
  @Override
  public int deleteTmpTransactionByVariantId(final int productVariantId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTmpTransactionByVariantId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, productVariantId);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTmpTransactionByVariantId.release(_stmt);
    }
  }

  /**
   * Updates one line's title and prices and rederives both subtotals in SQL from its stored qty
   * and discount. priceBeforeDiscount and priceAfterDiscount are unit amounts, not totals. Returns
   * the number of rows changed.
   */
  @Override
  public int updateExtraCharge(final int id, final String title, final int itemPrice,
      final int sellingPrice, final int priceBeforeDiscount, final int priceAfterDiscount) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExtraCharge.acquire();
    int _argIndex = 1;
    // A null title is stored as NULL.
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, itemPrice);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, sellingPrice);
    _argIndex = 4;
    // Index 4 feeds subtotalBeforeDiscount = value * qty, and index 5 feeds subtotalAfterDiscount
    // = value * qty - discount. Swapping these two binds would swap the formulas.
    _stmt.bindLong(_argIndex, priceBeforeDiscount);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, priceAfterDiscount);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateExtraCharge.release(_stmt);
    }
  }

  /**
   * Returns the number of lines in the table, including promo lines and lines that have a
   * subOrderId.
   */
  @Override
  public int getCountTemporaryTransaction() {
    final String _sql = "SELECT COUNT(*) FROM tmp_transaction";
    // Takes a pooled query object sized for zero arguments. release in finally returns it to the
    // pool once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // maybeCopy is false, so the live cursor is read directly. No cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, even for an empty table, so the value normally comes from
      // the cursor and the 0 branch is only a fallback.
      if(_cursor.moveToFirst()) {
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

  /**
   * Returns one line for the variant that has no subOrderId, or null when there is none. LIMIT 1
   * without ORDER BY leaves it to SQLite which of several matching lines is returned.
   */
  @Override
  public TmpTransaction findByProductVariantId(final int productVariantId) {
    final String _sql = "SELECT * FROM tmp_transaction WHERE fk_productVariantId = ? AND subOrderId is null LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productVariantId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, so the column order of SELECT * does not matter
      // here. If a listed column is missing, getColumnIndexOrThrow throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionId");
      final int _cursorIndexOfProductVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_productVariantId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfQty = CursorUtil.getColumnIndexOrThrow(_cursor, "qty");
      final int _cursorIndexOfItemPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "itemPrice");
      final int _cursorIndexOfSellingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "sellingPrice");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final int _cursorIndexOfSubtotalBeforeDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotalBeforeDiscount");
      final int _cursorIndexOfSubtotalAfterDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotalAfterDiscount");
      final int _cursorIndexOfSubOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "subOrderId");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfItemState = CursorUtil.getColumnIndexOrThrow(_cursor, "itemState");
      final int _cursorIndexOfFromPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPromo");
      final int _cursorIndexOfPromoName = CursorUtil.getColumnIndexOrThrow(_cursor, "promoName");
      final int _cursorIndexOfPromoId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoId");
      final int _cursorIndexOfImpactId = CursorUtil.getColumnIndexOrThrow(_cursor, "impactId");
      final int _cursorIndexOfAlreadyAssignPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "alreadyAssignPromo");
      final TmpTransaction _result;
      // When moveToFirst fails there was no match, and the method returns null rather than
      // throwing.
      if (_cursor.moveToFirst()) {
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final Integer _tmpProductVariantId;
        if (_cursor.isNull(_cursorIndexOfProductVariantId)) {
          _tmpProductVariantId = null;
        } else {
          _tmpProductVariantId = _cursor.getInt(_cursorIndexOfProductVariantId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpSubtitle;
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _tmpSubtitle = null;
        } else {
          _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpImage;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
        }
        // qty has no isNull branch because it is held as a primitive int, unlike the Integer
        // columns around it.
        final int _tmpQty;
        _tmpQty = _cursor.getInt(_cursorIndexOfQty);
        final Integer _tmpItemPrice;
        if (_cursor.isNull(_cursorIndexOfItemPrice)) {
          _tmpItemPrice = null;
        } else {
          _tmpItemPrice = _cursor.getInt(_cursorIndexOfItemPrice);
        }
        final Integer _tmpSellingPrice;
        if (_cursor.isNull(_cursorIndexOfSellingPrice)) {
          _tmpSellingPrice = null;
        } else {
          _tmpSellingPrice = _cursor.getInt(_cursorIndexOfSellingPrice);
        }
        final Integer _tmpDiscount;
        if (_cursor.isNull(_cursorIndexOfDiscount)) {
          _tmpDiscount = null;
        } else {
          _tmpDiscount = _cursor.getInt(_cursorIndexOfDiscount);
        }
        final Integer _tmpSubtotalBeforeDiscount;
        if (_cursor.isNull(_cursorIndexOfSubtotalBeforeDiscount)) {
          _tmpSubtotalBeforeDiscount = null;
        } else {
          _tmpSubtotalBeforeDiscount = _cursor.getInt(_cursorIndexOfSubtotalBeforeDiscount);
        }
        final Integer _tmpSubtotalAfterDiscount;
        if (_cursor.isNull(_cursorIndexOfSubtotalAfterDiscount)) {
          _tmpSubtotalAfterDiscount = null;
        } else {
          _tmpSubtotalAfterDiscount = _cursor.getInt(_cursorIndexOfSubtotalAfterDiscount);
        }
        final Integer _tmpSubOrderId;
        if (_cursor.isNull(_cursorIndexOfSubOrderId)) {
          _tmpSubOrderId = null;
        } else {
          _tmpSubOrderId = _cursor.getInt(_cursorIndexOfSubOrderId);
        }
        final String _tmpServerId;
        if (_cursor.isNull(_cursorIndexOfServerId)) {
          _tmpServerId = null;
        } else {
          _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
        }
        final Integer _tmpItemState;
        if (_cursor.isNull(_cursorIndexOfItemState)) {
          _tmpItemState = null;
        } else {
          _tmpItemState = _cursor.getInt(_cursorIndexOfItemState);
        }
        final boolean _tmpFromPromo;
        final int _tmp;
        // Any nonzero stored value maps to true, matching the 1/0 encoding used by the insertion
        // adapter.
        _tmp = _cursor.getInt(_cursorIndexOfFromPromo);
        _tmpFromPromo = _tmp != 0;
        final String _tmpPromoName;
        if (_cursor.isNull(_cursorIndexOfPromoName)) {
          _tmpPromoName = null;
        } else {
          _tmpPromoName = _cursor.getString(_cursorIndexOfPromoName);
        }
        final Integer _tmpPromoId;
        if (_cursor.isNull(_cursorIndexOfPromoId)) {
          _tmpPromoId = null;
        } else {
          _tmpPromoId = _cursor.getInt(_cursorIndexOfPromoId);
        }
        final String _tmpImpactId;
        if (_cursor.isNull(_cursorIndexOfImpactId)) {
          _tmpImpactId = null;
        } else {
          _tmpImpactId = _cursor.getString(_cursorIndexOfImpactId);
        }
        final boolean _tmpAlreadyAssignPromo;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAlreadyAssignPromo);
        _tmpAlreadyAssignPromo = _tmp_1 != 0;
        // The constructor takes impactId before alreadyAssignPromo, the same order as the insert
        // columns. The readers that use positional indices below must keep this order too.
        _result = new TmpTransaction(_tmpId,_tmpProductVariantId,_tmpTitle,_tmpSubtitle,_tmpDescription,_tmpImage,_tmpQty,_tmpItemPrice,_tmpSellingPrice,_tmpDiscount,_tmpSubtotalBeforeDiscount,_tmpSubtotalAfterDiscount,_tmpSubOrderId,_tmpServerId,_tmpItemState,_tmpFromPromo,_tmpPromoName,_tmpPromoId,_tmpImpactId,_tmpAlreadyAssignPromo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads the line with the given transactionId, or returns null. With no LIMIT, only the first
   * row is read if several share the id.
   */
  @Override
  public TmpTransaction findById(final int id) {
    final String _sql = "SELECT * FROM tmp_transaction WHERE transactionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionId");
      final int _cursorIndexOfProductVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_productVariantId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfQty = CursorUtil.getColumnIndexOrThrow(_cursor, "qty");
      final int _cursorIndexOfItemPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "itemPrice");
      final int _cursorIndexOfSellingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "sellingPrice");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final int _cursorIndexOfSubtotalBeforeDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotalBeforeDiscount");
      final int _cursorIndexOfSubtotalAfterDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotalAfterDiscount");
      final int _cursorIndexOfSubOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "subOrderId");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfItemState = CursorUtil.getColumnIndexOrThrow(_cursor, "itemState");
      final int _cursorIndexOfFromPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPromo");
      final int _cursorIndexOfPromoName = CursorUtil.getColumnIndexOrThrow(_cursor, "promoName");
      final int _cursorIndexOfPromoId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoId");
      final int _cursorIndexOfImpactId = CursorUtil.getColumnIndexOrThrow(_cursor, "impactId");
      final int _cursorIndexOfAlreadyAssignPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "alreadyAssignPromo");
      final TmpTransaction _result;
      // Only the first row is mapped. A missing id yields null.
      if (_cursor.moveToFirst()) {
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final Integer _tmpProductVariantId;
        if (_cursor.isNull(_cursorIndexOfProductVariantId)) {
          _tmpProductVariantId = null;
        } else {
          _tmpProductVariantId = _cursor.getInt(_cursorIndexOfProductVariantId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpSubtitle;
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _tmpSubtitle = null;
        } else {
          _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpImage;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
        }
        final int _tmpQty;
        _tmpQty = _cursor.getInt(_cursorIndexOfQty);
        final Integer _tmpItemPrice;
        if (_cursor.isNull(_cursorIndexOfItemPrice)) {
          _tmpItemPrice = null;
        } else {
          _tmpItemPrice = _cursor.getInt(_cursorIndexOfItemPrice);
        }
        final Integer _tmpSellingPrice;
        if (_cursor.isNull(_cursorIndexOfSellingPrice)) {
          _tmpSellingPrice = null;
        } else {
          _tmpSellingPrice = _cursor.getInt(_cursorIndexOfSellingPrice);
        }
        final Integer _tmpDiscount;
        if (_cursor.isNull(_cursorIndexOfDiscount)) {
          _tmpDiscount = null;
        } else {
          _tmpDiscount = _cursor.getInt(_cursorIndexOfDiscount);
        }
        final Integer _tmpSubtotalBeforeDiscount;
        if (_cursor.isNull(_cursorIndexOfSubtotalBeforeDiscount)) {
          _tmpSubtotalBeforeDiscount = null;
        } else {
          _tmpSubtotalBeforeDiscount = _cursor.getInt(_cursorIndexOfSubtotalBeforeDiscount);
        }
        final Integer _tmpSubtotalAfterDiscount;
        if (_cursor.isNull(_cursorIndexOfSubtotalAfterDiscount)) {
          _tmpSubtotalAfterDiscount = null;
        } else {
          _tmpSubtotalAfterDiscount = _cursor.getInt(_cursorIndexOfSubtotalAfterDiscount);
        }
        final Integer _tmpSubOrderId;
        if (_cursor.isNull(_cursorIndexOfSubOrderId)) {
          _tmpSubOrderId = null;
        } else {
          _tmpSubOrderId = _cursor.getInt(_cursorIndexOfSubOrderId);
        }
        final String _tmpServerId;
        if (_cursor.isNull(_cursorIndexOfServerId)) {
          _tmpServerId = null;
        } else {
          _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
        }
        final Integer _tmpItemState;
        if (_cursor.isNull(_cursorIndexOfItemState)) {
          _tmpItemState = null;
        } else {
          _tmpItemState = _cursor.getInt(_cursorIndexOfItemState);
        }
        final boolean _tmpFromPromo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromPromo);
        _tmpFromPromo = _tmp != 0;
        final String _tmpPromoName;
        if (_cursor.isNull(_cursorIndexOfPromoName)) {
          _tmpPromoName = null;
        } else {
          _tmpPromoName = _cursor.getString(_cursorIndexOfPromoName);
        }
        final Integer _tmpPromoId;
        if (_cursor.isNull(_cursorIndexOfPromoId)) {
          _tmpPromoId = null;
        } else {
          _tmpPromoId = _cursor.getInt(_cursorIndexOfPromoId);
        }
        final String _tmpImpactId;
        if (_cursor.isNull(_cursorIndexOfImpactId)) {
          _tmpImpactId = null;
        } else {
          _tmpImpactId = _cursor.getString(_cursorIndexOfImpactId);
        }
        final boolean _tmpAlreadyAssignPromo;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAlreadyAssignPromo);
        _tmpAlreadyAssignPromo = _tmp_1 != 0;
        _result = new TmpTransaction(_tmpId,_tmpProductVariantId,_tmpTitle,_tmpSubtitle,_tmpDescription,_tmpImage,_tmpQty,_tmpItemPrice,_tmpSellingPrice,_tmpDiscount,_tmpSubtotalBeforeDiscount,_tmpSubtotalAfterDiscount,_tmpSubOrderId,_tmpServerId,_tmpItemState,_tmpFromPromo,_tmpPromoName,_tmpPromoId,_tmpImpactId,_tmpAlreadyAssignPromo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds an IN query with one placeholder per list element. The trailing LIMIT 1 means the
   * returned list holds at most one line whichever ids are passed, and it is empty when none
   * match.
   */
  @Override
  public List<TmpTransaction> findByListId(final List<Integer> listId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM tmp_transaction WHERE transactionId IN(");
    final int _inputSize = listId.size();
    // appendPlaceholders writes comma-separated question marks. For the ids 4, 9 and 12, the SQL
    // becomes IN(?,?,?) LIMIT 1 and three arguments are bound. An empty list gives IN(), which
    // SQLite accepts as an empty set, so no rows come back.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") LIMIT 1");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size because this query has no fixed parameters besides
    // the IN list.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null element is bound as NULL. NULL never compares equal inside IN, so that element
    // matches no line.
    for (Integer _item : listId) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionId");
      final int _cursorIndexOfProductVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_productVariantId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfQty = CursorUtil.getColumnIndexOrThrow(_cursor, "qty");
      final int _cursorIndexOfItemPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "itemPrice");
      final int _cursorIndexOfSellingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "sellingPrice");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final int _cursorIndexOfSubtotalBeforeDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotalBeforeDiscount");
      final int _cursorIndexOfSubtotalAfterDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotalAfterDiscount");
      final int _cursorIndexOfSubOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "subOrderId");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfItemState = CursorUtil.getColumnIndexOrThrow(_cursor, "itemState");
      final int _cursorIndexOfFromPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPromo");
      final int _cursorIndexOfPromoName = CursorUtil.getColumnIndexOrThrow(_cursor, "promoName");
      final int _cursorIndexOfPromoId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoId");
      final int _cursorIndexOfImpactId = CursorUtil.getColumnIndexOrThrow(_cursor, "impactId");
      final int _cursorIndexOfAlreadyAssignPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "alreadyAssignPromo");
      // The list is presized from the cursor's row count, and the loop maps every row returned.
      // The LIMIT caps that at one row.
      final List<TmpTransaction> _result = new ArrayList<TmpTransaction>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TmpTransaction _item_1;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final Integer _tmpProductVariantId;
        if (_cursor.isNull(_cursorIndexOfProductVariantId)) {
          _tmpProductVariantId = null;
        } else {
          _tmpProductVariantId = _cursor.getInt(_cursorIndexOfProductVariantId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpSubtitle;
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _tmpSubtitle = null;
        } else {
          _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpImage;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
        }
        final int _tmpQty;
        _tmpQty = _cursor.getInt(_cursorIndexOfQty);
        final Integer _tmpItemPrice;
        if (_cursor.isNull(_cursorIndexOfItemPrice)) {
          _tmpItemPrice = null;
        } else {
          _tmpItemPrice = _cursor.getInt(_cursorIndexOfItemPrice);
        }
        final Integer _tmpSellingPrice;
        if (_cursor.isNull(_cursorIndexOfSellingPrice)) {
          _tmpSellingPrice = null;
        } else {
          _tmpSellingPrice = _cursor.getInt(_cursorIndexOfSellingPrice);
        }
        final Integer _tmpDiscount;
        if (_cursor.isNull(_cursorIndexOfDiscount)) {
          _tmpDiscount = null;
        } else {
          _tmpDiscount = _cursor.getInt(_cursorIndexOfDiscount);
        }
        final Integer _tmpSubtotalBeforeDiscount;
        if (_cursor.isNull(_cursorIndexOfSubtotalBeforeDiscount)) {
          _tmpSubtotalBeforeDiscount = null;
        } else {
          _tmpSubtotalBeforeDiscount = _cursor.getInt(_cursorIndexOfSubtotalBeforeDiscount);
        }
        final Integer _tmpSubtotalAfterDiscount;
        if (_cursor.isNull(_cursorIndexOfSubtotalAfterDiscount)) {
          _tmpSubtotalAfterDiscount = null;
        } else {
          _tmpSubtotalAfterDiscount = _cursor.getInt(_cursorIndexOfSubtotalAfterDiscount);
        }
        final Integer _tmpSubOrderId;
        if (_cursor.isNull(_cursorIndexOfSubOrderId)) {
          _tmpSubOrderId = null;
        } else {
          _tmpSubOrderId = _cursor.getInt(_cursorIndexOfSubOrderId);
        }
        final String _tmpServerId;
        if (_cursor.isNull(_cursorIndexOfServerId)) {
          _tmpServerId = null;
        } else {
          _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
        }
        final Integer _tmpItemState;
        if (_cursor.isNull(_cursorIndexOfItemState)) {
          _tmpItemState = null;
        } else {
          _tmpItemState = _cursor.getInt(_cursorIndexOfItemState);
        }
        final boolean _tmpFromPromo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromPromo);
        _tmpFromPromo = _tmp != 0;
        final String _tmpPromoName;
        if (_cursor.isNull(_cursorIndexOfPromoName)) {
          _tmpPromoName = null;
        } else {
          _tmpPromoName = _cursor.getString(_cursorIndexOfPromoName);
        }
        final Integer _tmpPromoId;
        if (_cursor.isNull(_cursorIndexOfPromoId)) {
          _tmpPromoId = null;
        } else {
          _tmpPromoId = _cursor.getInt(_cursorIndexOfPromoId);
        }
        final String _tmpImpactId;
        if (_cursor.isNull(_cursorIndexOfImpactId)) {
          _tmpImpactId = null;
        } else {
          _tmpImpactId = _cursor.getString(_cursorIndexOfImpactId);
        }
        final boolean _tmpAlreadyAssignPromo;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAlreadyAssignPromo);
        _tmpAlreadyAssignPromo = _tmp_1 != 0;
        _item_1 = new TmpTransaction(_tmpId,_tmpProductVariantId,_tmpTitle,_tmpSubtitle,_tmpDescription,_tmpImage,_tmpQty,_tmpItemPrice,_tmpSellingPrice,_tmpDiscount,_tmpSubtotalBeforeDiscount,_tmpSubtotalAfterDiscount,_tmpSubOrderId,_tmpServerId,_tmpItemState,_tmpFromPromo,_tmpPromoName,_tmpPromoId,_tmpImpactId,_tmpAlreadyAssignPromo);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData of the summed subtotalAfterDiscount over lines with no subOrderId. SUM over no rows
   * is NULL, so observers get null rather than 0 when no such line exists.
   */
  @Override
  public LiveData<Long> getTotalTransactionSubOrderIdIsNull() {
    final String _sql = "SELECT SUM(subtotalAfterDiscount) FROM tmp_transaction WHERE subOrderId is null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room reruns the callable off the main thread whenever tmp_transaction is written, as long as
    // the LiveData has active observers. The false argument means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tmp_transaction"}, false, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // An aggregate returns one row, so the null result here comes from the isNull branch
          // rather than from an empty cursor.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getLong(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object serves every rerun of this LiveData, so it cannot be released after one
      // call. It is returned to the pool only when the callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData of the summed subtotalAfterDiscount over all lines, including promo lines and lines
   * with a subOrderId. The aggregate yields a single row, so the ORDER BY has no effect on the
   * value; an empty table gives null.
   */
  @Override
  public LiveData<Long> getTotalTmpTransaction() {
    final String _sql = "SELECT SUM(subtotalAfterDiscount) FROM tmp_transaction ORDER BY transactionId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"tmp_transaction"}, false, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getLong(0);
            }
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

  /**
   * LiveData of every line without a promoId, ordered so that lines lacking a subOrderId come
   * first. The expression subOrderId is null is 1 for those lines and 0 otherwise, and DESC puts
   * the 1s first. Example: ids 1 (subOrderId 7), 2 (null) and 3 (null) come out as 2, 3, 1.
   */
  @Override
  public LiveData<List<TmpTransaction>> getAllTransaction() {
    final String _sql = "SELECT * FROM tmp_transaction WHERE  tmp_transaction.promoId IS NULL ORDER BY subOrderId is null DESC,transactionId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"tmp_transaction"}, false, new Callable<List<TmpTransaction>>() {
      @Override
      public List<TmpTransaction> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are resolved by column name once per run, then reused for every row of that
          // run.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionId");
          final int _cursorIndexOfProductVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_productVariantId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfQty = CursorUtil.getColumnIndexOrThrow(_cursor, "qty");
          final int _cursorIndexOfItemPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "itemPrice");
          final int _cursorIndexOfSellingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "sellingPrice");
          final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
          final int _cursorIndexOfSubtotalBeforeDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotalBeforeDiscount");
          final int _cursorIndexOfSubtotalAfterDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotalAfterDiscount");
          final int _cursorIndexOfSubOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "subOrderId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfItemState = CursorUtil.getColumnIndexOrThrow(_cursor, "itemState");
          final int _cursorIndexOfFromPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPromo");
          final int _cursorIndexOfPromoName = CursorUtil.getColumnIndexOrThrow(_cursor, "promoName");
          final int _cursorIndexOfPromoId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoId");
          final int _cursorIndexOfImpactId = CursorUtil.getColumnIndexOrThrow(_cursor, "impactId");
          final int _cursorIndexOfAlreadyAssignPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "alreadyAssignPromo");
          // An empty table produces an empty list, not null.
          final List<TmpTransaction> _result = new ArrayList<TmpTransaction>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TmpTransaction _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpProductVariantId;
            if (_cursor.isNull(_cursorIndexOfProductVariantId)) {
              _tmpProductVariantId = null;
            } else {
              _tmpProductVariantId = _cursor.getInt(_cursorIndexOfProductVariantId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final int _tmpQty;
            _tmpQty = _cursor.getInt(_cursorIndexOfQty);
            final Integer _tmpItemPrice;
            if (_cursor.isNull(_cursorIndexOfItemPrice)) {
              _tmpItemPrice = null;
            } else {
              _tmpItemPrice = _cursor.getInt(_cursorIndexOfItemPrice);
            }
            final Integer _tmpSellingPrice;
            if (_cursor.isNull(_cursorIndexOfSellingPrice)) {
              _tmpSellingPrice = null;
            } else {
              _tmpSellingPrice = _cursor.getInt(_cursorIndexOfSellingPrice);
            }
            final Integer _tmpDiscount;
            if (_cursor.isNull(_cursorIndexOfDiscount)) {
              _tmpDiscount = null;
            } else {
              _tmpDiscount = _cursor.getInt(_cursorIndexOfDiscount);
            }
            final Integer _tmpSubtotalBeforeDiscount;
            if (_cursor.isNull(_cursorIndexOfSubtotalBeforeDiscount)) {
              _tmpSubtotalBeforeDiscount = null;
            } else {
              _tmpSubtotalBeforeDiscount = _cursor.getInt(_cursorIndexOfSubtotalBeforeDiscount);
            }
            final Integer _tmpSubtotalAfterDiscount;
            if (_cursor.isNull(_cursorIndexOfSubtotalAfterDiscount)) {
              _tmpSubtotalAfterDiscount = null;
            } else {
              _tmpSubtotalAfterDiscount = _cursor.getInt(_cursorIndexOfSubtotalAfterDiscount);
            }
            final Integer _tmpSubOrderId;
            if (_cursor.isNull(_cursorIndexOfSubOrderId)) {
              _tmpSubOrderId = null;
            } else {
              _tmpSubOrderId = _cursor.getInt(_cursorIndexOfSubOrderId);
            }
            final String _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
            }
            final Integer _tmpItemState;
            if (_cursor.isNull(_cursorIndexOfItemState)) {
              _tmpItemState = null;
            } else {
              _tmpItemState = _cursor.getInt(_cursorIndexOfItemState);
            }
            final boolean _tmpFromPromo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFromPromo);
            _tmpFromPromo = _tmp != 0;
            final String _tmpPromoName;
            if (_cursor.isNull(_cursorIndexOfPromoName)) {
              _tmpPromoName = null;
            } else {
              _tmpPromoName = _cursor.getString(_cursorIndexOfPromoName);
            }
            final Integer _tmpPromoId;
            if (_cursor.isNull(_cursorIndexOfPromoId)) {
              _tmpPromoId = null;
            } else {
              _tmpPromoId = _cursor.getInt(_cursorIndexOfPromoId);
            }
            final String _tmpImpactId;
            if (_cursor.isNull(_cursorIndexOfImpactId)) {
              _tmpImpactId = null;
            } else {
              _tmpImpactId = _cursor.getString(_cursorIndexOfImpactId);
            }
            final boolean _tmpAlreadyAssignPromo;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAlreadyAssignPromo);
            _tmpAlreadyAssignPromo = _tmp_1 != 0;
            _item = new TmpTransaction(_tmpId,_tmpProductVariantId,_tmpTitle,_tmpSubtitle,_tmpDescription,_tmpImage,_tmpQty,_tmpItemPrice,_tmpSellingPrice,_tmpDiscount,_tmpSubtotalBeforeDiscount,_tmpSubtotalAfterDiscount,_tmpSubOrderId,_tmpServerId,_tmpItemState,_tmpFromPromo,_tmpPromoName,_tmpPromoId,_tmpImpactId,_tmpAlreadyAssignPromo);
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

  /**
   * LiveData of every line in transactionId order, including promo lines, which getAllTransaction
   * leaves out.
   */
  @Override
  public LiveData<List<TmpTransaction>> getAllTransaction2() {
    final String _sql = "SELECT * FROM tmp_transaction ORDER BY transactionId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"tmp_transaction"}, false, new Callable<List<TmpTransaction>>() {
      @Override
      public List<TmpTransaction> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionId");
          final int _cursorIndexOfProductVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_productVariantId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfQty = CursorUtil.getColumnIndexOrThrow(_cursor, "qty");
          final int _cursorIndexOfItemPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "itemPrice");
          final int _cursorIndexOfSellingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "sellingPrice");
          final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
          final int _cursorIndexOfSubtotalBeforeDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotalBeforeDiscount");
          final int _cursorIndexOfSubtotalAfterDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotalAfterDiscount");
          final int _cursorIndexOfSubOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "subOrderId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfItemState = CursorUtil.getColumnIndexOrThrow(_cursor, "itemState");
          final int _cursorIndexOfFromPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPromo");
          final int _cursorIndexOfPromoName = CursorUtil.getColumnIndexOrThrow(_cursor, "promoName");
          final int _cursorIndexOfPromoId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoId");
          final int _cursorIndexOfImpactId = CursorUtil.getColumnIndexOrThrow(_cursor, "impactId");
          final int _cursorIndexOfAlreadyAssignPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "alreadyAssignPromo");
          final List<TmpTransaction> _result = new ArrayList<TmpTransaction>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TmpTransaction _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpProductVariantId;
            if (_cursor.isNull(_cursorIndexOfProductVariantId)) {
              _tmpProductVariantId = null;
            } else {
              _tmpProductVariantId = _cursor.getInt(_cursorIndexOfProductVariantId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final int _tmpQty;
            _tmpQty = _cursor.getInt(_cursorIndexOfQty);
            final Integer _tmpItemPrice;
            if (_cursor.isNull(_cursorIndexOfItemPrice)) {
              _tmpItemPrice = null;
            } else {
              _tmpItemPrice = _cursor.getInt(_cursorIndexOfItemPrice);
            }
            final Integer _tmpSellingPrice;
            if (_cursor.isNull(_cursorIndexOfSellingPrice)) {
              _tmpSellingPrice = null;
            } else {
              _tmpSellingPrice = _cursor.getInt(_cursorIndexOfSellingPrice);
            }
            final Integer _tmpDiscount;
            if (_cursor.isNull(_cursorIndexOfDiscount)) {
              _tmpDiscount = null;
            } else {
              _tmpDiscount = _cursor.getInt(_cursorIndexOfDiscount);
            }
            final Integer _tmpSubtotalBeforeDiscount;
            if (_cursor.isNull(_cursorIndexOfSubtotalBeforeDiscount)) {
              _tmpSubtotalBeforeDiscount = null;
            } else {
              _tmpSubtotalBeforeDiscount = _cursor.getInt(_cursorIndexOfSubtotalBeforeDiscount);
            }
            final Integer _tmpSubtotalAfterDiscount;
            if (_cursor.isNull(_cursorIndexOfSubtotalAfterDiscount)) {
              _tmpSubtotalAfterDiscount = null;
            } else {
              _tmpSubtotalAfterDiscount = _cursor.getInt(_cursorIndexOfSubtotalAfterDiscount);
            }
            final Integer _tmpSubOrderId;
            if (_cursor.isNull(_cursorIndexOfSubOrderId)) {
              _tmpSubOrderId = null;
            } else {
              _tmpSubOrderId = _cursor.getInt(_cursorIndexOfSubOrderId);
            }
            final String _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
            }
            final Integer _tmpItemState;
            if (_cursor.isNull(_cursorIndexOfItemState)) {
              _tmpItemState = null;
            } else {
              _tmpItemState = _cursor.getInt(_cursorIndexOfItemState);
            }
            final boolean _tmpFromPromo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFromPromo);
            _tmpFromPromo = _tmp != 0;
            final String _tmpPromoName;
            if (_cursor.isNull(_cursorIndexOfPromoName)) {
              _tmpPromoName = null;
            } else {
              _tmpPromoName = _cursor.getString(_cursorIndexOfPromoName);
            }
            final Integer _tmpPromoId;
            if (_cursor.isNull(_cursorIndexOfPromoId)) {
              _tmpPromoId = null;
            } else {
              _tmpPromoId = _cursor.getInt(_cursorIndexOfPromoId);
            }
            final String _tmpImpactId;
            if (_cursor.isNull(_cursorIndexOfImpactId)) {
              _tmpImpactId = null;
            } else {
              _tmpImpactId = _cursor.getString(_cursorIndexOfImpactId);
            }
            final boolean _tmpAlreadyAssignPromo;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAlreadyAssignPromo);
            _tmpAlreadyAssignPromo = _tmp_1 != 0;
            _item = new TmpTransaction(_tmpId,_tmpProductVariantId,_tmpTitle,_tmpSubtitle,_tmpDescription,_tmpImage,_tmpQty,_tmpItemPrice,_tmpSellingPrice,_tmpDiscount,_tmpSubtotalBeforeDiscount,_tmpSubtotalAfterDiscount,_tmpSubOrderId,_tmpServerId,_tmpItemState,_tmpFromPromo,_tmpPromoName,_tmpPromoId,_tmpImpactId,_tmpAlreadyAssignPromo);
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

  /**
   * LiveData of non-promo lines merged by serverId and subOrderId, with qty replaced by the
   * group's SUM. GROUP BY treats NULLs as equal, so lines with a null serverId and a null
   * subOrderId merge into one. Example: two such lines with qty 2 and 3 come out as one item with
   * qty 5. The other columns are bare, and SQLite takes them from one row of the group, so the
   * subtotals are not summed.
   */
  @Override
  public LiveData<List<TmpTransaction>> getAllTransaction4() {
    final String _sql = "   SELECT        tmp_transaction.transactionId,       tmp_transaction.fk_productVariantId,       tmp_transaction.title,       tmp_transaction.subtitle,       tmp_transaction.description,       tmp_transaction.image,       SUM(tmp_transaction.qty) as qty,       tmp_transaction.itemPrice,       tmp_transaction.sellingPrice,       tmp_transaction.discount,       tmp_transaction.subtotalBeforeDiscount,       tmp_transaction.subtotalAfterDiscount,       tmp_transaction.subOrderId,       tmp_transaction.serverId,       tmp_transaction.itemState,       tmp_transaction.fromPromo,       tmp_transaction.promoName,       tmp_transaction.promoId,       tmp_transaction.alreadyAssignPromo,       tmp_transaction.impactId   FROM        tmp_transaction    WHERE       tmp_transaction.promoId IS NULL   GROUP BY        serverId,subOrderId   ORDER BY        transactionId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"tmp_transaction"}, false, new Callable<List<TmpTransaction>>() {
      @Override
      public List<TmpTransaction> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are read by position, so the cursor indices must follow the SELECT list
          // exactly; the qty sum sits at index 6.
          final List<TmpTransaction> _result = new ArrayList<TmpTransaction>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TmpTransaction _item;
            final Integer _tmpId;
            if (_cursor.isNull(0)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(0);
            }
            final Integer _tmpProductVariantId;
            if (_cursor.isNull(1)) {
              _tmpProductVariantId = null;
            } else {
              _tmpProductVariantId = _cursor.getInt(1);
            }
            final String _tmpTitle;
            if (_cursor.isNull(2)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(2);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(3)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(3);
            }
            final String _tmpDescription;
            if (_cursor.isNull(4)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(4);
            }
            final String _tmpImage;
            if (_cursor.isNull(5)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(5);
            }
            final int _tmpQty;
            _tmpQty = _cursor.getInt(6);
            final Integer _tmpItemPrice;
            if (_cursor.isNull(7)) {
              _tmpItemPrice = null;
            } else {
              _tmpItemPrice = _cursor.getInt(7);
            }
            final Integer _tmpSellingPrice;
            if (_cursor.isNull(8)) {
              _tmpSellingPrice = null;
            } else {
              _tmpSellingPrice = _cursor.getInt(8);
            }
            final Integer _tmpDiscount;
            if (_cursor.isNull(9)) {
              _tmpDiscount = null;
            } else {
              _tmpDiscount = _cursor.getInt(9);
            }
            final Integer _tmpSubtotalBeforeDiscount;
            if (_cursor.isNull(10)) {
              _tmpSubtotalBeforeDiscount = null;
            } else {
              _tmpSubtotalBeforeDiscount = _cursor.getInt(10);
            }
            final Integer _tmpSubtotalAfterDiscount;
            if (_cursor.isNull(11)) {
              _tmpSubtotalAfterDiscount = null;
            } else {
              _tmpSubtotalAfterDiscount = _cursor.getInt(11);
            }
            final Integer _tmpSubOrderId;
            if (_cursor.isNull(12)) {
              _tmpSubOrderId = null;
            } else {
              _tmpSubOrderId = _cursor.getInt(12);
            }
            final String _tmpServerId;
            if (_cursor.isNull(13)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(13);
            }
            final Integer _tmpItemState;
            if (_cursor.isNull(14)) {
              _tmpItemState = null;
            } else {
              _tmpItemState = _cursor.getInt(14);
            }
            final boolean _tmpFromPromo;
            final int _tmp;
            _tmp = _cursor.getInt(15);
            _tmpFromPromo = _tmp != 0;
            final String _tmpPromoName;
            if (_cursor.isNull(16)) {
              _tmpPromoName = null;
            } else {
              _tmpPromoName = _cursor.getString(16);
            }
            final Integer _tmpPromoId;
            if (_cursor.isNull(17)) {
              _tmpPromoId = null;
            } else {
              _tmpPromoId = _cursor.getInt(17);
            }
            // In this query's SELECT list, alreadyAssignPromo is column 18 and impactId is column
            // 19, the reverse of the other readers. The reads follow that order, and the
            // constructor call still takes them in its own order.
            final boolean _tmpAlreadyAssignPromo;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(18);
            _tmpAlreadyAssignPromo = _tmp_1 != 0;
            final String _tmpImpactId;
            if (_cursor.isNull(19)) {
              _tmpImpactId = null;
            } else {
              _tmpImpactId = _cursor.getString(19);
            }
            _item = new TmpTransaction(_tmpId,_tmpProductVariantId,_tmpTitle,_tmpSubtitle,_tmpDescription,_tmpImage,_tmpQty,_tmpItemPrice,_tmpSellingPrice,_tmpDiscount,_tmpSubtotalBeforeDiscount,_tmpSubtotalAfterDiscount,_tmpSubOrderId,_tmpServerId,_tmpItemState,_tmpFromPromo,_tmpPromoName,_tmpPromoId,_tmpImpactId,_tmpAlreadyAssignPromo);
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

  /**
   * LiveData of promo lines only, grouped by variant and promo, with qty and discount each summed.
   * IFNULL lets lines without a variant group by their discount value instead. Example: two lines
   * for variant 5 under promo 2 with discounts 500 and 300 become one item with discount 800. Rows
   * with a null discount add nothing to that SUM.
   */
  @Override
  public LiveData<List<TmpTransaction>> getAllTransaction5() {
    final String _sql = "   SELECT        tmp_transaction.transactionId,       tmp_transaction.fk_productVariantId,       tmp_transaction.title,       tmp_transaction.subtitle,       tmp_transaction.description,       tmp_transaction.image,       SUM(tmp_transaction.qty) as qty,       tmp_transaction.itemPrice,       tmp_transaction.sellingPrice,       SUM(tmp_transaction.discount) as discount,       tmp_transaction.subtotalBeforeDiscount,       tmp_transaction.subtotalAfterDiscount,       tmp_transaction.subOrderId,       tmp_transaction.serverId,       tmp_transaction.itemState,       tmp_transaction.fromPromo,       tmp_transaction.promoName,       tmp_transaction.promoId,       tmp_transaction.impactId,       tmp_transaction.alreadyAssignPromo   FROM        tmp_transaction    WHERE       tmp_transaction.promoId IS NOT NULL   GROUP BY        IFNULL(fk_productVariantId,discount),promoId   ORDER BY        transactionId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"tmp_transaction"}, false, new Callable<List<TmpTransaction>>() {
      @Override
      public List<TmpTransaction> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Reads positions 0 to 19 in the SELECT order, where impactId precedes
          // alreadyAssignPromo as in the entity constructor.
          final List<TmpTransaction> _result = new ArrayList<TmpTransaction>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TmpTransaction _item;
            final Integer _tmpId;
            if (_cursor.isNull(0)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(0);
            }
            final Integer _tmpProductVariantId;
            if (_cursor.isNull(1)) {
              _tmpProductVariantId = null;
            } else {
              _tmpProductVariantId = _cursor.getInt(1);
            }
            final String _tmpTitle;
            if (_cursor.isNull(2)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(2);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(3)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(3);
            }
            final String _tmpDescription;
            if (_cursor.isNull(4)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(4);
            }
            final String _tmpImage;
            if (_cursor.isNull(5)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(5);
            }
            final int _tmpQty;
            _tmpQty = _cursor.getInt(6);
            final Integer _tmpItemPrice;
            if (_cursor.isNull(7)) {
              _tmpItemPrice = null;
            } else {
              _tmpItemPrice = _cursor.getInt(7);
            }
            final Integer _tmpSellingPrice;
            if (_cursor.isNull(8)) {
              _tmpSellingPrice = null;
            } else {
              _tmpSellingPrice = _cursor.getInt(8);
            }
            final Integer _tmpDiscount;
            if (_cursor.isNull(9)) {
              _tmpDiscount = null;
            } else {
              _tmpDiscount = _cursor.getInt(9);
            }
            final Integer _tmpSubtotalBeforeDiscount;
            if (_cursor.isNull(10)) {
              _tmpSubtotalBeforeDiscount = null;
            } else {
              _tmpSubtotalBeforeDiscount = _cursor.getInt(10);
            }
            final Integer _tmpSubtotalAfterDiscount;
            if (_cursor.isNull(11)) {
              _tmpSubtotalAfterDiscount = null;
            } else {
              _tmpSubtotalAfterDiscount = _cursor.getInt(11);
            }
            final Integer _tmpSubOrderId;
            if (_cursor.isNull(12)) {
              _tmpSubOrderId = null;
            } else {
              _tmpSubOrderId = _cursor.getInt(12);
            }
            final String _tmpServerId;
            if (_cursor.isNull(13)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(13);
            }
            final Integer _tmpItemState;
            if (_cursor.isNull(14)) {
              _tmpItemState = null;
            } else {
              _tmpItemState = _cursor.getInt(14);
            }
            final boolean _tmpFromPromo;
            final int _tmp;
            _tmp = _cursor.getInt(15);
            _tmpFromPromo = _tmp != 0;
            final String _tmpPromoName;
            if (_cursor.isNull(16)) {
              _tmpPromoName = null;
            } else {
              _tmpPromoName = _cursor.getString(16);
            }
            final Integer _tmpPromoId;
            if (_cursor.isNull(17)) {
              _tmpPromoId = null;
            } else {
              _tmpPromoId = _cursor.getInt(17);
            }
            final String _tmpImpactId;
            if (_cursor.isNull(18)) {
              _tmpImpactId = null;
            } else {
              _tmpImpactId = _cursor.getString(18);
            }
            final boolean _tmpAlreadyAssignPromo;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(19);
            _tmpAlreadyAssignPromo = _tmp_1 != 0;
            _item = new TmpTransaction(_tmpId,_tmpProductVariantId,_tmpTitle,_tmpSubtitle,_tmpDescription,_tmpImage,_tmpQty,_tmpItemPrice,_tmpSellingPrice,_tmpDiscount,_tmpSubtotalBeforeDiscount,_tmpSubtotalAfterDiscount,_tmpSubOrderId,_tmpServerId,_tmpItemState,_tmpFromPromo,_tmpPromoName,_tmpPromoId,_tmpImpactId,_tmpAlreadyAssignPromo);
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

  /**
   * Runs once on the calling thread and returns every line with its variant's product id, that
   * product's category id and the variant name. LEFT JOIN keeps lines with no matching variant or
   * product, and those three extra fields come back null for them.
   */
  @Override
  public List<TmpTransactionPromoFilter> getAllTransaction3() {
    final String _sql = "   SELECT        tmp_transaction.transactionId as id,       tmp_transaction.fk_productVariantId as variantId,       tmp_transaction.title as title,       tmp_transaction.subtitle as subtitle,       tmp_transaction.description as description,       tmp_transaction.image as image,       tmp_transaction.qty as qty,       tmp_transaction.itemPrice as itemPrice,       tmp_transaction.sellingPrice as sellingPrice,       tmp_transaction.discount as discount,       tmp_transaction.subtotalBeforeDiscount as subtotalBeforeDiscount,       tmp_transaction.subtotalAfterDiscount as subtotalAfterDiscount,       tmp_transaction.subOrderId as subOrderId,       tmp_transaction.serverId as serverId,       tmp_transaction.itemState as itemState,       tmp_transaction.fromPromo as fromPromo,       tmp_transaction.promoName as promoName,       tmp_transaction.promoId as promoId,       tmp_transaction.impactId as impactId,       tmp_transaction.alreadyAssignPromo as alreadyAssignPromo,       ProductVariantOutlet.f_productId as productId,       ProductOutlet.f_categoryId as categoryId,       ProductVariantOutlet.name as variantName   FROM        tmp_transaction    LEFT JOIN       ProductVariantOutlet   ON(       tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId   )   LEFT JOIN       ProductOutlet   ON(       ProductVariantOutlet.f_productId = ProductOutlet.productId   )";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Mapping is positional over the aliased columns 0 to 22. The three joined values occupy the
      // last three positions, 20 to 22.
      final List<TmpTransactionPromoFilter> _result = new ArrayList<TmpTransactionPromoFilter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TmpTransactionPromoFilter _item;
        final Integer _tmpId;
        if (_cursor.isNull(0)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(0);
        }
        final Integer _tmpVariantId;
        if (_cursor.isNull(1)) {
          _tmpVariantId = null;
        } else {
          _tmpVariantId = _cursor.getInt(1);
        }
        final String _tmpTitle;
        if (_cursor.isNull(2)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(2);
        }
        final String _tmpSubtitle;
        if (_cursor.isNull(3)) {
          _tmpSubtitle = null;
        } else {
          _tmpSubtitle = _cursor.getString(3);
        }
        final String _tmpDescription;
        if (_cursor.isNull(4)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(4);
        }
        final String _tmpImage;
        if (_cursor.isNull(5)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(5);
        }
        final int _tmpQty;
        _tmpQty = _cursor.getInt(6);
        final Integer _tmpItemPrice;
        if (_cursor.isNull(7)) {
          _tmpItemPrice = null;
        } else {
          _tmpItemPrice = _cursor.getInt(7);
        }
        final Integer _tmpSellingPrice;
        if (_cursor.isNull(8)) {
          _tmpSellingPrice = null;
        } else {
          _tmpSellingPrice = _cursor.getInt(8);
        }
        final Integer _tmpDiscount;
        if (_cursor.isNull(9)) {
          _tmpDiscount = null;
        } else {
          _tmpDiscount = _cursor.getInt(9);
        }
        final Integer _tmpSubtotalBeforeDiscount;
        if (_cursor.isNull(10)) {
          _tmpSubtotalBeforeDiscount = null;
        } else {
          _tmpSubtotalBeforeDiscount = _cursor.getInt(10);
        }
        final Integer _tmpSubtotalAfterDiscount;
        if (_cursor.isNull(11)) {
          _tmpSubtotalAfterDiscount = null;
        } else {
          _tmpSubtotalAfterDiscount = _cursor.getInt(11);
        }
        final Integer _tmpSubOrderId;
        if (_cursor.isNull(12)) {
          _tmpSubOrderId = null;
        } else {
          _tmpSubOrderId = _cursor.getInt(12);
        }
        final String _tmpServerId;
        if (_cursor.isNull(13)) {
          _tmpServerId = null;
        } else {
          _tmpServerId = _cursor.getString(13);
        }
        final Integer _tmpItemState;
        if (_cursor.isNull(14)) {
          _tmpItemState = null;
        } else {
          _tmpItemState = _cursor.getInt(14);
        }
        final boolean _tmpFromPromo;
        final int _tmp;
        _tmp = _cursor.getInt(15);
        _tmpFromPromo = _tmp != 0;
        final String _tmpPromoName;
        if (_cursor.isNull(16)) {
          _tmpPromoName = null;
        } else {
          _tmpPromoName = _cursor.getString(16);
        }
        final Integer _tmpPromoId;
        if (_cursor.isNull(17)) {
          _tmpPromoId = null;
        } else {
          _tmpPromoId = _cursor.getInt(17);
        }
        final String _tmpImpactId;
        if (_cursor.isNull(18)) {
          _tmpImpactId = null;
        } else {
          _tmpImpactId = _cursor.getString(18);
        }
        final boolean _tmpAlreadyAssignPromo;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(19);
        _tmpAlreadyAssignPromo = _tmp_1 != 0;
        // productId, categoryId and variantName are read as nullable because the outer joins can
        // leave them empty.
        final Integer _tmpProductId;
        if (_cursor.isNull(20)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getInt(20);
        }
        final Integer _tmpCategoryId;
        if (_cursor.isNull(21)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getInt(21);
        }
        final String _tmpVariantName;
        if (_cursor.isNull(22)) {
          _tmpVariantName = null;
        } else {
          _tmpVariantName = _cursor.getString(22);
        }
        _item = new TmpTransactionPromoFilter(_tmpId,_tmpVariantId,_tmpTitle,_tmpSubtitle,_tmpDescription,_tmpImage,_tmpQty,_tmpItemPrice,_tmpSellingPrice,_tmpDiscount,_tmpSubtotalBeforeDiscount,_tmpSubtotalAfterDiscount,_tmpSubOrderId,_tmpServerId,_tmpItemState,_tmpFromPromo,_tmpPromoName,_tmpPromoId,_tmpImpactId,_tmpAlreadyAssignPromo,_tmpProductId,_tmpCategoryId,_tmpVariantName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData of one line's pricing and text, with the product image taken through the variant and
   * product tables. It emits null when no line has the id.
   */
  @Override
  public LiveData<DetailTransaction> getDetailTransaction(final int id) {
    final String _sql = "SELECT    tmp_transaction.transactionId as transactionId,   tmp_transaction.sellingPrice as sellingPrice,   tmp_transaction.qty as qty,   tmp_transaction.itemPrice as itemPrice,   tmp_transaction.subtotalBeforeDiscount as subtotalBeforeDiscount,   tmp_transaction.subtotalAfterDiscount as subtotalAfterDiscount,   tmp_transaction.discount as discount,   tmp_transaction.description as description,   tmp_transaction.title as title,    tmp_transaction.title as subtitle,    tmp_transaction.itemState as itemState,    ProductOutlet.image as productImage  FROM    tmp_transaction  LEFT JOIN    ProductVariantOutlet  ON (   tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId ) LEFT JOIN    ProductOutlet  ON (   ProductVariantOutlet.f_productId = ProductOutlet.productId ) WHERE    tmp_transaction.transactionId = ?  LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // All three tables are watched, so a change to a product's image also triggers a rerun, not
    // only a change to the line itself.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tmp_transaction","ProductVariantOutlet","ProductOutlet"}, false, new Callable<DetailTransaction>() {
      @Override
      public DetailTransaction call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final DetailTransaction _result;
          if(_cursor.moveToFirst()) {
            // The id is read as a primitive int with no isNull check, because the WHERE clause
            // guarantees a matching transactionId.
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final Integer _tmpSellingPrice;
            if (_cursor.isNull(1)) {
              _tmpSellingPrice = null;
            } else {
              _tmpSellingPrice = _cursor.getInt(1);
            }
            final Integer _tmpQty;
            if (_cursor.isNull(2)) {
              _tmpQty = null;
            } else {
              _tmpQty = _cursor.getInt(2);
            }
            // Prices and subtotals are read here as Long via getLong, unlike the Integer reads in
            // the other mappers.
            final Long _tmpItemPrice;
            if (_cursor.isNull(3)) {
              _tmpItemPrice = null;
            } else {
              _tmpItemPrice = _cursor.getLong(3);
            }
            final Long _tmpSubtotalBeforeDiscount;
            if (_cursor.isNull(4)) {
              _tmpSubtotalBeforeDiscount = null;
            } else {
              _tmpSubtotalBeforeDiscount = _cursor.getLong(4);
            }
            final Long _tmpSubtotalAfterDiscount;
            if (_cursor.isNull(5)) {
              _tmpSubtotalAfterDiscount = null;
            } else {
              _tmpSubtotalAfterDiscount = _cursor.getLong(5);
            }
            final Long _tmpDiscount;
            if (_cursor.isNull(6)) {
              _tmpDiscount = null;
            } else {
              _tmpDiscount = _cursor.getLong(6);
            }
            final String _tmpDescription;
            if (_cursor.isNull(7)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(7);
            }
            final String _tmpTitle;
            if (_cursor.isNull(8)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(8);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(9)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(9);
            }
            final Integer _tmpItemState;
            if (_cursor.isNull(10)) {
              _tmpItemState = null;
            } else {
              _tmpItemState = _cursor.getInt(10);
            }
            final String _tmpProductImage;
            if (_cursor.isNull(11)) {
              _tmpProductImage = null;
            } else {
              _tmpProductImage = _cursor.getString(11);
            }
            _result = new DetailTransaction(_tmpId,_tmpSellingPrice,_tmpQty,_tmpItemPrice,_tmpSubtotalBeforeDiscount,_tmpSubtotalAfterDiscount,_tmpDiscount,_tmpDescription,_tmpTitle,_tmpSubtitle,_tmpItemState,_tmpProductImage);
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

  /**
   * Sums qty over lines whose variant and product exist in the outlet tables and whose product has
   * a category. INNER JOIN drops lines with no match, such as lines with a null
   * fk_productVariantId. The query yields one row even when nothing matches.
   */
  @Override
  public int totalQtyAllCategory() {
    final String _sql = "   SELECT        SUM(tmp_transaction.qty)    FROM        tmp_transaction as tmp_transaction   INNER JOIN       ProductVariantOutlet   ON(       tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId   )   INNER JOIN       ProductOutlet   ON(       ProductVariantOutlet.f_productId = ProductOutlet.productId   )   WHERE        ProductOutlet.f_categoryId IS NOT NULL ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  /**
   * Sums subtotalAfterDiscount over the same joined, categorised subset as totalQtyAllCategory.
   */
  @Override
  public int totalAmountAllCategory() {
    final String _sql = "   SELECT        SUM(tmp_transaction.subtotalAfterDiscount)    FROM        tmp_transaction    INNER JOIN       ProductVariantOutlet   ON(       tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId   )   INNER JOIN       ProductOutlet   ON(       ProductVariantOutlet.f_productId = ProductOutlet.productId   )   WHERE        ProductOutlet.f_categoryId IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  /**
   * Sums qty for lines whose product belongs to the given category. Lines without a matching
   * variant or product are excluded by the inner joins.
   */
  @Override
  public int totalQtyByCategoryId(final int categoryId) {
    final String _sql = "   SELECT        SUM(qty)    FROM        tmp_transaction    INNER JOIN       ProductVariantOutlet   ON(       tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId   )   INNER JOIN       ProductOutlet   ON(       ProductVariantOutlet.f_productId = ProductOutlet.productId   )   WHERE        ProductOutlet.f_categoryId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  /**
   * Sums subtotalAfterDiscount for the given category's lines. It uses the same joins and filter
   * as totalQtyByCategoryId, so the two totals cover the same rows.
   */
  @Override
  public int totalAmountByCategoryId(final int categoryId) {
    final String _sql = "   SELECT        SUM(tmp_transaction.subtotalAfterDiscount)    FROM        tmp_transaction    INNER JOIN       ProductVariantOutlet   ON(       tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId   )   INNER JOIN       ProductOutlet   ON(       ProductVariantOutlet.f_productId = ProductOutlet.productId   )   WHERE        ProductOutlet.f_categoryId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  /**
   * Sums qty for lines whose variant belongs to the given product, counting only lines with
   * fromPromo 0. Only the variant table is joined, so the product's category plays no part.
   */
  @Override
  public int totalQtyByProductId(final int productId) {
    final String _sql = "   SELECT        SUM(qty)    FROM        tmp_transaction    INNER JOIN       ProductVariantOutlet   ON(       tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId   )   WHERE        ProductVariantOutlet.f_productId = ?    AND        tmp_transaction.fromPromo = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  /**
   * Sums subtotalAfterDiscount for lines whose variant belongs to the product. This query has no
   * fromPromo filter.
   */
  @Override
  public int totalAmountByProductId(final int productId) {
    final String _sql = "   SELECT        SUM(tmp_transaction.subtotalAfterDiscount)    FROM        tmp_transaction    INNER JOIN       ProductVariantOutlet   ON(       tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId   )   WHERE        ProductVariantOutlet.f_productId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  /**
   * Sums qty straight from tmp_transaction for one variant, with no joins. Lines with and without
   * a subOrderId, and promo lines, all count.
   */
  @Override
  public int totalQtyByVariantId(final int productVariantId) {
    final String _sql = "   SELECT        SUM(qty)    FROM        tmp_transaction    WHERE        tmp_transaction.fk_productVariantId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productVariantId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  /**
   * Sums subtotalAfterDiscount for one variant over every line that carries it, with no joins or
   * promo filter.
   */
  @Override
  public int totalAmountByVariantId(final int productVariantId) {
    final String _sql = "   SELECT        SUM(tmp_transaction.subtotalAfterDiscount)    FROM        tmp_transaction    WHERE        tmp_transaction.fk_productVariantId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productVariantId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  /**
   * Reports that this DAO needs no type converters. Every column maps to a number, string or
   * boolean handled by the binds above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
