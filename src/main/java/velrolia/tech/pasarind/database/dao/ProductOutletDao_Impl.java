/*
 * Stores and reads product records in a Room-managed SQLite database. Writes go through reusable
 * insert, delete and delete-all statements, each wrapped in its own transaction. Reads either
 * block and return one object or return LiveData that re-runs its query whenever Room reports a
 * change to any table that query touches. Several reads join the product, variant, category,
 * product_category and tmp_transaction tables and flatten each product into one VariantOutlet2 row
 * with a variant count and the quantities in progress. One ProductOutletConverter instance turns
 * the variants field to and from a single text column on both the write and read paths.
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

import velrolia.tech.pasarind.database.converter.ProductOutletConverter;
import velrolia.tech.pasarind.database.model.ProductOutlet;

public final class ProductOutletDao_Impl implements ProductOutletDao {
  /**
   * Database every statement, transaction and invalidation tracker here runs against; the same
   * instance is handed to each adapter in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Reusable INSERT OR REPLACE statement; it compiles once and binds each ProductOutlet in turn
   * when given an array or list.
   */
  private final EntityInsertionAdapter<ProductOutlet> __insertionAdapterOfProductOutlet;

  /**
   * Shared by the insert binder and both full-row readers, so the text written to the variants
   * column is the text later parsed back.
   */
  private final ProductOutletConverter __productOutletConverter = new ProductOutletConverter();

  /**
   * Deletes by productId only; every other field of the passed object is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<ProductOutlet> __deletionAdapterOfProductOutlet;

  /**
   * Pooled statement for deleteAll; acquire and release must be paired so the compiled statement
   * can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds the three write statements up front; their SQL is only compiled when first used.
   */
  public ProductOutletDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE means a row that clashes with an existing key or unique value is deleted and the
    // new one written, so inserting a product twice updates it instead of throwing.
    this.__insertionAdapterOfProductOutlet = new EntityInsertionAdapter<ProductOutlet>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below: productId is 1 and socialPaymentUrl
        // is 14, so adding a column means changing both the list and every later index.
        return "INSERT OR REPLACE INTO `ProductOutlet` (`productId`,`f_categoryId`,`productName`,`capitalPrice`,`sellingPrice`,`description`,`sku`,`po_unlimited`,`sendMinStockNotif`,`minStockNotif`,`po_stock`,`image`,`variants`,`socialPaymentUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProductOutlet value) {
        // Id and category id are bound with no null check; every other column is checked first so
        // that a Java null becomes SQL NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getCapitalPrice() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCapitalPrice());
        }
        if (value.getSellingPrice() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getSellingPrice());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        if (value.getSku() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSku());
        }
        // The unlimited and notification flags are stored as nullable integers, not booleans, so
        // null, 0 and 1 stay distinct in the table.
        if (value.getUnlimited() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getUnlimited());
        }
        if (value.getSendMinStockNotif() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getSendMinStockNotif());
        }
        if (value.getMinStockNotif() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getMinStockNotif());
        }
        if (value.getStock() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getStock());
        }
        if (value.getImage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImage());
        }
        final String _tmp;
        // The variants collection is stored as one text value; if the converter gives null the
        // column is set to NULL rather than to an empty string.
        _tmp = __productOutletConverter.fromVariantOutlet(value.getVariants());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        if (value.getSocialPaymentUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSocialPaymentUrl());
        }
      }
    };
    // Only the key column is bound, so deleting an object whose id matches no row changes nothing
    // and raises no error.
    this.__deletionAdapterOfProductOutlet = new EntityDeletionOrUpdateAdapter<ProductOutlet>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ProductOutlet` WHERE `productId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProductOutlet value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every ProductOutlet row is removed, but the other tables are left as
        // they are.
        final String _query = "DELETE FROM ProductOutlet";
        return _query;
      }
    };
  }

  /**
   * Inserts zero or more products in one transaction: if any bind or insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls all of them back. An empty array
   * still opens and commits an empty transaction.
   */
  @Override
  public void insertSingle(final ProductOutlet... outlet) {
    // Room throws here if the calling thread is inside a coroutine-suspending transaction, where a
    // blocking transaction must not be mixed in.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProductOutlet.insert(outlet);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure; it commits only if setTransactionSuccessful was reached,
      // otherwise it rolls back.
      __db.endTransaction();
    }
  }

  /**
   * Same all-or-nothing behaviour as insertSingle, for a List; the adapter reuses one compiled
   * statement across all elements.
   */
  @Override
  public void insertMany(final List<ProductOutlet> outlets) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProductOutlet.insert(outlets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row with this object's id inside a transaction; other rows are left alone.
   */
  @Override
  public void deleteSingle(final ProductOutlet outlet) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfProductOutlet.handle(outlet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the interface's default body inside one outer transaction, so every write it makes
   * through this DAO either commits together or rolls back together. The DAO's own methods start
   * nested transactions, which become part of this outer one.
   */
  @Override
  public void deleteAndInsert(final List<ProductOutlet> outlets) {
    __db.beginTransaction();
    try {
      // The DAO passes itself in, so the default body's calls come back through the transactional
      // methods above.
      ProductOutletDao.DefaultImpls.deleteAndInsert(this, outlets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every ProductOutlet row. The statement is acquired before the transaction begins and
   * released only after it ends, so another caller cannot take the same pooled statement while it
   * is in use.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed; that count is dropped here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction in the same finally block, so the statement goes back to the
      // pool even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns every product as LiveData. Room runs the callable off the main thread when the data is
   * observed, and again each time ProductOutlet is written, so observers always get a complete
   * fresh list and never a partial change.
   */
  @Override
  public LiveData<List<ProductOutlet>> getAll() {
    final String _sql = "SELECT * FROM ProductOutlet";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list is what Room watches: only writes to ProductOutlet cause a new query. The
    // false means the callable is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ProductOutlet"}, false, new Callable<List<ProductOutlet>>() {
      @Override
      public List<ProductOutlet> call() throws Exception {
        // Re-runs the same bound statement on each invalidation, so the statement must stay valid
        // for as long as the LiveData lives.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, not position, because SELECT * gives them in table
          // order; a renamed column makes this throw instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "f_categoryId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
          final int _cursorIndexOfCapitalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "capitalPrice");
          final int _cursorIndexOfSellingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "sellingPrice");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfUnlimited = CursorUtil.getColumnIndexOrThrow(_cursor, "po_unlimited");
          final int _cursorIndexOfSendMinStockNotif = CursorUtil.getColumnIndexOrThrow(_cursor, "sendMinStockNotif");
          final int _cursorIndexOfMinStockNotif = CursorUtil.getColumnIndexOrThrow(_cursor, "minStockNotif");
          final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "po_stock");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfVariants = CursorUtil.getColumnIndexOrThrow(_cursor, "variants");
          final int _cursorIndexOfSocialPaymentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "socialPaymentUrl");
          // Sized to the cursor's row count so the list does not grow while filling; an empty
          // table yields an empty list, not null.
          final List<ProductOutlet> _result = new ArrayList<ProductOutlet>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProductOutlet _item;
            _item = new ProductOutlet();
            final int _tmpId;
            // Id and category id are read with getInt and no null check, unlike the nullable
            // columns below.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final String _tmpName;
            // Each nullable column is checked with isNull first, because getInt and getString
            // alone cannot tell NULL apart from a value.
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
              // Prices are read as 32-bit int into Integer; a stored value outside the int range
              // does not come back as it was stored.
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
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            _item.setImage(_tmpImage);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfVariants)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfVariants);
            }
            // Reverses the text conversion done when binding; a NULL column reaches the converter
            // as null.
            _item.setVariants(__productOutletConverter.toVariantOutlet(_tmp));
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
          // Closed after every run, so each invalidation opens and closes its own cursor.
          _cursor.close();
        }
      }

      // The pooled query is returned only when this callable is finalized, because it is re-run
      // for as long as the LiveData exists.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Lists one row per product in the given category, with variant and cart data, as LiveData that
   * refreshes on changes to any of the five tables named below.
   */
  @Override
  public LiveData<List<VariantOutlet2>> getByCategoryId2(final int categoryId) {
    // Rows start from ProductVariantOutlet and are grouped by product, so COUNT(DISTINCT
    // variantId) gives the product's variant count, while the bare variant columns and qty come
    // from one row of the group that SQLite picks. itemSelected concatenates subtitle and qty of
    // every open tmp_transaction row (subOrderId IS NULL) for any variant of the product: rows
    // "Large",2 and "Small",1 give "Large 2,Small 1". The category filter uses product_category,
    // while categoryName comes from ProductOutlet.f_categoryId. Variants without a matching
    // product are dropped, because a NULL productId never satisfies IN. Rows are sorted by the
    // chosen variant name.
    final String _sql = "  SELECT    ProductOutlet.productId as id,   ProductVariantOutlet.variantId as variantId,   ProductVariantOutlet.name as variantName,   ProductOutlet.productName as name,   CategoryOutlet.categoryId as categoryId,   CategoryOutlet.label as categoryName,   ProductOutlet.image as image,   ProductVariantOutlet.pv_sellingPrice as sellingPrice,   ProductOutlet.socialPaymentUrl as socialPaymentUrl,   COUNT(DISTINCT ProductVariantOutlet.variantId) as totalVariant,   tmp_transaction.qty as qty,   (SELECT GROUP_CONCAT (tmp_transaction.subtitle || ' ' ||        tmp_transaction.qty) FROM tmp_transaction       WHERE tmp_transaction.subOrderId IS NULL AND tmp_transaction.fk_productVariantId IN        (SELECT ProductVariantOutlet.variantId FROM ProductVariantOutlet        WHERE ProductVariantOutlet.f_productId = ProductOutlet.productId))        as itemSelected FROM   ProductVariantOutlet LEFT JOIN   ProductOutlet ON(   ProductVariantOutlet.f_productId = ProductOutlet.productId ) LEFT JOIN   CategoryOutlet ON(   ProductOutlet.f_categoryId = CategoryOutlet.categoryId ) LEFT JOIN   tmp_transaction ON(   tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId AND tmp_transaction.subOrderId IS NULL ) WHERE   ProductOutlet.productId IN (SELECT product_category.productId FROM product_category WHERE product_category.categoryId = ?) GROUP BY   ProductVariantOutlet.f_productId ORDER BY   ProductVariantOutlet.name ASC";
    // One placeholder, matching the single ? in the product_category subquery.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    // product_category is watched here because the filter reads it; a change in category
    // membership therefore refreshes the list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tmp_transaction","ProductVariantOutlet","ProductOutlet","CategoryOutlet","product_category"}, false, new Callable<List<VariantOutlet2>>() {
      @Override
      public List<VariantOutlet2> call() throws Exception {
        // The projection is fixed by the aliases, so the columns below are read by position: 0 id
        // through 11 itemSelected.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // A category with no products yields an empty list.
          final List<VariantOutlet2> _result = new ArrayList<VariantOutlet2>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VariantOutlet2 _item;
            _item = new VariantOutlet2();
            final int _tmpId;
            // Id and variant id have no null check, but the WHERE clause keeps only rows whose
            // product exists, so id is never NULL here.
            _tmpId = _cursor.getInt(0);
            _item.setId(_tmpId);
            final int _tmpVariantId;
            _tmpVariantId = _cursor.getInt(1);
            _item.setVariantId(_tmpVariantId);
            final String _tmpVariantName;
            if (_cursor.isNull(2)) {
              _tmpVariantName = null;
            } else {
              _tmpVariantName = _cursor.getString(2);
            }
            _item.setVariantName(_tmpVariantName);
            final String _tmpName;
            if (_cursor.isNull(3)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(3);
            }
            _item.setName(_tmpName);
            final Integer _tmpCategoryId;
            // Category id may be NULL, since the CategoryOutlet join is a LEFT JOIN and a
            // product's f_categoryId can point to no category.
            if (_cursor.isNull(4)) {
              _tmpCategoryId = null;
            } else {
              _tmpCategoryId = _cursor.getInt(4);
            }
            _item.setCategoryId(_tmpCategoryId);
            final String _tmpCategoryName;
            if (_cursor.isNull(5)) {
              _tmpCategoryName = null;
            } else {
              _tmpCategoryName = _cursor.getString(5);
            }
            _item.setCategoryName(_tmpCategoryName);
            final String _tmpImage;
            if (_cursor.isNull(6)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(6);
            }
            _item.setImage(_tmpImage);
            final int _tmpSellingPrice;
            // Selling price is read without an isNull check, so a NULL price is returned as
            // whatever getInt gives for NULL, not as null.
            _tmpSellingPrice = _cursor.getInt(7);
            _item.setSellingPrice(_tmpSellingPrice);
            final String _tmpSocialPaymentUrl;
            if (_cursor.isNull(8)) {
              _tmpSocialPaymentUrl = null;
            } else {
              _tmpSocialPaymentUrl = _cursor.getString(8);
            }
            _item.setSocialPaymentUrl(_tmpSocialPaymentUrl);
            final int _tmpTotalVariant;
            _tmpTotalVariant = _cursor.getInt(9);
            _item.setTotalVariant(_tmpTotalVariant);
            final int _tmpQty;
            // qty is the quantity on one open tmp_transaction row in the group, read without a
            // null check; a product with nothing in progress has NULL here.
            _tmpQty = _cursor.getInt(10);
            _item.setQty(_tmpQty);
            final String _tmpItemSelected;
            // itemSelected is NULL when the product has no open tmp_transaction rows, because
            // GROUP_CONCAT over zero rows returns NULL.
            if (_cursor.isNull(11)) {
              _tmpItemSelected = null;
            } else {
              _tmpItemSelected = _cursor.getString(11);
            }
            _item.setItemSelected(_tmpItemSelected);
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
   * Same projection and grouping as getByCategoryId2, but filtered by product name and left
   * unsorted, so row order is whatever SQLite produces.
   */
  @Override
  public LiveData<List<VariantOutlet2>> search(final String query) {
    // LIKE matches the whole name against the pattern, so the caller must add wildcards: "%kopi%"
    // matches any name containing "kopi", while "kopi" matches only that exact name. SQLite's
    // default LIKE ignores case for ASCII letters.
    final String _sql = "  SELECT    ProductOutlet.productId as id,   ProductVariantOutlet.variantId as variantId,   ProductVariantOutlet.name as variantName,   ProductOutlet.productName as name,   CategoryOutlet.categoryId as categoryId,   CategoryOutlet.label as categoryName,   ProductOutlet.image as image,   ProductVariantOutlet.pv_sellingPrice as sellingPrice,   ProductOutlet.socialPaymentUrl as socialPaymentUrl,   COUNT(DISTINCT ProductVariantOutlet.variantId) as totalVariant,   tmp_transaction.qty as qty,   (SELECT GROUP_CONCAT (tmp_transaction.subtitle || ' ' ||        tmp_transaction.qty) FROM tmp_transaction       WHERE tmp_transaction.subOrderId IS NULL AND tmp_transaction.fk_productVariantId IN        (SELECT ProductVariantOutlet.variantId FROM ProductVariantOutlet        WHERE ProductVariantOutlet.f_productId = ProductOutlet.productId))        as itemSelected FROM   ProductVariantOutlet LEFT JOIN   ProductOutlet ON(   ProductVariantOutlet.f_productId = ProductOutlet.productId ) LEFT JOIN   CategoryOutlet ON(   ProductOutlet.f_categoryId = CategoryOutlet.categoryId ) LEFT JOIN   tmp_transaction ON(   tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId AND tmp_transaction.subOrderId IS NULL ) WHERE   ProductOutlet.productName LIKE ? GROUP BY   ProductVariantOutlet.f_productId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null query binds NULL, and LIKE NULL is never true, so the list is empty.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // product_category is not watched, since this query does not read it.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tmp_transaction","ProductVariantOutlet","ProductOutlet","CategoryOutlet"}, false, new Callable<List<VariantOutlet2>>() {
      @Override
      public List<VariantOutlet2> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions match getByCategoryId2 because both SELECT lists are the same.
          final List<VariantOutlet2> _result = new ArrayList<VariantOutlet2>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VariantOutlet2 _item;
            _item = new VariantOutlet2();
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item.setId(_tmpId);
            final int _tmpVariantId;
            _tmpVariantId = _cursor.getInt(1);
            _item.setVariantId(_tmpVariantId);
            final String _tmpVariantName;
            if (_cursor.isNull(2)) {
              _tmpVariantName = null;
            } else {
              _tmpVariantName = _cursor.getString(2);
            }
            _item.setVariantName(_tmpVariantName);
            final String _tmpName;
            if (_cursor.isNull(3)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(3);
            }
            _item.setName(_tmpName);
            final Integer _tmpCategoryId;
            if (_cursor.isNull(4)) {
              _tmpCategoryId = null;
            } else {
              _tmpCategoryId = _cursor.getInt(4);
            }
            _item.setCategoryId(_tmpCategoryId);
            final String _tmpCategoryName;
            if (_cursor.isNull(5)) {
              _tmpCategoryName = null;
            } else {
              _tmpCategoryName = _cursor.getString(5);
            }
            _item.setCategoryName(_tmpCategoryName);
            final String _tmpImage;
            if (_cursor.isNull(6)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(6);
            }
            _item.setImage(_tmpImage);
            final int _tmpSellingPrice;
            _tmpSellingPrice = _cursor.getInt(7);
            _item.setSellingPrice(_tmpSellingPrice);
            final String _tmpSocialPaymentUrl;
            if (_cursor.isNull(8)) {
              _tmpSocialPaymentUrl = null;
            } else {
              _tmpSocialPaymentUrl = _cursor.getString(8);
            }
            _item.setSocialPaymentUrl(_tmpSocialPaymentUrl);
            final int _tmpTotalVariant;
            _tmpTotalVariant = _cursor.getInt(9);
            _item.setTotalVariant(_tmpTotalVariant);
            final int _tmpQty;
            _tmpQty = _cursor.getInt(10);
            _item.setQty(_tmpQty);
            final String _tmpItemSelected;
            if (_cursor.isNull(11)) {
              _tmpItemSelected = null;
            } else {
              _tmpItemSelected = _cursor.getString(11);
            }
            _item.setItemSelected(_tmpItemSelected);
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
   * Blocking lookup of one variant with its product and category names; returns null when no
   * variant has this id. It must be called off the main thread, since it queries directly.
   */
  @Override
  public VariantOutlet detailVariant(final int variantId) {
    // GROUP BY variantId leaves at most one row for a single id, so the method reads only the
    // first row.
    final String _sql = "  SELECT    ProductOutlet.productId as productId,   ProductVariantOutlet.variantId as variantId,   CategoryOutlet.categoryId as categoryId,   ProductVariantOutlet.name as variantName,   ProductOutlet.productName as productName,   CategoryOutlet.label as categoryName,   ProductOutlet.image as image,   ProductVariantOutlet.pv_sellingPrice as sellingPrice FROM   ProductVariantOutlet LEFT JOIN   ProductOutlet ON(   ProductVariantOutlet.f_productId = ProductOutlet.productId ) LEFT JOIN   CategoryOutlet ON(   ProductOutlet.f_categoryId = CategoryOutlet.categoryId ) WHERE   ProductVariantOutlet.variantId = ? GROUP BY   ProductVariantOutlet.variantId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, variantId);
    // Checked before querying because this read runs directly on the calling thread, not through
    // LiveData.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final VariantOutlet _result;
      // moveToFirst is false for an empty result, which selects the null branch.
      if(_cursor.moveToFirst()) {
        final int _tmpProductId;
        _tmpProductId = _cursor.getInt(0);
        final int _tmpVariantId;
        _tmpVariantId = _cursor.getInt(1);
        final int _tmpCategoryId;
        // Category id goes into a plain int here, unlike the VariantOutlet2 readers, so a variant
        // whose product has no category is read without a null check.
        _tmpCategoryId = _cursor.getInt(2);
        final String _tmpVariantName;
        if (_cursor.isNull(3)) {
          _tmpVariantName = null;
        } else {
          _tmpVariantName = _cursor.getString(3);
        }
        final String _tmpProductName;
        if (_cursor.isNull(4)) {
          _tmpProductName = null;
        } else {
          _tmpProductName = _cursor.getString(4);
        }
        final String _tmpCategoryName;
        if (_cursor.isNull(5)) {
          _tmpCategoryName = null;
        } else {
          _tmpCategoryName = _cursor.getString(5);
        }
        final String _tmpImage;
        if (_cursor.isNull(6)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(6);
        }
        final int _tmpSellingPrice;
        _tmpSellingPrice = _cursor.getInt(7);
        // VariantOutlet is built through its constructor; the argument order must match that
        // constructor's parameter order, not the column order.
        _result = new VariantOutlet(_tmpProductId,_tmpVariantId,_tmpCategoryId,_tmpVariantName,_tmpProductName,_tmpCategoryName,_tmpImage,_tmpSellingPrice);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData readers, the statement is released right away, because it is used only
      // once.
      _statement.release();
    }
  }

  /**
   * Watches one product by id. The LiveData gives null when no row matches, and a new value each
   * time ProductOutlet is written, even if the write was to another product.
   */
  @Override
  public LiveData<ProductOutlet> findById(final int productId) {
    // LIMIT 1 stops SQLite after the first match, so at most one row comes back.
    final String _sql = "SELECT * FROM ProductOutlet WHERE productId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productId);
    // Column lookup by name, null handling and the variants conversion below are the same as in
    // getAll, applied to a single row.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ProductOutlet"}, false, new Callable<ProductOutlet>() {
      @Override
      public ProductOutlet call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "f_categoryId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
          final int _cursorIndexOfCapitalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "capitalPrice");
          final int _cursorIndexOfSellingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "sellingPrice");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfUnlimited = CursorUtil.getColumnIndexOrThrow(_cursor, "po_unlimited");
          final int _cursorIndexOfSendMinStockNotif = CursorUtil.getColumnIndexOrThrow(_cursor, "sendMinStockNotif");
          final int _cursorIndexOfMinStockNotif = CursorUtil.getColumnIndexOrThrow(_cursor, "minStockNotif");
          final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "po_stock");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfVariants = CursorUtil.getColumnIndexOrThrow(_cursor, "variants");
          final int _cursorIndexOfSocialPaymentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "socialPaymentUrl");
          final ProductOutlet _result;
          if(_cursor.moveToFirst()) {
            _result = new ProductOutlet();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            _result.setCategoryId(_tmpCategoryId);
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
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            _result.setImage(_tmpImage);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfVariants)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfVariants);
            }
            _result.setVariants(__productOutletConverter.toVariantOutlet(_tmp));
            final String _tmpSocialPaymentUrl;
            if (_cursor.isNull(_cursorIndexOfSocialPaymentUrl)) {
              _tmpSocialPaymentUrl = null;
            } else {
              _tmpSocialPaymentUrl = _cursor.getString(_cursorIndexOfSocialPaymentUrl);
            }
            _result.setSocialPaymentUrl(_tmpSocialPaymentUrl);
          } else {
            // A missing product gives a null value rather than an exception; observers must handle
            // null.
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
   * Counts product rows as LiveData that is recomputed after each write to ProductOutlet.
   */
  @Override
  public LiveData<Integer> getTotalProductOutlet() {
    // COUNT(*) with no GROUP BY always returns exactly one row, so the LiveData gets 0 for an
    // empty table, not null.
    final String _sql = "SELECT COUNT(*) FROM ProductOutlet";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"ProductOutlet"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // The isNull and moveToFirst checks give null only if the query stops returning a
            // single non-null count.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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
   * Lists one row per product across all categories, without the socialPaymentUrl and itemSelected
   * columns and without filtering or sorting.
   */
  @Override
  public LiveData<List<VariantOutlet2>> getAllNew() {
    // No WHERE clause, so variants whose product row is missing still appear, with NULL product
    // columns; grouping by f_productId gives such variants one row per missing product id.
    final String _sql = "  SELECT    ProductOutlet.productId as id,   ProductVariantOutlet.variantId as variantId,   ProductVariantOutlet.name as variantName,   ProductOutlet.productName as name,   CategoryOutlet.categoryId as categoryId,   CategoryOutlet.label as categoryName,   ProductOutlet.image as image,   ProductVariantOutlet.pv_sellingPrice as sellingPrice,   COUNT(DISTINCT ProductVariantOutlet.variantId) as totalVariant,   tmp_transaction.qty as qty FROM   ProductVariantOutlet LEFT JOIN   ProductOutlet ON(       ProductVariantOutlet.f_productId = ProductOutlet.productId ) LEFT JOIN   CategoryOutlet ON(   ProductOutlet.f_categoryId = CategoryOutlet.categoryId ) LEFT JOIN   tmp_transaction ON(   tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId AND tmp_transaction.subOrderId IS NULL ) GROUP BY   ProductVariantOutlet.f_productId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable reruns when any of the four tables changes; the joined tables decide what shows
    // up in each row.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ProductVariantOutlet","ProductOutlet","CategoryOutlet","tmp_transaction"}, false, new Callable<List<VariantOutlet2>>() {
      @Override
      public List<VariantOutlet2> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<VariantOutlet2> _result = new ArrayList<VariantOutlet2>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VariantOutlet2 _item;
            _item = new VariantOutlet2();
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item.setId(_tmpId);
            final int _tmpVariantId;
            _tmpVariantId = _cursor.getInt(1);
            _item.setVariantId(_tmpVariantId);
            final String _tmpVariantName;
            if (_cursor.isNull(2)) {
              _tmpVariantName = null;
            } else {
              _tmpVariantName = _cursor.getString(2);
            }
            _item.setVariantName(_tmpVariantName);
            final String _tmpName;
            if (_cursor.isNull(3)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(3);
            }
            _item.setName(_tmpName);
            final Integer _tmpCategoryId;
            if (_cursor.isNull(4)) {
              _tmpCategoryId = null;
            } else {
              _tmpCategoryId = _cursor.getInt(4);
            }
            _item.setCategoryId(_tmpCategoryId);
            final String _tmpCategoryName;
            if (_cursor.isNull(5)) {
              _tmpCategoryName = null;
            } else {
              _tmpCategoryName = _cursor.getString(5);
            }
            _item.setCategoryName(_tmpCategoryName);
            final String _tmpImage;
            if (_cursor.isNull(6)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(6);
            }
            _item.setImage(_tmpImage);
            final int _tmpSellingPrice;
            _tmpSellingPrice = _cursor.getInt(7);
            _item.setSellingPrice(_tmpSellingPrice);
            final int _tmpTotalVariant;
            // Positions shift here: without socialPaymentUrl, totalVariant is column 8 and qty
            // column 9, whereas they are 9 and 10 in the other list queries.
            _tmpTotalVariant = _cursor.getInt(8);
            _item.setTotalVariant(_tmpTotalVariant);
            final int _tmpQty;
            // Read without a null check: a product with no open tmp_transaction row has NULL here,
            // which getInt turns into a number, not null.
            _tmpQty = _cursor.getInt(9);
            _item.setQty(_tmpQty);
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
   * Blocking lookup of a variant by the sku on ProductVariantOutlet, not the sku column of
   * ProductOutlet. Returns null when nothing matches; must be called off the main thread.
   */
  @Override
  public VariantOutlet2 getDetailVariantBySku(final String sku) {
    // totalVariant and qty are the literal 0, so this row always reports no variant count and no
    // quantity. If several products have variants with this sku, grouping gives one row per
    // product, and only the first row is read.
    final String _sql = "  SELECT    ProductOutlet.productId as id,   ProductVariantOutlet.variantId as variantId,   ProductVariantOutlet.name as variantName,   ProductOutlet.productName as name,   CategoryOutlet.categoryId as categoryId,   CategoryOutlet.label as categoryName,   ProductOutlet.image as image,   ProductVariantOutlet.pv_sellingPrice as sellingPrice,   0 as totalVariant,   0 as qty FROM   ProductVariantOutlet LEFT JOIN   ProductOutlet ON(       ProductVariantOutlet.f_productId = ProductOutlet.productId ) LEFT JOIN   CategoryOutlet ON(   ProductOutlet.f_categoryId = CategoryOutlet.categoryId ) WHERE    ProductVariantOutlet.sku = ? GROUP BY   ProductVariantOutlet.f_productId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null sku binds NULL; "sku = NULL" is never true in SQL, so the result is null.
    if (sku == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sku);
    }
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread. The cursor and statement are both released in the finally block
    // below, whatever the outcome.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final VariantOutlet2 _result;
      if(_cursor.moveToFirst()) {
        _result = new VariantOutlet2();
        final int _tmpId;
        _tmpId = _cursor.getInt(0);
        _result.setId(_tmpId);
        final int _tmpVariantId;
        _tmpVariantId = _cursor.getInt(1);
        _result.setVariantId(_tmpVariantId);
        final String _tmpVariantName;
        if (_cursor.isNull(2)) {
          _tmpVariantName = null;
        } else {
          _tmpVariantName = _cursor.getString(2);
        }
        _result.setVariantName(_tmpVariantName);
        final String _tmpName;
        if (_cursor.isNull(3)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(3);
        }
        _result.setName(_tmpName);
        final Integer _tmpCategoryId;
        if (_cursor.isNull(4)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getInt(4);
        }
        _result.setCategoryId(_tmpCategoryId);
        final String _tmpCategoryName;
        if (_cursor.isNull(5)) {
          _tmpCategoryName = null;
        } else {
          _tmpCategoryName = _cursor.getString(5);
        }
        _result.setCategoryName(_tmpCategoryName);
        final String _tmpImage;
        if (_cursor.isNull(6)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(6);
        }
        _result.setImage(_tmpImage);
        final int _tmpSellingPrice;
        _tmpSellingPrice = _cursor.getInt(7);
        _result.setSellingPrice(_tmpSellingPrice);
        final int _tmpTotalVariant;
        // Always 0 from this query's constant column; set only so the object has the same shape as
        // the list results.
        _tmpTotalVariant = _cursor.getInt(8);
        _result.setTotalVariant(_tmpTotalVariant);
        final int _tmpQty;
        _tmpQty = _cursor.getInt(9);
        _result.setQty(_tmpQty);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released immediately, because this statement is used once, not re-run on changes.
      _statement.release();
    }
  }

  /**
   * Lists the converters that must be supplied to Room from outside; none are needed, since
   * ProductOutletConverter is created directly in this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
