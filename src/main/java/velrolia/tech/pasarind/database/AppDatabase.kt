/*
 * Declares the Room database for the app. The annotation lists the entity classes that become
 * tables, the abstract methods expose one DAO per area, and Room generates the concrete subclass
 * that implements them. Callers get the single shared instance through getInstance, which builds
 * it from the given Context on first use and returns the same object afterwards. Every DAO comes
 * from that one instance, so all of them read and write the same database file. Any change to the
 * entity list or to an entity's columns has to be paired with a change to the version in the
 * annotation.
 */
package velrolia.tech.pasarind.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import velrolia.tech.pasarind.database.dao.AccountDao
import velrolia.tech.pasarind.database.dao.BankAccDao
import velrolia.tech.pasarind.database.dao.BankDao
import velrolia.tech.pasarind.database.dao.BusinessTypeDao
import velrolia.tech.pasarind.database.dao.CategoryDao
import velrolia.tech.pasarind.database.dao.CategoryOutletDao
import velrolia.tech.pasarind.database.dao.CityDao
import velrolia.tech.pasarind.database.dao.CourierDao
import velrolia.tech.pasarind.database.dao.CustomerDao
import velrolia.tech.pasarind.database.dao.DiscountDao
import velrolia.tech.pasarind.database.dao.EmployeeDao
import velrolia.tech.pasarind.database.dao.IssuerDao
import velrolia.tech.pasarind.database.dao.NavigationMenuModelDao
import velrolia.tech.pasarind.database.dao.OrderDao
import velrolia.tech.pasarind.database.dao.OrderItemDao
import velrolia.tech.pasarind.database.dao.OutletDao
import velrolia.tech.pasarind.database.dao.PaymentMethodDao
import velrolia.tech.pasarind.database.dao.PrinterDao
import velrolia.tech.pasarind.database.dao.ProductCategoryDao
import velrolia.tech.pasarind.database.dao.ProductDao
import velrolia.tech.pasarind.database.dao.ProductOutletDao
import velrolia.tech.pasarind.database.dao.ProductUnitDao
import velrolia.tech.pasarind.database.dao.ProductVariantOutletDao
import velrolia.tech.pasarind.database.dao.PromoConditionItemDao
import velrolia.tech.pasarind.database.dao.PromoConditionTypeDao
import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.database.dao.PromoRewardItemDao
import velrolia.tech.pasarind.database.dao.PromoRewardTypeDao
import velrolia.tech.pasarind.database.dao.PromoStoreDao
import velrolia.tech.pasarind.database.dao.ProvinceDao
import velrolia.tech.pasarind.database.dao.StoreDao
import velrolia.tech.pasarind.database.dao.StoreTableDao
import velrolia.tech.pasarind.database.dao.SuborderDao
import velrolia.tech.pasarind.database.dao.SummaryDao
import velrolia.tech.pasarind.database.dao.TaxDao
import velrolia.tech.pasarind.database.dao.TemporaryTransactionDao
import velrolia.tech.pasarind.database.dao.TmpTransactionDao
import velrolia.tech.pasarind.database.dao.TmpTransactionPromoDao
import velrolia.tech.pasarind.database.dao.WithdrawalDao
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Bank
import velrolia.tech.pasarind.database.model.BankAcc
import velrolia.tech.pasarind.database.model.BusinessType
import velrolia.tech.pasarind.database.model.Category
import velrolia.tech.pasarind.database.model.CategoryOutlet
import velrolia.tech.pasarind.database.model.City
import velrolia.tech.pasarind.database.model.Courier
import velrolia.tech.pasarind.database.model.Customer
import velrolia.tech.pasarind.database.model.Discount
import velrolia.tech.pasarind.database.model.Employee
import velrolia.tech.pasarind.database.model.Issuer
import velrolia.tech.pasarind.database.model.NavigationMenuModel
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.PaymentMethod
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.database.model.Product
import velrolia.tech.pasarind.database.model.ProductCategory
import velrolia.tech.pasarind.database.model.ProductOutlet
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.database.model.ProductVariantOutlet
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.database.model.PromoConditionItem
import velrolia.tech.pasarind.database.model.PromoConditionType
import velrolia.tech.pasarind.database.model.PromoRewardItem
import velrolia.tech.pasarind.database.model.PromoRewardType
import velrolia.tech.pasarind.database.model.PromoStore
import velrolia.tech.pasarind.database.model.Province
import velrolia.tech.pasarind.database.model.QrPoint
import velrolia.tech.pasarind.database.model.Store
import velrolia.tech.pasarind.database.model.Suborder
import velrolia.tech.pasarind.database.model.Summary
import velrolia.tech.pasarind.database.model.Tax
import velrolia.tech.pasarind.database.model.TaxStore
import velrolia.tech.pasarind.database.model.TemporaryTransaction
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.database.model.TmpTransactionPromo
import velrolia.tech.pasarind.database.model.Withdrawal

/**
 * Every class in entities becomes a table. Adding, removing or changing a column in any of them
 * alters the schema, and Room compares the schema stored on disk with the compiled one when it
 * opens the file. If the schema changes while version stays at 307, Room refuses to open the
 * existing file, so such a change needs a higher version. exportSchema = false stops Room from
 * writing schema JSON files at build time, so there is no exported schema history.
 */
@Database(
    entities = [NavigationMenuModel::class, Account::class, Courier::class, BankAcc::class, Customer::class,
        Printer::class, Outlet::class, Employee::class, PaymentMethod::class, CategoryOutlet::class,
        Discount::class, Order::class, OrderItem::class, Suborder::class, ProductUnit::class, ProductCategory::class,
        Product::class, ProductOutlet::class, ProductVariantOutlet::class, TemporaryTransaction::class, TmpTransaction::class,
        QrPoint::class, Category::class, Summary::class, TmpTransactionPromo::class, Promo::class, PromoConditionItem::class,
        PromoConditionType::class, PromoRewardItem::class, PromoRewardType::class, PromoStore::class, Issuer::class,
        Tax::class, Store::class, City::class, Province::class, Bank::class, Withdrawal::class,
        BusinessType::class, TaxStore::class
    ], version = 307, exportSchema = false
)
/**
 * The class is abstract so Room's annotation processor can generate the implementation. It is
 * never instantiated directly, only through Room.databaseBuilder in getInstance.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * Each abstract accessor below is implemented by the generated class. Room checks DAO queries
     * against the tables listed in entities at compile time, so a query naming an unlisted table
     * fails the build.
     */
    abstract fun navigationModelDao(): NavigationMenuModelDao

    abstract fun accountDao(): AccountDao

    abstract fun courierDao(): CourierDao

    abstract fun bankAccountDao(): BankAccDao

    abstract fun customerDao(): CustomerDao

    abstract fun printerDao(): PrinterDao

    abstract fun outletDao(): OutletDao

    abstract fun employeeDao(): EmployeeDao

    abstract fun paymentMethodDao(): PaymentMethodDao

    abstract fun categoryOutletDao(): CategoryOutletDao

    abstract fun discountDao(): DiscountDao

    abstract fun orderDao(): OrderDao

    abstract fun orderItemDao(): OrderItemDao

    abstract fun subOrderDao(): SuborderDao

    abstract fun productUnitDao(): ProductUnitDao

    abstract fun productCategoryDao(): ProductCategoryDao

    abstract fun productDao(): ProductDao

    abstract fun productOutletDao(): ProductOutletDao

    abstract fun productVariantOutletDao(): ProductVariantOutletDao

    abstract fun temporaryTransactionDao(): TemporaryTransactionDao

    abstract fun tmpTransactionDao(): TmpTransactionDao

    abstract fun storeTableDao(): StoreTableDao

    abstract fun categoryDao(): CategoryDao

    abstract fun summaryDao(): SummaryDao

    abstract fun tmpTransactionPromoDao(): TmpTransactionPromoDao

    abstract fun promoDao(): PromoDao

    abstract fun promoStoreDao(): PromoStoreDao

    abstract fun promoRewardItemDao(): PromoRewardItemDao

    abstract fun promoRewardTypeDao(): PromoRewardTypeDao

    abstract fun promoConditionItemDao(): PromoConditionItemDao

    abstract fun promoConditionTypeDao(): PromoConditionTypeDao

    abstract fun issuerDao(): IssuerDao

    abstract fun taxStoreDao(): TaxDao

    abstract fun storeDao(): StoreDao

    abstract fun cityDao(): CityDao

    abstract fun provinceDao(): ProvinceDao

    abstract fun businessTypeDao(): BusinessTypeDao

    abstract fun bankDao(): BankDao

    abstract fun withdrawalDao(): WithdrawalDao


    /**
     * Holds the process-wide singleton. Because it lives in the companion object, every caller of
     * getInstance shares it.
     */
    companion object {
        @Volatile
        private var instance: AppDatabase? = null
        /**
         * Only the context from the first successful call is used to build the database; later
         * calls ignore their argument and return the cached object. The return type is nullable,
         * so callers must handle null even though instance is set as soon as build() returns. If
         * build() throws, instance stays null and the next call tries again.
         */
        fun getInstance(context: Context): AppDatabase? {
            // The first check runs without a lock, so later calls cost nothing extra. It is
            // repeated inside the lock because two threads can both see null here, and without the
            // second check each would build its own database.
            if (null == instance) {
                // Locks on the class object, so only one thread at a time can run the check and
                // the build.
                synchronized(AppDatabase::class) {
                    // The file name fixes where data lives; renaming it starts a new, empty
                    // database. When the version on disk differs from 307 and no Migration is
                    // registered, fallbackToDestructiveMigration drops and recreates every table,
                    // losing all local rows. allowMainThreadQueries turns off Room's check, so DAO
                    // calls on the UI thread do not throw.
                    if (null == instance) instance = Room.databaseBuilder(
                        context, AppDatabase::class.java,
                        "tech-db.db"
                    ).fallbackToDestructiveMigration().allowMainThreadQueries().build()
                }
            }
            // After the first build, this always returns the same object.
            return instance
        }
    }
}
