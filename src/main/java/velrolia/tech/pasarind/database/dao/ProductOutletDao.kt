package velrolia.tech.pasarind.database.dao

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.parcelize.Parcelize
import velrolia.tech.pasarind.database.model.ProductOutlet

@Dao
interface ProductOutletDao {

  @Query(
    "SELECT v.id,v.sku as name,v.sku,p.category_id,p.name,i.image,v.selling_price FROM product_outlet p "
        + "INNER JOIN variant_outlet v on p.id = v.product_id "
        + "INNER JOIN image_outlet i on v.image = i.property_id LIMIT 100"
  )
  fun getAllNew(): LiveData<List<VariantOutlet2>>

  /**
   * Inner joins drop variants that lack a matching category or image row. A % or _ inside keywords
   * acts as a LIKE wildcard, and results stop at 100 rows.
   */
  @Query(
    "SELECT v.id,v.sku as name,v.sku,p.category_id,c.name as category_name,p.name,i.image,v.selling_price,v.social_payment_url FROM product_outlet p "
        + "INNER JOIN variant_outlet v on p.id = v.product_id "
        + "INNER JOIN category_outlet c on p.category_id = c.id "
        + "INNER JOIN image_outlet i on v.image = i.property_id "
        + "WHERE v.name like '%'||:keywords||'%' or v.sku like '%'||:keywords||'%' LIMIT 100"
  )
  fun search(keywords: String): LiveData<List<VariantOutlet2>>

  @Query(
    "SELECT v.id,v.sku,p.category_id,p.name as category_name,p.name,v.image,v.selling_price FROM product_outlet p "
        + "INNER JOIN variant_outlet v on p.id = v.product_id "
        + "WHERE p.id = :categoryId ORDER BY p.name"
  )
  fun getByCategoryId2(categoryId: Int): LiveData<List<VariantOutlet2>>

  @Query("SELECT * FROM product_outlet")
  fun getAll(): LiveData<List<ProductOutlet>>

  @Query("SELECT * FROM product_outlet where id = :productId")
  fun findById(productId: Int): LiveData<ProductOutlet>

  /**
   * Returns the row directly rather than LiveData, so the query blocks the calling thread.
   */
  @Query("SELECT v.product_id, v.id, p.name as item_selected FROM variant_outlet as v INNER JOIN sku_outlet as p ON p.id = v.sku WHERE v.id = :variantId")
  fun detailVariant(variantId: Int): VariantOutlet

  @Query("SELECT *, p.name as item_selected FROM variant_outlet as v INNER JOIN sku_outlet as p ON p.id = v.sku where v.id = :sku")
  fun getDetailVariantBySku(sku: String): VariantOutlet2

  /**
   * REPLACE means an item whose id already exists overwrites that row instead of failing.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertMany(items: List<ProductOutlet>)

  /**
   * Runs as one transaction, so a failed insert rolls back the delete and observers never see the
   * table empty partway through the replace.
   */
  @Transaction
  fun deleteAndInsert(items: List<ProductOutlet>) {
    deleteAll()
    insertMany(items)
  }

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertSingle(vararg item: ProductOutlet)

  @Delete
  fun deleteSingle(item: ProductOutlet)

  @Query("DELETE FROM product_outlet")
  fun deleteAll()

  @Query("SELECT count(*) FROM product_outlet")
  fun getTotalProductOutlet(): LiveData<Int>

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
   * The defaults let Room build rows from queries that omit columns. No query here selects qty,
   * totalVariant or isOpen, so they keep their defaults.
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
    var isOpen: Boolean = false
  ) : Parcelable
}
