/*
 * A payment method entry that can go into Android Parcels; promoList may be null.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize builds the Parcelable code from the constructor properties.
 */
@Parcelize
data class ListPaymentPromoChild(
    var paymentMethodId: Int,
    var paymentMethodName: String = "",
    var paymentMethodImage: String? = null,
    var promoList: List<ListPaymentPromoSubChild>? = null
) : Parcelable
