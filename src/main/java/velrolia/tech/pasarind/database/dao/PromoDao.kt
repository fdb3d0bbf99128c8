/*
 * Room data access for promos: it swaps the promo table wholesale, reads promos by id or as
 * observable lists, finds the promos running now at a store, and loads a promo's condition and
 * reward items either as plain entities or as flat rows joined with product, variant and category
 * names. The joined queries fill the two nested data classes by column alias, so each alias has to
 * keep matching a property name. PromoConverter is registered on the whole DAO, so its conversions
 * apply to every method here.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Ignore
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.TypeConverters
import velrolia.tech.pasarind.database.converter.PromoConverter
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.database.model.PromoConditionItem
import velrolia.tech.pasarind.database.model.PromoRewardItem

@Dao
@TypeConverters(PromoConverter::class)
interface PromoDao{
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg item: Promo)

    /**
     * Like insert, a promo whose key already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMany(items: List<Promo>)

    /**
     * Runs as one transaction. If insertMany throws, the delete is rolled back and the old rows
     * stay. An empty list leaves the table empty.
     */
    @Transaction
    open fun deleteAndInsert(items: List<Promo>){
        // Clearing first means promos absent from the new list do not survive; inserting before
        // deleting would wipe the new rows as well.
        deleteAll()
        insertMany(items)
    }

    @Query("DELETE FROM promo")
    abstract fun deleteAll()

    /**
     * Room re-runs the query and emits a fresh list whenever the promo table changes; an empty
     * table emits an empty list.
     */
    @Transaction
    @Query("SELECT * FROM promo")
    abstract fun getAll(): LiveData<List<Promo>>

    /**
     * Gives null when no promo has this id; detail below runs the same query with a non-null
     * result type.
     */
    @Transaction
    @Query("SELECT * FROM promo WHERE promo.promoId = :promoId LIMIT 1")
    abstract fun detailNullable(promoId: Int): Promo?

    @Transaction
    @Query("SELECT * FROM promo WHERE promo.promoId = :promoId LIMIT 1")
    abstract fun detail(promoId: Int): Promo

    /**
     * Promos of this store whose date and time window holds the current local date and time.
     */
    @Transaction
    @Query(" SELECT   promo.* FROM   promo_stores INNER JOIN   promo ON(   promo_stores.promoId = promo.promoId "
            + ") WHERE   promo_stores.storeId = :storeId AND   strftime('%Y-%m-%d','now','localtime') BETWEEN "
            + "promo.dateStart AND promo.dateFinish AND   strftime('%H:%M:%S','now','localtime') BETWEEN "
            + "promo.timeStart AND promo.timeFinish")
    /**
     * Dates and times are compared as text, so the window works when dates are stored as
     * YYYY-MM-DD and times as HH:MM:SS. BETWEEN includes both ends: a window from 08:00:00 to
     * 17:00:00 matches at 13:05:00 and at 17:00:00 but not at 17:00:01. The time is tested apart
     * from the date, so a window from 22:00:00 to 02:00:00 never matches. A promo linked to the
     * store by two promo_stores rows appears twice.
     */
    abstract fun getPromoList(storeId: Int): List<Promo>

    @Transaction
    @Query("SELECT * FROM promo_condition_items WHERE promo_condition_items.promoId = :promoId")
    abstract fun getPromoCondition(promoId : Int) : List<PromoConditionItem>

    /**
     * Reward items link to their promo through fk_promoId, not through promoId as condition items
     * do.
     */
    @Transaction
    @Query("SELECT * FROM promo_reward_items WHERE promo_reward_items.fk_promoId = :promoId")
    abstract fun getPromoReward(promoId : Int) : List<PromoRewardItem>

    /**
     * LEFT JOINs keep every condition item even when its variant, product or category row is
     * missing, and the matching name is then null. For example, a condition that sets only
     * fk_categoryId comes back with productName and variantName null and categoryName from
     * CategoryOutlet.label.
     */
    @Query("   SELECT         promo_condition_items.promo_condition_item_id as promoConditionId,       "
            + "promo_condition_items.promoConditionTypeId as promoConditionTypeId,       promo_condition_items.qty "
            + "as qty,       promo_condition_items.fk_productId as productId,       "
            + "promo_condition_items.fk_variantId as variantId,       promo_condition_items.fk_categoryId as "
            + "categoryId,       ProductOutlet.productName as productName,       ProductVariantOutlet.name as "
            + "variantName,       CategoryOutlet.label as categoryName   FROM       promo_condition_items    LEFT "
            + "JOIN       ProductVariantOutlet   ON(       promo_condition_items.fk_variantId = "
            + "ProductVariantOutlet.variantId   )   LEFT JOIN       ProductOutlet   ON(       "
            + "promo_condition_items.fk_productId = ProductOutlet.productId   )   LEFT JOIN       CategoryOutlet   "
            + "ON(       promo_condition_items.fk_categoryId = CategoryOutlet.categoryId   )   WHERE       "
            + "promo_condition_items.promoId = :promoId")
    abstract fun listPromoCondition(promoId : Int) : List<PromoConditionItemVariant>

    /**
     * The argument is compared with promoRewardItemId, so it selects one reward item.
     */
    @Transaction
    @Query("   SELECT         promo_reward_items.promoRewardItemId as promoRewardItemId,       "
            + "promo_reward_items.promoRewardTypeId as promoRewardTypeId,       promo_reward_items.discountType as "
            + "discountTypeId,       promo_reward_items.discountValue as discountValue,       "
            + "promo_reward_items.fk_variantId as variantId,       promo_reward_items.fk_productId as productId,   "
            + "    ProductVariantOutlet.name as variantName,       ProductOutlet.productName as productName,       "
            + "promo_reward_items.qty as qty,       promo_reward_items.addOnDiscount as addOnDiscount,       "
            + "promo_reward_items.maxDiscount as maxDiscount   FROM       promo_reward_items    LEFT JOIN       "
            + "ProductVariantOutlet   ON(       promo_reward_items.fk_variantId = ProductVariantOutlet.variantId   "
            + ")   LEFT JOIN       ProductOutlet   ON(       COALESCE(promo_reward_items.fk_productId, ProductVariantOutlet.f_productId) = "
            + "ProductOutlet.productId   )   WHERE       promo_reward_items.promoRewardItemId = :rewardId   LIMIT 1")
    /**
     * The product is found through fk_productId, or through the variant's f_productId when
     * fk_productId is null. For example, a reward with no product id and variant 7, whose variant
     * row has f_productId 3, gets the name of product 3.
     */
    abstract fun getDetailReward(rewardId: Int) : PromoRewardItemVariant

    /**
     * Uses the same columns and joins as getDetailReward, but filters by fk_promoId with no limit,
     * so it returns every reward of the promo. A change to the select list has to be made in both
     * queries.
     */
    @Query("   SELECT         promo_reward_items.promoRewardItemId as promoRewardItemId,       "
            + "promo_reward_items.promoRewardTypeId as promoRewardTypeId,       promo_reward_items.discountType as "
            + "discountTypeId,       promo_reward_items.discountValue as discountValue,       "
            + "promo_reward_items.fk_variantId as variantId,       promo_reward_items.fk_productId as productId,   "
            + "    ProductVariantOutlet.name as variantName,       ProductOutlet.productName as productName,       "
            + "promo_reward_items.qty as qty,       promo_reward_items.addOnDiscount as addOnDiscount,       "
            + "promo_reward_items.maxDiscount as maxDiscount   FROM       promo_reward_items    LEFT JOIN       "
            + "ProductVariantOutlet   ON(       promo_reward_items.fk_variantId = ProductVariantOutlet.variantId   "
            + ")   LEFT JOIN       ProductOutlet   ON(       COALESCE(promo_reward_items.fk_productId, ProductVariantOutlet.f_productId) = "
            + "ProductOutlet.productId   )   WHERE       promo_reward_items.fk_promoId = :promoId")
    abstract fun listPromoReward(promoId : Int) : List<PromoRewardItemVariant>

    data class PromoConditionItemVariant(
        val promoConditionId: Int,
        val promoConditionTypeId: Int,
        val qty: Int,
        val productId: Int? = null,
        val variantId: Int? = null,
        val categoryId : Int? = null,
        val productName: String? = null,
        val variantName: String? = null,
        val categoryName: String? = null
    )

    /**
     * Room passes every selected column to the constructor, so a NULL column arrives as null. The
     * 0 and empty-string defaults apply only when code builds an instance itself.
     */
    data class PromoRewardItemVariant(
        val promoRewardItemId: Int,
        val promoRewardTypeId: Int,
        val discountTypeId: Int,
        val discountValue : Double,
        val variantId : Int? = 0,
        val productId : Int? = 0,
        val variantName: String? = "",
        val productName: String? = "",
        val qty : Int,
        val addOnDiscount : ArrayList<String>?,
        val maxDiscount : Int? = null
    ) {
        // Declared in the body, so it is not a column and is left out of equals, hashCode and
        // copy. Every freshly read object starts unselected.
        @Ignore
        var selected = false
    }

    /**
     * SQLite returns the local time as text in the form "HH:MM:SS", e.g. "13:05:00".
     */
    @Query("SELECT strftime('%H:%M:%S','now','localtime')")
    abstract fun getNowTime() : String
}
