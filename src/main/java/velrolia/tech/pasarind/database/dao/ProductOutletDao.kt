/*
 * Room DAO for the ProductOutlet table that also reads across ProductVariantOutlet,
 * CategoryOutlet, product_category and tmp_transaction to build display rows. The list queries
 * start from variants and left-join each one to its product, its category and any tmp_transaction
 * rows whose subOrderId is null. They then group by product, so each product yields one
 * VariantOutlet2 that carries its distinct variant count. Queries that return LiveData emit again
 * when their tables change. The other reads and the writes run synchronously on the caller's
 * thread.
 */
package velrolia.tech.pasarind.database.dao

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Ignore
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.parcelize.Parcelize
import velrolia.tech.pasarind.database.model.ProductOutlet

@Dao
interface ProductOutletDao {

  /**
   * Columns outside COUNT, such as variantName, sellingPrice and qty, come from one arbitrary row
   * of each product group, because SQLite allows bare columns in aggregate queries. Take a product
   * with variants A and B, where A has three matching tmp_transaction rows: it gives totalVariant
   * 2, since DISTINCT keeps the repeated joined rows from counting as 3.
   */
  @Query("  SELECT    ProductOutlet.productId as id,   ProductVariantOutlet.variantId as variantId,   "
          + "ProductVariantOutlet.name as variantName,   ProductOutlet.productName as name,   "
          + "CategoryOutlet.categoryId as categoryId,   CategoryOutlet.label as categoryName,   "
          + "ProductOutlet.image as image,   ProductVariantOutlet.pv_sellingPrice as sellingPrice,   "
          + "COUNT(DISTINCT ProductVariantOutlet.variantId) as totalVariant,   tmp_transaction.qty as qty FROM   "
          + "ProductVariantOutlet LEFT JOIN   ProductOutlet ON(       ProductVariantOutlet.f_productId = "
          + "ProductOutlet.productId ) LEFT JOIN   CategoryOutlet ON(   ProductOutlet.f_categoryId = "
          + "CategoryOutlet.categoryId ) LEFT JOIN   tmp_transaction ON(   tmp_transaction.fk_productVariantId = "
          + "ProductVariantOutlet.variantId AND tmp_transaction.subOrderId IS NULL ) GROUP BY   "
          + "ProductVariantOutlet.f_productId")
  fun getAllNew(): LiveData<List<VariantOutlet2>>

  /**
   * One row per product, matched on the product name with keywords as the LIKE pattern, so a % or
   * _ inside keywords acts as a wildcard.
   */
  @Query("  SELECT    ProductOutlet.productId as id,   ProductVariantOutlet.variantId as variantId,   "
          + "ProductVariantOutlet.name as variantName,   ProductOutlet.productName as name,   "
          + "CategoryOutlet.categoryId as categoryId,   CategoryOutlet.label as categoryName,   "
          + "ProductOutlet.image as image,   ProductVariantOutlet.pv_sellingPrice as sellingPrice,   "
          + "ProductOutlet.socialPaymentUrl as socialPaymentUrl,   COUNT(DISTINCT ProductVariantOutlet.variantId)"
          + " as totalVariant,   tmp_transaction.qty as qty,   (SELECT GROUP_CONCAT (tmp_transaction.subtitle || "
          + "' ' ||        tmp_transaction.qty) FROM tmp_transaction       WHERE "
          + "tmp_transaction.subOrderId IS NULL AND tmp_transaction.fk_productVariantId IN        (SELECT ProductVariantOutlet.variantId FROM "
          + "ProductVariantOutlet        WHERE ProductVariantOutlet.f_productId = ProductOutlet.productId))      "
          + "  as itemSelected FROM   ProductVariantOutlet LEFT JOIN   ProductOutlet ON(   "
          + "ProductVariantOutlet.f_productId = ProductOutlet.productId ) LEFT JOIN   CategoryOutlet ON(   "
          + "ProductOutlet.f_categoryId = CategoryOutlet.categoryId ) LEFT JOIN   tmp_transaction ON(   "
          + "tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId AND tmp_transaction.subOrderId "
          + "IS NULL ) WHERE   ProductOutlet.productName LIKE :keywords GROUP BY   "
          + "ProductVariantOutlet.f_productId")
  /**
   * Builds the same row as getAllNew plus socialPaymentUrl and itemSelected. itemSelected joins
   * subtitle and qty from every null-subOrderId tmp_transaction row on any variant of the product,
   * separated by GROUP_CONCAT's default comma, as in "Small 2,Large 1". It is null when there are
   * no such rows. Without % in keywords only a whole-name match qualifies, which SQLite compares
   * case-insensitively for ASCII letters.
   */
  fun search(keywords: String): LiveData<List<VariantOutlet2>>

  @Query("  SELECT    ProductOutlet.productId as id,   ProductVariantOutlet.variantId as variantId,   "
          + "ProductVariantOutlet.name as variantName,   ProductOutlet.productName as name,   "
          + "CategoryOutlet.categoryId as categoryId,   CategoryOutlet.label as categoryName,   "
          + "ProductOutlet.image as image,   ProductVariantOutlet.pv_sellingPrice as sellingPrice,   "
          + "ProductOutlet.socialPaymentUrl as socialPaymentUrl,   COUNT(DISTINCT ProductVariantOutlet.variantId)"
          + " as totalVariant,   tmp_transaction.qty as qty,   (SELECT GROUP_CONCAT (tmp_transaction.subtitle || "
          + "' ' ||        tmp_transaction.qty) FROM tmp_transaction       WHERE tmp_transaction.subOrderId IS "
          + "NULL AND tmp_transaction.fk_productVariantId IN        (SELECT ProductVariantOutlet.variantId FROM "
          + "ProductVariantOutlet        WHERE ProductVariantOutlet.f_productId = ProductOutlet.productId))      "
          + "  as itemSelected FROM   ProductVariantOutlet LEFT JOIN   ProductOutlet ON(   "
          + "ProductVariantOutlet.f_productId = ProductOutlet.productId ) LEFT JOIN   CategoryOutlet ON(   "
          + "ProductOutlet.f_categoryId = CategoryOutlet.categoryId ) LEFT JOIN   tmp_transaction ON(   "
          + "tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId AND tmp_transaction.subOrderId "
          + "IS NULL ) WHERE   ProductOutlet.productId IN (SELECT product_category.productId FROM "
          + "product_category WHERE product_category.categoryId = :categoryId) GROUP BY   "
          + "ProductVariantOutlet.f_productId ORDER BY   ProductVariantOutlet.name ASC")
  /**
   * Membership comes from the product_category link table, so a product appears under a category
   * even when its own f_categoryId differs. The returned categoryId and categoryName still come
   * from f_categoryId. Sorting uses the variant name of whichever row the group kept.
   */
  fun getByCategoryId2(categoryId: Int): LiveData<List<VariantOutlet2>>

  @Query("SELECT * FROM ProductOutlet")
  fun getAll(): LiveData<List<ProductOutlet>?>

  /**
   * LIMIT 1 keeps at most one row; when no product matches, Room emits null even though the
   * declared type is non-null.
   */
  @Query("SELECT * FROM ProductOutlet WHERE productId = :productId LIMIT 1")
  fun findById(productId: Int): LiveData<ProductOutlet>

  @Query("  SELECT    ProductOutlet.productId as productId,   ProductVariantOutlet.variantId as variantId,   "
          + "CategoryOutlet.categoryId as categoryId,   ProductVariantOutlet.name as variantName,   "
          + "ProductOutlet.productName as productName,   CategoryOutlet.label as categoryName,   "
          + "ProductOutlet.image as image,   ProductVariantOutlet.pv_sellingPrice as sellingPrice FROM   "
          + "ProductVariantOutlet LEFT JOIN   ProductOutlet ON(   ProductVariantOutlet.f_productId = "
          + "ProductOutlet.productId ) LEFT JOIN   CategoryOutlet ON(   ProductOutlet.f_categoryId = "
          + "CategoryOutlet.categoryId ) WHERE   ProductVariantOutlet.variantId = :variantId GROUP BY   "
          + "ProductVariantOutlet.variantId")
  /**
   * Synchronous lookup of one variant, so Room's default main-thread check applies and it must be
   * called off the UI thread. Room fills VariantOutlet by matching each column alias to a property
   * name.
   */
  fun detailVariant(variantId: Int): VariantOutlet

  @Query("  SELECT    ProductOutlet.productId as id,   ProductVariantOutlet.variantId as variantId,   "
          + "ProductVariantOutlet.name as variantName,   ProductOutlet.productName as name,   "
          + "CategoryOutlet.categoryId as categoryId,   CategoryOutlet.label as categoryName,   "
          + "ProductOutlet.image as image,   ProductVariantOutlet.pv_sellingPrice as sellingPrice,   0 as "
          + "totalVariant,   0 as qty FROM   ProductVariantOutlet LEFT JOIN   ProductOutlet ON(       "
          + "ProductVariantOutlet.f_productId = ProductOutlet.productId ) LEFT JOIN   CategoryOutlet ON(   "
          + "ProductOutlet.f_categoryId = CategoryOutlet.categoryId ) WHERE    ProductVariantOutlet.sku = :sku "
          + "GROUP BY   ProductVariantOutlet.f_productId")
  /**
   * totalVariant and qty are fixed at 0 here instead of being computed, and null is returned when
   * no variant has this sku. If variants of several products share the sku, several rows match and
   * only the first becomes the result.
   */
  fun getDetailVariantBySku(sku: String): VariantOutlet2?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertMany(items: List<ProductOutlet>)

  /**
   * Both steps run in one transaction: if insertMany fails, the delete is rolled back, and
   * LiveData observers are never notified of an empty table between the two steps.
   */
  @Transaction
  fun deleteAndInsert(items: List<ProductOutlet>) {
    deleteAll()
    insertMany(items)
  }

  /**
   * With REPLACE, an item whose primary key already exists overwrites the stored row instead of
   * failing.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertSingle(vararg item: ProductOutlet)

  /**
   * Room picks the row to delete by the item's primary key alone; the other field values are not
   * compared.
   */
  @Delete
  fun deleteSingle(item: ProductOutlet)

  @Query("DELETE FROM ProductOutlet")
  fun deleteAll()

  /**
   * Counts ProductOutlet rows only, not variants, and emits a new count after each change to the
   * table.
   */
  @Query("SELECT COUNT(*) FROM ProductOutlet")
  fun getTotalProductOutlet(): LiveData<Int>

  /**
   * Row type for detailVariant. categoryName and image are nullable because the category and
   * product columns arrive through LEFT JOINs.
   */
  @Parcelize
  data class VariantOutlet(
    var productId: Int,
    var variantId: Int,
    var categoryId: Int,
    var variantName: String,
    var productName: String,
    var categoryName: String? = null,
    var image: String? = null,
    var sellingPrice: Int = 0
  ) : Parcelable

  /**
   * The defaults let Room build rows from queries that omit columns. No query here selects isOpen,
   * so it keeps its default.
   */
  @Parcelize
  data class VariantOutlet2(
    var id: Int = 0,
    var variantId: Int = 0,
    var variantName: String = "",
    var name: String = "",
    var categoryId: Int? = null,
    var categoryName: String? = null,
    var image: String? = null,
    var sellingPrice: Int = 0,
    var socialPaymentUrl: String? = null,
    var totalVariant: Int = 0,
    var qty: Int = 0,
    var itemSelected: String? = null,
    @Ignore
    var isOpen: Boolean = false
  ) : Parcelable
}
