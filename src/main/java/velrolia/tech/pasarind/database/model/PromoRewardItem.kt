/*
 * Room entity for one reward of a promo, stored in promo_reward_items. It links to a promo through
 * promoId and optionally to a product and a variant, and carries the reward type, quantity and
 * discount settings. Room relies on PromoConverter's converters for any field type it cannot store
 * directly. The same object is a Parcelable whose reader must mirror the writer field by field.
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

@Entity(tableName = PromoRewardItem.TABLE_NAME)
@TypeConverters(PromoConverter::class)
data class PromoRewardItem(
        @PrimaryKey
        @ColumnInfo(name = ID)
        @SerializedName("id")
        val id: Int? = null,
        @ColumnInfo(name = PROMO_ID)
        val promoId: Int,
        val promoRewardTypeId: Int,
        val promoRewardType: PromoRewardType? = null,
        val qty: Int = 0,
        @ColumnInfo(name = PRODUCT_ID)
        val productId: Int? = null,
        @ColumnInfo(name = VARIANT_ID)
        val variantId: Int? = null,
        val discountType: Int? = null,
        val discountValue: Double = 0.0,
        var addOnDiscount: ArrayList<String>?,
        val maxDiscount: Int? = null
) : Parcelable {
    companion object {
        const val TABLE_NAME: String = "promo_reward_items"
        const val ID: String = "promoRewardItemId"
        const val PROMO_ID: String = "fk_promoId"
        const val PROMO_REWARD_TYPE_ID: String = "promoRewardTypeId"
        const val PROMO_REWARD_TYPE: String = "promoRewardType"
        const val QTY: String = "qty"
        const val PRODUCT_ID: String = "fk_productId"
        const val VARIANT_ID: String = "fk_variantId"
        const val DISCOUNT_TYPE: String = "discountType"
        const val DISCOUNT_VALUE: String = "discountValue"
        const val ADD_ON_DISCOUNT: String = "addOnDiscount"
        const val MAX_DISCOUNT: String = "maxDiscount"

        @JvmField
        val CREATOR = object : Parcelable.Creator<PromoRewardItem> {
            override fun createFromParcel(source: Parcel): PromoRewardItem {
                // Reads in the same order writeToParcel writes: id, promoId, promoRewardTypeId,
                // the nested reward type, qty, productId, variantId, discountType, discountValue,
                // addOnDiscount and maxDiscount. Each nullable Int, and the nested type, is
                // preceded by a flag where 0 means null. Adding or moving a field on only one side
                // shifts every later read.
                return PromoRewardItem(
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readInt(),
                        source.readInt(),
                        if (source.readInt() == 0) null else PromoRewardType.CREATOR.createFromParcel(source),
                        source.readInt(),
                        if (source.readInt() == 0) null else source.readInt(),
                        if (source.readInt() == 0) null else source.readInt(),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readDouble(),
                        source.createStringArrayList(),
                        if (source.readInt() == 0) null else source.readInt()
                )
            }

            override fun newArray(size: Int): Array<PromoRewardItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are written as a presence flag followed by the value
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeInt(promoId)
        parcel.writeInt(promoRewardTypeId)
        if (promoRewardType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested type writes its own flagged id and name inline, so
            // PromoRewardType.CREATOR on the read side consumes exactly those values and leaves
            // the parcel positioned at qty.
            promoRewardType.writeToParcel(parcel, flags)
        }
        // qty is non-null with a default of 0, so it is written without a flag.
        parcel.writeInt(qty)
        if (productId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(productId)
        }
        // For example, a null productId and a variantId of 5 are written as the ints 0, then 1 and
        // 5.
        if (variantId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(variantId)
        }
        if (discountType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(discountType)
        }
        // discountValue is a non-null Double, so it is also written raw.
        parcel.writeDouble(discountValue)
        // writeStringList accepts a null list and createStringArrayList returns null for it, so
        // addOnDiscount needs no separate flag.
        parcel.writeStringList(addOnDiscount)
        if (maxDiscount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(maxDiscount)
        }
    }

    /**
     * The parcel holds no file descriptors, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }
}
