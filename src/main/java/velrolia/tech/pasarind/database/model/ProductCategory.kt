/*
 * Stores a join row linking a product id to a category id in table product_category, and parcels
 * it as two ints, productId then categoryId.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key lets a product belong to many categories and a category hold many products,
 * but the same pair can be stored only once.
 */
@Entity(tableName = ProductCategory.TABLE, primaryKeys = [ProductCategory.PRODUCT_ID, ProductCategory.CATEGORY_ID])
data class ProductCategory(
        @ColumnInfo(name = PRODUCT_ID)
        var productId: Int,
        @ColumnInfo(name = CATEGORY_ID)
        var categoryId: Int
) :Parcelable {



    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(productId)
        parcel.writeInt(categoryId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val TABLE = "product_category"
        const val PRODUCT_ID = "productId"
        const val CATEGORY_ID= "categoryId"

        @JvmField
        val CREATOR: Parcelable.Creator<ProductCategory> = object : Parcelable.Creator<ProductCategory> {
            // Reads must follow the writeToParcel order; both values are Int, so swapping them
            // would still compile but flip product and category.
            override fun createFromParcel(parcel: Parcel): ProductCategory {
                return ProductCategory(
                        parcel.readInt(),
                        parcel.readInt())
            }

            override fun newArray(size: Int): Array<ProductCategory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
