/*
 * Defines the concrete Room database behind AppDatabase. It creates, checks, drops and empties the
 * app's SQLite tables, and it hands out one lazily built DAO per accessor. createOpenHelper wires
 * a RoomOpenHelper delegate whose createAllTables, onValidateSchema and dropAllTables describe the
 * same tables and must change together, along with the identity hash written to room_master_table.
 * onOpen turns on SQLite foreign-key enforcement for each connection, and the cascade rules on
 * accounts, sub_orders and order_item depend on that. createInvalidationTracker and clearAllTables
 * list the same table names by hand. The DAO getters cache each instance in a volatile field and
 * share this object as their lock.
 */
package velrolia.tech.pasarind.database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import velrolia.tech.pasarind.database.dao.AccountDao;
import velrolia.tech.pasarind.database.dao.AccountDao_Impl;
import velrolia.tech.pasarind.database.dao.BankAccDao;
import velrolia.tech.pasarind.database.dao.BankAccDao_Impl;
import velrolia.tech.pasarind.database.dao.BankDao;
import velrolia.tech.pasarind.database.dao.BankDao_Impl;
import velrolia.tech.pasarind.database.dao.BusinessTypeDao;
import velrolia.tech.pasarind.database.dao.BusinessTypeDao_Impl;
import velrolia.tech.pasarind.database.dao.CategoryDao;
import velrolia.tech.pasarind.database.dao.CategoryDao_Impl;
import velrolia.tech.pasarind.database.dao.CategoryOutletDao;
import velrolia.tech.pasarind.database.dao.CategoryOutletDao_Impl;
import velrolia.tech.pasarind.database.dao.CityDao;
import velrolia.tech.pasarind.database.dao.CityDao_Impl;
import velrolia.tech.pasarind.database.dao.CourierDao;
import velrolia.tech.pasarind.database.dao.CourierDao_Impl;
import velrolia.tech.pasarind.database.dao.CustomerDao;
import velrolia.tech.pasarind.database.dao.CustomerDao_Impl;
import velrolia.tech.pasarind.database.dao.DiscountDao;
import velrolia.tech.pasarind.database.dao.DiscountDao_Impl;
import velrolia.tech.pasarind.database.dao.EmployeeDao;
import velrolia.tech.pasarind.database.dao.EmployeeDao_Impl;
import velrolia.tech.pasarind.database.dao.IssuerDao;
import velrolia.tech.pasarind.database.dao.IssuerDao_Impl;
import velrolia.tech.pasarind.database.dao.NavigationMenuModelDao;
import velrolia.tech.pasarind.database.dao.NavigationMenuModelDao_Impl;
import velrolia.tech.pasarind.database.dao.OrderDao;
import velrolia.tech.pasarind.database.dao.OrderDao_Impl;
import velrolia.tech.pasarind.database.dao.OrderItemDao;
import velrolia.tech.pasarind.database.dao.OrderItemDao_Impl;
import velrolia.tech.pasarind.database.dao.OutletDao;
import velrolia.tech.pasarind.database.dao.OutletDao_Impl;
import velrolia.tech.pasarind.database.dao.PaymentMethodDao;
import velrolia.tech.pasarind.database.dao.PaymentMethodDao_Impl;
import velrolia.tech.pasarind.database.dao.PrinterDao;
import velrolia.tech.pasarind.database.dao.PrinterDao_Impl;
import velrolia.tech.pasarind.database.dao.ProductCategoryDao;
import velrolia.tech.pasarind.database.dao.ProductCategoryDao_Impl;
import velrolia.tech.pasarind.database.dao.ProductDao;
import velrolia.tech.pasarind.database.dao.ProductDao_Impl;
import velrolia.tech.pasarind.database.dao.ProductOutletDao;
import velrolia.tech.pasarind.database.dao.ProductOutletDao_Impl;
import velrolia.tech.pasarind.database.dao.ProductUnitDao;
import velrolia.tech.pasarind.database.dao.ProductUnitDao_Impl;
import velrolia.tech.pasarind.database.dao.ProductVariantOutletDao;
import velrolia.tech.pasarind.database.dao.ProductVariantOutletDao_Impl;
import velrolia.tech.pasarind.database.dao.PromoConditionItemDao;
import velrolia.tech.pasarind.database.dao.PromoConditionItemDao_Impl;
import velrolia.tech.pasarind.database.dao.PromoConditionTypeDao;
import velrolia.tech.pasarind.database.dao.PromoConditionTypeDao_Impl;
import velrolia.tech.pasarind.database.dao.PromoDao;
import velrolia.tech.pasarind.database.dao.PromoDao_Impl;
import velrolia.tech.pasarind.database.dao.PromoRewardItemDao;
import velrolia.tech.pasarind.database.dao.PromoRewardItemDao_Impl;
import velrolia.tech.pasarind.database.dao.PromoRewardTypeDao;
import velrolia.tech.pasarind.database.dao.PromoRewardTypeDao_Impl;
import velrolia.tech.pasarind.database.dao.PromoStoreDao;
import velrolia.tech.pasarind.database.dao.PromoStoreDao_Impl;
import velrolia.tech.pasarind.database.dao.ProvinceDao;
import velrolia.tech.pasarind.database.dao.ProvinceDao_Impl;
import velrolia.tech.pasarind.database.dao.StoreDao;
import velrolia.tech.pasarind.database.dao.StoreDao_Impl;
import velrolia.tech.pasarind.database.dao.StoreTableDao;
import velrolia.tech.pasarind.database.dao.StoreTableDao_Impl;
import velrolia.tech.pasarind.database.dao.SuborderDao;
import velrolia.tech.pasarind.database.dao.SuborderDao_Impl;
import velrolia.tech.pasarind.database.dao.SummaryDao;
import velrolia.tech.pasarind.database.dao.SummaryDao_Impl;
import velrolia.tech.pasarind.database.dao.TaxDao;
import velrolia.tech.pasarind.database.dao.TaxDao_Impl;
import velrolia.tech.pasarind.database.dao.TemporaryTransactionDao;
import velrolia.tech.pasarind.database.dao.TemporaryTransactionDao_Impl;
import velrolia.tech.pasarind.database.dao.TmpTransactionDao;
import velrolia.tech.pasarind.database.dao.TmpTransactionDao_Impl;
import velrolia.tech.pasarind.database.dao.TmpTransactionPromoDao;
import velrolia.tech.pasarind.database.dao.TmpTransactionPromoDao_Impl;
import velrolia.tech.pasarind.database.dao.WithdrawalDao;
import velrolia.tech.pasarind.database.dao.WithdrawalDao_Impl;

/**
 * Concrete AppDatabase whose tables, schema checks and DAO instances are all spelled out here. The
 * RoomDatabase base class drives it by calling createOpenHelper and createInvalidationTracker
 * during setup and the DAO getters afterwards. Anything that adds or renames a table has to touch
 * the CREATE, DROP and DELETE lists, the validation block and the tracker's table list together.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO instance, null until productDao() first runs. It is volatile so a thread that reads
   * it as non-null also sees a fully constructed object, which lets the getter skip the lock after
   * the first call. Each DAO field below follows the same rule and is written only inside its
   * getter's synchronized block.
   */
  private volatile ProductDao _productDao;

  private volatile ProductOutletDao _productOutletDao;

  private volatile ProductVariantOutletDao _productVariantOutletDao;

  private volatile CategoryDao _categoryDao;

  private volatile CategoryOutletDao _categoryOutletDao;

  private volatile ProductCategoryDao _productCategoryDao;

  private volatile AccountDao _accountDao;

  private volatile StoreDao _storeDao;

  private volatile StoreTableDao _storeTableDao;

  /**
   * Backing field for navigationModelDao(); the getter name differs from the field and type names,
   * so search by type when tracing callers.
   */
  private volatile NavigationMenuModelDao _navigationMenuModelDao;

  private volatile TemporaryTransactionDao _temporaryTransactionDao;

  private volatile CustomerDao _customerDao;

  private volatile OrderDao _orderDao;

  /**
   * Backing field for subOrderDao(); the type is spelled Suborder while the getter uses SubOrder.
   */
  private volatile SuborderDao _suborderDao;

  private volatile OrderItemDao _orderItemDao;

  private volatile BusinessTypeDao _businessTypeDao;

  private volatile OutletDao _outletDao;

  private volatile EmployeeDao _employeeDao;

  private volatile SummaryDao _summaryDao;

  private volatile ProductUnitDao _productUnitDao;

  private volatile ProvinceDao _provinceDao;

  private volatile CityDao _cityDao;

  private volatile CourierDao _courierDao;

  private volatile TmpTransactionDao _tmpTransactionDao;

  private volatile TmpTransactionPromoDao _tmpTransactionPromoDao;

  /**
   * Backing field for bankAccountDao(), not for a method named bankAccDao.
   */
  private volatile BankAccDao _bankAccDao;

  private volatile BankDao _bankDao;

  private volatile WithdrawalDao _withdrawalDao;

  private volatile DiscountDao _discountDao;

  private volatile PromoDao _promoDao;

  private volatile PromoRewardTypeDao _promoRewardTypeDao;

  private volatile PromoRewardItemDao _promoRewardItemDao;

  private volatile PromoConditionTypeDao _promoConditionTypeDao;

  private volatile PromoConditionItemDao _promoConditionItemDao;

  private volatile PromoStoreDao _promoStoreDao;

  private volatile PaymentMethodDao _paymentMethodDao;

  /**
   * Backing field for taxStoreDao(); the getter is named after taxStore even though it returns a
   * TaxDao.
   */
  private volatile TaxDao _taxDao;

  private volatile IssuerDao _issuerDao;

  private volatile PrinterDao _printerDao;

  /**
   * Builds the SQLite open helper for the configured database name. RoomOpenHelper wraps the
   * delegate defined inline and decides, when the file is actually opened, whether to create
   * tables, run migrations, rebuild destructively or just validate. The configuration's factory
   * then turns that callback into the helper the base class keeps.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 307. The two strings passed after the delegate are the
    // identity hash and legacy hash that RoomOpenHelper compares with room_master_table on open.
    // The first one must equal the literal that createAllTables inserts, otherwise an existing
    // file is treated as belonging to a different schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(307) {
      // Creates every app table and index on a fresh file, or again after dropAllTables during a
      // destructive rebuild. IF NOT EXISTS makes a repeated call harmless for tables already
      // present, but it never alters an existing table whose columns differ. Such drift is caught
      // only by onValidateSchema.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // productId is INTEGER PRIMARY KEY AUTOINCREMENT, so inserting a null id makes SQLite
        // assign a new value that is never reused after deletes. accountId and categoryId are NOT
        // NULL with no default, so an insert that leaves either unset fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `products` (`productId` INTEGER PRIMARY KEY AUTOINCREMENT, `accountId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `name` TEXT, `capitalPrice` INTEGER, `sellingPrice` INTEGER, `product_description` TEXT, `sku` TEXT, `unlimited` INTEGER, `sendMinStockNotif` INTEGER, `minStockNotif` INTEGER, `stock` INTEGER, `image` TEXT)");
        // Non-unique index so lookups of products by categoryId avoid a full scan; many products
        // may share one category value.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_products_categoryId` ON `products` (`categoryId`)");
        // productId is NOT NULL and has no AUTOINCREMENT, so each row's key comes from the caller
        // and a second insert with the same id collides. po_unlimited and po_stock are named
        // differently from the products table's unlimited and stock, so a query joining both
        // tables gets distinct column names. variants is stored as a single TEXT value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProductOutlet` (`productId` INTEGER NOT NULL, `f_categoryId` INTEGER NOT NULL, `productName` TEXT, `capitalPrice` INTEGER, `sellingPrice` INTEGER, `description` TEXT, `sku` TEXT, `po_unlimited` INTEGER, `sendMinStockNotif` INTEGER, `minStockNotif` INTEGER, `po_stock` INTEGER, `image` TEXT, `variants` TEXT, `socialPaymentUrl` TEXT, PRIMARY KEY(`productId`))");
        // Index on f_categoryId, the only required column besides the key, for filtering outlet
        // products by category.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_ProductOutlet_f_categoryId` ON `ProductOutlet` (`f_categoryId`)");
        // Variant rows get an autoincremented variantId. f_productId and f_productUnitId are plain
        // nullable integers with no declared foreign key, so SQLite neither checks them against
        // products nor deletes variants when a product goes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProductVariantOutlet` (`variantId` INTEGER PRIMARY KEY AUTOINCREMENT, `f_productId` INTEGER, `f_productUnitId` INTEGER, `name` TEXT, `capitalPrice` INTEGER, `pv_sellingPrice` INTEGER, `description` TEXT, `sku` TEXT, `unlimited` INTEGER, `sendMinStockNotif` INTEGER, `minStockNotif` INTEGER, `stock` INTEGER, `productUnit` TEXT, `assignOutlet` TEXT, `socialPaymentUrl` TEXT)");
        // Non-unique index so fetching all variants of one product by f_productId does not scan
        // the whole table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_ProductVariantOutlet_f_productId` ON `ProductVariantOutlet` (`f_productId`)");
        // categoryId is the autoincremented key, and storeId is kept as TEXT in this table.
        // entryTime and orderNo are nullable integers, so anything ordering by orderNo has to cope
        // with NULLs, which SQLite sorts first in ascending order.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`categoryId` INTEGER PRIMARY KEY AUTOINCREMENT, `entryTime` INTEGER, `label` TEXT, `orderNo` INTEGER, `storeId` TEXT, `totalItem` INTEGER)");
        // Separate index on categoryId, which is also the primary key; onValidateSchema expects it
        // by this exact name, so removing it here alone would fail validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_category_categoryId` ON `category` (`categoryId`)");
        // Same column layout as category but a different table, so rows written through one DAO
        // are not visible through the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CategoryOutlet` (`categoryId` INTEGER PRIMARY KEY AUTOINCREMENT, `entryTime` INTEGER, `label` TEXT, `orderNo` INTEGER, `storeId` TEXT, `totalItem` INTEGER)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_CategoryOutlet_categoryId` ON `CategoryOutlet` (`categoryId`)");
        // Link table with a composite primary key on (productId, categoryId). The same pair cannot
        // be stored twice, while one product may pair with many categories and one category with
        // many products. No foreign keys are declared, so deleting a product or category leaves
        // its link rows behind.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_category` (`productId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, PRIMARY KEY(`productId`, `categoryId`))");
        // storeId references stores.store_id with ON UPDATE and ON DELETE CASCADE. With foreign
        // keys on, deleting a store deletes its accounts, and changing a store_id rewrites their
        // storeId. The stores table is created after this one, but SQLite resolves a foreign-key
        // parent only when rows are written, so this statement order works.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `accounts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `msisdn` TEXT, `name` TEXT, `email` TEXT, `address` TEXT, `accountTypeId` INTEGER, `accountTypeName` TEXT, `active` INTEGER, `idType` TEXT, `idNo` TEXT, `avatar` TEXT, `storeId` INTEGER, FOREIGN KEY(`storeId`) REFERENCES `stores`(`store_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Index on the child side of the accounts-to-stores key. SQLite uses it to find the
        // accounts to cascade when a store row is deleted or its id changes; without it each such
        // change would scan the accounts table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_accounts_storeId` ON `accounts` (`storeId`)");
        // store_id is the parent key that accounts.storeId points at. latitude and longitude are
        // REAL, and every column is nullable, so a store row can be inserted with only some fields
        // known.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stores` (`store_id` INTEGER PRIMARY KEY AUTOINCREMENT, `nmid` TEXT, `autoConfirm` INTEGER, `balance` TEXT, `entryTime` INTEGER, `qr` TEXT, `storeAddress` TEXT, `addressNote` TEXT, `storeBanner` TEXT, `storeEmail` TEXT, `storeLogo` TEXT, `storeName` TEXT, `outletName` TEXT, `storePhone` TEXT, `businessTypeId` INTEGER, `storeType` TEXT, `provinceId` INTEGER, `cityId` INTEGER, `districtId` INTEGER, `zip` TEXT, `latitude` REAL, `longitude` REAL)");
        // pointIdLocal is the local autoincremented key and is separate from pointId, so nothing
        // here stops two rows from carrying the same pointId. updatedTime is TEXT, unlike the
        // INTEGER time columns in several other tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `points` (`pointIdLocal` INTEGER PRIMARY KEY AUTOINCREMENT, `pointId` INTEGER, `label` TEXT, `qrUrl` TEXT, `storeId` INTEGER, `totalOrder` INTEGER, `updatedTime` TEXT, `isDeleted` INTEGER)");
        // menuName, iconDrawable and isSelected are NOT NULL. The id key is declared last, which
        // does not matter because both SQLite and the schema check match columns by name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `navigation_menu` (`menuName` TEXT NOT NULL, `iconDrawable` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `fragmentId` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        // Quantities and money amounts are stored as TEXT here, unlike tmp_transaction, which
        // keeps them as INTEGER. Any arithmetic on these columns in SQL therefore depends on
        // SQLite converting text to numbers. description is the only column declared NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `temporary_transaction` (`transactionId` INTEGER PRIMARY KEY AUTOINCREMENT, `fk_productId` TEXT, `productName` TEXT, `product_image` TEXT, `qty` TEXT, `itemPrice` TEXT, `sellingProductPrice` TEXT, `discount` TEXT, `subtotalBeforeDiscount` TEXT, `subtotalAfterDiscount` TEXT, `description` TEXT NOT NULL, `subOrderId` TEXT)");
        // Customer contact rows with an autoincremented id; nothing enforces unique names, emails
        // or phone numbers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `customers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `email` TEXT, `phone` TEXT)");
        // Order header with mostly nullable columns plus eight NOT NULL ones without defaults:
        // deliveryStatus, refundStatus, taxValue, taxName, taxPercent, viewType, stateName and
        // stateColor. Every insert must supply all eight. fk_storeId and fk_storeTableId carry no
        // foreign-key constraint, and values such as subOrder, customer, shipping and refunds are
        // each held in a single TEXT column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`orderId` INTEGER PRIMARY KEY AUTOINCREMENT, `customerId` INTEGER, `account` INTEGER, `fk_storeId` INTEGER, `fk_storeTableId` INTEGER, `orderName` TEXT, `created` TEXT, `amountBeforeFeeAndDiscount` INTEGER, `discountAmount` INTEGER, `totalAmount` INTEGER, `additionalFee` INTEGER, `totalPayment` INTEGER, `paymentChange` INTEGER, `state` INTEGER, `cancelDate` TEXT, `reason` TEXT, `fromBayarind` INTEGER, `deliveryStatus` INTEGER NOT NULL, `refundStatus` INTEGER NOT NULL, `subOrder` TEXT, `storePoint` TEXT, `customer` TEXT, `totalItem` INTEGER, `updatedTime` INTEGER, `paymentMethod` TEXT, `cancelBy` TEXT, `taxValue` INTEGER NOT NULL, `taxName` TEXT NOT NULL, `taxPercent` INTEGER NOT NULL, `shipping` TEXT, `invoice` TEXT, `cashier` TEXT, `tax` TEXT, `payment` TEXT, `categoryId` TEXT, `invoiceId` TEXT, `jalin` TEXT, `refunds` TEXT, `viewType` INTEGER NOT NULL, `itemListText` TEXT, `storeTableName` TEXT, `stateName` TEXT NOT NULL, `stateColor` TEXT NOT NULL)");
        // Composite index led by orderId and then state. It serves queries that filter on orderId,
        // alone or together with state, but a filter on state alone cannot use it because state is
        // not the leading column.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_orders_orderId_state` ON `orders` (`orderId`, `state`)");
        // fk_orderId references orders.orderId with ON DELETE CASCADE and ON UPDATE NO ACTION.
        // With foreign keys on, deleting an order removes its sub-orders, while changing an
        // orderId is not propagated to them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sub_orders` (`subOrderId` INTEGER PRIMARY KEY AUTOINCREMENT, `fk_orderId` TEXT, `subOrderStateId` INTEGER, `created` TEXT, FOREIGN KEY(`fk_orderId`) REFERENCES `orders`(`orderId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on the child column, which SQLite uses to find the sub_orders to cascade-delete
        // when an order row is removed.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_sub_orders_fk_orderId` ON `sub_orders` (`fk_orderId`)");
        // orderItemId is a NOT NULL TEXT key supplied by the caller, never generated.
        // fk_subOrderId references sub_orders with ON DELETE CASCADE, which completes a two-step
        // chain. Deleting one order removes its sub_orders, and each of those removes its
        // order_item rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `order_item` (`orderItemId` TEXT NOT NULL, `fk_subOrderId` INTEGER, `fk_productVariantId` INTEGER, `title` TEXT, `subtitle` TEXT, `notes` TEXT, `basicPrice` INTEGER, `sellingPrice` INTEGER, `requestQuantity` INTEGER, `rejectedQuantity` INTEGER, `approvedQuantity` INTEGER, `subtotalBeforeDiscount` INTEGER, `totalDiscount` INTEGER, `subtotalAfterDiscount` INTEGER, `discountDetail` INTEGER, `itemState` INTEGER, `promoId` INTEGER, PRIMARY KEY(`orderItemId`), FOREIGN KEY(`fk_subOrderId`) REFERENCES `sub_orders`(`subOrderId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on fk_subOrderId so both the cascade from sub_orders and lookups of a sub-order's
        // items avoid scanning order_item.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_order_item_fk_subOrderId` ON `order_item` (`fk_subOrderId`)");
        // businessTypeId is the autoincremented key. display, version, entryTime and updatedTime
        // are nullable integers, and idBusinessGroup is a plain integer with no foreign key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `business_type` (`businessTypeId` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `display` INTEGER, `entryTime` INTEGER, `updatedTime` INTEGER, `version` INTEGER, `idBusinessGroup` INTEGER, `logo` TEXT)");
        // Index on the key column businessTypeId; it is kept because onValidateSchema expects it
        // by name.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_business_type_businessTypeId` ON `business_type` (`businessTypeId`)");
        // Outlet rows with an autoincremented outletId. storeName is copied in as text rather than
        // referencing the stores table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `outlet` (`outletId` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `address` TEXT, `image` TEXT, `storeName` TEXT)");
        // Employee rows keyed by an autoincremented id. accountTypeId and accountTypeName are both
        // stored, so nothing keeps the name in step with the id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `employee` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `avatar` TEXT, `accountTypeId` INTEGER, `accountTypeName` TEXT)");
        // Holds aggregate counters and totals as nullable integers, with stores and
        // registrationDate as TEXT. The schema does not limit it to a single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `summary` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `totalTable` INTEGER, `totalProduct` INTEGER, `totalOutlet` INTEGER, `totalEmployee` INTEGER, `totalTransaction` INTEGER, `totalOrder` INTEGER, `totalAmountAll` INTEGER, `totalProductSold` INTEGER, `totalProductRefund` INTEGER, `totalBill` INTEGER, `totalCustomer` INTEGER, `stores` TEXT, `totalCategory` INTEGER, `totalBayarind` INTEGER, `totalPendingBill` INTEGER, `totalwithdrawal` INTEGER, `totalamountother` INTEGER, `totalbayarindall` INTEGER, `registrationDate` TEXT)");
        // Unit names keyed by an autoincremented productUnitId, referenced by
        // ProductVariantOutlet.f_productUnitId without a declared foreign key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_unit` (`productUnitId` INTEGER PRIMARY KEY AUTOINCREMENT, `productUnitName` TEXT)");
        // Province rows; rajaongkirId is TEXT in this table but INTEGER in cities, so comparing
        // the two columns relies on SQLite type affinity.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `province` (`provinceId` INTEGER PRIMARY KEY AUTOINCREMENT, `rajaongkirId` TEXT, `name` TEXT)");
        // Index on provinceId, the key column, expected by name in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_province_provinceId` ON `province` (`provinceId`)");
        // Each city carries provinceId as a plain integer; no foreign key ties it to province, so
        // removing a province leaves its cities in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cities` (`cityId` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `rajaongkirId` INTEGER, `provinceId` INTEGER)");
        // Index on cityId, the key column, expected by name in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cities_cityId` ON `cities` (`cityId`)");
        // Courier rows with an autoincremented id and optional code and name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `courier` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `code` TEXT, `name` TEXT)");
        // Index on id, the key column, expected by name in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_courier_id` ON `courier` (`id`)");
        // Line items with integer amounts. qty, fromPromo, promoName and alreadyAssignPromo are
        // NOT NULL without defaults, so every insert must set them, including an empty promoName
        // for items that are not from a promotion. subOrderId and fk_productVariantId are plain
        // integers without foreign keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tmp_transaction` (`transactionId` INTEGER PRIMARY KEY AUTOINCREMENT, `fk_productVariantId` INTEGER, `title` TEXT, `subtitle` TEXT, `description` TEXT, `image` TEXT, `qty` INTEGER NOT NULL, `itemPrice` INTEGER, `sellingPrice` INTEGER, `discount` INTEGER, `subtotalBeforeDiscount` INTEGER, `subtotalAfterDiscount` INTEGER, `subOrderId` INTEGER, `serverId` TEXT, `itemState` INTEGER, `fromPromo` INTEGER NOT NULL, `promoName` TEXT NOT NULL, `promoId` INTEGER, `impactId` TEXT, `alreadyAssignPromo` INTEGER NOT NULL)");
        // transactionId leads the column list and is already unique. The index therefore mainly
        // lets a query read fk_productVariantId, subOrderId and subtotalAfterDiscount straight
        // from the index. A lookup by those columns without transactionId cannot use it.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tmp_transaction_transactionId_fk_productVariantId_subOrderId_subtotalAfterDiscount` ON `tmp_transaction` (`transactionId`, `fk_productVariantId`, `subOrderId`, `subtotalAfterDiscount`)");
        // Bank account rows holding both accno and maskedAccno as TEXT; bank is stored as TEXT
        // rather than as a bankId reference.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bankAcc` (`bankAccid` INTEGER PRIMARY KEY AUTOINCREMENT, `accno` TEXT, `name` TEXT, `bank` TEXT, `maskedAccno` TEXT)");
        // Index on the key column bankAccid, expected by name in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bankAcc_bankAccid` ON `bankAcc` (`bankAccid`)");
        // bankFee is REAL NOT NULL with no default, so every bank row must carry a fee value even
        // when it is zero.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bank` (`bankId` INTEGER PRIMARY KEY AUTOINCREMENT, `code` TEXT, `name` TEXT, `color` TEXT, `icon` TEXT, `bankFee` REAL NOT NULL)");
        // Index on the key column bankId, expected by name in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bank_bankId` ON `bank` (`bankId`)");
        // withdrawalId is a caller-supplied TEXT key. viewType is the only other NOT NULL column,
        // and bank fields such as bankName, accno and icon are copied into each row rather than
        // referenced.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `withdrawal` (`withdrawalId` TEXT NOT NULL, `requesterId` INTEGER, `storeId` INTEGER, `changerId` INTEGER, `bankAccId` INTEGER, `amount` INTEGER, `status` INTEGER, `type` INTEGER, `note` TEXT, `referenceId` TEXT, `closeDate` TEXT, `bank` TEXT, `bankId` INTEGER, `accno` TEXT, `name` TEXT, `account` TEXT, `bankName` TEXT, `icon` TEXT, `entryTime` TEXT, `viewType` INTEGER NOT NULL, PRIMARY KEY(`withdrawalId`))");
        // Index on withdrawalId, which is already the primary key; onValidateSchema expects it by
        // this name.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_withdrawal_withdrawalId` ON `withdrawal` (`withdrawalId`)");
        // discountValue is REAL and discountType an integer, both nullable; the rows refer to
        // nothing else.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `discounts` (`discountId` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `discountValue` REAL, `discountType` INTEGER)");
        // promoId is a table-level INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the
        // rowid. A null id gets a value assigned, and ids of deleted rows may be reused. Every
        // other column except paymentChannelId is NOT NULL without a default. Dates and times are
        // TEXT, and minPurchase is REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `promo` (`promoId` INTEGER, `accountId` TEXT NOT NULL, `created` TEXT NOT NULL, `modified` TEXT NOT NULL, `name` TEXT NOT NULL, `promoConditionTypeId` INTEGER NOT NULL, `promoRewardTypeId` INTEGER NOT NULL, `promoConditionOperand` INTEGER NOT NULL, `promoRewardOperand` INTEGER NOT NULL, `paymentChannelId` TEXT, `minPurchase` REAL NOT NULL, `dateStart` TEXT NOT NULL, `dateFinish` TEXT NOT NULL, `timeStart` TEXT NOT NULL, `timeFinish` TEXT NOT NULL, `dateDay` TEXT NOT NULL, `isMultiple` INTEGER NOT NULL, `maxPromo` INTEGER NOT NULL, PRIMARY KEY(`promoId`))");
        // Index on promoId, already the key, expected by name in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_promo_promoId` ON `promo` (`promoId`)");
        // Link table from promotions to stores with a composite key on (promoId, storeId), so a
        // promotion is attached to a given store at most once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `promo_stores` (`promoId` INTEGER NOT NULL, `storeId` INTEGER NOT NULL, PRIMARY KEY(`promoId`, `storeId`))");
        // The key promo_condition_item_id aliases the rowid and is assigned when null. promoId,
        // promoConditionTypeId and qty are required, while fk_productId, fk_variantId and
        // fk_categoryId are optional and unconstrained integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `promo_condition_items` (`promo_condition_item_id` INTEGER, `promoId` INTEGER NOT NULL, `promoConditionTypeId` INTEGER NOT NULL, `promoConditionType` TEXT, `qty` INTEGER NOT NULL, `fk_productId` INTEGER, `fk_variantId` INTEGER, `fk_categoryId` INTEGER, PRIMARY KEY(`promo_condition_item_id`))");
        // Condition type names keyed by promoConditionTypeId; name is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `promo_condition_types` (`promoConditionTypeId` INTEGER, `name` TEXT NOT NULL, PRIMARY KEY(`promoConditionTypeId`))");
        // Index on promoConditionTypeId, the key, expected by name in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_promo_condition_types_promoConditionTypeId` ON `promo_condition_types` (`promoConditionTypeId`)");
        // Reward type names keyed by promoRewardTypeId; name is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `promo_reward_types` (`promoRewardTypeId` INTEGER, `name` TEXT NOT NULL, PRIMARY KEY(`promoRewardTypeId`))");
        // Index on promoRewardTypeId, the key, expected by name in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_promo_reward_types_promoRewardTypeId` ON `promo_reward_types` (`promoRewardTypeId`)");
        // The key promoRewardItemId aliases the rowid. fk_promoId, promoRewardTypeId, qty and
        // discountValue are required. maxDiscount and addOnDiscount may be null, and fk_promoId is
        // not declared as a foreign key to promo.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `promo_reward_items` (`promoRewardItemId` INTEGER, `fk_promoId` INTEGER NOT NULL, `promoRewardTypeId` INTEGER NOT NULL, `promoRewardType` TEXT, `qty` INTEGER NOT NULL, `fk_productId` INTEGER, `fk_variantId` INTEGER, `discountType` INTEGER, `discountValue` REAL NOT NULL, `addOnDiscount` TEXT, `maxDiscount` INTEGER, PRIMARY KEY(`promoRewardItemId`))");
        // Rows tying a tmp_transaction entry to the product, variant and category it counted
        // toward; all columns except the autoincremented key are nullable integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tmp_transaction_promo` (`transactionId` INTEGER PRIMARY KEY AUTOINCREMENT, `tmpTransactionId` INTEGER, `productId` INTEGER, `productVariantId` INTEGER, `categoryId` INTEGER, `qty` INTEGER)");
        // Three-column index led by the unique key transactionId; queries must constrain columns
        // from the left for SQLite to use it.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tmp_transaction_promo_transactionId_tmpTransactionId_productVariantId` ON `tmp_transaction_promo` (`transactionId`, `tmpTransactionId`, `productVariantId`)");
        // paymentMethodId, code, groupType and label are NOT NULL; only image may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `payment_methods` (`paymentMethodId` INTEGER NOT NULL, `code` TEXT NOT NULL, `groupType` TEXT NOT NULL, `label` TEXT NOT NULL, `image` TEXT, PRIMARY KEY(`paymentMethodId`))");
        // Index on paymentMethodId, already the key, expected by name in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_payment_methods_paymentMethodId` ON `payment_methods` (`paymentMethodId`)");
        // Rows pairing storeId with taxId plus an active flag. Nothing stops the same store and
        // tax pair from appearing twice, and neither id is a foreign key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `taxStore` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `storeId` INTEGER, `taxId` INTEGER, `active` INTEGER)");
        // Tax definitions with a rowid-aliased id and an integer percentage.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tax` (`id` INTEGER, `name` TEXT, `percentage` INTEGER, PRIMARY KEY(`id`))");
        // Both id and name are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `issuer` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Index on id, the key, expected by name in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_issuer_id` ON `issuer` (`id`)");
        // Composite key on (address, storeId), so the same printer address can be saved once per
        // store, and saving it again for that store collides. uuid and each of the five integer
        // flags are NOT NULL; only name is optional.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `printer` (`name` TEXT, `address` TEXT NOT NULL, `uuid` TEXT NOT NULL, `storeId` INTEGER NOT NULL, `printStruk` INTEGER NOT NULL, `otomaticWhenPayment` INTEGER NOT NULL, `otomaticWhenSave` INTEGER NOT NULL, `kitchenWhenPayment` INTEGER NOT NULL, `kitchenWhenSave` INTEGER NOT NULL, PRIMARY KEY(`address`, `storeId`))");
        // Table RoomOpenHelper reads on later opens to learn which schema created the file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row at that id and overwrites the stored hash after a
        // rebuild instead of failing on the existing key. The hash literal must stay identical to
        // the one passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5cefb0b0ed58d076d80c3c6dd12c0f41')");
      }

      // Drops every app table, used when RoomOpenHelper rebuilds the schema destructively instead
      // of migrating, so all stored rows are lost. Registered callbacks get onDestructiveMigration
      // only after the drops have run.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `products`");
        _db.execSQL("DROP TABLE IF EXISTS `ProductOutlet`");
        _db.execSQL("DROP TABLE IF EXISTS `ProductVariantOutlet`");
        _db.execSQL("DROP TABLE IF EXISTS `category`");
        _db.execSQL("DROP TABLE IF EXISTS `CategoryOutlet`");
        _db.execSQL("DROP TABLE IF EXISTS `product_category`");
        _db.execSQL("DROP TABLE IF EXISTS `accounts`");
        _db.execSQL("DROP TABLE IF EXISTS `stores`");
        _db.execSQL("DROP TABLE IF EXISTS `points`");
        _db.execSQL("DROP TABLE IF EXISTS `navigation_menu`");
        _db.execSQL("DROP TABLE IF EXISTS `temporary_transaction`");
        _db.execSQL("DROP TABLE IF EXISTS `customers`");
        _db.execSQL("DROP TABLE IF EXISTS `orders`");
        _db.execSQL("DROP TABLE IF EXISTS `sub_orders`");
        _db.execSQL("DROP TABLE IF EXISTS `order_item`");
        _db.execSQL("DROP TABLE IF EXISTS `business_type`");
        _db.execSQL("DROP TABLE IF EXISTS `outlet`");
        _db.execSQL("DROP TABLE IF EXISTS `employee`");
        _db.execSQL("DROP TABLE IF EXISTS `summary`");
        _db.execSQL("DROP TABLE IF EXISTS `product_unit`");
        _db.execSQL("DROP TABLE IF EXISTS `province`");
        _db.execSQL("DROP TABLE IF EXISTS `cities`");
        _db.execSQL("DROP TABLE IF EXISTS `courier`");
        _db.execSQL("DROP TABLE IF EXISTS `tmp_transaction`");
        _db.execSQL("DROP TABLE IF EXISTS `bankAcc`");
        _db.execSQL("DROP TABLE IF EXISTS `bank`");
        _db.execSQL("DROP TABLE IF EXISTS `withdrawal`");
        _db.execSQL("DROP TABLE IF EXISTS `discounts`");
        _db.execSQL("DROP TABLE IF EXISTS `promo`");
        _db.execSQL("DROP TABLE IF EXISTS `promo_stores`");
        _db.execSQL("DROP TABLE IF EXISTS `promo_condition_items`");
        _db.execSQL("DROP TABLE IF EXISTS `promo_condition_types`");
        _db.execSQL("DROP TABLE IF EXISTS `promo_reward_types`");
        _db.execSQL("DROP TABLE IF EXISTS `promo_reward_items`");
        _db.execSQL("DROP TABLE IF EXISTS `tmp_transaction_promo`");
        _db.execSQL("DROP TABLE IF EXISTS `payment_methods`");
        _db.execSQL("DROP TABLE IF EXISTS `taxStore`");
        _db.execSQL("DROP TABLE IF EXISTS `tax`");
        _db.execSQL("DROP TABLE IF EXISTS `issuer`");
        _db.execSQL("DROP TABLE IF EXISTS `printer`");
        // mCallbacks is inherited and may be null when no callback was registered, hence the guard
        // before looping.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a newly created file and only forwards to registered
      // callbacks. Each callback's onCreate therefore already sees all tables and indexes in
      // place.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs for each opened database after any create or migrate step. It stores the handle in
      // the inherited mDatabase, turns on foreign-key enforcement, starts invalidation tracking
      // and finally notifies callbacks. Callbacks thus run with constraints already enforced.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker's bookkeeping on this connection before any callback or query runs,
        // so later writes to the tracked tables reach observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before migrations run, removes any Room full-text-search sync triggers so statements that
      // rebuild tables are not tripped by them. This schema declares no full-text tables, and
      // onPostMigrate has nothing to restore.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the file's real schema with the expected one, table by table in the same order as
      // createAllTables. For each table it builds the expected columns, foreign keys and indices,
      // reads the live definition with TableInfo.read, and compares the two. The first mismatch
      // returns an invalid result, and RoomOpenHelper treats it as a failure, so each CREATE
      // statement above must be mirrored here.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, declared type, NOT NULL flag, position in the primary key (0
        // when the column is not part of it), default value and origin. productId is position 1
        // with the flag false because it is declared INTEGER PRIMARY KEY without NOT NULL.
        // accountId and categoryId carry true to match their NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsProducts = new HashMap<String, TableInfo.Column>(13);
        _columnsProducts.put("productId", new TableInfo.Column("productId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("accountId", new TableInfo.Column("accountId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("capitalPrice", new TableInfo.Column("capitalPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("sellingPrice", new TableInfo.Column("sellingPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("product_description", new TableInfo.Column("product_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("unlimited", new TableInfo.Column("unlimited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("sendMinStockNotif", new TableInfo.Column("sendMinStockNotif", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("minStockNotif", new TableInfo.Column("minStockNotif", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("stock", new TableInfo.Column("stock", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty because products declares no foreign keys; a key present in the file but absent
        // here would also fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysProducts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProducts = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag, columns and sort orders. The name must match the
        // CREATE INDEX statement exactly, and false means duplicates are allowed.
        _indicesProducts.add(new TableInfo.Index("index_products_categoryId", false, Arrays.asList("categoryId"), Arrays.asList("ASC")));
        final TableInfo _infoProducts = new TableInfo("products", _columnsProducts, _foreignKeysProducts, _indicesProducts);
        // Reads the live columns, foreign keys and indices of the named table. If the table is
        // missing, the result has no columns and cannot equal the expected info.
        final TableInfo _existingProducts = TableInfo.read(_db, "products");
        // Columns are held in maps keyed by name, so their order in the file does not matter; any
        // difference in type affinity, NOT NULL flag or key position does.
        if (!_infoProducts.equals(_existingProducts)) {
          // The message names the table and model class and prints both definitions, which shows
          // exactly which column, key or index differs.
          return new RoomOpenHelper.ValidationResult(false, "products(velrolia.tech.pasarind.database.model.Product).\n"
                  + " Expected:\n" + _infoProducts + "\n"
                  + " Found:\n" + _existingProducts);
        }
        // productId has the NOT NULL flag and key position 1, matching its explicit NOT NULL and
        // table-level PRIMARY KEY. f_categoryId is the only other required column.
        final HashMap<String, TableInfo.Column> _columnsProductOutlet = new HashMap<String, TableInfo.Column>(14);
        _columnsProductOutlet.put("productId", new TableInfo.Column("productId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("f_categoryId", new TableInfo.Column("f_categoryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("productName", new TableInfo.Column("productName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("capitalPrice", new TableInfo.Column("capitalPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("sellingPrice", new TableInfo.Column("sellingPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("po_unlimited", new TableInfo.Column("po_unlimited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("sendMinStockNotif", new TableInfo.Column("sendMinStockNotif", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("minStockNotif", new TableInfo.Column("minStockNotif", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("po_stock", new TableInfo.Column("po_stock", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("variants", new TableInfo.Column("variants", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductOutlet.put("socialPaymentUrl", new TableInfo.Column("socialPaymentUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductOutlet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductOutlet = new HashSet<TableInfo.Index>(1);
        _indicesProductOutlet.add(new TableInfo.Index("index_ProductOutlet_f_categoryId", false, Arrays.asList("f_categoryId"), Arrays.asList("ASC")));
        final TableInfo _infoProductOutlet = new TableInfo("ProductOutlet", _columnsProductOutlet, _foreignKeysProductOutlet, _indicesProductOutlet);
        final TableInfo _existingProductOutlet = TableInfo.read(_db, "ProductOutlet");
        if (!_infoProductOutlet.equals(_existingProductOutlet)) {
          return new RoomOpenHelper.ValidationResult(false, "ProductOutlet(velrolia.tech.pasarind.database.model.ProductOutlet).\n"
                  + " Expected:\n" + _infoProductOutlet + "\n"
                  + " Found:\n" + _existingProductOutlet);
        }
        // variantId is key position 1 with the flag false, following the autoincrement form. All
        // fifteen columns here are nullable, so any NOT NULL added to the CREATE statement must
        // also flip a flag here.
        final HashMap<String, TableInfo.Column> _columnsProductVariantOutlet = new HashMap<String, TableInfo.Column>(15);
        _columnsProductVariantOutlet.put("variantId", new TableInfo.Column("variantId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("f_productId", new TableInfo.Column("f_productId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("f_productUnitId", new TableInfo.Column("f_productUnitId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("capitalPrice", new TableInfo.Column("capitalPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("pv_sellingPrice", new TableInfo.Column("pv_sellingPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("unlimited", new TableInfo.Column("unlimited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("sendMinStockNotif", new TableInfo.Column("sendMinStockNotif", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("minStockNotif", new TableInfo.Column("minStockNotif", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("stock", new TableInfo.Column("stock", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("productUnit", new TableInfo.Column("productUnit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("assignOutlet", new TableInfo.Column("assignOutlet", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariantOutlet.put("socialPaymentUrl", new TableInfo.Column("socialPaymentUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductVariantOutlet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductVariantOutlet = new HashSet<TableInfo.Index>(1);
        _indicesProductVariantOutlet.add(new TableInfo.Index("index_ProductVariantOutlet_f_productId", false, Arrays.asList("f_productId"), Arrays.asList("ASC")));
        final TableInfo _infoProductVariantOutlet = new TableInfo("ProductVariantOutlet", _columnsProductVariantOutlet, _foreignKeysProductVariantOutlet, _indicesProductVariantOutlet);
        final TableInfo _existingProductVariantOutlet = TableInfo.read(_db, "ProductVariantOutlet");
        if (!_infoProductVariantOutlet.equals(_existingProductVariantOutlet)) {
          return new RoomOpenHelper.ValidationResult(false, "ProductVariantOutlet(velrolia.tech.pasarind.database.model.ProductVariantOutlet).\n"
                  + " Expected:\n" + _infoProductVariantOutlet + "\n"
                  + " Found:\n" + _existingProductVariantOutlet);
        }
        // Six columns with categoryId as key position 1; storeId is checked as TEXT, so switching
        // it to INTEGER in the CREATE statement alone would fail validation.
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(6);
        _columnsCategory.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("entryTime", new TableInfo.Column("entryTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("orderNo", new TableInfo.Column("orderNo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("storeId", new TableInfo.Column("storeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("totalItem", new TableInfo.Column("totalItem", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(1);
        _indicesCategory.add(new TableInfo.Index("index_category_categoryId", false, Arrays.asList("categoryId"), Arrays.asList("ASC")));
        final TableInfo _infoCategory = new TableInfo("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(_db, "category");
        if (!_infoCategory.equals(_existingCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "category(velrolia.tech.pasarind.database.model.Category).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // Same expectations as the category block, checked against the separate CategoryOutlet
        // table with its own index name.
        final HashMap<String, TableInfo.Column> _columnsCategoryOutlet = new HashMap<String, TableInfo.Column>(6);
        _columnsCategoryOutlet.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOutlet.put("entryTime", new TableInfo.Column("entryTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOutlet.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOutlet.put("orderNo", new TableInfo.Column("orderNo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOutlet.put("storeId", new TableInfo.Column("storeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOutlet.put("totalItem", new TableInfo.Column("totalItem", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryOutlet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryOutlet = new HashSet<TableInfo.Index>(1);
        _indicesCategoryOutlet.add(new TableInfo.Index("index_CategoryOutlet_categoryId", false, Arrays.asList("categoryId"), Arrays.asList("ASC")));
        final TableInfo _infoCategoryOutlet = new TableInfo("CategoryOutlet", _columnsCategoryOutlet, _foreignKeysCategoryOutlet, _indicesCategoryOutlet);
        final TableInfo _existingCategoryOutlet = TableInfo.read(_db, "CategoryOutlet");
        if (!_infoCategoryOutlet.equals(_existingCategoryOutlet)) {
          return new RoomOpenHelper.ValidationResult(false, "CategoryOutlet(velrolia.tech.pasarind.database.model.CategoryOutlet).\n"
                  + " Expected:\n" + _infoCategoryOutlet + "\n"
                  + " Found:\n" + _existingCategoryOutlet);
        }
        // Positions 1 and 2 fix the composite key order with productId first; swapping them
        // describes a different key and fails the comparison.
        final HashMap<String, TableInfo.Column> _columnsProductCategory = new HashMap<String, TableInfo.Column>(2);
        _columnsProductCategory.put("productId", new TableInfo.Column("productId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductCategory.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProductCategory = new TableInfo("product_category", _columnsProductCategory, _foreignKeysProductCategory, _indicesProductCategory);
        final TableInfo _existingProductCategory = TableInfo.read(_db, "product_category");
        if (!_infoProductCategory.equals(_existingProductCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "product_category(velrolia.tech.pasarind.database.model.ProductCategory).\n"
                  + " Expected:\n" + _infoProductCategory + "\n"
                  + " Found:\n" + _existingProductCategory);
        }
        // Twelve columns with id as key position 1 and storeId as a nullable integer. The foreign
        // key and index expected on storeId are added next.
        final HashMap<String, TableInfo.Column> _columnsAccounts = new HashMap<String, TableInfo.Column>(12);
        _columnsAccounts.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("msisdn", new TableInfo.Column("msisdn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("accountTypeId", new TableInfo.Column("accountTypeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("accountTypeName", new TableInfo.Column("accountTypeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("active", new TableInfo.Column("active", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("idType", new TableInfo.Column("idType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("idNo", new TableInfo.Column("idNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("storeId", new TableInfo.Column("storeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // One foreign key is expected. Its arguments are referenced table, ON DELETE action, ON
        // UPDATE action, child columns and parent columns.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccounts = new HashSet<TableInfo.ForeignKey>(1);
        // Both actions are CASCADE, mirroring the accounts CREATE statement; changing either side
        // alone breaks validation.
        _foreignKeysAccounts.add(new TableInfo.ForeignKey("stores", "CASCADE", "CASCADE", Arrays.asList("storeId"), Arrays.asList("store_id")));
        final HashSet<TableInfo.Index> _indicesAccounts = new HashSet<TableInfo.Index>(1);
        _indicesAccounts.add(new TableInfo.Index("index_accounts_storeId", false, Arrays.asList("storeId"), Arrays.asList("ASC")));
        final TableInfo _infoAccounts = new TableInfo("accounts", _columnsAccounts, _foreignKeysAccounts, _indicesAccounts);
        final TableInfo _existingAccounts = TableInfo.read(_db, "accounts");
        if (!_infoAccounts.equals(_existingAccounts)) {
          return new RoomOpenHelper.ValidationResult(false, "accounts(velrolia.tech.pasarind.database.model.Account).\n"
                  + " Expected:\n" + _infoAccounts + "\n"
                  + " Found:\n" + _existingAccounts);
        }
        // Twenty-two columns, none required except through the key position of store_id. No
        // foreign keys or indices are expected even though accounts points here.
        final HashMap<String, TableInfo.Column> _columnsStores = new HashMap<String, TableInfo.Column>(22);
        _columnsStores.put("store_id", new TableInfo.Column("store_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("nmid", new TableInfo.Column("nmid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("autoConfirm", new TableInfo.Column("autoConfirm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("balance", new TableInfo.Column("balance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("entryTime", new TableInfo.Column("entryTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("qr", new TableInfo.Column("qr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("storeAddress", new TableInfo.Column("storeAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("addressNote", new TableInfo.Column("addressNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("storeBanner", new TableInfo.Column("storeBanner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("storeEmail", new TableInfo.Column("storeEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("storeLogo", new TableInfo.Column("storeLogo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("storeName", new TableInfo.Column("storeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("outletName", new TableInfo.Column("outletName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("storePhone", new TableInfo.Column("storePhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("businessTypeId", new TableInfo.Column("businessTypeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("storeType", new TableInfo.Column("storeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("provinceId", new TableInfo.Column("provinceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("cityId", new TableInfo.Column("cityId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("districtId", new TableInfo.Column("districtId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("zip", new TableInfo.Column("zip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStores = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStores = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStores = new TableInfo("stores", _columnsStores, _foreignKeysStores, _indicesStores);
        final TableInfo _existingStores = TableInfo.read(_db, "stores");
        if (!_infoStores.equals(_existingStores)) {
          return new RoomOpenHelper.ValidationResult(false, "stores(velrolia.tech.pasarind.database.model.Store).\n"
                  + " Expected:\n" + _infoStores + "\n"
                  + " Found:\n" + _existingStores);
        }
        // Eight columns keyed by pointIdLocal at position 1; pointId is checked as an ordinary
        // nullable integer.
        final HashMap<String, TableInfo.Column> _columnsPoints = new HashMap<String, TableInfo.Column>(8);
        _columnsPoints.put("pointIdLocal", new TableInfo.Column("pointIdLocal", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoints.put("pointId", new TableInfo.Column("pointId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoints.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoints.put("qrUrl", new TableInfo.Column("qrUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoints.put("storeId", new TableInfo.Column("storeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoints.put("totalOrder", new TableInfo.Column("totalOrder", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoints.put("updatedTime", new TableInfo.Column("updatedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoints.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoints = new TableInfo("points", _columnsPoints, _foreignKeysPoints, _indicesPoints);
        final TableInfo _existingPoints = TableInfo.read(_db, "points");
        if (!_infoPoints.equals(_existingPoints)) {
          return new RoomOpenHelper.ValidationResult(false, "points(velrolia.tech.pasarind.database.model.QrPoint).\n"
                  + " Expected:\n" + _infoPoints + "\n"
                  + " Found:\n" + _existingPoints);
        }
        // Three columns carry the NOT NULL flag, and id is key position 1 despite being listed
        // last, since columns are matched by name.
        final HashMap<String, TableInfo.Column> _columnsNavigationMenu = new HashMap<String, TableInfo.Column>(5);
        _columnsNavigationMenu.put("menuName", new TableInfo.Column("menuName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNavigationMenu.put("iconDrawable", new TableInfo.Column("iconDrawable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNavigationMenu.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNavigationMenu.put("fragmentId", new TableInfo.Column("fragmentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNavigationMenu.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNavigationMenu = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNavigationMenu = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNavigationMenu = new TableInfo("navigation_menu", _columnsNavigationMenu, _foreignKeysNavigationMenu, _indicesNavigationMenu);
        final TableInfo _existingNavigationMenu = TableInfo.read(_db, "navigation_menu");
        if (!_infoNavigationMenu.equals(_existingNavigationMenu)) {
          return new RoomOpenHelper.ValidationResult(false, "navigation_menu(velrolia.tech.pasarind.database.model.NavigationMenuModel).\n"
                  + " Expected:\n" + _infoNavigationMenu + "\n"
                  + " Found:\n" + _existingNavigationMenu);
        }
        // Every amount column is expected as TEXT. description is the one column with the NOT NULL
        // flag set to true.
        final HashMap<String, TableInfo.Column> _columnsTemporaryTransaction = new HashMap<String, TableInfo.Column>(12);
        _columnsTemporaryTransaction.put("transactionId", new TableInfo.Column("transactionId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryTransaction.put("fk_productId", new TableInfo.Column("fk_productId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryTransaction.put("productName", new TableInfo.Column("productName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryTransaction.put("product_image", new TableInfo.Column("product_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryTransaction.put("qty", new TableInfo.Column("qty", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryTransaction.put("itemPrice", new TableInfo.Column("itemPrice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryTransaction.put("sellingProductPrice", new TableInfo.Column("sellingProductPrice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryTransaction.put("discount", new TableInfo.Column("discount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryTransaction.put("subtotalBeforeDiscount", new TableInfo.Column("subtotalBeforeDiscount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryTransaction.put("subtotalAfterDiscount", new TableInfo.Column("subtotalAfterDiscount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryTransaction.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryTransaction.put("subOrderId", new TableInfo.Column("subOrderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemporaryTransaction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemporaryTransaction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemporaryTransaction = new TableInfo("temporary_transaction", _columnsTemporaryTransaction, _foreignKeysTemporaryTransaction, _indicesTemporaryTransaction);
        final TableInfo _existingTemporaryTransaction = TableInfo.read(_db, "temporary_transaction");
        if (!_infoTemporaryTransaction.equals(_existingTemporaryTransaction)) {
          return new RoomOpenHelper.ValidationResult(false, "temporary_transaction(velrolia.tech.pasarind.database.model.TemporaryTransaction).\n"
                  + " Expected:\n" + _infoTemporaryTransaction + "\n"
                  + " Found:\n" + _existingTemporaryTransaction);
        }
        // Four columns, id as key position 1, no keys or indices.
        final HashMap<String, TableInfo.Column> _columnsCustomers = new HashMap<String, TableInfo.Column>(4);
        _columnsCustomers.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomers.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomers.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomers.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomers = new TableInfo("customers", _columnsCustomers, _foreignKeysCustomers, _indicesCustomers);
        final TableInfo _existingCustomers = TableInfo.read(_db, "customers");
        if (!_infoCustomers.equals(_existingCustomers)) {
          return new RoomOpenHelper.ValidationResult(false, "customers(velrolia.tech.pasarind.database.model.Customer).\n"
                  + " Expected:\n" + _infoCustomers + "\n"
                  + " Found:\n" + _existingCustomers);
        }
        // Forty-three columns. The eight with the NOT NULL flag set must line up with the eight
        // NOT NULL columns in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsOrders = new HashMap<String, TableInfo.Column>(43);
        _columnsOrders.put("orderId", new TableInfo.Column("orderId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("customerId", new TableInfo.Column("customerId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("account", new TableInfo.Column("account", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("fk_storeId", new TableInfo.Column("fk_storeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("fk_storeTableId", new TableInfo.Column("fk_storeTableId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("orderName", new TableInfo.Column("orderName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("created", new TableInfo.Column("created", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("amountBeforeFeeAndDiscount", new TableInfo.Column("amountBeforeFeeAndDiscount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("discountAmount", new TableInfo.Column("discountAmount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("totalAmount", new TableInfo.Column("totalAmount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("additionalFee", new TableInfo.Column("additionalFee", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("totalPayment", new TableInfo.Column("totalPayment", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("paymentChange", new TableInfo.Column("paymentChange", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("state", new TableInfo.Column("state", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("cancelDate", new TableInfo.Column("cancelDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("fromBayarind", new TableInfo.Column("fromBayarind", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("deliveryStatus", new TableInfo.Column("deliveryStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("refundStatus", new TableInfo.Column("refundStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("subOrder", new TableInfo.Column("subOrder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("storePoint", new TableInfo.Column("storePoint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("customer", new TableInfo.Column("customer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("totalItem", new TableInfo.Column("totalItem", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("updatedTime", new TableInfo.Column("updatedTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("paymentMethod", new TableInfo.Column("paymentMethod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("cancelBy", new TableInfo.Column("cancelBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("taxValue", new TableInfo.Column("taxValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("taxName", new TableInfo.Column("taxName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("taxPercent", new TableInfo.Column("taxPercent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("shipping", new TableInfo.Column("shipping", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("invoice", new TableInfo.Column("invoice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("cashier", new TableInfo.Column("cashier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("tax", new TableInfo.Column("tax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("payment", new TableInfo.Column("payment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("invoiceId", new TableInfo.Column("invoiceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("jalin", new TableInfo.Column("jalin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("refunds", new TableInfo.Column("refunds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("viewType", new TableInfo.Column("viewType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("itemListText", new TableInfo.Column("itemListText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("storeTableName", new TableInfo.Column("storeTableName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("stateName", new TableInfo.Column("stateName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("stateColor", new TableInfo.Column("stateColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys expected: fk_storeId and fk_storeTableId are plain columns for the
        // schema check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrders = new HashSet<TableInfo.Index>(1);
        // Two-column index with both columns ascending, in the order orderId then state; the order
        // is part of the comparison.
        _indicesOrders.add(new TableInfo.Index("index_orders_orderId_state", false, Arrays.asList("orderId", "state"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoOrders = new TableInfo("orders", _columnsOrders, _foreignKeysOrders, _indicesOrders);
        final TableInfo _existingOrders = TableInfo.read(_db, "orders");
        if (!_infoOrders.equals(_existingOrders)) {
          return new RoomOpenHelper.ValidationResult(false, "orders(velrolia.tech.pasarind.database.model.Order).\n"
                  + " Expected:\n" + _infoOrders + "\n"
                  + " Found:\n" + _existingOrders);
        }
        // Four columns keyed by subOrderId; fk_orderId is checked as TEXT.
        final HashMap<String, TableInfo.Column> _columnsSubOrders = new HashMap<String, TableInfo.Column>(4);
        _columnsSubOrders.put("subOrderId", new TableInfo.Column("subOrderId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubOrders.put("fk_orderId", new TableInfo.Column("fk_orderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubOrders.put("subOrderStateId", new TableInfo.Column("subOrderStateId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubOrders.put("created", new TableInfo.Column("created", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubOrders = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments read ON DELETE CASCADE and then ON UPDATE NO ACTION, the reverse of the
        // clause order in the CREATE statement.
        _foreignKeysSubOrders.add(new TableInfo.ForeignKey("orders", "CASCADE", "NO ACTION", Arrays.asList("fk_orderId"), Arrays.asList("orderId")));
        final HashSet<TableInfo.Index> _indicesSubOrders = new HashSet<TableInfo.Index>(1);
        _indicesSubOrders.add(new TableInfo.Index("index_sub_orders_fk_orderId", false, Arrays.asList("fk_orderId"), Arrays.asList("ASC")));
        final TableInfo _infoSubOrders = new TableInfo("sub_orders", _columnsSubOrders, _foreignKeysSubOrders, _indicesSubOrders);
        final TableInfo _existingSubOrders = TableInfo.read(_db, "sub_orders");
        if (!_infoSubOrders.equals(_existingSubOrders)) {
          return new RoomOpenHelper.ValidationResult(false, "sub_orders(velrolia.tech.pasarind.database.model.Suborder).\n"
                  + " Expected:\n" + _infoSubOrders + "\n"
                  + " Found:\n" + _existingSubOrders);
        }
        // orderItemId is TEXT with the NOT NULL flag and key position 1; the remaining sixteen
        // columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsOrderItem = new HashMap<String, TableInfo.Column>(17);
        _columnsOrderItem.put("orderItemId", new TableInfo.Column("orderItemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("fk_subOrderId", new TableInfo.Column("fk_subOrderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("fk_productVariantId", new TableInfo.Column("fk_productVariantId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("basicPrice", new TableInfo.Column("basicPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("sellingPrice", new TableInfo.Column("sellingPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("requestQuantity", new TableInfo.Column("requestQuantity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("rejectedQuantity", new TableInfo.Column("rejectedQuantity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("approvedQuantity", new TableInfo.Column("approvedQuantity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("subtotalBeforeDiscount", new TableInfo.Column("subtotalBeforeDiscount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("totalDiscount", new TableInfo.Column("totalDiscount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("subtotalAfterDiscount", new TableInfo.Column("subtotalAfterDiscount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("discountDetail", new TableInfo.Column("discountDetail", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("itemState", new TableInfo.Column("itemState", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("promoId", new TableInfo.Column("promoId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrderItem = new HashSet<TableInfo.ForeignKey>(1);
        // Expects the cascade-on-delete key from fk_subOrderId to sub_orders.subOrderId, with no
        // action on update.
        _foreignKeysOrderItem.add(new TableInfo.ForeignKey("sub_orders", "CASCADE", "NO ACTION", Arrays.asList("fk_subOrderId"), Arrays.asList("subOrderId")));
        final HashSet<TableInfo.Index> _indicesOrderItem = new HashSet<TableInfo.Index>(1);
        _indicesOrderItem.add(new TableInfo.Index("index_order_item_fk_subOrderId", false, Arrays.asList("fk_subOrderId"), Arrays.asList("ASC")));
        final TableInfo _infoOrderItem = new TableInfo("order_item", _columnsOrderItem, _foreignKeysOrderItem, _indicesOrderItem);
        final TableInfo _existingOrderItem = TableInfo.read(_db, "order_item");
        if (!_infoOrderItem.equals(_existingOrderItem)) {
          return new RoomOpenHelper.ValidationResult(false, "order_item(velrolia.tech.pasarind.database.model.OrderItem).\n"
                  + " Expected:\n" + _infoOrderItem + "\n"
                  + " Found:\n" + _existingOrderItem);
        }
        // Eight nullable columns keyed by businessTypeId, plus its named index.
        final HashMap<String, TableInfo.Column> _columnsBusinessType = new HashMap<String, TableInfo.Column>(8);
        _columnsBusinessType.put("businessTypeId", new TableInfo.Column("businessTypeId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessType.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessType.put("display", new TableInfo.Column("display", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessType.put("entryTime", new TableInfo.Column("entryTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessType.put("updatedTime", new TableInfo.Column("updatedTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessType.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessType.put("idBusinessGroup", new TableInfo.Column("idBusinessGroup", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessType.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusinessType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBusinessType = new HashSet<TableInfo.Index>(1);
        _indicesBusinessType.add(new TableInfo.Index("index_business_type_businessTypeId", false, Arrays.asList("businessTypeId"), Arrays.asList("ASC")));
        final TableInfo _infoBusinessType = new TableInfo("business_type", _columnsBusinessType, _foreignKeysBusinessType, _indicesBusinessType);
        final TableInfo _existingBusinessType = TableInfo.read(_db, "business_type");
        if (!_infoBusinessType.equals(_existingBusinessType)) {
          return new RoomOpenHelper.ValidationResult(false, "business_type(velrolia.tech.pasarind.database.model.BusinessType).\n"
                  + " Expected:\n" + _infoBusinessType + "\n"
                  + " Found:\n" + _existingBusinessType);
        }
        // Five columns keyed by outletId, with no keys or indices expected.
        final HashMap<String, TableInfo.Column> _columnsOutlet = new HashMap<String, TableInfo.Column>(5);
        _columnsOutlet.put("outletId", new TableInfo.Column("outletId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutlet.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutlet.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutlet.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutlet.put("storeName", new TableInfo.Column("storeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOutlet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOutlet = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOutlet = new TableInfo("outlet", _columnsOutlet, _foreignKeysOutlet, _indicesOutlet);
        final TableInfo _existingOutlet = TableInfo.read(_db, "outlet");
        if (!_infoOutlet.equals(_existingOutlet)) {
          return new RoomOpenHelper.ValidationResult(false, "outlet(velrolia.tech.pasarind.database.model.Outlet).\n"
                  + " Expected:\n" + _infoOutlet + "\n"
                  + " Found:\n" + _existingOutlet);
        }
        // Five columns keyed by id, with no keys or indices expected.
        final HashMap<String, TableInfo.Column> _columnsEmployee = new HashMap<String, TableInfo.Column>(5);
        _columnsEmployee.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployee.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployee.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployee.put("accountTypeId", new TableInfo.Column("accountTypeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployee.put("accountTypeName", new TableInfo.Column("accountTypeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmployee = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEmployee = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEmployee = new TableInfo("employee", _columnsEmployee, _foreignKeysEmployee, _indicesEmployee);
        final TableInfo _existingEmployee = TableInfo.read(_db, "employee");
        if (!_infoEmployee.equals(_existingEmployee)) {
          return new RoomOpenHelper.ValidationResult(false, "employee(velrolia.tech.pasarind.database.model.Employee).\n"
                  + " Expected:\n" + _infoEmployee + "\n"
                  + " Found:\n" + _existingEmployee);
        }
        // Twenty columns keyed by id. The lowercase names totalwithdrawal, totalamountother and
        // totalbayarindall are matched exactly as written.
        final HashMap<String, TableInfo.Column> _columnsSummary = new HashMap<String, TableInfo.Column>(20);
        _columnsSummary.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalTable", new TableInfo.Column("totalTable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalProduct", new TableInfo.Column("totalProduct", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalOutlet", new TableInfo.Column("totalOutlet", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalEmployee", new TableInfo.Column("totalEmployee", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalTransaction", new TableInfo.Column("totalTransaction", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalOrder", new TableInfo.Column("totalOrder", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalAmountAll", new TableInfo.Column("totalAmountAll", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalProductSold", new TableInfo.Column("totalProductSold", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalProductRefund", new TableInfo.Column("totalProductRefund", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalBill", new TableInfo.Column("totalBill", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalCustomer", new TableInfo.Column("totalCustomer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("stores", new TableInfo.Column("stores", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalCategory", new TableInfo.Column("totalCategory", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalBayarind", new TableInfo.Column("totalBayarind", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalPendingBill", new TableInfo.Column("totalPendingBill", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalwithdrawal", new TableInfo.Column("totalwithdrawal", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalamountother", new TableInfo.Column("totalamountother", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("totalbayarindall", new TableInfo.Column("totalbayarindall", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("registrationDate", new TableInfo.Column("registrationDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSummary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSummary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSummary = new TableInfo("summary", _columnsSummary, _foreignKeysSummary, _indicesSummary);
        final TableInfo _existingSummary = TableInfo.read(_db, "summary");
        if (!_infoSummary.equals(_existingSummary)) {
          return new RoomOpenHelper.ValidationResult(false, "summary(velrolia.tech.pasarind.database.model.Summary).\n"
                  + " Expected:\n" + _infoSummary + "\n"
                  + " Found:\n" + _existingSummary);
        }
        // Two columns keyed by productUnitId.
        final HashMap<String, TableInfo.Column> _columnsProductUnit = new HashMap<String, TableInfo.Column>(2);
        _columnsProductUnit.put("productUnitId", new TableInfo.Column("productUnitId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductUnit.put("productUnitName", new TableInfo.Column("productUnitName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductUnit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductUnit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProductUnit = new TableInfo("product_unit", _columnsProductUnit, _foreignKeysProductUnit, _indicesProductUnit);
        final TableInfo _existingProductUnit = TableInfo.read(_db, "product_unit");
        if (!_infoProductUnit.equals(_existingProductUnit)) {
          return new RoomOpenHelper.ValidationResult(false, "product_unit(velrolia.tech.pasarind.database.model.ProductUnit).\n"
                  + " Expected:\n" + _infoProductUnit + "\n"
                  + " Found:\n" + _existingProductUnit);
        }
        // rajaongkirId is checked as TEXT here, while the cities block checks its column as
        // INTEGER.
        final HashMap<String, TableInfo.Column> _columnsProvince = new HashMap<String, TableInfo.Column>(3);
        _columnsProvince.put("provinceId", new TableInfo.Column("provinceId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvince.put("rajaongkirId", new TableInfo.Column("rajaongkirId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvince.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProvince = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProvince = new HashSet<TableInfo.Index>(1);
        _indicesProvince.add(new TableInfo.Index("index_province_provinceId", false, Arrays.asList("provinceId"), Arrays.asList("ASC")));
        final TableInfo _infoProvince = new TableInfo("province", _columnsProvince, _foreignKeysProvince, _indicesProvince);
        final TableInfo _existingProvince = TableInfo.read(_db, "province");
        if (!_infoProvince.equals(_existingProvince)) {
          return new RoomOpenHelper.ValidationResult(false, "province(velrolia.tech.pasarind.database.model.Province).\n"
                  + " Expected:\n" + _infoProvince + "\n"
                  + " Found:\n" + _existingProvince);
        }
        // Four columns keyed by cityId, plus the named index on that key.
        final HashMap<String, TableInfo.Column> _columnsCities = new HashMap<String, TableInfo.Column>(4);
        _columnsCities.put("cityId", new TableInfo.Column("cityId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("rajaongkirId", new TableInfo.Column("rajaongkirId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("provinceId", new TableInfo.Column("provinceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCities = new HashSet<TableInfo.Index>(1);
        _indicesCities.add(new TableInfo.Index("index_cities_cityId", false, Arrays.asList("cityId"), Arrays.asList("ASC")));
        final TableInfo _infoCities = new TableInfo("cities", _columnsCities, _foreignKeysCities, _indicesCities);
        final TableInfo _existingCities = TableInfo.read(_db, "cities");
        if (!_infoCities.equals(_existingCities)) {
          return new RoomOpenHelper.ValidationResult(false, "cities(velrolia.tech.pasarind.database.model.City).\n"
                  + " Expected:\n" + _infoCities + "\n"
                  + " Found:\n" + _existingCities);
        }
        // Three columns keyed by id, plus the index named for the same column.
        final HashMap<String, TableInfo.Column> _columnsCourier = new HashMap<String, TableInfo.Column>(3);
        _columnsCourier.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourier.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourier.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourier = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourier = new HashSet<TableInfo.Index>(1);
        _indicesCourier.add(new TableInfo.Index("index_courier_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoCourier = new TableInfo("courier", _columnsCourier, _foreignKeysCourier, _indicesCourier);
        final TableInfo _existingCourier = TableInfo.read(_db, "courier");
        if (!_infoCourier.equals(_existingCourier)) {
          return new RoomOpenHelper.ValidationResult(false, "courier(velrolia.tech.pasarind.database.model.Courier).\n"
                  + " Expected:\n" + _infoCourier + "\n"
                  + " Found:\n" + _existingCourier);
        }
        // Twenty columns. qty, fromPromo, promoName and alreadyAssignPromo carry the NOT NULL
        // flag, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsTmpTransaction = new HashMap<String, TableInfo.Column>(20);
        _columnsTmpTransaction.put("transactionId", new TableInfo.Column("transactionId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("fk_productVariantId", new TableInfo.Column("fk_productVariantId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("qty", new TableInfo.Column("qty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("itemPrice", new TableInfo.Column("itemPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("sellingPrice", new TableInfo.Column("sellingPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("discount", new TableInfo.Column("discount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("subtotalBeforeDiscount", new TableInfo.Column("subtotalBeforeDiscount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("subtotalAfterDiscount", new TableInfo.Column("subtotalAfterDiscount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("subOrderId", new TableInfo.Column("subOrderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("serverId", new TableInfo.Column("serverId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("itemState", new TableInfo.Column("itemState", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("fromPromo", new TableInfo.Column("fromPromo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("promoName", new TableInfo.Column("promoName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("promoId", new TableInfo.Column("promoId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("impactId", new TableInfo.Column("impactId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransaction.put("alreadyAssignPromo", new TableInfo.Column("alreadyAssignPromo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTmpTransaction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTmpTransaction = new HashSet<TableInfo.Index>(1);
        // The four-column index must list its columns in this exact order, each ascending, to
        // equal the live index.
        _indicesTmpTransaction.add(new TableInfo.Index("index_tmp_transaction_transactionId_fk_productVariantId_subOrderId_subtotalAfterDiscount", false, Arrays.asList("transactionId", "fk_productVariantId", "subOrderId", "subtotalAfterDiscount"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoTmpTransaction = new TableInfo("tmp_transaction", _columnsTmpTransaction, _foreignKeysTmpTransaction, _indicesTmpTransaction);
        final TableInfo _existingTmpTransaction = TableInfo.read(_db, "tmp_transaction");
        if (!_infoTmpTransaction.equals(_existingTmpTransaction)) {
          return new RoomOpenHelper.ValidationResult(false, "tmp_transaction(velrolia.tech.pasarind.database.model.TmpTransaction).\n"
                  + " Expected:\n" + _infoTmpTransaction + "\n"
                  + " Found:\n" + _existingTmpTransaction);
        }
        // Five columns keyed by bankAccid, plus its named index.
        final HashMap<String, TableInfo.Column> _columnsBankAcc = new HashMap<String, TableInfo.Column>(5);
        _columnsBankAcc.put("bankAccid", new TableInfo.Column("bankAccid", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBankAcc.put("accno", new TableInfo.Column("accno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBankAcc.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBankAcc.put("bank", new TableInfo.Column("bank", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBankAcc.put("maskedAccno", new TableInfo.Column("maskedAccno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBankAcc = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBankAcc = new HashSet<TableInfo.Index>(1);
        _indicesBankAcc.add(new TableInfo.Index("index_bankAcc_bankAccid", false, Arrays.asList("bankAccid"), Arrays.asList("ASC")));
        final TableInfo _infoBankAcc = new TableInfo("bankAcc", _columnsBankAcc, _foreignKeysBankAcc, _indicesBankAcc);
        final TableInfo _existingBankAcc = TableInfo.read(_db, "bankAcc");
        if (!_infoBankAcc.equals(_existingBankAcc)) {
          return new RoomOpenHelper.ValidationResult(false, "bankAcc(velrolia.tech.pasarind.database.model.BankAcc).\n"
                  + " Expected:\n" + _infoBankAcc + "\n"
                  + " Found:\n" + _existingBankAcc);
        }
        // bankFee is expected as REAL with the NOT NULL flag; the other five columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsBank = new HashMap<String, TableInfo.Column>(6);
        _columnsBank.put("bankId", new TableInfo.Column("bankId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBank.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBank.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBank.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBank.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBank.put("bankFee", new TableInfo.Column("bankFee", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBank = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBank = new HashSet<TableInfo.Index>(1);
        _indicesBank.add(new TableInfo.Index("index_bank_bankId", false, Arrays.asList("bankId"), Arrays.asList("ASC")));
        final TableInfo _infoBank = new TableInfo("bank", _columnsBank, _foreignKeysBank, _indicesBank);
        final TableInfo _existingBank = TableInfo.read(_db, "bank");
        if (!_infoBank.equals(_existingBank)) {
          return new RoomOpenHelper.ValidationResult(false, "bank(velrolia.tech.pasarind.database.model.Bank).\n"
                  + " Expected:\n" + _infoBank + "\n"
                  + " Found:\n" + _existingBank);
        }
        // withdrawalId is TEXT, NOT NULL and key position 1; viewType is the only other required
        // column.
        final HashMap<String, TableInfo.Column> _columnsWithdrawal = new HashMap<String, TableInfo.Column>(20);
        _columnsWithdrawal.put("withdrawalId", new TableInfo.Column("withdrawalId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("requesterId", new TableInfo.Column("requesterId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("storeId", new TableInfo.Column("storeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("changerId", new TableInfo.Column("changerId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("bankAccId", new TableInfo.Column("bankAccId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("amount", new TableInfo.Column("amount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("referenceId", new TableInfo.Column("referenceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("closeDate", new TableInfo.Column("closeDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("bank", new TableInfo.Column("bank", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("bankId", new TableInfo.Column("bankId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("accno", new TableInfo.Column("accno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("account", new TableInfo.Column("account", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("bankName", new TableInfo.Column("bankName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("entryTime", new TableInfo.Column("entryTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWithdrawal.put("viewType", new TableInfo.Column("viewType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWithdrawal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWithdrawal = new HashSet<TableInfo.Index>(1);
        _indicesWithdrawal.add(new TableInfo.Index("index_withdrawal_withdrawalId", false, Arrays.asList("withdrawalId"), Arrays.asList("ASC")));
        final TableInfo _infoWithdrawal = new TableInfo("withdrawal", _columnsWithdrawal, _foreignKeysWithdrawal, _indicesWithdrawal);
        final TableInfo _existingWithdrawal = TableInfo.read(_db, "withdrawal");
        if (!_infoWithdrawal.equals(_existingWithdrawal)) {
          return new RoomOpenHelper.ValidationResult(false, "withdrawal(velrolia.tech.pasarind.database.model.Withdrawal).\n"
                  + " Expected:\n" + _infoWithdrawal + "\n"
                  + " Found:\n" + _existingWithdrawal);
        }
        // Four nullable columns keyed by discountId; discountValue is checked as REAL.
        final HashMap<String, TableInfo.Column> _columnsDiscounts = new HashMap<String, TableInfo.Column>(4);
        _columnsDiscounts.put("discountId", new TableInfo.Column("discountId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscounts.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscounts.put("discountValue", new TableInfo.Column("discountValue", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscounts.put("discountType", new TableInfo.Column("discountType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiscounts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDiscounts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDiscounts = new TableInfo("discounts", _columnsDiscounts, _foreignKeysDiscounts, _indicesDiscounts);
        final TableInfo _existingDiscounts = TableInfo.read(_db, "discounts");
        if (!_infoDiscounts.equals(_existingDiscounts)) {
          return new RoomOpenHelper.ValidationResult(false, "discounts(velrolia.tech.pasarind.database.model.Discount).\n"
                  + " Expected:\n" + _infoDiscounts + "\n"
                  + " Found:\n" + _existingDiscounts);
        }
        // Eighteen columns, with every one except promoId and paymentChannelId flagged NOT NULL;
        // minPurchase is REAL.
        final HashMap<String, TableInfo.Column> _columnsPromo = new HashMap<String, TableInfo.Column>(18);
        _columnsPromo.put("promoId", new TableInfo.Column("promoId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("created", new TableInfo.Column("created", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("modified", new TableInfo.Column("modified", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("promoConditionTypeId", new TableInfo.Column("promoConditionTypeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("promoRewardTypeId", new TableInfo.Column("promoRewardTypeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("promoConditionOperand", new TableInfo.Column("promoConditionOperand", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("promoRewardOperand", new TableInfo.Column("promoRewardOperand", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("paymentChannelId", new TableInfo.Column("paymentChannelId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("minPurchase", new TableInfo.Column("minPurchase", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("dateStart", new TableInfo.Column("dateStart", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("dateFinish", new TableInfo.Column("dateFinish", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("timeStart", new TableInfo.Column("timeStart", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("timeFinish", new TableInfo.Column("timeFinish", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("dateDay", new TableInfo.Column("dateDay", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("isMultiple", new TableInfo.Column("isMultiple", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromo.put("maxPromo", new TableInfo.Column("maxPromo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPromo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPromo = new HashSet<TableInfo.Index>(1);
        _indicesPromo.add(new TableInfo.Index("index_promo_promoId", false, Arrays.asList("promoId"), Arrays.asList("ASC")));
        final TableInfo _infoPromo = new TableInfo("promo", _columnsPromo, _foreignKeysPromo, _indicesPromo);
        final TableInfo _existingPromo = TableInfo.read(_db, "promo");
        if (!_infoPromo.equals(_existingPromo)) {
          return new RoomOpenHelper.ValidationResult(false, "promo(velrolia.tech.pasarind.database.model.Promo).\n"
                  + " Expected:\n" + _infoPromo + "\n"
                  + " Found:\n" + _existingPromo);
        }
        // Both columns are NOT NULL with key positions 1 and 2, promoId first.
        final HashMap<String, TableInfo.Column> _columnsPromoStores = new HashMap<String, TableInfo.Column>(2);
        _columnsPromoStores.put("promoId", new TableInfo.Column("promoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoStores.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPromoStores = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPromoStores = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPromoStores = new TableInfo("promo_stores", _columnsPromoStores, _foreignKeysPromoStores, _indicesPromoStores);
        final TableInfo _existingPromoStores = TableInfo.read(_db, "promo_stores");
        if (!_infoPromoStores.equals(_existingPromoStores)) {
          return new RoomOpenHelper.ValidationResult(false, "promo_stores(velrolia.tech.pasarind.database.model.PromoStore).\n"
                  + " Expected:\n" + _infoPromoStores + "\n"
                  + " Found:\n" + _existingPromoStores);
        }
        // promo_condition_item_id is key position 1. promoId, promoConditionTypeId and qty carry
        // the NOT NULL flag.
        final HashMap<String, TableInfo.Column> _columnsPromoConditionItems = new HashMap<String, TableInfo.Column>(8);
        _columnsPromoConditionItems.put("promo_condition_item_id", new TableInfo.Column("promo_condition_item_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoConditionItems.put("promoId", new TableInfo.Column("promoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoConditionItems.put("promoConditionTypeId", new TableInfo.Column("promoConditionTypeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoConditionItems.put("promoConditionType", new TableInfo.Column("promoConditionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoConditionItems.put("qty", new TableInfo.Column("qty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoConditionItems.put("fk_productId", new TableInfo.Column("fk_productId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoConditionItems.put("fk_variantId", new TableInfo.Column("fk_variantId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoConditionItems.put("fk_categoryId", new TableInfo.Column("fk_categoryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPromoConditionItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPromoConditionItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPromoConditionItems = new TableInfo("promo_condition_items", _columnsPromoConditionItems, _foreignKeysPromoConditionItems, _indicesPromoConditionItems);
        final TableInfo _existingPromoConditionItems = TableInfo.read(_db, "promo_condition_items");
        if (!_infoPromoConditionItems.equals(_existingPromoConditionItems)) {
          return new RoomOpenHelper.ValidationResult(false, "promo_condition_items(velrolia.tech.pasarind.database.model.PromoConditionItem).\n"
                  + " Expected:\n" + _infoPromoConditionItems + "\n"
                  + " Found:\n" + _existingPromoConditionItems);
        }
        // Key promoConditionTypeId plus a required name.
        final HashMap<String, TableInfo.Column> _columnsPromoConditionTypes = new HashMap<String, TableInfo.Column>(2);
        _columnsPromoConditionTypes.put("promoConditionTypeId", new TableInfo.Column("promoConditionTypeId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoConditionTypes.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPromoConditionTypes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPromoConditionTypes = new HashSet<TableInfo.Index>(1);
        _indicesPromoConditionTypes.add(new TableInfo.Index("index_promo_condition_types_promoConditionTypeId", false, Arrays.asList("promoConditionTypeId"), Arrays.asList("ASC")));
        final TableInfo _infoPromoConditionTypes = new TableInfo("promo_condition_types", _columnsPromoConditionTypes, _foreignKeysPromoConditionTypes, _indicesPromoConditionTypes);
        final TableInfo _existingPromoConditionTypes = TableInfo.read(_db, "promo_condition_types");
        if (!_infoPromoConditionTypes.equals(_existingPromoConditionTypes)) {
          return new RoomOpenHelper.ValidationResult(false, "promo_condition_types(velrolia.tech.pasarind.database.model.PromoConditionType).\n"
                  + " Expected:\n" + _infoPromoConditionTypes + "\n"
                  + " Found:\n" + _existingPromoConditionTypes);
        }
        // Key promoRewardTypeId plus a required name.
        final HashMap<String, TableInfo.Column> _columnsPromoRewardTypes = new HashMap<String, TableInfo.Column>(2);
        _columnsPromoRewardTypes.put("promoRewardTypeId", new TableInfo.Column("promoRewardTypeId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoRewardTypes.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPromoRewardTypes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPromoRewardTypes = new HashSet<TableInfo.Index>(1);
        _indicesPromoRewardTypes.add(new TableInfo.Index("index_promo_reward_types_promoRewardTypeId", false, Arrays.asList("promoRewardTypeId"), Arrays.asList("ASC")));
        final TableInfo _infoPromoRewardTypes = new TableInfo("promo_reward_types", _columnsPromoRewardTypes, _foreignKeysPromoRewardTypes, _indicesPromoRewardTypes);
        final TableInfo _existingPromoRewardTypes = TableInfo.read(_db, "promo_reward_types");
        if (!_infoPromoRewardTypes.equals(_existingPromoRewardTypes)) {
          return new RoomOpenHelper.ValidationResult(false, "promo_reward_types(velrolia.tech.pasarind.database.model.PromoRewardType).\n"
                  + " Expected:\n" + _infoPromoRewardTypes + "\n"
                  + " Found:\n" + _existingPromoRewardTypes);
        }
        // Eleven columns. fk_promoId, promoRewardTypeId, qty and discountValue are required, and
        // discountValue is REAL.
        final HashMap<String, TableInfo.Column> _columnsPromoRewardItems = new HashMap<String, TableInfo.Column>(11);
        _columnsPromoRewardItems.put("promoRewardItemId", new TableInfo.Column("promoRewardItemId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoRewardItems.put("fk_promoId", new TableInfo.Column("fk_promoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoRewardItems.put("promoRewardTypeId", new TableInfo.Column("promoRewardTypeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoRewardItems.put("promoRewardType", new TableInfo.Column("promoRewardType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoRewardItems.put("qty", new TableInfo.Column("qty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoRewardItems.put("fk_productId", new TableInfo.Column("fk_productId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoRewardItems.put("fk_variantId", new TableInfo.Column("fk_variantId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoRewardItems.put("discountType", new TableInfo.Column("discountType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoRewardItems.put("discountValue", new TableInfo.Column("discountValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoRewardItems.put("addOnDiscount", new TableInfo.Column("addOnDiscount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoRewardItems.put("maxDiscount", new TableInfo.Column("maxDiscount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPromoRewardItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPromoRewardItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPromoRewardItems = new TableInfo("promo_reward_items", _columnsPromoRewardItems, _foreignKeysPromoRewardItems, _indicesPromoRewardItems);
        final TableInfo _existingPromoRewardItems = TableInfo.read(_db, "promo_reward_items");
        if (!_infoPromoRewardItems.equals(_existingPromoRewardItems)) {
          return new RoomOpenHelper.ValidationResult(false, "promo_reward_items(velrolia.tech.pasarind.database.model.PromoRewardItem).\n"
                  + " Expected:\n" + _infoPromoRewardItems + "\n"
                  + " Found:\n" + _existingPromoRewardItems);
        }
        // Six nullable integer columns keyed by transactionId, plus a three-column index.
        final HashMap<String, TableInfo.Column> _columnsTmpTransactionPromo = new HashMap<String, TableInfo.Column>(6);
        _columnsTmpTransactionPromo.put("transactionId", new TableInfo.Column("transactionId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransactionPromo.put("tmpTransactionId", new TableInfo.Column("tmpTransactionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransactionPromo.put("productId", new TableInfo.Column("productId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransactionPromo.put("productVariantId", new TableInfo.Column("productVariantId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransactionPromo.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTmpTransactionPromo.put("qty", new TableInfo.Column("qty", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTmpTransactionPromo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTmpTransactionPromo = new HashSet<TableInfo.Index>(1);
        _indicesTmpTransactionPromo.add(new TableInfo.Index("index_tmp_transaction_promo_transactionId_tmpTransactionId_productVariantId", false, Arrays.asList("transactionId", "tmpTransactionId", "productVariantId"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoTmpTransactionPromo = new TableInfo("tmp_transaction_promo", _columnsTmpTransactionPromo, _foreignKeysTmpTransactionPromo, _indicesTmpTransactionPromo);
        final TableInfo _existingTmpTransactionPromo = TableInfo.read(_db, "tmp_transaction_promo");
        if (!_infoTmpTransactionPromo.equals(_existingTmpTransactionPromo)) {
          return new RoomOpenHelper.ValidationResult(false, "tmp_transaction_promo(velrolia.tech.pasarind.database.model.TmpTransactionPromo).\n"
                  + " Expected:\n" + _infoTmpTransactionPromo + "\n"
                  + " Found:\n" + _existingTmpTransactionPromo);
        }
        // paymentMethodId is NOT NULL at key position 1; code, groupType and label are also
        // required.
        final HashMap<String, TableInfo.Column> _columnsPaymentMethods = new HashMap<String, TableInfo.Column>(5);
        _columnsPaymentMethods.put("paymentMethodId", new TableInfo.Column("paymentMethodId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentMethods.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentMethods.put("groupType", new TableInfo.Column("groupType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentMethods.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentMethods.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaymentMethods = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaymentMethods = new HashSet<TableInfo.Index>(1);
        _indicesPaymentMethods.add(new TableInfo.Index("index_payment_methods_paymentMethodId", false, Arrays.asList("paymentMethodId"), Arrays.asList("ASC")));
        final TableInfo _infoPaymentMethods = new TableInfo("payment_methods", _columnsPaymentMethods, _foreignKeysPaymentMethods, _indicesPaymentMethods);
        final TableInfo _existingPaymentMethods = TableInfo.read(_db, "payment_methods");
        if (!_infoPaymentMethods.equals(_existingPaymentMethods)) {
          return new RoomOpenHelper.ValidationResult(false, "payment_methods(velrolia.tech.pasarind.database.model.PaymentMethod).\n"
                  + " Expected:\n" + _infoPaymentMethods + "\n"
                  + " Found:\n" + _existingPaymentMethods);
        }
        // Four nullable columns keyed by id, with no indices, so duplicate store and tax pairs
        // pass the check.
        final HashMap<String, TableInfo.Column> _columnsTaxStore = new HashMap<String, TableInfo.Column>(4);
        _columnsTaxStore.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxStore.put("storeId", new TableInfo.Column("storeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxStore.put("taxId", new TableInfo.Column("taxId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxStore.put("active", new TableInfo.Column("active", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaxStore = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaxStore = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaxStore = new TableInfo("taxStore", _columnsTaxStore, _foreignKeysTaxStore, _indicesTaxStore);
        final TableInfo _existingTaxStore = TableInfo.read(_db, "taxStore");
        if (!_infoTaxStore.equals(_existingTaxStore)) {
          return new RoomOpenHelper.ValidationResult(false, "taxStore(velrolia.tech.pasarind.database.model.TaxStore).\n"
                  + " Expected:\n" + _infoTaxStore + "\n"
                  + " Found:\n" + _existingTaxStore);
        }
        // Three columns keyed by id; percentage is an integer.
        final HashMap<String, TableInfo.Column> _columnsTax = new HashMap<String, TableInfo.Column>(3);
        _columnsTax.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTax.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTax.put("percentage", new TableInfo.Column("percentage", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTax = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTax = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTax = new TableInfo("tax", _columnsTax, _foreignKeysTax, _indicesTax);
        final TableInfo _existingTax = TableInfo.read(_db, "tax");
        if (!_infoTax.equals(_existingTax)) {
          return new RoomOpenHelper.ValidationResult(false, "tax(velrolia.tech.pasarind.database.model.Tax).\n"
                  + " Expected:\n" + _infoTax + "\n"
                  + " Found:\n" + _existingTax);
        }
        // Both id and name are required, with id at key position 1.
        final HashMap<String, TableInfo.Column> _columnsIssuer = new HashMap<String, TableInfo.Column>(2);
        _columnsIssuer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuer.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIssuer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIssuer = new HashSet<TableInfo.Index>(1);
        _indicesIssuer.add(new TableInfo.Index("index_issuer_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoIssuer = new TableInfo("issuer", _columnsIssuer, _foreignKeysIssuer, _indicesIssuer);
        final TableInfo _existingIssuer = TableInfo.read(_db, "issuer");
        if (!_infoIssuer.equals(_existingIssuer)) {
          return new RoomOpenHelper.ValidationResult(false, "issuer(velrolia.tech.pasarind.database.model.Issuer).\n"
                  + " Expected:\n" + _infoIssuer + "\n"
                  + " Found:\n" + _existingIssuer);
        }
        // address is key position 1 and storeId position 2, so the expected key is (address,
        // storeId). name is the only column without the NOT NULL flag.
        final HashMap<String, TableInfo.Column> _columnsPrinter = new HashMap<String, TableInfo.Column>(9);
        _columnsPrinter.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("address", new TableInfo.Column("address", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("printStruk", new TableInfo.Column("printStruk", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("otomaticWhenPayment", new TableInfo.Column("otomaticWhenPayment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("otomaticWhenSave", new TableInfo.Column("otomaticWhenSave", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("kitchenWhenPayment", new TableInfo.Column("kitchenWhenPayment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("kitchenWhenSave", new TableInfo.Column("kitchenWhenSave", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrinter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrinter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrinter = new TableInfo("printer", _columnsPrinter, _foreignKeysPrinter, _indicesPrinter);
        final TableInfo _existingPrinter = TableInfo.read(_db, "printer");
        if (!_infoPrinter.equals(_existingPrinter)) {
          return new RoomOpenHelper.ValidationResult(false, "printer(velrolia.tech.pasarind.database.model.Printer).\n"
                  + " Expected:\n" + _infoPrinter + "\n"
                  + " Found:\n" + _existingPrinter);
        }
        // Reached only when every table matched; RoomOpenHelper then proceeds to onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing to restore after migrations, since onPreMigrate only removes full-text-search
      // triggers and this schema defines none.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "5cefb0b0ed58d076d80c3c6dd12c0f41", "70d5176b47402ba75cd4a65cff259cc9");
    // The configuration combines the app context, the database name and the RoomOpenHelper
    // callback, so the factory's helper opens the named file and routes its lifecycle through the
    // delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The file is not opened here; the delegate callbacks run when a readable or writable database
    // is first requested from the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker that records writes per table and notifies observers, such as reactive
   * queries, of changes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text shadow tables and no views whose
    // underlying tables would need mapping.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match the table names exactly. A table left out here would never notify its
    // observers, even though writes to it succeed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "products","ProductOutlet","ProductVariantOutlet","category","CategoryOutlet","product_category","accounts","stores","points","navigation_menu","temporary_transaction","customers","orders","sub_orders","order_item","business_type","outlet","employee","summary","product_unit","province","cities","courier","tmp_transaction","bankAcc","bank","withdrawal","discounts","promo","promo_stores","promo_condition_items","promo_condition_types","promo_reward_types","promo_reward_items","tmp_transaction_promo","payment_methods","taxStore","tax","issuer","printer");
  }

  /**
   * Deletes every row from every app table inside one transaction, keeping the tables, then
   * checkpoints and compacts the file. It needs a worker thread and must not be relied on to run
   * while other transactions hold the database.
   */
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the configuration allows main-thread queries, since
    // emptying every table and running VACUUM can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Lollipop is API level 21. On older versions the method cannot use defer_foreign_keys and
    // switches enforcement off around the transaction instead.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // Starts the transaction through the base class so its bookkeeping, including invalidation
      // tracking, sees the writes.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Deletes run in the same order as createAllTables. With enforcement on, cascades may
      // already have emptied accounts, sub_orders or order_item before their own DELETE runs,
      // which then removes nothing.
      _db.execSQL("DELETE FROM `products`");
      _db.execSQL("DELETE FROM `ProductOutlet`");
      _db.execSQL("DELETE FROM `ProductVariantOutlet`");
      _db.execSQL("DELETE FROM `category`");
      _db.execSQL("DELETE FROM `CategoryOutlet`");
      _db.execSQL("DELETE FROM `product_category`");
      _db.execSQL("DELETE FROM `accounts`");
      _db.execSQL("DELETE FROM `stores`");
      _db.execSQL("DELETE FROM `points`");
      _db.execSQL("DELETE FROM `navigation_menu`");
      _db.execSQL("DELETE FROM `temporary_transaction`");
      _db.execSQL("DELETE FROM `customers`");
      _db.execSQL("DELETE FROM `orders`");
      _db.execSQL("DELETE FROM `sub_orders`");
      _db.execSQL("DELETE FROM `order_item`");
      _db.execSQL("DELETE FROM `business_type`");
      _db.execSQL("DELETE FROM `outlet`");
      _db.execSQL("DELETE FROM `employee`");
      _db.execSQL("DELETE FROM `summary`");
      _db.execSQL("DELETE FROM `product_unit`");
      _db.execSQL("DELETE FROM `province`");
      _db.execSQL("DELETE FROM `cities`");
      _db.execSQL("DELETE FROM `courier`");
      _db.execSQL("DELETE FROM `tmp_transaction`");
      _db.execSQL("DELETE FROM `bankAcc`");
      _db.execSQL("DELETE FROM `bank`");
      _db.execSQL("DELETE FROM `withdrawal`");
      _db.execSQL("DELETE FROM `discounts`");
      _db.execSQL("DELETE FROM `promo`");
      _db.execSQL("DELETE FROM `promo_stores`");
      _db.execSQL("DELETE FROM `promo_condition_items`");
      _db.execSQL("DELETE FROM `promo_condition_types`");
      _db.execSQL("DELETE FROM `promo_reward_types`");
      _db.execSQL("DELETE FROM `promo_reward_items`");
      _db.execSQL("DELETE FROM `tmp_transaction_promo`");
      _db.execSQL("DELETE FROM `payment_methods`");
      _db.execSQL("DELETE FROM `taxStore`");
      _db.execSQL("DELETE FROM `tax`");
      _db.execSQL("DELETE FROM `issuer`");
      _db.execSQL("DELETE FROM `printer`");
      // Without this mark, endTransaction in the finally block rolls everything back. An exception
      // from any DELETE skips it, so a partial clear is undone.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back, and it always runs so the transaction is not left open after an
      // exception.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Restores enforcement on older versions whether the clear succeeded or not; later writes
        // on this connection would otherwise skip all foreign-key checks.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full write-ahead-log checkpoint copies the committed deletions into the main database
      // file. The returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when the caller wrapped this method in
      // one. Otherwise it rebuilds the file to release the pages freed by the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, so the
   * base class can match them against converters supplied through the configuration. A DAO added
   * to the getters below should also be added here.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProductDao.class, ProductDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProductOutletDao.class, ProductOutletDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProductVariantOutletDao.class, ProductVariantOutletDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CategoryDao.class, CategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CategoryOutletDao.class, CategoryOutletDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProductCategoryDao.class, ProductCategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AccountDao.class, AccountDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StoreDao.class, StoreDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StoreTableDao.class, StoreTableDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NavigationMenuModelDao.class, NavigationMenuModelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TemporaryTransactionDao.class, TemporaryTransactionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CustomerDao.class, CustomerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrderDao.class, OrderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SuborderDao.class, SuborderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrderItemDao.class, OrderItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BusinessTypeDao.class, BusinessTypeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OutletDao.class, OutletDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EmployeeDao.class, EmployeeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SummaryDao.class, SummaryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProductUnitDao.class, ProductUnitDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProvinceDao.class, ProvinceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CityDao.class, CityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CourierDao.class, CourierDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TmpTransactionDao.class, TmpTransactionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TmpTransactionPromoDao.class, TmpTransactionPromoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BankAccDao.class, BankAccDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BankDao.class, BankDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WithdrawalDao.class, WithdrawalDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiscountDao.class, DiscountDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PromoDao.class, PromoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PromoRewardTypeDao.class, PromoRewardTypeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PromoRewardItemDao.class, PromoRewardItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PromoConditionTypeDao.class, PromoConditionTypeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PromoConditionItemDao.class, PromoConditionItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PromoStoreDao.class, PromoStoreDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PaymentMethodDao.class, PaymentMethodDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TaxDao.class, TaxDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IssuerDao.class, IssuerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PrinterDao.class, PrinterDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Returns an empty set because no automatic migration, and therefore no migration spec, is
   * declared for this database.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Returns no automatic migrations, so a version change must be handled by migrations registered
   * in the configuration or by a destructive rebuild through dropAllTables.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  /**
   * Returns the one ProductDao for this database, built on first use and reused afterwards. The
   * volatile read outside the lock is the fast path once the instance exists.
   */
  @Override
  public ProductDao productDao() {
    if (_productDao != null) {
      return _productDao;
    } else {
      // Locks on the database object itself, the same monitor every DAO getter uses, so first-time
      // creation of different DAOs is serialized too.
      synchronized(this) {
        // The second check is needed because another thread may have built the DAO between the
        // unlocked read and acquiring the lock. For example, threads A and B both read null, and A
        // locks, builds and stores the instance. B then gets the lock, sees A's instance and
        // returns it instead of building a second.
        if(_productDao == null) {
          // The DAO is constructed with this database and assigned only after construction
          // completes, so the volatile write publishes a ready object.
          _productDao = new ProductDao_Impl(this);
        }
        return _productDao;
      }
    }
  }

  /**
   * Returns the single ProductOutletDao, created under the instance lock on first call; concurrent
   * first callers all receive the same object.
   */
  @Override
  public ProductOutletDao productOutletDao() {
    if (_productOutletDao != null) {
      return _productOutletDao;
    } else {
      synchronized(this) {
        if(_productOutletDao == null) {
          _productOutletDao = new ProductOutletDao_Impl(this);
        }
        return _productOutletDao;
      }
    }
  }

  /**
   * Returns the single ProductVariantOutletDao. After the first call, the non-null volatile field
   * is returned without taking the lock.
   */
  @Override
  public ProductVariantOutletDao productVariantOutletDao() {
    if (_productVariantOutletDao != null) {
      return _productVariantOutletDao;
    } else {
      synchronized(this) {
        if(_productVariantOutletDao == null) {
          _productVariantOutletDao = new ProductVariantOutletDao_Impl(this);
        }
        return _productVariantOutletDao;
      }
    }
  }

  /**
   * Returns the single CategoryDao, created lazily with the same double check so that no second
   * instance is ever stored.
   */
  @Override
  public CategoryDao categoryDao() {
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDao_Impl(this);
        }
        return _categoryDao;
      }
    }
  }

  /**
   * Returns the single CategoryOutletDao, kept in its own field so it never shares an instance
   * with categoryDao().
   */
  @Override
  public CategoryOutletDao categoryOutletDao() {
    if (_categoryOutletDao != null) {
      return _categoryOutletDao;
    } else {
      synchronized(this) {
        if(_categoryOutletDao == null) {
          _categoryOutletDao = new CategoryOutletDao_Impl(this);
        }
        return _categoryOutletDao;
      }
    }
  }

  /**
   * Returns the single ProductCategoryDao, built with this database on first call and cached in a
   * volatile field.
   */
  @Override
  public ProductCategoryDao productCategoryDao() {
    if (_productCategoryDao != null) {
      return _productCategoryDao;
    } else {
      synchronized(this) {
        if(_productCategoryDao == null) {
          _productCategoryDao = new ProductCategoryDao_Impl(this);
        }
        return _productCategoryDao;
      }
    }
  }

  /**
   * Returns the single AccountDao. Creation waits on the shared monitor if another DAO is being
   * built at the same moment.
   */
  @Override
  public AccountDao accountDao() {
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDao_Impl(this);
        }
        return _accountDao;
      }
    }
  }

  /**
   * Returns the single StoreDao, created once per database instance and reused for the database's
   * lifetime.
   */
  @Override
  public StoreDao storeDao() {
    if (_storeDao != null) {
      return _storeDao;
    } else {
      synchronized(this) {
        if(_storeDao == null) {
          _storeDao = new StoreDao_Impl(this);
        }
        return _storeDao;
      }
    }
  }

  /**
   * Returns the single StoreTableDao, built lazily with the same locked second check as the other
   * getters.
   */
  @Override
  public StoreTableDao storeTableDao() {
    if (_storeTableDao != null) {
      return _storeTableDao;
    } else {
      synchronized(this) {
        if(_storeTableDao == null) {
          _storeTableDao = new StoreTableDao_Impl(this);
        }
        return _storeTableDao;
      }
    }
  }

  /**
   * Returns the single NavigationMenuModelDao under the method name navigationModelDao, which must
   * match the abstract method declared by AppDatabase.
   */
  @Override
  public NavigationMenuModelDao navigationModelDao() {
    if (_navigationMenuModelDao != null) {
      return _navigationMenuModelDao;
    } else {
      synchronized(this) {
        if(_navigationMenuModelDao == null) {
          _navigationMenuModelDao = new NavigationMenuModelDao_Impl(this);
        }
        return _navigationMenuModelDao;
      }
    }
  }

  /**
   * Returns the single TemporaryTransactionDao, created on first call under the shared instance
   * lock.
   */
  @Override
  public TemporaryTransactionDao temporaryTransactionDao() {
    if (_temporaryTransactionDao != null) {
      return _temporaryTransactionDao;
    } else {
      synchronized(this) {
        if(_temporaryTransactionDao == null) {
          _temporaryTransactionDao = new TemporaryTransactionDao_Impl(this);
        }
        return _temporaryTransactionDao;
      }
    }
  }

  /**
   * Returns the single CustomerDao; the unlocked fast path applies once the field is set.
   */
  @Override
  public CustomerDao customerDao() {
    if (_customerDao != null) {
      return _customerDao;
    } else {
      synchronized(this) {
        if(_customerDao == null) {
          _customerDao = new CustomerDao_Impl(this);
        }
        return _customerDao;
      }
    }
  }

  /**
   * Returns the single OrderDao, created once so every caller sees the same object.
   */
  @Override
  public OrderDao orderDao() {
    if (_orderDao != null) {
      return _orderDao;
    } else {
      synchronized(this) {
        if(_orderDao == null) {
          _orderDao = new OrderDao_Impl(this);
        }
        return _orderDao;
      }
    }
  }

  /**
   * Returns the single SuborderDao under the name subOrderDao, cached in the _suborderDao field.
   */
  @Override
  public SuborderDao subOrderDao() {
    if (_suborderDao != null) {
      return _suborderDao;
    } else {
      synchronized(this) {
        if(_suborderDao == null) {
          _suborderDao = new SuborderDao_Impl(this);
        }
        return _suborderDao;
      }
    }
  }

  /**
   * Returns the single OrderItemDao, built lazily; two threads racing on the first call still end
   * with one stored instance.
   */
  @Override
  public OrderItemDao orderItemDao() {
    if (_orderItemDao != null) {
      return _orderItemDao;
    } else {
      synchronized(this) {
        if(_orderItemDao == null) {
          _orderItemDao = new OrderItemDao_Impl(this);
        }
        return _orderItemDao;
      }
    }
  }

  /**
   * Returns the single BusinessTypeDao, created under the instance monitor on first use.
   */
  @Override
  public BusinessTypeDao businessTypeDao() {
    if (_businessTypeDao != null) {
      return _businessTypeDao;
    } else {
      synchronized(this) {
        if(_businessTypeDao == null) {
          _businessTypeDao = new BusinessTypeDao_Impl(this);
        }
        return _businessTypeDao;
      }
    }
  }

  /**
   * Returns the single OutletDao. The field is written only inside the synchronized block, never
   * on the fast path.
   */
  @Override
  public OutletDao outletDao() {
    if (_outletDao != null) {
      return _outletDao;
    } else {
      synchronized(this) {
        if(_outletDao == null) {
          _outletDao = new OutletDao_Impl(this);
        }
        return _outletDao;
      }
    }
  }

  /**
   * Returns the single EmployeeDao, constructed with this database on its first request.
   */
  @Override
  public EmployeeDao employeeDao() {
    if (_employeeDao != null) {
      return _employeeDao;
    } else {
      synchronized(this) {
        if(_employeeDao == null) {
          _employeeDao = new EmployeeDao_Impl(this);
        }
        return _employeeDao;
      }
    }
  }

  /**
   * Returns the single SummaryDao, cached after first creation and returned without locking
   * thereafter.
   */
  @Override
  public SummaryDao summaryDao() {
    if (_summaryDao != null) {
      return _summaryDao;
    } else {
      synchronized(this) {
        if(_summaryDao == null) {
          _summaryDao = new SummaryDao_Impl(this);
        }
        return _summaryDao;
      }
    }
  }

  /**
   * Returns the single ProductUnitDao, following the same volatile double-checked pattern.
   */
  @Override
  public ProductUnitDao productUnitDao() {
    if (_productUnitDao != null) {
      return _productUnitDao;
    } else {
      synchronized(this) {
        if(_productUnitDao == null) {
          _productUnitDao = new ProductUnitDao_Impl(this);
        }
        return _productUnitDao;
      }
    }
  }

  /**
   * Returns the single ProvinceDao, created lazily under the shared lock.
   */
  @Override
  public ProvinceDao provinceDao() {
    if (_provinceDao != null) {
      return _provinceDao;
    } else {
      synchronized(this) {
        if(_provinceDao == null) {
          _provinceDao = new ProvinceDao_Impl(this);
        }
        return _provinceDao;
      }
    }
  }

  /**
   * Returns the single CityDao, built once per database and reused.
   */
  @Override
  public CityDao cityDao() {
    if (_cityDao != null) {
      return _cityDao;
    } else {
      synchronized(this) {
        if(_cityDao == null) {
          _cityDao = new CityDao_Impl(this);
        }
        return _cityDao;
      }
    }
  }

  /**
   * Returns the single CourierDao; concurrent first calls are resolved by the second null check
   * inside the lock.
   */
  @Override
  public CourierDao courierDao() {
    if (_courierDao != null) {
      return _courierDao;
    } else {
      synchronized(this) {
        if(_courierDao == null) {
          _courierDao = new CourierDao_Impl(this);
        }
        return _courierDao;
      }
    }
  }

  /**
   * Returns the single TmpTransactionDao, created on first call and cached in its volatile field.
   */
  @Override
  public TmpTransactionDao tmpTransactionDao() {
    if (_tmpTransactionDao != null) {
      return _tmpTransactionDao;
    } else {
      synchronized(this) {
        if(_tmpTransactionDao == null) {
          _tmpTransactionDao = new TmpTransactionDao_Impl(this);
        }
        return _tmpTransactionDao;
      }
    }
  }

  /**
   * Returns the single TmpTransactionPromoDao, kept separate from the TmpTransactionDao instance.
   */
  @Override
  public TmpTransactionPromoDao tmpTransactionPromoDao() {
    if (_tmpTransactionPromoDao != null) {
      return _tmpTransactionPromoDao;
    } else {
      synchronized(this) {
        if(_tmpTransactionPromoDao == null) {
          _tmpTransactionPromoDao = new TmpTransactionPromoDao_Impl(this);
        }
        return _tmpTransactionPromoDao;
      }
    }
  }

  /**
   * Returns the single BankAccDao under the name bankAccountDao, cached in _bankAccDao.
   */
  @Override
  public BankAccDao bankAccountDao() {
    if (_bankAccDao != null) {
      return _bankAccDao;
    } else {
      synchronized(this) {
        if(_bankAccDao == null) {
          _bankAccDao = new BankAccDao_Impl(this);
        }
        return _bankAccDao;
      }
    }
  }

  /**
   * Returns the single BankDao, created under the instance monitor the first time it is requested.
   */
  @Override
  public BankDao bankDao() {
    if (_bankDao != null) {
      return _bankDao;
    } else {
      synchronized(this) {
        if(_bankDao == null) {
          _bankDao = new BankDao_Impl(this);
        }
        return _bankDao;
      }
    }
  }

  /**
   * Returns the single WithdrawalDao, built lazily and shared by every caller.
   */
  @Override
  public WithdrawalDao withdrawalDao() {
    if (_withdrawalDao != null) {
      return _withdrawalDao;
    } else {
      synchronized(this) {
        if(_withdrawalDao == null) {
          _withdrawalDao = new WithdrawalDao_Impl(this);
        }
        return _withdrawalDao;
      }
    }
  }

  /**
   * Returns the single DiscountDao; after the first call no locking occurs.
   */
  @Override
  public DiscountDao discountDao() {
    if (_discountDao != null) {
      return _discountDao;
    } else {
      synchronized(this) {
        if(_discountDao == null) {
          _discountDao = new DiscountDao_Impl(this);
        }
        return _discountDao;
      }
    }
  }

  /**
   * Returns the single PromoDao, constructed once with this database.
   */
  @Override
  public PromoDao promoDao() {
    if (_promoDao != null) {
      return _promoDao;
    } else {
      synchronized(this) {
        if(_promoDao == null) {
          _promoDao = new PromoDao_Impl(this);
        }
        return _promoDao;
      }
    }
  }

  /**
   * Returns the single PromoRewardTypeDao, using the same double check against duplicate
   * construction.
   */
  @Override
  public PromoRewardTypeDao promoRewardTypeDao() {
    if (_promoRewardTypeDao != null) {
      return _promoRewardTypeDao;
    } else {
      synchronized(this) {
        if(_promoRewardTypeDao == null) {
          _promoRewardTypeDao = new PromoRewardTypeDao_Impl(this);
        }
        return _promoRewardTypeDao;
      }
    }
  }

  /**
   * Returns the single PromoRewardItemDao, cached in its volatile field after first creation.
   */
  @Override
  public PromoRewardItemDao promoRewardItemDao() {
    if (_promoRewardItemDao != null) {
      return _promoRewardItemDao;
    } else {
      synchronized(this) {
        if(_promoRewardItemDao == null) {
          _promoRewardItemDao = new PromoRewardItemDao_Impl(this);
        }
        return _promoRewardItemDao;
      }
    }
  }

  /**
   * Returns the single PromoConditionTypeDao, created under the shared lock on first use.
   */
  @Override
  public PromoConditionTypeDao promoConditionTypeDao() {
    if (_promoConditionTypeDao != null) {
      return _promoConditionTypeDao;
    } else {
      synchronized(this) {
        if(_promoConditionTypeDao == null) {
          _promoConditionTypeDao = new PromoConditionTypeDao_Impl(this);
        }
        return _promoConditionTypeDao;
      }
    }
  }

  /**
   * Returns the single PromoConditionItemDao, built once and returned directly afterwards.
   */
  @Override
  public PromoConditionItemDao promoConditionItemDao() {
    if (_promoConditionItemDao != null) {
      return _promoConditionItemDao;
    } else {
      synchronized(this) {
        if(_promoConditionItemDao == null) {
          _promoConditionItemDao = new PromoConditionItemDao_Impl(this);
        }
        return _promoConditionItemDao;
      }
    }
  }

  /**
   * Returns the single PromoStoreDao, lazily created with this database as its constructor
   * argument.
   */
  @Override
  public PromoStoreDao promoStoreDao() {
    if (_promoStoreDao != null) {
      return _promoStoreDao;
    } else {
      synchronized(this) {
        if(_promoStoreDao == null) {
          _promoStoreDao = new PromoStoreDao_Impl(this);
        }
        return _promoStoreDao;
      }
    }
  }

  /**
   * Returns the single PaymentMethodDao; its first construction is serialized with that of every
   * other DAO.
   */
  @Override
  public PaymentMethodDao paymentMethodDao() {
    if (_paymentMethodDao != null) {
      return _paymentMethodDao;
    } else {
      synchronized(this) {
        if(_paymentMethodDao == null) {
          _paymentMethodDao = new PaymentMethodDao_Impl(this);
        }
        return _paymentMethodDao;
      }
    }
  }

  /**
   * Returns the single TaxDao under the name taxStoreDao, cached in _taxDao.
   */
  @Override
  public TaxDao taxStoreDao() {
    if (_taxDao != null) {
      return _taxDao;
    } else {
      synchronized(this) {
        if(_taxDao == null) {
          _taxDao = new TaxDao_Impl(this);
        }
        return _taxDao;
      }
    }
  }

  /**
   * Returns the single IssuerDao, created on demand and reused.
   */
  @Override
  public IssuerDao issuerDao() {
    if (_issuerDao != null) {
      return _issuerDao;
    } else {
      synchronized(this) {
        if(_issuerDao == null) {
          _issuerDao = new IssuerDao_Impl(this);
        }
        return _issuerDao;
      }
    }
  }

  /**
   * Returns the single PrinterDao, the last lazily built DAO, following the same volatile read,
   * lock and second check as the rest.
   */
  @Override
  public PrinterDao printerDao() {
    if (_printerDao != null) {
      return _printerDao;
    } else {
      synchronized(this) {
        if(_printerDao == null) {
          _printerDao = new PrinterDao_Impl(this);
        }
        return _printerDao;
      }
    }
  }
}
