package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.database.model.PromoConditionItem
import velrolia.tech.pasarind.database.model.PromoRewardItem

/**
 * Room DAO for promos and the condition and reward items stored under a promo id.
 */
@Dao
interface PromoDao{
    /**
     * A promo whose primary key already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg item: Promo)

    /**
     * Uses Room's default ABORT strategy, so a duplicate key throws instead of overwriting.
     */
    @Insert
    abstract fun insertMany(items: List<Promo>)

    /**
     * Runs as one transaction. If insertMany throws, for example on two items with the same key,
     * the delete is rolled back and the old rows stay. An empty list leaves the table empty.
     */
    @Transaction
    open fun deleteAndInsert(items: List<Promo>){
        deleteAll()
        insertMany(items)
    }

    @Query("DELETE FROM promo")
    abstract fun deleteAll()

    @Transaction
    @Query("SELECT * FROM promo")
    abstract fun getAll(): LiveData<List<Promo>>

    /**
     * Returns null when no promo has this id.
     */
    @Transaction
    @Query("SELECT * FROM promo WHERE promo_id = :promoId")
    abstract fun detailNullable(promoId: Int): Promo?

    @Transaction
    @Query("SELECT * FROM promo WHERE promo_id = :promoId")
    abstract fun detail(promoId: Int): Promo

    /**
     * Keeps only promos of this store whose status, alignment and channel ids are all 1.
     */
    @Transaction
    @Query("SELECT * FROM promo WHERE promoStatusId = 1 AND promoAlignmentId = 1 AND promoChannelId = 1 AND store_id = :storeId")
    abstract fun getPromoList(storeId: Int): List<Promo>

    @Transaction
    @Query("SELECT * FROM promo_condition_item WHERE promo_condition_item.fk_promo_id = :promoId")
    abstract fun getPromoCondition(promoId : Int) : List<PromoConditionItem>

    @Transaction
    @Query("SELECT * FROM promo_reward_item WHERE promo_reward_item.fk_promo_id = :promoId")
    abstract fun getPromoReward(promoId : Int) : List<PromoRewardItem>

    /**
     * The LEFT JOINs keep a condition row even when no product, variant or category matches. The
     * joined name columns are then null.
     */
    @Query("SELECT promo_condition_item.*, product.name AS product_name, variant.variantName AS variantName, category.name AS categoryName FROM promo_condition_item LEFT JOIN product ON (CASE WHEN promo_condition_item.productId IS NOT NULL THEN promo_condition_item.productId = product.productId ELSE product.productId = product.categoryId END) LEFT JOIN variant ON (CASE WHEN promo_condition_item.variantId IS NOT NULL THEN promo_condition_item.variantId = variant.variantId ELSE variant.variantId = variant.categoryId END) LEFT JOIN category ON (CASE WHEN promo_condition_item.categoryId IS NOT NULL THEN promo_condition_item.categoryId = category.id ELSE category.id = category.parentCategoryId END) WHERE fk_promo_id = :promoId")
    abstract fun listPromoCondition(promoId : Int) : List<PromoConditionItemVariant>

    /**
     * The argument is compared with fk_promo_id, so it selects by promo id. When the promo has
     * several reward items, only one row is returned.
     */
    @Transaction
    @Query("SELECT * FROM promo_reward_item WHERE promo_reward_item.fk_promo_id = :rewardId")
    abstract fun getDetailReward(rewardId: Int) : PromoRewardItemVariant

    /**
     * The LEFT JOINs keep reward items without a matching product or variant. Their names come
     * back null.
     */
    @Query("SELECT promo_reward_item.*, product.name AS product_name, variant.variantName AS variantName FROM promo_reward_item LEFT JOIN product ON promo_reward_item.productId  = product.productId LEFT JOIN variant ON promo_reward_item.variantId = variant.variantId WHERE fk_promo_id = :promoId")
    abstract fun listPromoReward(promoId : Int) : List<PromoRewardItemVariant>

    /**
     * Row shape for listPromoCondition. The ids and names are nullable because a condition may
     * name only one of product, variant or category.
     */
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
     * Row shape for the reward queries.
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
        // Declared outside the constructor, so equals, hashCode and copy ignore it, and a copy
        // starts unselected.
        var selected = false
    }

    /**
     * SQLite returns UTC as text in the form "YYYY-MM-DD HH:MM:SS", e.g. "2000-01-31 13:05:00".
     */
    @Query("SELECT CURRENT_TIMESTAMP")
    abstract fun getNowTime() : String
}
