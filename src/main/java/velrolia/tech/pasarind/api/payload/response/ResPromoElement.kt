/*
 * Carries promo records from one JSON response, each list under the key named in @SerializedName:
 * promos, their condition and reward items, promo stores and payment methods.
 */
package velrolia.tech.pasarind.api.payload.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import velrolia.tech.pasarind.database.model.PaymentMethod
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.database.model.PromoConditionItem
import velrolia.tech.pasarind.database.model.PromoRewardItem
import velrolia.tech.pasarind.database.model.PromoStore

data class ResPromoElement(
    @Expose
    @SerializedName("Promo")
    var promo: List<Promo>?,

    @Expose
    @SerializedName("PromoConditionItem")
    var promoConditionItem: List<PromoConditionItem>?,

    @Expose
    @SerializedName("PromoRewardItem")
    var promoRewardItem: List<PromoRewardItem>?,

    @Expose
    @SerializedName("PromoStore")
    var promoStore: List<PromoStore>?,

    @Expose
    @SerializedName("PaymentMethod")
    var paymentMethod: List<PaymentMethod>?
)
