/*
 * Room access to the locally stored outlet product variants: whole-table replacement during a
 * sync, live row lists, and two joined reads shaped into DetailVariant and VariantOutlet. The
 * joins go from variant to product to category, and for the list also to the product unit and to
 * open cart lines.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.ProductVariantOutlet

@Dao
interface ProductVariantOutletDao {
    /**
     * REPLACE overwrites a variant whose primary key already exists instead of failing on the
     * constraint, and the vararg lets one call write any number of rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSingle(vararg item: ProductVariantOutlet)

    @Query("DELETE FROM ProductVariantOutlet")
    fun deleteAll()

    /**
     * Resolves a variant id to the ids of its product and that product's category in a single row;
     * LIMIT 1 stops at the first match.
     */
    @Query(" SELECT \n"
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
            + "   variantId = :variantId \n"
            + "LIMIT 1")
    fun getDetailVariant(variantId: Int): DetailVariant

    /**
     * Room reruns this query and emits a new list to observers whenever ProductVariantOutlet
     * changes, so callers observe it instead of querying again.
     */
    @Query("SELECT * FROM ProductVariantOutlet")
    fun getAll(): LiveData<List<ProductVariantOutlet>?>

    /**
     * LIMIT 1 without ORDER BY, so which variant of the product comes back is not fixed.
     */
    @Query("SELECT * FROM ProductVariantOutlet WHERE f_productId = :productId LIMIT 1")
    fun getFirstVariantByProductId(productId: Int): LiveData<ProductVariantOutlet?>

    /**
     * qty is the quantity of the variant in the cart (tmp_transaction lines not yet in a sub order),
     * null when it is not in the cart.
     */
    @Query("\n"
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
            + " ProductVariantOutlet.f_productId = :productId")
    /**
     * The LiveData tracks every table in the query, so a change to tmp_transaction alone, such as
     * a cart quantity edit, also emits a fresh list.
     */
    fun getListVariantByProductId(productId: Int): LiveData<List<VariantOutlet>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<ProductVariantOutlet>)

    /**
     * Running delete and insert in one Room transaction means a failing insert rolls back the
     * delete, and observers see only the finished table, never an empty one in between. An empty
     * list leaves the table empty.
     */
    @Transaction
    fun deleteAndInsert(items: List<ProductVariantOutlet>) {
        deleteAll()
        insertMany(items)
    }

    /**
     * Row shape for getListVariantByProductId; Room fills each property from the column alias of
     * the same name, so renaming a property needs the alias in the query changed too.
     */
    data class VariantOutlet(
        var id: Int,
        var name: String,
        var categoryId: Int,
        var productId: Int,
        var productName: String,
        var productImage: String?,
        var sellingPrice: Int = 0,
        var unlimited: Int = 0,
        var stock: Int? = null,
        var productUnitName: String? = "",
        var qty: Int? = null,
    )

    /**
     * Row shape for getDetailVariant, filled by the aliases productId, variantId and categoryId.
     */
    data class DetailVariant(
        var productId: Int,
        var variantId: Int,
        var categoryId: Int,
    )
}
