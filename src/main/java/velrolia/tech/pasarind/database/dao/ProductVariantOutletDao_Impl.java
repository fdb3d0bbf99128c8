/*
 * Stores and reads product-variant rows for outlets in a Room SQLite database, implementing
 * ProductVariantOutletDao. Every write goes through one shared RoomDatabase inside a transaction
 * that this class opens and ends itself. Inserts use a single insertion adapter that binds fifteen
 * columns in a fixed order, turning two object fields into strings with ProductOutletConverter.
 * Reads map cursor columns back in the same way, using the converter's inverse methods. The list
 * and first-row lookups return LiveData that reruns its query when the invalidation tracker
 * reports a change to a watched table, while getDetailVariant queries once on the calling thread
 * and returns at once.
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

import velrolia.tech.pasarind.database.converter.ProductOutletConverter;
import velrolia.tech.pasarind.database.model.ProductVariantOutlet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductVariantOutletDao_Impl implements ProductVariantOutletDao {
  // The one database handle used by every method. Statements, transactions, the invalidation
  // tracker and every cursor query all go through it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by both insert methods. Its query string and its bind
  // method must agree on column order, or values would land in the wrong columns.
  private final EntityInsertionAdapter<ProductVariantOutlet> __insertionAdapterOfProductVariantOutlet;

  // One converter instance shared by the insert binding and by all three entity reads. A
  // productUnit or assignOutlet value comes back unchanged after a write and a read only if
  // toProductUnit and toOutlet undo what fromProductUnit and fromOutlet produced.
  private final ProductOutletConverter __productOutletConverter = new ProductOutletConverter();

  // Compiled delete statement shared across calls to deleteAll. Each call must acquire it and
  // later release it, so that two calls in a row can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Sets up the insertion adapter and the delete statement against the given database, so later
  // calls only bind values and run them. Every other method depends on the fields set here.
  public ProductVariantOutletDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProductVariantOutlet = new EntityInsertionAdapter<ProductVariantOutlet>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means that when a new row clashes with an existing row on a primary or
        // unique key, SQLite deletes the old row and writes the new one instead of failing. The
        // fifteen placeholders are numbered by their position in the column list, so variantId is
        // ?1, productUnit is ?13 and socialPaymentUrl is ?15. The bind method below uses those
        // same numbers.
        return "INSERT OR REPLACE INTO `ProductVariantOutlet` (`variantId`,`f_productId`,`f_productUnitId`,`name`,`capitalPrice`,`pv_sellingPrice`,`description`,`sku`,`unlimited`,`sendMinStockNotif`,`minStockNotif`,`stock`,`productUnit`,`assignOutlet`,`socialPaymentUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProductVariantOutlet value) {
        // Each boxed getter is tested for null before binding. Passing a null Integer to bindLong
        // would unbox it and throw a NullPointerException, so a null field is written as SQL NULL
        // instead.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getProductId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getProductId());
        }
        if (value.getProductUnitId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getProductUnitId());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          // Text columns are bound with bindString, while number and flag columns such as the
          // prices, unlimited and stock are bound with bindLong.
          stmt.bindString(4, value.getName());
        }
        if (value.getCapitalPrice() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCapitalPrice());
        }
        if (value.getSellingPrice() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getSellingPrice());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        if (value.getSku() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSku());
        }
        if (value.getUnlimited() == null) {
          stmt.bindNull(9);
        } else {
          // The unlimited flag is stored as an integer, not a boolean type, and reads it back with
          // getInt.
          stmt.bindLong(9, value.getUnlimited());
        }
        if (value.getSendMinStockNotif() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getSendMinStockNotif());
        }
        if (value.getMinStockNotif() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getMinStockNotif());
        }
        if (value.getStock() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getStock());
        }
        // The productUnit object is stored as the string the converter produces. If the converter
        // returns null, column 13 is set to NULL rather than to a string.
        final String _tmp = __productOutletConverter.fromProductUnit(value.getProductUnit());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        // The assignOutlet object goes through the same string conversion into column 14, with a
        // null result also stored as NULL.
        final String _tmp_1 = __productOutletConverter.fromOutlet(value.getAssignOutlet());
        if (_tmp_1 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_1);
        }
        if (value.getSocialPaymentUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSocialPaymentUrl());
        }
      }
    };
    // The DELETE has no WHERE clause, so running it removes every row in ProductVariantOutlet.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ProductVariantOutlet";
        return _query;
      }
    };
  }

  @Override
  public void insertSingle(final ProductVariantOutlet... productVariantoutlet) {
    // Room throws here if the call runs on a thread other than the one holding an open suspending
    // transaction. This keeps a blocking write from waiting on that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All the varargs rows are inserted inside one transaction. If any row fails to bind or
      // insert, setTransactionSuccessful is skipped, and endTransaction in the finally block rolls
      // back the rows already written. An empty array inserts nothing.
      __insertionAdapterOfProductVariantOutlet.insert(productVariantoutlet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMany(final List<ProductVariantOutlet> productVariantoutlet) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts the whole list with the same all-or-nothing rule as insertSingle. An empty list
      // commits an empty transaction.
      __insertionAdapterOfProductVariantOutlet.insert(productVariantoutlet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAndInsert(final List<ProductVariantOutlet> entities) {
    __db.beginTransaction();
    try {
      // Runs the interface's default implementation inside one transaction
      ProductVariantOutletDao.DefaultImpls.deleteAndInsert(ProductVariantOutletDao_Impl.this, entities);
      // Reached only when the default implementation returns without throwing. If it throws,
      // endTransaction rolls back all its work together.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins. It is released in the
    // finally block after endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows that executeUpdateDelete returns is not used. Deleting from an
      // empty table still commits normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ProductVariantOutlet>> getAll() {
    final String _sql = "SELECT * FROM ProductVariantOutlet";
    // The query has no parameters, so it is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches only ProductVariantOutlet, so a write to that table makes it run call
    // again and emit a new list. The false argument means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ProductVariantOutlet"}, false, new Callable<List<ProductVariantOutlet>>() {
      @Override
      public List<ProductVariantOutlet> call() throws Exception {
        // The two trailing arguments ask for no cursor copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. A missing or renamed
          // column makes getColumnIndexOrThrow throw, so the schema and these names must change
          // together.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "variantId");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "f_productId");
          final int _cursorIndexOfProductUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "f_productUnitId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCapitalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "capitalPrice");
          final int _cursorIndexOfSellingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pv_sellingPrice");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfUnlimited = CursorUtil.getColumnIndexOrThrow(_cursor, "unlimited");
          final int _cursorIndexOfSendMinStockNotif = CursorUtil.getColumnIndexOrThrow(_cursor, "sendMinStockNotif");
          final int _cursorIndexOfMinStockNotif = CursorUtil.getColumnIndexOrThrow(_cursor, "minStockNotif");
          final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
          final int _cursorIndexOfProductUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "productUnit");
          final int _cursorIndexOfAssignOutlet = CursorUtil.getColumnIndexOrThrow(_cursor, "assignOutlet");
          final int _cursorIndexOfSocialPaymentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "socialPaymentUrl");
          // The list is sized to the row count up front. An empty table gives an empty list, never
          // null.
          final List<ProductVariantOutlet> _result = new ArrayList<ProductVariantOutlet>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProductVariantOutlet _item;
            _item = new ProductVariantOutlet();
            final Integer _tmpId;
            // The same pattern repeats for every column: test isNull first, so a NULL stays a null
            // Integer or String instead of becoming 0 or an empty value.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final Integer _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getInt(_cursorIndexOfProductId);
            }
            _item.setProductId(_tmpProductId);
            final Integer _tmpProductUnitId;
            if (_cursor.isNull(_cursorIndexOfProductUnitId)) {
              _tmpProductUnitId = null;
            } else {
              _tmpProductUnitId = _cursor.getInt(_cursorIndexOfProductUnitId);
            }
            _item.setProductUnitId(_tmpProductUnitId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final Integer _tmpCapitalPrice;
            if (_cursor.isNull(_cursorIndexOfCapitalPrice)) {
              _tmpCapitalPrice = null;
            } else {
              _tmpCapitalPrice = _cursor.getInt(_cursorIndexOfCapitalPrice);
            }
            _item.setCapitalPrice(_tmpCapitalPrice);
            final Integer _tmpSellingPrice;
            if (_cursor.isNull(_cursorIndexOfSellingPrice)) {
              _tmpSellingPrice = null;
            } else {
              _tmpSellingPrice = _cursor.getInt(_cursorIndexOfSellingPrice);
            }
            _item.setSellingPrice(_tmpSellingPrice);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _item.setDescription(_tmpDescription);
            final String _tmpSku;
            if (_cursor.isNull(_cursorIndexOfSku)) {
              _tmpSku = null;
            } else {
              _tmpSku = _cursor.getString(_cursorIndexOfSku);
            }
            _item.setSku(_tmpSku);
            final Integer _tmpUnlimited;
            if (_cursor.isNull(_cursorIndexOfUnlimited)) {
              _tmpUnlimited = null;
            } else {
              _tmpUnlimited = _cursor.getInt(_cursorIndexOfUnlimited);
            }
            _item.setUnlimited(_tmpUnlimited);
            final Integer _tmpSendMinStockNotif;
            if (_cursor.isNull(_cursorIndexOfSendMinStockNotif)) {
              _tmpSendMinStockNotif = null;
            } else {
              _tmpSendMinStockNotif = _cursor.getInt(_cursorIndexOfSendMinStockNotif);
            }
            _item.setSendMinStockNotif(_tmpSendMinStockNotif);
            final Integer _tmpMinStockNotif;
            if (_cursor.isNull(_cursorIndexOfMinStockNotif)) {
              _tmpMinStockNotif = null;
            } else {
              _tmpMinStockNotif = _cursor.getInt(_cursorIndexOfMinStockNotif);
            }
            _item.setMinStockNotif(_tmpMinStockNotif);
            final Integer _tmpStock;
            if (_cursor.isNull(_cursorIndexOfStock)) {
              _tmpStock = null;
            } else {
              _tmpStock = _cursor.getInt(_cursorIndexOfStock);
            }
            _item.setStock(_tmpStock);
            final String _tmpProductUnit;
            if (_cursor.isNull(_cursorIndexOfProductUnit)) {
              _tmpProductUnit = null;
            } else {
              _tmpProductUnit = _cursor.getString(_cursorIndexOfProductUnit);
            }
            // The stored string is turned back into a product unit object by the converter's
            // inverse of fromProductUnit. A NULL column reaches the converter as null.
            _item.setProductUnit(__productOutletConverter.toProductUnit(_tmpProductUnit));
            final String _tmpAssignOutlet;
            if (_cursor.isNull(_cursorIndexOfAssignOutlet)) {
              _tmpAssignOutlet = null;
            } else {
              _tmpAssignOutlet = _cursor.getString(_cursorIndexOfAssignOutlet);
            }
            // The assignOutlet string is rebuilt into its object form by toOutlet.
            _item.setAssignOutlet(__productOutletConverter.toOutlet(_tmpAssignOutlet));
            final String _tmpSocialPaymentUrl;
            if (_cursor.isNull(_cursorIndexOfSocialPaymentUrl)) {
              _tmpSocialPaymentUrl = null;
            } else {
              _tmpSocialPaymentUrl = _cursor.getString(_cursorIndexOfSocialPaymentUrl);
            }
            _item.setSocialPaymentUrl(_tmpSocialPaymentUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on both normal return and exception. The statement, though, is
          // kept for the next rerun.
          _cursor.close();
        }
      }

      // The statement is released only when this callable is garbage collected. The LiveData may
      // call call many times, so the statement cannot be released after a single run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ProductVariantOutletDao.VariantOutlet>> getListVariantByProductId(
      final int productId) {
    // Every join is a LEFT JOIN, so each variant of the product still appears when its unit,
    // product, category or pending transaction row is missing; those columns then come back NULL.
    // Only tmp_transaction rows whose subOrderId IS NULL are joined. If two such rows point at the
    // same variant, for example variant 7 with qty 2 and qty 3, that variant appears twice, once
    // with each qty.
    final String _sql = "\n"
            + "  SELECT \n"
            + "   ProductVariantOutlet.variantId as id, \n"
            + "  ProductVariantOutlet.name as name, \n"
            + "  CategoryOutlet.categoryId as categoryId, \n"
            + "  ProductOutlet.productId as productId, \n"
            + "  ProductOutlet.productName as productName, \n"
            + "  ProductOutlet.image as productImage, \n"
            + "  ProductVariantOutlet.pv_sellingPrice as sellingPrice, \n"
            + "  ProductVariantOutlet.unlimited as unlimited, \n"
            + "  ProductVariantOutlet.stock as stock, \n"
            + "  product_unit.productUnitName as productUnitName, \n"
            + "  tmp_transaction.qty as qty\n"
            + "FROM \n"
            + "  ProductVariantOutlet\n"
            + "  LEFT JOIN\n"
            + "  product_unit\n"
            + "  ON(\n"
            + "  ProductVariantOutlet.f_productUnitId = product_unit.productUnitId\n"
            + ") LEFT JOIN \n"
            + "  ProductOutlet\n"
            + "  ON(\n"
            + "  ProductVariantOutlet.f_productId = ProductOutlet.productId\n"
            + ")\n"
            + "LEFT JOIN \n"
            + "  CategoryOutlet\n"
            + "  ON(\n"
            + "  ProductOutlet.f_categoryId = CategoryOutlet.categoryId\n"
            + ")\n"
            + "LEFT JOIN\n"
            + "  tmp_transaction\n"
            + "  ON(\n"
            + "  tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId \n"
            + "  AND tmp_transaction.subOrderId IS NULL\n"
            + ")\n"
            + "  WHERE \n"
            + " ProductVariantOutlet.f_productId = ?";
    // One bind slot, for the productId placeholder in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productId);
    // All five tables in the query are watched, so a change to any of them, for example a new
    // tmp_transaction row, reruns the query and emits a fresh list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ProductVariantOutlet","product_unit","ProductOutlet","CategoryOutlet","tmp_transaction"}, false, new Callable<List<ProductVariantOutletDao.VariantOutlet>>() {
      @Override
      public List<ProductVariantOutletDao.VariantOutlet> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ProductVariantOutletDao.VariantOutlet> _result = new ArrayList<ProductVariantOutletDao.VariantOutlet>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProductVariantOutletDao.VariantOutlet _item;
            final int _tmpId;
            // Columns are read by position, not by name, so positions 0 to 10 must stay in the
            // order of the SELECT list. Reordering or inserting a selected column shifts every
            // value after it.
            _tmpId = _cursor.getInt(0);
            final String _tmpName;
            if (_cursor.isNull(1)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(1);
            }
            final int _tmpCategoryId;
            // categoryId, productId, sellingPrice and unlimited are read as plain int with no null
            // test. stock, qty and the text columns keep NULL as null. qty is NULL whenever no
            // pending tmp_transaction row matched the variant.
            _tmpCategoryId = _cursor.getInt(2);
            final int _tmpProductId;
            _tmpProductId = _cursor.getInt(3);
            final String _tmpProductName;
            if (_cursor.isNull(4)) {
              _tmpProductName = null;
            } else {
              _tmpProductName = _cursor.getString(4);
            }
            final String _tmpProductImage;
            if (_cursor.isNull(5)) {
              _tmpProductImage = null;
            } else {
              _tmpProductImage = _cursor.getString(5);
            }
            final int _tmpSellingPrice;
            _tmpSellingPrice = _cursor.getInt(6);
            final int _tmpUnlimited;
            _tmpUnlimited = _cursor.getInt(7);
            final Integer _tmpStock;
            if (_cursor.isNull(8)) {
              _tmpStock = null;
            } else {
              _tmpStock = _cursor.getInt(8);
            }
            final String _tmpProductUnitName;
            if (_cursor.isNull(9)) {
              _tmpProductUnitName = null;
            } else {
              _tmpProductUnitName = _cursor.getString(9);
            }
            final Integer _tmpQty;
            if (_cursor.isNull(10)) {
              _tmpQty = null;
            } else {
              _tmpQty = _cursor.getInt(10);
            }
            // The constructor arguments follow the SELECT order, from id through qty, and must
            // match VariantOutlet's parameter order.
            _item = new ProductVariantOutletDao.VariantOutlet(_tmpId,_tmpName,_tmpCategoryId,_tmpProductId,_tmpProductName,_tmpProductImage,_tmpSellingPrice,_tmpUnlimited,_tmpStock,_tmpProductUnitName,_tmpQty);
            _result.add(_item);
          }
          // A product with no variants gives an empty list.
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
  public LiveData<ProductVariantOutlet> getFirstVariantByProductId(final int productId) {
    // LIMIT 1 with no ORDER BY leaves SQLite to choose which matching variant comes back. When a
    // product has several variants, which one is returned is not fixed by this query.
    final String _sql = "SELECT * FROM ProductVariantOutlet WHERE f_productId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productId);
    // Only ProductVariantOutlet is watched, so inserts, replaces or deletes there make the
    // LiveData query again and emit again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ProductVariantOutlet"}, false, new Callable<ProductVariantOutlet>() {
      @Override
      public ProductVariantOutlet call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "variantId");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "f_productId");
          final int _cursorIndexOfProductUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "f_productUnitId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCapitalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "capitalPrice");
          final int _cursorIndexOfSellingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pv_sellingPrice");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfUnlimited = CursorUtil.getColumnIndexOrThrow(_cursor, "unlimited");
          final int _cursorIndexOfSendMinStockNotif = CursorUtil.getColumnIndexOrThrow(_cursor, "sendMinStockNotif");
          final int _cursorIndexOfMinStockNotif = CursorUtil.getColumnIndexOrThrow(_cursor, "minStockNotif");
          final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
          final int _cursorIndexOfProductUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "productUnit");
          final int _cursorIndexOfAssignOutlet = CursorUtil.getColumnIndexOrThrow(_cursor, "assignOutlet");
          final int _cursorIndexOfSocialPaymentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "socialPaymentUrl");
          final ProductVariantOutlet _result;
          // moveToFirst returns false when no variant has this productId. In that case the
          // LiveData emits null rather than an empty object, so observers must handle null.
          if(_cursor.moveToFirst()) {
            _result = new ProductVariantOutlet();
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final Integer _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getInt(_cursorIndexOfProductId);
            }
            _result.setProductId(_tmpProductId);
            final Integer _tmpProductUnitId;
            if (_cursor.isNull(_cursorIndexOfProductUnitId)) {
              _tmpProductUnitId = null;
            } else {
              _tmpProductUnitId = _cursor.getInt(_cursorIndexOfProductUnitId);
            }
            _result.setProductUnitId(_tmpProductUnitId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _result.setName(_tmpName);
            final Integer _tmpCapitalPrice;
            if (_cursor.isNull(_cursorIndexOfCapitalPrice)) {
              _tmpCapitalPrice = null;
            } else {
              _tmpCapitalPrice = _cursor.getInt(_cursorIndexOfCapitalPrice);
            }
            _result.setCapitalPrice(_tmpCapitalPrice);
            final Integer _tmpSellingPrice;
            if (_cursor.isNull(_cursorIndexOfSellingPrice)) {
              _tmpSellingPrice = null;
            } else {
              _tmpSellingPrice = _cursor.getInt(_cursorIndexOfSellingPrice);
            }
            _result.setSellingPrice(_tmpSellingPrice);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _result.setDescription(_tmpDescription);
            final String _tmpSku;
            if (_cursor.isNull(_cursorIndexOfSku)) {
              _tmpSku = null;
            } else {
              _tmpSku = _cursor.getString(_cursorIndexOfSku);
            }
            _result.setSku(_tmpSku);
            final Integer _tmpUnlimited;
            if (_cursor.isNull(_cursorIndexOfUnlimited)) {
              _tmpUnlimited = null;
            } else {
              _tmpUnlimited = _cursor.getInt(_cursorIndexOfUnlimited);
            }
            _result.setUnlimited(_tmpUnlimited);
            final Integer _tmpSendMinStockNotif;
            if (_cursor.isNull(_cursorIndexOfSendMinStockNotif)) {
              _tmpSendMinStockNotif = null;
            } else {
              _tmpSendMinStockNotif = _cursor.getInt(_cursorIndexOfSendMinStockNotif);
            }
            _result.setSendMinStockNotif(_tmpSendMinStockNotif);
            final Integer _tmpMinStockNotif;
            if (_cursor.isNull(_cursorIndexOfMinStockNotif)) {
              _tmpMinStockNotif = null;
            } else {
              _tmpMinStockNotif = _cursor.getInt(_cursorIndexOfMinStockNotif);
            }
            _result.setMinStockNotif(_tmpMinStockNotif);
            final Integer _tmpStock;
            if (_cursor.isNull(_cursorIndexOfStock)) {
              _tmpStock = null;
            } else {
              _tmpStock = _cursor.getInt(_cursorIndexOfStock);
            }
            _result.setStock(_tmpStock);
            final String _tmpProductUnit;
            if (_cursor.isNull(_cursorIndexOfProductUnit)) {
              _tmpProductUnit = null;
            } else {
              _tmpProductUnit = _cursor.getString(_cursorIndexOfProductUnit);
            }
            // The stored strings are turned back into objects through the same converter methods
            // that getAll uses, so both reads give matching entities.
            _result.setProductUnit(__productOutletConverter.toProductUnit(_tmpProductUnit));
            final String _tmpAssignOutlet;
            if (_cursor.isNull(_cursorIndexOfAssignOutlet)) {
              _tmpAssignOutlet = null;
            } else {
              _tmpAssignOutlet = _cursor.getString(_cursorIndexOfAssignOutlet);
            }
            _result.setAssignOutlet(__productOutletConverter.toOutlet(_tmpAssignOutlet));
            final String _tmpSocialPaymentUrl;
            if (_cursor.isNull(_cursorIndexOfSocialPaymentUrl)) {
              _tmpSocialPaymentUrl = null;
            } else {
              _tmpSocialPaymentUrl = _cursor.getString(_cursorIndexOfSocialPaymentUrl);
            }
            _result.setSocialPaymentUrl(_tmpSocialPaymentUrl);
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
        // Released when the callable is garbage collected, for the same reason as in the other
        // LiveData queries.
        _statement.release();
      }
    });
  }

  @Override
  public DetailVariant getDetailVariant(final int variantId) {
    // Returns the product and category ids for one variant. Because both joins are LEFT JOINs, a
    // variant whose product or category row is missing is still found, and those columns come back
    // NULL.
    final String _sql = " SELECT \n"
            + "  ProductOutlet.productId as productId, \n"
            + "   ProductVariantOutlet.variantId as variantId, \n"
            + "   CategoryOutlet.categoryId as categoryId\n"
            + "FROM \n"
            + "   ProductVariantOutlet \n"
            + " LEFT JOIN\n"
            + "  ProductOutlet \n"
            + " ON(\n"
            + "  ProductVariantOutlet.f_productId = ProductOutlet.productId\n"
            + ") LEFT JOIN\n"
            + "   CategoryOutlet \n"
            + " ON(\n"
            + "  ProductOutlet.f_categoryId = CategoryOutlet.categoryId\n"
            + ")\n"
            + "WHERE \n"
            + "   variantId = ? \n"
            + "LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, variantId);
    // Unlike the LiveData methods, this query runs at once on the calling thread and blocks it
    // until the cursor is read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DetailVariant _result;
      // No row for this variantId gives null, so callers must check for null before using the
      // result.
      if(_cursor.moveToFirst()) {
        final int _tmpProductId;
        // Positions 0, 1 and 2 follow the SELECT order of productId, variantId and categoryId.
        // They are read as plain int with no null test.
        _tmpProductId = _cursor.getInt(0);
        final int _tmpVariantId;
        _tmpVariantId = _cursor.getInt(1);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(2);
        _result = new DetailVariant(_tmpProductId,_tmpVariantId,_tmpCategoryId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is used only once, so it is released right after the cursor is closed, even
      // when reading throws.
      _statement.release();
    }
  }

  // Returns an empty list, so the database builder is asked for no converter instances.
  // ProductOutletConverter is created directly in the field above instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
