/*
 * Holds a payment method as a Room row in table payment_methods, read from JSON by Gson and passed
 * between Android components as a Parcelable. writeToParcel and CREATOR must keep the same field
 * order: id, code, groupType, label, image.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = PaymentMethod.TABLE_NAME)
data class PaymentMethod(
        @SerializedName("id") @PrimaryKey(autoGenerate = false) @ColumnInfo(name = ID, index = true) val id: Int,
        @SerializedName("code") val code: String,
        val groupType: String,
        val label: String,
        val image: String? = null

        ):Parcelable {



    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(code)
        parcel.writeString(groupType)
        parcel.writeString(label)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val TABLE_NAME = "payment_methods"
        const val PAYMENT_GROUP_CASH = "CASH"
        const val PAYMENT_GROUP_CREDIT = "CREDIT CARD"
        const val PAYMENT_GROUP_DEBIT = "DEBIT CARD"
        const val PAYMENT_QRIS = "QRIS"
        const val PAYMENT_OTHER = "OTHER"

        const val PAYMENT_BAYARIND = "BAYARIND"
        const val EASYINVOICE = "EASYINVOICE"
        const val QR_STATIC = "QR_STATIC"

        /**
         * These column names are const so that annotations, which need compile-time constants, can
         * use them.
         */
        const val ID = "paymentMethodId"
        const val CODE = "code"
        const val GROUP_TYPE = "groupType"
        const val LABEL = "label"
        const val IMAGE = "image"

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentMethod> = object : Parcelable.Creator<PaymentMethod> {
            override fun createFromParcel(parcel: Parcel): PaymentMethod {
                return PaymentMethod(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<PaymentMethod?> {
                return arrayOfNulls(size)
            }
        }
    }

}
