/*
 * Holds the payment methods Gson reads from the JSON key PaymentMethod.
 */
package velrolia.tech.pasarind.api.payload.response

import com.google.gson.annotations.SerializedName

data class ResPaymentMethod(
    @SerializedName("PaymentMethod")
    val paymentMethod: List<Method>
)
