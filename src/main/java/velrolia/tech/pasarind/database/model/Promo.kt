/*
 * Defines a promotion record that serves as a Room table row, a Gson-mapped JSON object and a
 * Parcelable that Android components can pass to each other. Room takes column names from property
 * names except for id, which is stored as promoId while JSON still uses the key id. writeToParcel
 * writes the fields in declaration order and the Parcel constructor reads them back in that same
 * order, so the two lists must always change together.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The companion string constants match Room's default column names, which are the property names,
 * so queries can refer to columns without typing raw strings.
 */
@Entity(tableName = Promo.TABLE_NAME)
data class Promo(
    @PrimaryKey
    @ColumnInfo(name = ID, index = true)
    @SerializedName("id")
    val id: Int? = null,
    val accountId: String,
    val created: String,
    val modified: String,
    val name: String,
    val promoConditionTypeId: Int,
    val promoRewardTypeId: Int,
    val promoConditionOperand: Int,
    val promoRewardOperand: Int,
    val paymentChannelId: String? = null,
    val minPurchase: Double = 0.0,
    val dateStart: String,
    val dateFinish: String,
    val timeStart: String,
    val timeFinish: String,
    val dateDay: String,
    @SerializedName("isMultiple")
    val isMultiple: Int = 0,
    val maxPromo: Int = 0
): Parcelable {
    companion object {
        const val TABLE_NAME = "promo"

        const val ID = "promoId"

        const val ACCOUNT_ID = "accountId"

        const val CREATED = "created"

        const val MODIFIED = "modified"

        const val NAME = "name"

        const val PROMO_CONDITION_TYPE_ID = "promoConditionTypeId"

        const val PROMO_REWARD_TYPE_ID = "promoRewardTypeId"

        const val PROMO_CONDITION_OPERAND = "promoConditionOperand"

        const val PROMO_REWARD_OPERAND = "promoRewardOperand"

        const val PAYMENT_CHANNEL_ID = "paymentChannelId"

        const val DATE_START = "dateStart"

        const val DATE_FINISH = "dateFinish"

        const val TIME_START = "timeStart"

        const val TIME_FINISH = "timeFinish"

        const val DATE_DAY = "dateDay"

        const val IS_MULTIPLE = "isMultiple"

        const val MAX_PROMO = "maxPromo"

        /**
         * Named integer codes for the type, operand and multiple fields; nothing in this class
         * checks that a stored value is one of them.
         */
        const val REWARD_TYPE_FREE_ITEM = 1
        const val REWARD_TYPE_DISCOUNT = 2
        const val REWARD_TYPE_MULTIPLE = 3

        const val DISCOUNT_TYPE_RUPIAH = 1
        const val DISCOUNT_TYPE_PERCENT = 2

        const val CONDITION_OPERAND_OR = 0
        const val CONDITION_OPERAND_AND = 1

        const val PROMO_REWARD_OR = 0
        const val PROMO_REWARD_AND = 1

        const val PROMO_NOT_MULTIPLE = 0
        const val PROMO_MULTIPLE = 1

        const val CONDITION_TYPE_ITEM = 1
        const val CONDITION_TYPE_CATEGORY = 2

        @JvmField
        val CREATOR: Parcelable.Creator<Promo> = object : Parcelable.Creator<Promo> {
            override fun createFromParcel(parcel: Parcel): Promo {
                return Promo(parcel)
            }

            override fun newArray(size: Int): Array<Promo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. The first int is a presence flag: 0 means
     * id is null, and anything else means the next int is id. Every string except paymentChannelId
     * is asserted non-null, so a parcel carrying null in one of those slots throws
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: id 7 writes 1 and then 7, while a null id writes only 0, so the reader takes
        // one int instead of two.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(accountId)
        parcel.writeString(created)
        parcel.writeString(modified)
        parcel.writeString(name)
        parcel.writeInt(promoConditionTypeId)
        parcel.writeInt(promoRewardTypeId)
        parcel.writeInt(promoConditionOperand)
        parcel.writeInt(promoRewardOperand)
        // writeString accepts null, which matches the nullable read of paymentChannelId in the
        // Parcel constructor.
        parcel.writeString(paymentChannelId)
        parcel.writeDouble(minPurchase)
        parcel.writeString(dateStart)
        parcel.writeString(dateFinish)
        parcel.writeString(timeStart)
        parcel.writeString(timeFinish)
        parcel.writeString(dateDay)
        parcel.writeInt(isMultiple)
        parcel.writeInt(maxPromo)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }
}
