/*
 * Defines one condition attached to a promotion through promoId, holding a quantity and an
 * optional product, variant or category id. It serves as a Room row, a Gson-mapped object and a
 * Parcelable. In the Parcel format each nullable field is preceded by an int flag: 1 followed by
 * the value, or 0 on its own. PromoConditionType is nested through its own parcel methods, and the
 * reader and writer must keep the same field order.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import velrolia.tech.pasarind.database.converter.PromoConverter

@Entity(tableName = PromoConditionItem.TABLE_NAME)
@TypeConverters(PromoConverter::class)
data class PromoConditionItem(
    @PrimaryKey
    @ColumnInfo(name = ID)
    @SerializedName("id")
    val id: Int? = null,
    val promoId: Int,
    val promoConditionTypeId: Int,
    val promoConditionType: PromoConditionType? = null,
    val qty: Int = 0,
    @ColumnInfo(name = PRODUCT_ID)
    val productId: Int? = null,
    @ColumnInfo(name = VARIANT_ID)
    val variantId: Int? = null,
    @ColumnInfo(name = CATEGORY_ID)
    val categoryId: Int? = null
): Parcelable {
    companion object {
        const val TABLE_NAME = "promo_condition_items"

        const val ID = "promo_condition_item_id"

        const val PROMO_ID = "promoId"

        const val PROMO_CONDITION_TYPE_ID = "promoConditionTypeId"

        const val PROMO_CONDITION_TYPE = "promoConditionType"

        const val QTY = "qty"

        const val PRODUCT_ID = "fk_productId"

        const val VARIANT_ID = "fk_variantId"

        const val CATEGORY_ID = "fk_categoryId"

        /**
         * Static creator that the framework uses to rebuild items and arrays from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PromoConditionItem> = object : Parcelable.Creator<PromoConditionItem> {
            override fun createFromParcel(parcel: Parcel): PromoConditionItem {
                return PromoConditionItem(parcel)
            }

            override fun newArray(size: Int): Array<PromoConditionItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Each conditional reads a flag int before deciding whether to read a value. For
     * promoConditionType, PromoConditionType.CREATOR reads the nested fields directly from the
     * same parcel, so it must consume exactly what its writeToParcel wrote, or every later field
     * shifts.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else PromoConditionType.CREATOR.createFromParcel(parcel),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeInt(promoId)
        parcel.writeInt(promoConditionTypeId)
        // The flags argument is passed through unchanged to the nested write.
        if (promoConditionType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            promoConditionType.writeToParcel(parcel, flags)
        }
        parcel.writeInt(qty)
        // Example: productId 5, variantId null and categoryId 2 write the sequence 1, 5, 0, 1, 2.
        if (productId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(productId)
        }
        if (variantId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(variantId)
        }
        if (categoryId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(categoryId)
        }
    }

    /**
     * Returns 0 because neither this object nor the nested type writes file descriptors here.
     */
    override fun describeContents(): Int {
        return 0
    }
}
