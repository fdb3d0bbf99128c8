/*
 * Room data access layer for promotions. It writes Promo rows through one reusable INSERT OR
 * REPLACE adapter and clears the promo table with a shared DELETE statement. It reads promos,
 * their condition and reward items, and the joined product, variant and category names back into
 * model objects. Every write runs inside a database transaction that is opened, then closed in a
 * try/finally, and every one-shot read acquires a RoomSQLiteQuery, maps the cursor row by row, and
 * closes the cursor and releases the query in finally. getAll instead gives its query to the
 * invalidation tracker, and the time filters in getPromoList and the value from getNowTime both
 * come from SQLite's local clock.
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

import velrolia.tech.pasarind.database.converter.PromoConverter;
import velrolia.tech.pasarind.database.model.Promo;
import velrolia.tech.pasarind.database.model.PromoConditionItem;
import velrolia.tech.pasarind.database.model.PromoConditionType;
import velrolia.tech.pasarind.database.model.PromoRewardItem;
import velrolia.tech.pasarind.database.model.PromoRewardType;

/**
 * Implements PromoDao on the one RoomDatabase passed to the constructor. The adapter and the
 * delete statement built there are bound to that same database, so every method shares its
 * connection and transaction state.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PromoDao_Impl implements PromoDao {
  // The database that every statement, cursor and transaction in this class runs against; it is
  // set once in the constructor.
  private final RoomDatabase __db;

  // Compiled once per DAO and reused by every insert call; its bind method fills the 18
  // placeholders of the INSERT OR REPLACE statement for each Promo passed in.
  private final EntityInsertionAdapter<Promo> __insertionAdapterOfPromo;

  // Turns stored text into the condition type, the reward type and the add-on discount list when
  // condition and reward rows are read; no write method here uses it.
  private final PromoConverter __promoConverter = new PromoConverter();

  // Holds the DELETE FROM promo statement, so deleteAll can acquire a compiled copy and hand it
  // back instead of compiling the statement on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  @SuppressWarnings("unchecked")
  public PromoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPromo = new EntityInsertionAdapter<Promo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a Promo conflicting with a stored row on the table's key or a
        // unique column overwrites that row instead of failing the insert. The column order here
        // fixes the placeholder numbers used in bind: position 1 is promoId and position 18 is
        // maxPromo.
        return "INSERT OR REPLACE INTO `promo` (`promoId`,`accountId`,`created`,`modified`,`name`,`promoConditionTypeId`,`promoRewardTypeId`,`promoConditionOperand`,`promoRewardOperand`,`paymentChannelId`,`minPurchase`,`dateStart`,`dateFinish`,`timeStart`,`timeFinish`,`dateDay`,`isMultiple`,`maxPromo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Promo value) {
        // A null id is bound as NULL, which leaves the key to SQLite as the promo table's
        // definition allows. A set id replaces any stored row that conflicts on it.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getAccountId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountId());
        }
        if (value.getCreated() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCreated());
        }
        if (value.getModified() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getModified());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        // The four type and operand values are primitives and are always written as numbers, so
        // this path never stores NULL in these columns.
        stmt.bindLong(6, value.getPromoConditionTypeId());
        stmt.bindLong(7, value.getPromoRewardTypeId());
        stmt.bindLong(8, value.getPromoConditionOperand());
        stmt.bindLong(9, value.getPromoRewardOperand());
        if (value.getPaymentChannelId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPaymentChannelId());
        }
        // minPurchase is stored as a floating value, and every read uses getDouble on the same
        // column.
        stmt.bindDouble(11, value.getMinPurchase());
        if (value.getDateStart() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDateStart());
        }
        if (value.getDateFinish() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDateFinish());
        }
        if (value.getTimeStart() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTimeStart());
        }
        if (value.getTimeFinish() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTimeFinish());
        }
        if (value.getDateDay() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDateDay());
        }
        // isMultiple is written as an integer and read back with getInt, so the flag is stored and
        // returned as a number, not a boolean.
        stmt.bindLong(17, value.isMultiple());
        stmt.bindLong(18, value.getMaxPromo());
      }
    };
    // The shared statement for deleteAll; its query string is built when the statement is first
    // acquired.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM promo";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Promo... promos) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPromo.insert(promos);
      // Success is marked only after every row is inserted. endTransaction in finally then
      // commits, or rolls back if this line was never reached.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMany(final List<Promo> products) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPromo.insert(products);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAndInsert(final List<Promo> promos) {
    __db.beginTransaction();
    try {
      // Passes this DAO, so the default body can call back into the methods of this class.
      PromoDao.DefaultImpls.deleteAndInsert(this, promos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends, so
    // it is not handed to another caller while it is still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed; that count is not used here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the statement to the shared holder for the next deleteAll. Doing it in finally
      // releases the statement even if the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Promo>> getAll() {
    final String _sql = "SELECT * FROM promo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the promo table is watched. The false argument means the reads do not run inside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"promo"}, false, new Callable<List<Promo>>() {
      @Override
      public List<Promo> call() throws Exception {
        // Runs on Room's query executor, not on the caller's thread. A fresh cursor is opened for
        // each rerun.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name once per run; getColumnIndexOrThrow throws if the
          // result lacks any of these columns.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoId");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPromoConditionTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoConditionTypeId");
          final int _cursorIndexOfPromoRewardTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoRewardTypeId");
          final int _cursorIndexOfPromoConditionOperand = CursorUtil.getColumnIndexOrThrow(_cursor, "promoConditionOperand");
          final int _cursorIndexOfPromoRewardOperand = CursorUtil.getColumnIndexOrThrow(_cursor, "promoRewardOperand");
          final int _cursorIndexOfPaymentChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentChannelId");
          final int _cursorIndexOfMinPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "minPurchase");
          final int _cursorIndexOfDateStart = CursorUtil.getColumnIndexOrThrow(_cursor, "dateStart");
          final int _cursorIndexOfDateFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "dateFinish");
          final int _cursorIndexOfTimeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStart");
          final int _cursorIndexOfTimeFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "timeFinish");
          final int _cursorIndexOfDateDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateDay");
          final int _cursorIndexOfIsMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "isMultiple");
          final int _cursorIndexOfMaxPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPromo");
          // The list is sized to the row count, so it does not grow while it fills. An empty table
          // yields an empty list, not null.
          final List<Promo> _result = new ArrayList<Promo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Promo _item;
            final Integer _tmpId;
            // promoId is nullable on the model, so a NULL column maps to a null Integer rather
            // than 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            final String _tmpCreated;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmpCreated = null;
            } else {
              _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
            }
            final String _tmpModified;
            if (_cursor.isNull(_cursorIndexOfModified)) {
              _tmpModified = null;
            } else {
              _tmpModified = _cursor.getString(_cursorIndexOfModified);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpPromoConditionTypeId;
            // Primitive columns are read without a null check, so a NULL stored here becomes
            // whatever the cursor's getInt returns for NULL.
            _tmpPromoConditionTypeId = _cursor.getInt(_cursorIndexOfPromoConditionTypeId);
            final int _tmpPromoRewardTypeId;
            _tmpPromoRewardTypeId = _cursor.getInt(_cursorIndexOfPromoRewardTypeId);
            final int _tmpPromoConditionOperand;
            _tmpPromoConditionOperand = _cursor.getInt(_cursorIndexOfPromoConditionOperand);
            final int _tmpPromoRewardOperand;
            _tmpPromoRewardOperand = _cursor.getInt(_cursorIndexOfPromoRewardOperand);
            final String _tmpPaymentChannelId;
            if (_cursor.isNull(_cursorIndexOfPaymentChannelId)) {
              _tmpPaymentChannelId = null;
            } else {
              _tmpPaymentChannelId = _cursor.getString(_cursorIndexOfPaymentChannelId);
            }
            final double _tmpMinPurchase;
            _tmpMinPurchase = _cursor.getDouble(_cursorIndexOfMinPurchase);
            final String _tmpDateStart;
            if (_cursor.isNull(_cursorIndexOfDateStart)) {
              _tmpDateStart = null;
            } else {
              _tmpDateStart = _cursor.getString(_cursorIndexOfDateStart);
            }
            final String _tmpDateFinish;
            if (_cursor.isNull(_cursorIndexOfDateFinish)) {
              _tmpDateFinish = null;
            } else {
              _tmpDateFinish = _cursor.getString(_cursorIndexOfDateFinish);
            }
            final String _tmpTimeStart;
            if (_cursor.isNull(_cursorIndexOfTimeStart)) {
              _tmpTimeStart = null;
            } else {
              _tmpTimeStart = _cursor.getString(_cursorIndexOfTimeStart);
            }
            final String _tmpTimeFinish;
            if (_cursor.isNull(_cursorIndexOfTimeFinish)) {
              _tmpTimeFinish = null;
            } else {
              _tmpTimeFinish = _cursor.getString(_cursorIndexOfTimeFinish);
            }
            final String _tmpDateDay;
            if (_cursor.isNull(_cursorIndexOfDateDay)) {
              _tmpDateDay = null;
            } else {
              _tmpDateDay = _cursor.getString(_cursorIndexOfDateDay);
            }
            final int _tmpIsMultiple;
            _tmpIsMultiple = _cursor.getInt(_cursorIndexOfIsMultiple);
            final int _tmpMaxPromo;
            _tmpMaxPromo = _cursor.getInt(_cursorIndexOfMaxPromo);
            // The argument order must match the Promo constructor's parameters; the values come in
            // the same column order used by the insert.
            _item = new Promo(_tmpId,_tmpAccountId,_tmpCreated,_tmpModified,_tmpName,_tmpPromoConditionTypeId,_tmpPromoRewardTypeId,_tmpPromoConditionOperand,_tmpPromoRewardOperand,_tmpPaymentChannelId,_tmpMinPurchase,_tmpDateStart,_tmpDateFinish,_tmpTimeStart,_tmpTimeFinish,_tmpDateDay,_tmpIsMultiple,_tmpMaxPromo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor on each run frees it between reruns, while the query itself stays
          // acquired.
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
  public Promo detail(final int promoId) {
    final String _sql = "SELECT * FROM promo WHERE promo.promoId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The query has a single placeholder, so index 1 is the only argument bound.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, promoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPromoConditionTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoConditionTypeId");
      final int _cursorIndexOfPromoRewardTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoRewardTypeId");
      final int _cursorIndexOfPromoConditionOperand = CursorUtil.getColumnIndexOrThrow(_cursor, "promoConditionOperand");
      final int _cursorIndexOfPromoRewardOperand = CursorUtil.getColumnIndexOrThrow(_cursor, "promoRewardOperand");
      final int _cursorIndexOfPaymentChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentChannelId");
      final int _cursorIndexOfMinPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "minPurchase");
      final int _cursorIndexOfDateStart = CursorUtil.getColumnIndexOrThrow(_cursor, "dateStart");
      final int _cursorIndexOfDateFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "dateFinish");
      final int _cursorIndexOfTimeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStart");
      final int _cursorIndexOfTimeFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "timeFinish");
      final int _cursorIndexOfDateDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateDay");
      final int _cursorIndexOfIsMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "isMultiple");
      final int _cursorIndexOfMaxPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPromo");
      final Promo _result;
      // moveToFirst is false on an empty result, which sends control to the null branch.
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpAccountId;
        if (_cursor.isNull(_cursorIndexOfAccountId)) {
          _tmpAccountId = null;
        } else {
          _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        }
        final String _tmpCreated;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmpCreated = null;
        } else {
          _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
        }
        final String _tmpModified;
        if (_cursor.isNull(_cursorIndexOfModified)) {
          _tmpModified = null;
        } else {
          _tmpModified = _cursor.getString(_cursorIndexOfModified);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpPromoConditionTypeId;
        _tmpPromoConditionTypeId = _cursor.getInt(_cursorIndexOfPromoConditionTypeId);
        final int _tmpPromoRewardTypeId;
        _tmpPromoRewardTypeId = _cursor.getInt(_cursorIndexOfPromoRewardTypeId);
        final int _tmpPromoConditionOperand;
        _tmpPromoConditionOperand = _cursor.getInt(_cursorIndexOfPromoConditionOperand);
        final int _tmpPromoRewardOperand;
        _tmpPromoRewardOperand = _cursor.getInt(_cursorIndexOfPromoRewardOperand);
        final String _tmpPaymentChannelId;
        if (_cursor.isNull(_cursorIndexOfPaymentChannelId)) {
          _tmpPaymentChannelId = null;
        } else {
          _tmpPaymentChannelId = _cursor.getString(_cursorIndexOfPaymentChannelId);
        }
        final double _tmpMinPurchase;
        _tmpMinPurchase = _cursor.getDouble(_cursorIndexOfMinPurchase);
        final String _tmpDateStart;
        if (_cursor.isNull(_cursorIndexOfDateStart)) {
          _tmpDateStart = null;
        } else {
          _tmpDateStart = _cursor.getString(_cursorIndexOfDateStart);
        }
        final String _tmpDateFinish;
        if (_cursor.isNull(_cursorIndexOfDateFinish)) {
          _tmpDateFinish = null;
        } else {
          _tmpDateFinish = _cursor.getString(_cursorIndexOfDateFinish);
        }
        final String _tmpTimeStart;
        if (_cursor.isNull(_cursorIndexOfTimeStart)) {
          _tmpTimeStart = null;
        } else {
          _tmpTimeStart = _cursor.getString(_cursorIndexOfTimeStart);
        }
        final String _tmpTimeFinish;
        if (_cursor.isNull(_cursorIndexOfTimeFinish)) {
          _tmpTimeFinish = null;
        } else {
          _tmpTimeFinish = _cursor.getString(_cursorIndexOfTimeFinish);
        }
        final String _tmpDateDay;
        if (_cursor.isNull(_cursorIndexOfDateDay)) {
          _tmpDateDay = null;
        } else {
          _tmpDateDay = _cursor.getString(_cursorIndexOfDateDay);
        }
        final int _tmpIsMultiple;
        _tmpIsMultiple = _cursor.getInt(_cursorIndexOfIsMultiple);
        final int _tmpMaxPromo;
        _tmpMaxPromo = _cursor.getInt(_cursorIndexOfMaxPromo);
        _result = new Promo(_tmpId,_tmpAccountId,_tmpCreated,_tmpModified,_tmpName,_tmpPromoConditionTypeId,_tmpPromoRewardTypeId,_tmpPromoConditionOperand,_tmpPromoRewardOperand,_tmpPaymentChannelId,_tmpMinPurchase,_tmpDateStart,_tmpDateFinish,_tmpTimeStart,_tmpTimeFinish,_tmpDateDay,_tmpIsMultiple,_tmpMaxPromo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen in finally, so the
      // found, not-found and failure paths all free them.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Promo detailNullable(final int promoId) {
    final String _sql = "SELECT * FROM promo WHERE promo.promoId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, promoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPromoConditionTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoConditionTypeId");
      final int _cursorIndexOfPromoRewardTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoRewardTypeId");
      final int _cursorIndexOfPromoConditionOperand = CursorUtil.getColumnIndexOrThrow(_cursor, "promoConditionOperand");
      final int _cursorIndexOfPromoRewardOperand = CursorUtil.getColumnIndexOrThrow(_cursor, "promoRewardOperand");
      final int _cursorIndexOfPaymentChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentChannelId");
      final int _cursorIndexOfMinPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "minPurchase");
      final int _cursorIndexOfDateStart = CursorUtil.getColumnIndexOrThrow(_cursor, "dateStart");
      final int _cursorIndexOfDateFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "dateFinish");
      final int _cursorIndexOfTimeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStart");
      final int _cursorIndexOfTimeFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "timeFinish");
      final int _cursorIndexOfDateDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateDay");
      final int _cursorIndexOfIsMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "isMultiple");
      final int _cursorIndexOfMaxPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPromo");
      final Promo _result;
      // As in detail, an empty result leaves _result null.
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpAccountId;
        if (_cursor.isNull(_cursorIndexOfAccountId)) {
          _tmpAccountId = null;
        } else {
          _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        }
        final String _tmpCreated;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmpCreated = null;
        } else {
          _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
        }
        final String _tmpModified;
        if (_cursor.isNull(_cursorIndexOfModified)) {
          _tmpModified = null;
        } else {
          _tmpModified = _cursor.getString(_cursorIndexOfModified);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpPromoConditionTypeId;
        _tmpPromoConditionTypeId = _cursor.getInt(_cursorIndexOfPromoConditionTypeId);
        final int _tmpPromoRewardTypeId;
        _tmpPromoRewardTypeId = _cursor.getInt(_cursorIndexOfPromoRewardTypeId);
        final int _tmpPromoConditionOperand;
        _tmpPromoConditionOperand = _cursor.getInt(_cursorIndexOfPromoConditionOperand);
        final int _tmpPromoRewardOperand;
        _tmpPromoRewardOperand = _cursor.getInt(_cursorIndexOfPromoRewardOperand);
        final String _tmpPaymentChannelId;
        if (_cursor.isNull(_cursorIndexOfPaymentChannelId)) {
          _tmpPaymentChannelId = null;
        } else {
          _tmpPaymentChannelId = _cursor.getString(_cursorIndexOfPaymentChannelId);
        }
        final double _tmpMinPurchase;
        _tmpMinPurchase = _cursor.getDouble(_cursorIndexOfMinPurchase);
        final String _tmpDateStart;
        if (_cursor.isNull(_cursorIndexOfDateStart)) {
          _tmpDateStart = null;
        } else {
          _tmpDateStart = _cursor.getString(_cursorIndexOfDateStart);
        }
        final String _tmpDateFinish;
        if (_cursor.isNull(_cursorIndexOfDateFinish)) {
          _tmpDateFinish = null;
        } else {
          _tmpDateFinish = _cursor.getString(_cursorIndexOfDateFinish);
        }
        final String _tmpTimeStart;
        if (_cursor.isNull(_cursorIndexOfTimeStart)) {
          _tmpTimeStart = null;
        } else {
          _tmpTimeStart = _cursor.getString(_cursorIndexOfTimeStart);
        }
        final String _tmpTimeFinish;
        if (_cursor.isNull(_cursorIndexOfTimeFinish)) {
          _tmpTimeFinish = null;
        } else {
          _tmpTimeFinish = _cursor.getString(_cursorIndexOfTimeFinish);
        }
        final String _tmpDateDay;
        if (_cursor.isNull(_cursorIndexOfDateDay)) {
          _tmpDateDay = null;
        } else {
          _tmpDateDay = _cursor.getString(_cursorIndexOfDateDay);
        }
        final int _tmpIsMultiple;
        _tmpIsMultiple = _cursor.getInt(_cursorIndexOfIsMultiple);
        final int _tmpMaxPromo;
        _tmpMaxPromo = _cursor.getInt(_cursorIndexOfMaxPromo);
        _result = new Promo(_tmpId,_tmpAccountId,_tmpCreated,_tmpModified,_tmpName,_tmpPromoConditionTypeId,_tmpPromoRewardTypeId,_tmpPromoConditionOperand,_tmpPromoRewardOperand,_tmpPaymentChannelId,_tmpMinPurchase,_tmpDateStart,_tmpDateFinish,_tmpTimeStart,_tmpTimeFinish,_tmpDateDay,_tmpIsMultiple,_tmpMaxPromo);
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
  public List<Promo> getPromoList(final int storeId) {
    // Example: at local time 14:30:00, a promo with timeStart '09:00:00' and timeFinish '17:00:00'
    // is returned. One with timeStart '22:00:00' and timeFinish '02:00:00' is not, because BETWEEN
    // needs start <= now <= finish. A NULL in any of the four window columns makes its test NULL
    // and drops the row. Each matching promo_stores row gives one result row, and dateDay plays no
    // part in the filter.
    final String _sql = " SELECT   promo.* FROM   promo_stores INNER JOIN   promo ON(   promo_stores.promoId = promo.promoId ) WHERE   promo_stores.storeId = ? AND   strftime('%Y-%m-%d','now','localtime') BETWEEN promo.dateStart AND promo.dateFinish AND   strftime('%H:%M:%S','now','localtime') BETWEEN promo.timeStart AND promo.timeFinish";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // storeId is the only bound argument; SQLite evaluates 'now' when the query runs.
    _statement.bindLong(_argIndex, storeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The SELECT lists only promo.*, so these names resolve to promo's columns and not to
      // promo_stores.promoId.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPromoConditionTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoConditionTypeId");
      final int _cursorIndexOfPromoRewardTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoRewardTypeId");
      final int _cursorIndexOfPromoConditionOperand = CursorUtil.getColumnIndexOrThrow(_cursor, "promoConditionOperand");
      final int _cursorIndexOfPromoRewardOperand = CursorUtil.getColumnIndexOrThrow(_cursor, "promoRewardOperand");
      final int _cursorIndexOfPaymentChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentChannelId");
      final int _cursorIndexOfMinPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "minPurchase");
      final int _cursorIndexOfDateStart = CursorUtil.getColumnIndexOrThrow(_cursor, "dateStart");
      final int _cursorIndexOfDateFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "dateFinish");
      final int _cursorIndexOfTimeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStart");
      final int _cursorIndexOfTimeFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "timeFinish");
      final int _cursorIndexOfDateDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateDay");
      final int _cursorIndexOfIsMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "isMultiple");
      final int _cursorIndexOfMaxPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPromo");
      // A store with no matching promo gives an empty list.
      final List<Promo> _result = new ArrayList<Promo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Promo _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpAccountId;
        if (_cursor.isNull(_cursorIndexOfAccountId)) {
          _tmpAccountId = null;
        } else {
          _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        }
        final String _tmpCreated;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmpCreated = null;
        } else {
          _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
        }
        final String _tmpModified;
        if (_cursor.isNull(_cursorIndexOfModified)) {
          _tmpModified = null;
        } else {
          _tmpModified = _cursor.getString(_cursorIndexOfModified);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpPromoConditionTypeId;
        _tmpPromoConditionTypeId = _cursor.getInt(_cursorIndexOfPromoConditionTypeId);
        final int _tmpPromoRewardTypeId;
        _tmpPromoRewardTypeId = _cursor.getInt(_cursorIndexOfPromoRewardTypeId);
        final int _tmpPromoConditionOperand;
        _tmpPromoConditionOperand = _cursor.getInt(_cursorIndexOfPromoConditionOperand);
        final int _tmpPromoRewardOperand;
        _tmpPromoRewardOperand = _cursor.getInt(_cursorIndexOfPromoRewardOperand);
        final String _tmpPaymentChannelId;
        if (_cursor.isNull(_cursorIndexOfPaymentChannelId)) {
          _tmpPaymentChannelId = null;
        } else {
          _tmpPaymentChannelId = _cursor.getString(_cursorIndexOfPaymentChannelId);
        }
        final double _tmpMinPurchase;
        _tmpMinPurchase = _cursor.getDouble(_cursorIndexOfMinPurchase);
        final String _tmpDateStart;
        if (_cursor.isNull(_cursorIndexOfDateStart)) {
          _tmpDateStart = null;
        } else {
          _tmpDateStart = _cursor.getString(_cursorIndexOfDateStart);
        }
        final String _tmpDateFinish;
        if (_cursor.isNull(_cursorIndexOfDateFinish)) {
          _tmpDateFinish = null;
        } else {
          _tmpDateFinish = _cursor.getString(_cursorIndexOfDateFinish);
        }
        final String _tmpTimeStart;
        if (_cursor.isNull(_cursorIndexOfTimeStart)) {
          _tmpTimeStart = null;
        } else {
          _tmpTimeStart = _cursor.getString(_cursorIndexOfTimeStart);
        }
        final String _tmpTimeFinish;
        if (_cursor.isNull(_cursorIndexOfTimeFinish)) {
          _tmpTimeFinish = null;
        } else {
          _tmpTimeFinish = _cursor.getString(_cursorIndexOfTimeFinish);
        }
        final String _tmpDateDay;
        if (_cursor.isNull(_cursorIndexOfDateDay)) {
          _tmpDateDay = null;
        } else {
          _tmpDateDay = _cursor.getString(_cursorIndexOfDateDay);
        }
        final int _tmpIsMultiple;
        _tmpIsMultiple = _cursor.getInt(_cursorIndexOfIsMultiple);
        final int _tmpMaxPromo;
        _tmpMaxPromo = _cursor.getInt(_cursorIndexOfMaxPromo);
        _item = new Promo(_tmpId,_tmpAccountId,_tmpCreated,_tmpModified,_tmpName,_tmpPromoConditionTypeId,_tmpPromoRewardTypeId,_tmpPromoConditionOperand,_tmpPromoRewardOperand,_tmpPaymentChannelId,_tmpMinPurchase,_tmpDateStart,_tmpDateFinish,_tmpTimeStart,_tmpTimeFinish,_tmpDateDay,_tmpIsMultiple,_tmpMaxPromo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both are freed in finally, so an exception from a column lookup or a model constructor
      // still releases them.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getNowTime() {
    final String _sql = "SELECT strftime('%H:%M:%S','now','localtime')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // A SELECT with no FROM yields one row, so the null branches cover only an empty or NULL
      // result.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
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
  public List<PromoConditionItem> getPromoCondition(final int promoId) {
    final String _sql = "SELECT * FROM promo_condition_items WHERE promo_condition_items.promoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, promoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The model's id comes from the promo_condition_item_id column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "promo_condition_item_id");
      final int _cursorIndexOfPromoId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoId");
      final int _cursorIndexOfPromoConditionTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoConditionTypeId");
      final int _cursorIndexOfPromoConditionType = CursorUtil.getColumnIndexOrThrow(_cursor, "promoConditionType");
      final int _cursorIndexOfQty = CursorUtil.getColumnIndexOrThrow(_cursor, "qty");
      final int _cursorIndexOfFkProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_productId");
      final int _cursorIndexOfFkVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_variantId");
      final int _cursorIndexOfFkCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_categoryId");
      final List<PromoConditionItem> _result = new ArrayList<PromoConditionItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PromoConditionItem _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpPromoId;
        _tmpPromoId = _cursor.getInt(_cursorIndexOfPromoId);
        final int _tmpPromoConditionTypeId;
        _tmpPromoConditionTypeId = _cursor.getInt(_cursorIndexOfPromoConditionTypeId);
        final PromoConditionType _tmpPromoConditionType;
        // The condition type is stored as text and is passed to the converter even when it is
        // NULL, so PromoConverter.toConditionType decides how a NULL or unknown value maps.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPromoConditionType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPromoConditionType);
        }
        _tmpPromoConditionType = __promoConverter.toConditionType(_tmp);
        final int _tmpQty;
        _tmpQty = _cursor.getInt(_cursorIndexOfQty);
        // The three foreign keys are nullable, and a condition may point at a product, a variant
        // or a category. A NULL column stays null here.
        final Integer _tmpFkProductId;
        if (_cursor.isNull(_cursorIndexOfFkProductId)) {
          _tmpFkProductId = null;
        } else {
          _tmpFkProductId = _cursor.getInt(_cursorIndexOfFkProductId);
        }
        final Integer _tmpFkVariantId;
        if (_cursor.isNull(_cursorIndexOfFkVariantId)) {
          _tmpFkVariantId = null;
        } else {
          _tmpFkVariantId = _cursor.getInt(_cursorIndexOfFkVariantId);
        }
        final Integer _tmpFkCategoryId;
        if (_cursor.isNull(_cursorIndexOfFkCategoryId)) {
          _tmpFkCategoryId = null;
        } else {
          _tmpFkCategoryId = _cursor.getInt(_cursorIndexOfFkCategoryId);
        }
        _item = new PromoConditionItem(_tmpId,_tmpPromoId,_tmpPromoConditionTypeId,_tmpPromoConditionType,_tmpQty,_tmpFkProductId,_tmpFkVariantId,_tmpFkCategoryId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PromoRewardItem> getPromoReward(final int promoId) {
    final String _sql = "SELECT * FROM promo_reward_items WHERE promo_reward_items.fk_promoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, promoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The model's id comes from promoRewardItemId, and its promoId comes from fk_promoId.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoRewardItemId");
      final int _cursorIndexOfPromoId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_promoId");
      final int _cursorIndexOfPromoRewardTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoRewardTypeId");
      final int _cursorIndexOfPromoRewardType = CursorUtil.getColumnIndexOrThrow(_cursor, "promoRewardType");
      final int _cursorIndexOfQty = CursorUtil.getColumnIndexOrThrow(_cursor, "qty");
      final int _cursorIndexOfFkProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_productId");
      final int _cursorIndexOfFkVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_variantId");
      final int _cursorIndexOfDiscountType = CursorUtil.getColumnIndexOrThrow(_cursor, "discountType");
      final int _cursorIndexOfDiscountValue = CursorUtil.getColumnIndexOrThrow(_cursor, "discountValue");
      final int _cursorIndexOfAddOnDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "addOnDiscount");
      final int _cursorIndexOfMaxDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDiscount");
      final List<PromoRewardItem> _result = new ArrayList<PromoRewardItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PromoRewardItem _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpPromoId;
        _tmpPromoId = _cursor.getInt(_cursorIndexOfPromoId);
        final int _tmpPromoRewardTypeId;
        _tmpPromoRewardTypeId = _cursor.getInt(_cursorIndexOfPromoRewardTypeId);
        final PromoRewardType _tmpPromoRewardType;
        // The reward type text goes through PromoConverter.toRewardType, NULL included.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPromoRewardType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPromoRewardType);
        }
        _tmpPromoRewardType = __promoConverter.toRewardType(_tmp);
        final int _tmpQty;
        _tmpQty = _cursor.getInt(_cursorIndexOfQty);
        final Integer _tmpFkProductId;
        if (_cursor.isNull(_cursorIndexOfFkProductId)) {
          _tmpFkProductId = null;
        } else {
          _tmpFkProductId = _cursor.getInt(_cursorIndexOfFkProductId);
        }
        final Integer _tmpFkVariantId;
        if (_cursor.isNull(_cursorIndexOfFkVariantId)) {
          _tmpFkVariantId = null;
        } else {
          _tmpFkVariantId = _cursor.getInt(_cursorIndexOfFkVariantId);
        }
        // discountType is read into an Integer here, so a NULL stays null; the joined reward
        // queries below read the same column as a primitive.
        final Integer _tmpDiscountType;
        if (_cursor.isNull(_cursorIndexOfDiscountType)) {
          _tmpDiscountType = null;
        } else {
          _tmpDiscountType = _cursor.getInt(_cursorIndexOfDiscountType);
        }
        final double _tmpDiscountValue;
        _tmpDiscountValue = _cursor.getDouble(_cursorIndexOfDiscountValue);
        // addOnDiscount is stored as one string and expanded to a list by
        // PromoConverter.fromString, which decides the string's shape.
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAddOnDiscount)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAddOnDiscount);
        }
        final ArrayList<String> _tmpAddOnDiscount;
        _tmpAddOnDiscount = __promoConverter.fromString(_tmp_1);
        final Integer _tmpMaxDiscount;
        if (_cursor.isNull(_cursorIndexOfMaxDiscount)) {
          _tmpMaxDiscount = null;
        } else {
          _tmpMaxDiscount = _cursor.getInt(_cursorIndexOfMaxDiscount);
        }
        _item = new PromoRewardItem(_tmpId,_tmpPromoId,_tmpPromoRewardTypeId,_tmpPromoRewardType,_tmpQty,_tmpFkProductId,_tmpFkVariantId,_tmpDiscountType,_tmpDiscountValue,_tmpAddOnDiscount,_tmpMaxDiscount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PromoRewardItemVariant getDetailReward(final int promoRewardItemId) {
    // Columns are read by position below (0 to 10), so the SELECT list order must not change
    // without changing those reads. productName comes from the reward's own fk_productId, else
    // from the variant's f_productId. LIMIT 1 caps the result at the first matching row.
    final String _sql = "   SELECT         promo_reward_items.promoRewardItemId as promoRewardItemId,       promo_reward_items.promoRewardTypeId as promoRewardTypeId,       promo_reward_items.discountType as discountTypeId,       promo_reward_items.discountValue as discountValue,       promo_reward_items.fk_variantId as variantId,       promo_reward_items.fk_productId as productId,       ProductVariantOutlet.name as variantName,       ProductOutlet.productName as productName,       promo_reward_items.qty as qty,       promo_reward_items.addOnDiscount as addOnDiscount,       promo_reward_items.maxDiscount as maxDiscount   FROM       promo_reward_items    LEFT JOIN       ProductVariantOutlet   ON(       promo_reward_items.fk_variantId = ProductVariantOutlet.variantId   )   LEFT JOIN       ProductOutlet   ON(       COALESCE(promo_reward_items.fk_productId, ProductVariantOutlet.f_productId) = ProductOutlet.productId   )   WHERE       promo_reward_items.promoRewardItemId = ?   LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, promoRewardItemId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final PromoRewardItemVariant _result;
      // No row for the id gives null.
      if(_cursor.moveToFirst()) {
        final int _tmpPromoRewardItemId;
        _tmpPromoRewardItemId = _cursor.getInt(0);
        final int _tmpPromoRewardTypeId;
        _tmpPromoRewardTypeId = _cursor.getInt(1);
        final int _tmpDiscountTypeId;
        // Read as a primitive, so a NULL discountType reaches the model as getInt's value for
        // NULL, not as null.
        _tmpDiscountTypeId = _cursor.getInt(2);
        final double _tmpDiscountValue;
        _tmpDiscountValue = _cursor.getDouble(3);
        // variantId and productId are the raw foreign keys. productId is null when only a variant
        // was set, even if productName was found through that variant: with fk_productId NULL and
        // a variant whose f_productId is 3, productId stays null and productName is product 3's
        // name.
        final Integer _tmpVariantId;
        if (_cursor.isNull(4)) {
          _tmpVariantId = null;
        } else {
          _tmpVariantId = _cursor.getInt(4);
        }
        final Integer _tmpProductId;
        if (_cursor.isNull(5)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getInt(5);
        }
        final String _tmpVariantName;
        if (_cursor.isNull(6)) {
          _tmpVariantName = null;
        } else {
          _tmpVariantName = _cursor.getString(6);
        }
        final String _tmpProductName;
        if (_cursor.isNull(7)) {
          _tmpProductName = null;
        } else {
          _tmpProductName = _cursor.getString(7);
        }
        final int _tmpQty;
        _tmpQty = _cursor.getInt(8);
        final String _tmp;
        if (_cursor.isNull(9)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(9);
        }
        final ArrayList<String> _tmpAddOnDiscount;
        // Converted the same way as in getPromoReward.
        _tmpAddOnDiscount = __promoConverter.fromString(_tmp);
        final Integer _tmpMaxDiscount;
        if (_cursor.isNull(10)) {
          _tmpMaxDiscount = null;
        } else {
          _tmpMaxDiscount = _cursor.getInt(10);
        }
        _result = new PromoRewardItemVariant(_tmpPromoRewardItemId,_tmpPromoRewardTypeId,_tmpDiscountTypeId,_tmpDiscountValue,_tmpVariantId,_tmpProductId,_tmpVariantName,_tmpProductName,_tmpQty,_tmpAddOnDiscount,_tmpMaxDiscount);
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
  public List<PromoRewardItemVariant> listPromoReward(final int promoId) {
    // Same columns and joins as getDetailReward, but it returns every reward item of one promo, so
    // discountType NULL again reads as 0 and productName is found the same way.
    final String _sql = "   SELECT         promo_reward_items.promoRewardItemId as promoRewardItemId,       promo_reward_items.promoRewardTypeId as promoRewardTypeId,       promo_reward_items.discountType as discountTypeId,       promo_reward_items.discountValue as discountValue,       promo_reward_items.fk_variantId as variantId,       promo_reward_items.fk_productId as productId,       ProductVariantOutlet.name as variantName,       ProductOutlet.productName as productName,       promo_reward_items.qty as qty,       promo_reward_items.addOnDiscount as addOnDiscount,       promo_reward_items.maxDiscount as maxDiscount   FROM       promo_reward_items    LEFT JOIN       ProductVariantOutlet   ON(       promo_reward_items.fk_variantId = ProductVariantOutlet.variantId   )   LEFT JOIN       ProductOutlet   ON(       COALESCE(promo_reward_items.fk_productId, ProductVariantOutlet.f_productId) = ProductOutlet.productId   )   WHERE       promo_reward_items.fk_promoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, promoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized to the row count; the reads below use the same positions as getDetailReward.
      final List<PromoRewardItemVariant> _result = new ArrayList<PromoRewardItemVariant>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PromoRewardItemVariant _item;
        final int _tmpPromoRewardItemId;
        _tmpPromoRewardItemId = _cursor.getInt(0);
        final int _tmpPromoRewardTypeId;
        _tmpPromoRewardTypeId = _cursor.getInt(1);
        final int _tmpDiscountTypeId;
        _tmpDiscountTypeId = _cursor.getInt(2);
        final double _tmpDiscountValue;
        _tmpDiscountValue = _cursor.getDouble(3);
        final Integer _tmpVariantId;
        if (_cursor.isNull(4)) {
          _tmpVariantId = null;
        } else {
          _tmpVariantId = _cursor.getInt(4);
        }
        final Integer _tmpProductId;
        if (_cursor.isNull(5)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getInt(5);
        }
        final String _tmpVariantName;
        if (_cursor.isNull(6)) {
          _tmpVariantName = null;
        } else {
          _tmpVariantName = _cursor.getString(6);
        }
        final String _tmpProductName;
        if (_cursor.isNull(7)) {
          _tmpProductName = null;
        } else {
          _tmpProductName = _cursor.getString(7);
        }
        final int _tmpQty;
        _tmpQty = _cursor.getInt(8);
        final String _tmp;
        if (_cursor.isNull(9)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(9);
        }
        final ArrayList<String> _tmpAddOnDiscount;
        _tmpAddOnDiscount = __promoConverter.fromString(_tmp);
        final Integer _tmpMaxDiscount;
        if (_cursor.isNull(10)) {
          _tmpMaxDiscount = null;
        } else {
          _tmpMaxDiscount = _cursor.getInt(10);
        }
        _item = new PromoRewardItemVariant(_tmpPromoRewardItemId,_tmpPromoRewardTypeId,_tmpDiscountTypeId,_tmpDiscountValue,_tmpVariantId,_tmpProductId,_tmpVariantName,_tmpProductName,_tmpQty,_tmpAddOnDiscount,_tmpMaxDiscount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PromoConditionItemVariant> listPromoCondition(final int promoId) {
    // Columns are read by position 0 to 8 below, so the SELECT list order and those reads must
    // change together. Position 0 is promo_condition_item_id, aliased as promoConditionId.
    final String _sql = "   SELECT         promo_condition_items.promo_condition_item_id as promoConditionId,       promo_condition_items.promoConditionTypeId as promoConditionTypeId,       promo_condition_items.qty as qty,       promo_condition_items.fk_productId as productId,       promo_condition_items.fk_variantId as variantId,       promo_condition_items.fk_categoryId as categoryId,       ProductOutlet.productName as productName,       ProductVariantOutlet.name as variantName,       CategoryOutlet.label as categoryName   FROM       promo_condition_items    LEFT JOIN       ProductVariantOutlet   ON(       promo_condition_items.fk_variantId = ProductVariantOutlet.variantId   )   LEFT JOIN       ProductOutlet   ON(       promo_condition_items.fk_productId = ProductOutlet.productId   )   LEFT JOIN       CategoryOutlet   ON(       promo_condition_items.fk_categoryId = CategoryOutlet.categoryId   )   WHERE       promo_condition_items.promoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, promoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<PromoConditionItemVariant> _result = new ArrayList<PromoConditionItemVariant>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PromoConditionItemVariant _item;
        final int _tmpPromoConditionId;
        // The id, the type id and qty are read as primitives without null checks.
        _tmpPromoConditionId = _cursor.getInt(0);
        final int _tmpPromoConditionTypeId;
        _tmpPromoConditionTypeId = _cursor.getInt(1);
        final int _tmpQty;
        _tmpQty = _cursor.getInt(2);
        // Positions 3 to 5 are the raw foreign keys and positions 6 to 8 are the joined names. The
        // model takes the ids first, then the names in product, variant, category order.
        final Integer _tmpProductId;
        if (_cursor.isNull(3)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getInt(3);
        }
        final Integer _tmpVariantId;
        if (_cursor.isNull(4)) {
          _tmpVariantId = null;
        } else {
          _tmpVariantId = _cursor.getInt(4);
        }
        final Integer _tmpCategoryId;
        if (_cursor.isNull(5)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getInt(5);
        }
        final String _tmpProductName;
        if (_cursor.isNull(6)) {
          _tmpProductName = null;
        } else {
          _tmpProductName = _cursor.getString(6);
        }
        final String _tmpVariantName;
        if (_cursor.isNull(7)) {
          _tmpVariantName = null;
        } else {
          _tmpVariantName = _cursor.getString(7);
        }
        final String _tmpCategoryName;
        if (_cursor.isNull(8)) {
          _tmpCategoryName = null;
        } else {
          _tmpCategoryName = _cursor.getString(8);
        }
        _item = new PromoConditionItemVariant(_tmpPromoConditionId,_tmpPromoConditionTypeId,_tmpQty,_tmpProductId,_tmpVariantId,_tmpCategoryId,_tmpProductName,_tmpVariantName,_tmpCategoryName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list; the PromoConverter the read methods use is created directly as a field
  // of this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
