package velrolia.tech.pasarind.database.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The invoice of an order as the backend sends it; Order keeps it as JSON text.
 */
@Parcelize
data class Invoice(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("orderId")
    var orderId: Int? = null,
    @SerializedName("total")
    var total: Int? = null,
    @SerializedName("paymentAmount")
    var paymentAmount: Int? = null,
    @SerializedName("paymentMethod")
    var paymentMethod: String? = null,
    @SerializedName("idEasyInvoice")
    var idEasyInvoice: String? = null,
    @SerializedName("socialPaymentUrl")
    var socialPaymentUrl: String? = null,
    @SerializedName("ptenStatusCode")
    var ptenStatusCode: String? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("barcode")
    var barcode: String? = null,
    @SerializedName("transactionType")
    var transactionType: String? = null
) : Parcelable
