/*
 * Holds one promo's ids, reward operand, name and description, with name and description
 * defaulting to empty.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * It is both Parcelable and Serializable, so either mechanism can carry it.
 */
@Parcelize
data class ListPaymentPromoSubChild(
    var promoId: Int,
    var promoRewardTypeId: Int,
    var promoRewardOperand: Int,
    var promoName: String = "",
    var promoDescription: String = ""
) : Parcelable, Serializable
