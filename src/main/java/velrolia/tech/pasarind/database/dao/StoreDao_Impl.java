/*
 * Stores and reads Store rows in the `stores` table of one Room database. Every write goes through
 * a single insertion adapter, whose INSERT OR REPLACE statement takes 22 positional values. Each
 * write method wraps its work in a transaction on the shared database, and the transaction commits
 * only when no exception escapes. deleteAll reuses one pooled DELETE statement. findFirst returns
 * LiveData that re-runs a LIMIT 1 query each time the invalidation tracker reports a change to
 * `stores`, then rebuilds a Store from the row column by column.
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

import velrolia.tech.pasarind.database.model.Store;

/**
 * The class keeps three helpers, all built once in the constructor and tied to the same database,
 * so writes, the shared delete statement and the observed query all act on one connection pool and
 * one invalidation tracker.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StoreDao_Impl implements StoreDao {
    // Every transaction, query and invalidation signal in this class goes through this database,
    // so the helpers built from it must not be pointed at a different one.
    private final RoomDatabase __db;

    // One adapter is reused for every insert call. For each entity it binds the values and
    // executes the statement.
    private final EntityInsertionAdapter<Store> __insertionAdapterOfStore;

    // A pooled DELETE statement. Each acquire must be matched by a release, or later calls to
    // deleteAll cannot reuse it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // Only builds the helpers. No SQL runs until a DAO method is called.
    public StoreDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStore = new EntityInsertionAdapter<Store>(__db) {
            @Override
            public String createQuery() {
                // The column list fixes the placeholder positions 1 to 22 that bind uses. For
                // example, storeName is the twelfth column, so it is bound at index 12. Adding or
                // reordering a column means changing this list, the placeholder count and the bind
                // indexes together. When a row conflicts with an existing key, it replaces that
                // row instead of failing.
                return "INSERT OR REPLACE INTO `stores` (`store_id`,`nmid`,`autoConfirm`,`balance`,`entryTime`,`qr`,`storeAddress`,`addressNote`,`storeBanner`,`storeEmail`,`storeLogo`,`storeName`,`outletName`,`storePhone`,`businessTypeId`,`storeType`,`provinceId`,`cityId`,`districtId`,`zip`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Store value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    // The Integer id is widened to long, because SQLite binds every integer as
                    // 64-bit.
                    stmt.bindLong(1, value.getId());
                }
                if (value.getNmid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getNmid());
                }
                if (value.getAutoConfirm() == null) {
                    stmt.bindNull(3);
                } else {
                    // autoConfirm is stored as an integer and read back with getInt, so values
                    // outside the int range would be truncated when read.
                    stmt.bindLong(3, value.getAutoConfirm());
                }
                if (value.getBalance() == null) {
                    stmt.bindNull(4);
                } else {
                    // balance is bound as text and not as a number, so findFirst reads it back as
                    // a String exactly as stored.
                    stmt.bindString(4, value.getBalance());
                }
                if (value.getEntryTime() == null) {
                    stmt.bindNull(5);
                } else {
                    // entryTime is a Long, so it keeps its full 64-bit value both when stored and
                    // when read.
                    stmt.bindLong(5, value.getEntryTime());
                }
                if (value.getQr() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getQr());
                }
                if (value.getStoreAddress() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getStoreAddress());
                }
                if (value.getAddressNote() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAddressNote());
                }
                if (value.getStoreBanner() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getStoreBanner());
                }
                if (value.getStoreEmail() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getStoreEmail());
                }
                if (value.getStoreLogo() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getStoreLogo());
                }
                if (value.getStoreName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getStoreName());
                }
                if (value.getOutletName() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getOutletName());
                }
                if (value.getStorePhone() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getStorePhone());
                }
                if (value.getBusinessTypeId() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.getBusinessTypeId());
                }
                if (value.getStoreType() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getStoreType());
                }
                if (value.getProvinceId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, value.getProvinceId());
                }
                if (value.getCityId() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, value.getCityId());
                }
                if (value.getDistrictId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getDistrictId());
                }
                if (value.getZip() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getZip());
                }
                if (value.getLatitude() == null) {
                    stmt.bindNull(21);
                } else {
                    // Latitude and longitude are bound as doubles and read back with getDouble, so
                    // no conversion happens between the two paths.
                    stmt.bindDouble(21, value.getLatitude());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindDouble(22, value.getLongitude());
                }
            }
        };
        // It has no placeholders, so the pooled statement can be reused as is with no binding
        // between uses.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM stores";
                return _query;
            }
        };
    }

    @Override
    public void insert(Store... stores) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If any row fails here, setTransactionSuccessful is skipped and endTransaction rolls
            // back the rows already written in this call.
            __insertionAdapterOfStore.insert(stores);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertMany(List<Store> stores) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfStore.insert(stores);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Runs the interface's default delete-then-insert inside a single transaction.
    @Override
    public void deleteAndInsert(Store store) {
        // This transaction encloses both steps. If an exception escapes, endTransaction rolls back
        // everything done inside, including work by any nested transactions, so the table is never
        // left with the delete done but no insert.
        __db.beginTransaction();
        try {
            // Passing this means the default method's calls land on this class's own transactional
            // methods.
            StoreDao.DefaultImpls.deleteAndInsert(this, store);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction opens and released only in the finally
        // block, so it returns to the pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The number of rows deleted is returned here but discarded. An already empty table is
            // not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release happens after endTransaction, so the statement is not handed to another
            // caller while this transaction is still open.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public LiveData<Store> findFirst() {
        final String _sql = "SELECT * FROM stores LIMIT 1";
        // The zero means the query has no arguments. The pooled query is kept for the whole life
        // of the Callable, because every re-run reuses it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table array decides which writes trigger a re-query. The false flag means the query
        // is not run inside a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"stores"}, false, new Callable<Store>() {
            @Override
            public Store call() throws Exception {
                // The false flag asks Room not to copy the cursor, and the null means there is no
                // cancellation signal.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are looked up by name, once per run and not once per field.
                    // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a
                    // column, for example after a schema change that does not match this mapping.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
                    final int _cursorIndexOfNmid = CursorUtil.getColumnIndexOrThrow(_cursor, "nmid");
                    final int _cursorIndexOfAutoConfirm = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConfirm");
                    final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
                    final int _cursorIndexOfEntryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "entryTime");
                    final int _cursorIndexOfQr = CursorUtil.getColumnIndexOrThrow(_cursor, "qr");
                    final int _cursorIndexOfStoreAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "storeAddress");
                    final int _cursorIndexOfAddressNote = CursorUtil.getColumnIndexOrThrow(_cursor, "addressNote");
                    final int _cursorIndexOfStoreBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "storeBanner");
                    final int _cursorIndexOfStoreEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "storeEmail");
                    final int _cursorIndexOfStoreLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "storeLogo");
                    final int _cursorIndexOfStoreName = CursorUtil.getColumnIndexOrThrow(_cursor, "storeName");
                    final int _cursorIndexOfOutletName = CursorUtil.getColumnIndexOrThrow(_cursor, "outletName");
                    final int _cursorIndexOfStorePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "storePhone");
                    final int _cursorIndexOfBusinessTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "businessTypeId");
                    final int _cursorIndexOfStoreType = CursorUtil.getColumnIndexOrThrow(_cursor, "storeType");
                    final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "provinceId");
                    final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "cityId");
                    final int _cursorIndexOfDistrictId = CursorUtil.getColumnIndexOrThrow(_cursor, "districtId");
                    final int _cursorIndexOfZip = CursorUtil.getColumnIndexOrThrow(_cursor, "zip");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final Store _result;
                    // moveToFirst returns false only when there is no row. Any rows after the
                    // first are never read, because of LIMIT 1.
                    if (_cursor.moveToFirst()) {
                        _result = new Store();
                        final Integer _tmpId;
                        // Each column is checked with isNull before it is read, because getInt on
                        // a NULL returns 0. Without the check, a missing id would come back as 0
                        // instead of null.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            // store_id is read as int to match the Integer field, so it must fit
                            // in 32 bits.
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }
                        _result.setId(_tmpId);
                        final String _tmpNmid;
                        if (_cursor.isNull(_cursorIndexOfNmid)) {
                            _tmpNmid = null;
                        } else {
                            _tmpNmid = _cursor.getString(_cursorIndexOfNmid);
                        }
                        _result.setNmid(_tmpNmid);
                        final Integer _tmpAutoConfirm;
                        if (_cursor.isNull(_cursorIndexOfAutoConfirm)) {
                            _tmpAutoConfirm = null;
                        } else {
                            _tmpAutoConfirm = _cursor.getInt(_cursorIndexOfAutoConfirm);
                        }
                        _result.setAutoConfirm(_tmpAutoConfirm);
                        final String _tmpBalance;
                        if (_cursor.isNull(_cursorIndexOfBalance)) {
                            _tmpBalance = null;
                        } else {
                            _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
                        }
                        _result.setBalance(_tmpBalance);
                        final Long _tmpEntryTime;
                        if (_cursor.isNull(_cursorIndexOfEntryTime)) {
                            _tmpEntryTime = null;
                        } else {
                            // getLong matches the Long type used when entryTime is bound, so large
                            // values keep their full range.
                            _tmpEntryTime = _cursor.getLong(_cursorIndexOfEntryTime);
                        }
                        _result.setEntryTime(_tmpEntryTime);
                        final String _tmpQr;
                        if (_cursor.isNull(_cursorIndexOfQr)) {
                            _tmpQr = null;
                        } else {
                            _tmpQr = _cursor.getString(_cursorIndexOfQr);
                        }
                        _result.setQr(_tmpQr);
                        final String _tmpStoreAddress;
                        if (_cursor.isNull(_cursorIndexOfStoreAddress)) {
                            _tmpStoreAddress = null;
                        } else {
                            _tmpStoreAddress = _cursor.getString(_cursorIndexOfStoreAddress);
                        }
                        _result.setStoreAddress(_tmpStoreAddress);
                        final String _tmpAddressNote;
                        if (_cursor.isNull(_cursorIndexOfAddressNote)) {
                            _tmpAddressNote = null;
                        } else {
                            _tmpAddressNote = _cursor.getString(_cursorIndexOfAddressNote);
                        }
                        _result.setAddressNote(_tmpAddressNote);
                        final String _tmpStoreBanner;
                        if (_cursor.isNull(_cursorIndexOfStoreBanner)) {
                            _tmpStoreBanner = null;
                        } else {
                            _tmpStoreBanner = _cursor.getString(_cursorIndexOfStoreBanner);
                        }
                        _result.setStoreBanner(_tmpStoreBanner);
                        final String _tmpStoreEmail;
                        if (_cursor.isNull(_cursorIndexOfStoreEmail)) {
                            _tmpStoreEmail = null;
                        } else {
                            _tmpStoreEmail = _cursor.getString(_cursorIndexOfStoreEmail);
                        }
                        _result.setStoreEmail(_tmpStoreEmail);
                        final String _tmpStoreLogo;
                        if (_cursor.isNull(_cursorIndexOfStoreLogo)) {
                            _tmpStoreLogo = null;
                        } else {
                            _tmpStoreLogo = _cursor.getString(_cursorIndexOfStoreLogo);
                        }
                        _result.setStoreLogo(_tmpStoreLogo);
                        final String _tmpStoreName;
                        if (_cursor.isNull(_cursorIndexOfStoreName)) {
                            _tmpStoreName = null;
                        } else {
                            _tmpStoreName = _cursor.getString(_cursorIndexOfStoreName);
                        }
                        _result.setStoreName(_tmpStoreName);
                        final String _tmpOutletName;
                        if (_cursor.isNull(_cursorIndexOfOutletName)) {
                            _tmpOutletName = null;
                        } else {
                            _tmpOutletName = _cursor.getString(_cursorIndexOfOutletName);
                        }
                        _result.setOutletName(_tmpOutletName);
                        final String _tmpStorePhone;
                        if (_cursor.isNull(_cursorIndexOfStorePhone)) {
                            _tmpStorePhone = null;
                        } else {
                            _tmpStorePhone = _cursor.getString(_cursorIndexOfStorePhone);
                        }
                        _result.setStorePhone(_tmpStorePhone);
                        final Integer _tmpBusinessTypeId;
                        if (_cursor.isNull(_cursorIndexOfBusinessTypeId)) {
                            _tmpBusinessTypeId = null;
                        } else {
                            _tmpBusinessTypeId = _cursor.getInt(_cursorIndexOfBusinessTypeId);
                        }
                        _result.setBusinessTypeId(_tmpBusinessTypeId);
                        final String _tmpStoreType;
                        if (_cursor.isNull(_cursorIndexOfStoreType)) {
                            _tmpStoreType = null;
                        } else {
                            _tmpStoreType = _cursor.getString(_cursorIndexOfStoreType);
                        }
                        _result.setStoreType(_tmpStoreType);
                        final Integer _tmpProvinceId;
                        if (_cursor.isNull(_cursorIndexOfProvinceId)) {
                            _tmpProvinceId = null;
                        } else {
                            _tmpProvinceId = _cursor.getInt(_cursorIndexOfProvinceId);
                        }
                        _result.setProvinceId(_tmpProvinceId);
                        final Integer _tmpCityId;
                        if (_cursor.isNull(_cursorIndexOfCityId)) {
                            _tmpCityId = null;
                        } else {
                            _tmpCityId = _cursor.getInt(_cursorIndexOfCityId);
                        }
                        _result.setCityId(_tmpCityId);
                        final Integer _tmpDistrictId;
                        if (_cursor.isNull(_cursorIndexOfDistrictId)) {
                            _tmpDistrictId = null;
                        } else {
                            _tmpDistrictId = _cursor.getInt(_cursorIndexOfDistrictId);
                        }
                        _result.setDistrictId(_tmpDistrictId);
                        final String _tmpZip;
                        if (_cursor.isNull(_cursorIndexOfZip)) {
                            _tmpZip = null;
                        } else {
                            _tmpZip = _cursor.getString(_cursorIndexOfZip);
                        }
                        _result.setZip(_tmpZip);
                        final Double _tmpLatitude;
                        if (_cursor.isNull(_cursorIndexOfLatitude)) {
                            _tmpLatitude = null;
                        } else {
                            // getDouble returns the REAL value that was bound by bindDouble.
                            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        }
                        _result.setLatitude(_tmpLatitude);
                        final Double _tmpLongitude;
                        if (_cursor.isNull(_cursorIndexOfLongitude)) {
                            _tmpLongitude = null;
                        } else {
                            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        }
                        _result.setLongitude(_tmpLongitude);
                    } else {
                        // Null here is what the LiveData delivers to observers while `stores` is
                        // empty.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every path, including when a column lookup throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // The list is empty because every column maps directly to Integer, Long, Double or String, so
    // no type converter is needed.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
