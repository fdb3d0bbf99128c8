/*
 * Room generates the SQL access for the cart lines held in tmp_transaction. Writers insert lines,
 * change quantities, prices and notes by transactionId, and clear lines by their promo state.
 * Readers expose the cart as LiveData lists and totals, or as one-shot lists and sums. Several
 * queries keep lines already on a sub order (subOrderId set) apart from new ones, and separate
 * promo lines (promoId set) from ordinary ones. The per-category, per-product and per-variant
 * totals join ProductVariantOutlet and ProductOutlet to reach a line's product and category.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import velrolia.tech.pasarind.database.model.TmpTransaction

/**
 * The cart lines in tmp_transaction. Update and delete methods return the number of rows changed.
 * The total queries return 0 when no row matches; the LiveData totals emit null then.
 */
@Dao
interface TmpTransactionDao {
    /**
     * Returns the row id; REPLACE overwrites a line with the same transactionId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSingle(tmpTransaction: TmpTransaction): Long

    /**
     * REPLACE overwrites lines whose primary key already exists, so inserting the same lines again
     * does not duplicate them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(tmpTransactions: List<TmpTransaction>)

    /**
     * Sets only qty and the two subtotals; sellingPrice and discount keep their stored values, so
     * the caller must compute the subtotals from them.
     */
    @Query(" UPDATE tmp_transaction  SET qty = :qty , subtotalBeforeDiscount = :subtotalBeforeDiscount , "
            + "subtotalAfterDiscount = :subtotalAfterDiscount WHERE transactionId = :id")
    fun updateItem(id: Int, qty: Int, subtotalBeforeDiscount: Int, subtotalAfterDiscount: Int): Int

    /**
     * Writes qty, price, discount, both subtotals and the description in one statement, so a line
     * never holds a new qty beside old subtotals; a null description clears the note.
     */
    @Query(" UPDATE tmp_transaction  SET qty = :qty , sellingPrice = :sellingPrice , discount = :discount , "
            + "subtotalBeforeDiscount = :subtotalBeforeDiscount , subtotalAfterDiscount = :subtotalAfterDiscount, "
            + "description = :description WHERE transactionId = :id")
    fun update(
        id: Int,
        qty: Int,
        sellingPrice: Int,
        discount: Int,
        subtotalBeforeDiscount: Int,
        subtotalAfterDiscount: Int,
        description: String?
    ): Int

    /**
     * Same columns as update except description, which keeps its stored value.
     */
    @Query(" UPDATE tmp_transaction  SET qty = :qty , sellingPrice = :sellingPrice , discount = :discount , "
            + "subtotalBeforeDiscount = :subtotalBeforeDiscount , subtotalAfterDiscount = :subtotalAfterDiscount "
            + "WHERE transactionId = :id")
    fun updateQty(
        id: Int,
        qty: Int,
        sellingPrice: Int,
        discount: Int,
        subtotalBeforeDiscount: Int,
        subtotalAfterDiscount: Int
    ): Int

    /**
     * Only the note changes; the amounts are left untouched.
     */
    @Query(" UPDATE tmp_transaction  SET  description = :description WHERE transactionId = :id")
    fun updateDescription(id: Int, description: String?): Int

    /**
     * Only sellingPrice changes; the stored subtotals still reflect the old price until another
     * update recomputes them.
     */
    @Query(" UPDATE tmp_transaction  SET  sellingPrice = :sellingPrice WHERE transactionId = :id")
    fun updateSellingPrice(id: Int, sellingPrice: Int): Int

    @Query("DELETE FROM tmp_transaction")
    fun deleteAllTmpTransaction(): Int

    /**
     * Removes lines with alreadyAssignPromo = 0 and keeps those already assigned to a promo.
     */
    @Query("DELETE FROM tmp_transaction WHERE tmp_transaction.alreadyAssignPromo=0")
    fun deleteNotAssignPromo(): Int

    /**
     * Removes every promo-produced line, meaning one with a promoId or one flagged fromPromo;
     * ordinary lines survive.
     */
    @Query("DELETE FROM tmp_transaction WHERE tmp_transaction.promoId IS NOT NULL OR tmp_transaction.fromPromo ="
            + " 1")
    fun deleteAssignPromo(): Int

    @Query("DELETE FROM tmp_transaction WHERE transactionId = :id")
    fun deleteTmpTransactionById(id: Int): Int

    /**
     * Removes only the variant's lines that are not yet on a sub order; lines with a subOrderId
     * stay.
     */
    @Query("DELETE FROM tmp_transaction WHERE fk_productVariantId = :productVariantId AND subOrderId IS NULL")
    fun deleteTmpTransactionByVariantId(productVariantId: Int): Int

    /**
     * The subtotals are the given prices times the stored qty; the stored discount is taken off the
     * second one.
     */
    @Query(" UPDATE tmp_transaction  SET title = :title , itemPrice = :itemPrice, sellingPrice = :sellingPrice, "
            + "subtotalBeforeDiscount = (:priceBeforeDiscount * qty) , subtotalAfterDiscount = "
            + "((:priceAfterDiscount * qty) - discount) WHERE transactionId = :id")
    /**
     * Example: priceBeforeDiscount 10000 and priceAfterDiscount 9000, with a stored qty of 3 and a
     * stored discount of 500, give subtotalBeforeDiscount 30000 and subtotalAfterDiscount 26500.
     * qty and discount come from the row, not from the arguments.
     */
    fun updateExtraCharge(
        id: Int,
        title: String?,
        itemPrice: Int,
        sellingPrice: Int,
        priceBeforeDiscount: Int,
        priceAfterDiscount: Int
    ): Int

    @Query("SELECT COUNT(*) FROM tmp_transaction")
    fun getCountTemporaryTransaction(): Int

    /**
     * Returns null when the variant has no line without a sub order; when there are several, LIMIT
     * 1 without ORDER BY returns any one of them.
     */
    @Query("SELECT * FROM tmp_transaction WHERE fk_productVariantId = :productVariantId AND subOrderId is null "
            + "LIMIT 1")
    fun findByProductVariantId(productVariantId: Int): TmpTransaction?

    @Query("SELECT * FROM tmp_transaction WHERE transactionId = :id")
    fun findById(id: Int): TmpTransaction?

    /**
     * Room expands listId into one placeholder per id. LIMIT 1 keeps at most one row.
     */
    @Query("SELECT * FROM tmp_transaction WHERE transactionId IN(:listId) LIMIT 1")
    fun findByListId(listId: List<Int>): List<TmpTransaction>

    /**
     * Sums only lines with no subOrderId, so lines already on a sub order are left out of this
     * total.
     */
    @Query("SELECT SUM(subtotalAfterDiscount) FROM tmp_transaction WHERE subOrderId is null")
    fun getTotalTransactionSubOrderIdIsNull(): LiveData<Long>

    /**
     * Sum of every line after discount.
     */
    @Query("SELECT SUM(subtotalAfterDiscount) FROM tmp_transaction ORDER BY transactionId ASC")
    fun getTotalTmpTransaction(): LiveData<Long>

    /**
     * Promo lines are hidden. "subOrderId is null DESC" sorts new lines (value 1) before lines on
     * a sub order (value 0), then by transactionId within each group.
     */
    @Query("SELECT * FROM tmp_transaction WHERE  tmp_transaction.promoId IS NULL ORDER BY subOrderId is null "
            + "DESC,transactionId ASC")
    fun getAllTransaction(): LiveData<List<TmpTransaction>>

    /**
     * Every line, promo lines included, in ascending transactionId order.
     */
    @Query("SELECT * FROM tmp_transaction ORDER BY transactionId ASC")
    fun getAllTransaction2(): LiveData<List<TmpTransaction>>

    /**
     * Every line with the product, category and variant name of its variant, for matching promo
     * conditions.
     */
    @Query("   SELECT        tmp_transaction.transactionId as id,       tmp_transaction.fk_productVariantId as "
            + "variantId,       tmp_transaction.title as title,       tmp_transaction.subtitle as subtitle,       "
            + "tmp_transaction.description as description,       tmp_transaction.image as image,       "
            + "tmp_transaction.qty as qty,       tmp_transaction.itemPrice as itemPrice,       "
            + "tmp_transaction.sellingPrice as sellingPrice,       tmp_transaction.discount as discount,       "
            + "tmp_transaction.subtotalBeforeDiscount as subtotalBeforeDiscount,       "
            + "tmp_transaction.subtotalAfterDiscount as subtotalAfterDiscount,       tmp_transaction.subOrderId as "
            + "subOrderId,       tmp_transaction.serverId as serverId,       tmp_transaction.itemState as "
            + "itemState,       tmp_transaction.fromPromo as fromPromo,       tmp_transaction.promoName as "
            + "promoName,       tmp_transaction.promoId as promoId,       tmp_transaction.impactId as impactId,    "
            + "   tmp_transaction.alreadyAssignPromo as alreadyAssignPromo,       ProductVariantOutlet.f_productId "
            + "as productId,       ProductOutlet.f_categoryId as categoryId,       ProductVariantOutlet.name as "
            + "variantName   FROM        tmp_transaction    LEFT JOIN       ProductVariantOutlet   ON(       "
            + "tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId   )   LEFT JOIN       "
            + "ProductOutlet   ON(       ProductVariantOutlet.f_productId = ProductOutlet.productId   )")
    /**
     * The LEFT JOINs keep lines whose variant is not in ProductVariantOutlet, with productId,
     * categoryId and variantName set to null. The column aliases must match the field names of
     * TmpTransactionPromoFilter. The result is a one-shot list, not LiveData.
     */
    fun getAllTransaction3(): List<TmpTransactionPromoFilter>

    /**
     * Lines not from a promo, one per backend item (serverId) and sub order, with qty summed.
     */
    @Query("   SELECT        tmp_transaction.transactionId,       tmp_transaction.fk_productVariantId,       "
            + "tmp_transaction.title,       tmp_transaction.subtitle,       tmp_transaction.description,       "
            + "tmp_transaction.image,       SUM(tmp_transaction.qty) as qty,       tmp_transaction.itemPrice,      "
            + " tmp_transaction.sellingPrice,       tmp_transaction.discount,       "
            + "tmp_transaction.subtotalBeforeDiscount,       tmp_transaction.subtotalAfterDiscount,       "
            + "tmp_transaction.subOrderId,       tmp_transaction.serverId,       tmp_transaction.itemState,       "
            + "tmp_transaction.fromPromo,       tmp_transaction.promoName,       tmp_transaction.promoId,       "
            + "tmp_transaction.alreadyAssignPromo,       tmp_transaction.impactId   FROM        tmp_transaction    "
            + "WHERE       tmp_transaction.promoId IS NULL   GROUP BY        serverId,subOrderId   ORDER BY        "
            + "transactionId ASC")
    /**
     * Lines with the same serverId and subOrderId fold into one row with qty summed, and SQLite
     * groups NULLs together. The other columns come from an arbitrary row of the group, so the
     * subtotals are not summed.
     */
    fun getAllTransaction4(): LiveData<List<TmpTransaction>>

    /**
     * Promo lines, one per variant (or discount) and promo, with qty and discount summed.
     */
    @Query("   SELECT        tmp_transaction.transactionId,       tmp_transaction.fk_productVariantId,       "
            + "tmp_transaction.title,       tmp_transaction.subtitle,       tmp_transaction.description,       "
            + "tmp_transaction.image,       SUM(tmp_transaction.qty) as qty,       tmp_transaction.itemPrice,      "
            + " tmp_transaction.sellingPrice,       SUM(tmp_transaction.discount) as discount,       "
            + "tmp_transaction.subtotalBeforeDiscount,       tmp_transaction.subtotalAfterDiscount,       "
            + "tmp_transaction.subOrderId,       tmp_transaction.serverId,       tmp_transaction.itemState,       "
            + "tmp_transaction.fromPromo,       tmp_transaction.promoName,       tmp_transaction.promoId,       "
            + "tmp_transaction.impactId,       tmp_transaction.alreadyAssignPromo   FROM        tmp_transaction    "
            + "WHERE       tmp_transaction.promoId IS NOT NULL   GROUP BY        "
            + "IFNULL(fk_productVariantId,discount),promoId   ORDER BY        transactionId ASC")
    /**
     * IFNULL groups by variant, or by discount for a line with no variant. For example, two lines
     * of variant 7 under promo 2 with discounts 500 and 300 become one row with discount 800,
     * while discount-only lines merge only when their discount and promoId are equal.
     */
    fun getAllTransaction5(): LiveData<List<TmpTransaction>>

    /**
     * The subtitle field is filled from the title column. The image is taken from the product
     * through the LEFT JOINs and is null when the variant or product is not found.
     */
    @Query("SELECT    tmp_transaction.transactionId as transactionId,   tmp_transaction.sellingPrice as "
            + "sellingPrice,   tmp_transaction.qty as qty,   tmp_transaction.itemPrice as itemPrice,   "
            + "tmp_transaction.subtotalBeforeDiscount as subtotalBeforeDiscount,   "
            + "tmp_transaction.subtotalAfterDiscount as subtotalAfterDiscount,   tmp_transaction.discount as "
            + "discount,   tmp_transaction.description as description,   tmp_transaction.title as title,    "
            + "tmp_transaction.title as subtitle,    tmp_transaction.itemState as itemState,    ProductOutlet.image"
            + " as productImage  FROM    tmp_transaction  LEFT JOIN    ProductVariantOutlet  ON (   "
            + "tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId ) LEFT JOIN    ProductOutlet  "
            + "ON (   ProductVariantOutlet.f_productId = ProductOutlet.productId ) WHERE    "
            + "tmp_transaction.transactionId = :id  LIMIT 1")
    fun getDetailTransaction(id: Int): LiveData<DetailTransaction>

    /**
     * The INNER JOINs drop lines whose variant or product is not in the outlet tables, and the
     * WHERE drops products without a category, so these totals can fall below the whole cart.
     */
    @Query("   SELECT        SUM(tmp_transaction.qty)    FROM        tmp_transaction as tmp_transaction   INNER "
            + "JOIN       ProductVariantOutlet   ON(       tmp_transaction.fk_productVariantId = "
            + "ProductVariantOutlet.variantId   )   INNER JOIN       ProductOutlet   ON(       "
            + "ProductVariantOutlet.f_productId = ProductOutlet.productId   )   WHERE        "
            + "ProductOutlet.f_categoryId IS NOT NULL ")
    fun totalQtyAllCategory(): Int

    @Query("   SELECT        SUM(tmp_transaction.subtotalAfterDiscount)    FROM        tmp_transaction    INNER "
            + "JOIN       ProductVariantOutlet   ON(       tmp_transaction.fk_productVariantId = "
            + "ProductVariantOutlet.variantId   )   INNER JOIN       ProductOutlet   ON(       "
            + "ProductVariantOutlet.f_productId = ProductOutlet.productId   )   WHERE        "
            + "ProductOutlet.f_categoryId IS NOT NULL")
    fun totalAmountAllCategory(): Int

    /**
     * Uses the same joins as the all-category sums, filtered to a single f_categoryId.
     */
    @Query("   SELECT        SUM(qty)    FROM        tmp_transaction    INNER JOIN       ProductVariantOutlet   "
            + "ON(       tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId   )   INNER JOIN     "
            + "  ProductOutlet   ON(       ProductVariantOutlet.f_productId = ProductOutlet.productId   )   WHERE  "
            + "      ProductOutlet.f_categoryId = :categoryId ")
    fun totalQtyByCategoryId(categoryId: Int): Int

    @Query("   SELECT        SUM(tmp_transaction.subtotalAfterDiscount)    FROM        tmp_transaction    INNER "
            + "JOIN       ProductVariantOutlet   ON(       tmp_transaction.fk_productVariantId = "
            + "ProductVariantOutlet.variantId   )   INNER JOIN       ProductOutlet   ON(       "
            + "ProductVariantOutlet.f_productId = ProductOutlet.productId   )   WHERE        "
            + "ProductOutlet.f_categoryId = :categoryId ")
    fun totalAmountByCategoryId(categoryId: Int): Int

    /**
     * Counts only non-promo lines (fromPromo = 0) of the product's variants, while
     * totalAmountByProductId below also includes promo lines.
     */
    @Query("   SELECT        SUM(qty)    FROM        tmp_transaction    INNER JOIN       ProductVariantOutlet   "
            + "ON(       tmp_transaction.fk_productVariantId = ProductVariantOutlet.variantId   )   WHERE        "
            + "ProductVariantOutlet.f_productId = :productId    AND        tmp_transaction.fromPromo = 0")
    fun totalQtyByProductId(productId: Int): Int

    @Query("   SELECT        SUM(tmp_transaction.subtotalAfterDiscount)    FROM        tmp_transaction    INNER "
            + "JOIN       ProductVariantOutlet   ON(       tmp_transaction.fk_productVariantId = "
            + "ProductVariantOutlet.variantId   )   WHERE        ProductVariantOutlet.f_productId = :productId ")
    fun totalAmountByProductId(productId: Int): Int

    /**
     * No join here, so every line of the variant counts, whether it is a promo line or not and
     * whether or not it is on a sub order.
     */
    @Query("   SELECT        SUM(qty)    FROM        tmp_transaction    WHERE        "
            + "tmp_transaction.fk_productVariantId = :productVariantId ")
    fun totalQtyByVariantId(productVariantId: Int): Int

    @Query("   SELECT        SUM(tmp_transaction.subtotalAfterDiscount)    FROM        tmp_transaction    WHERE "
            + "       tmp_transaction.fk_productVariantId = :productVariantId ")
    fun totalAmountByVariantId(productVariantId: Int): Int

    /**
     * Row shape of getAllTransaction3. Room fills it by matching the query's column aliases to
     * these names, and the product fields are null for lines the LEFT JOINs could not match.
     */
    data class TmpTransactionPromoFilter(
        var id: Int?,
        var variantId: Int?,
        var title: String?,
        var subtitle: String?,
        var description: String?,
        var image: String?,
        var qty: Int,
        var itemPrice: Int?,
        var sellingPrice: Int?,
        var discount: Int?,
        var subtotalBeforeDiscount: Int?,
        var subtotalAfterDiscount: Int?,
        var subOrderId: Int?,
        var serverId: String?,
        var itemState: Int?,
        var fromPromo: Boolean,
        var promoName: String,
        var promoId: Int?,
        var impactId: String?,
        var alreadyAssignPromo: Boolean,
        var productId: Int?,
        var categoryId: Int?,
        var variantName: String?
    )

    /**
     * Row shape of getDetailTransaction; itemPrice, discount and both subtotals are read into Long
     * fields, while sellingPrice and qty are Int.
     */
    data class DetailTransaction(
        var transactionId: Int,
        var sellingPrice: Int?,
        var qty: Int?,
        var itemPrice: Long?,
        var subtotalBeforeDiscount: Long?,
        var subtotalAfterDiscount: Long?,
        var discount: Long?,
        var description: String?,
        var title: String?,
        var subtitle: String?,
        var itemState: Int?,
        var productImage: String?
    )
}
