package velrolia.tech.pasarind.database.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The payment of a paid order as the backend sends it; Order keeps it as JSON text.
 */
@Parcelize
data class Payment(
    @SerializedName("paymentMethod")
    var paymentMethod: String? = null,
    @SerializedName("entryTime")
    var entryTime: Long? = null,
    @SerializedName("rrn")
    var rrn: String? = null,
    @SerializedName("paymentReference")
    var paymentReference: String? = null
) : Parcelable {
    enum class PaymentOption {
        CASH,
        NON_CASH
    }
}
