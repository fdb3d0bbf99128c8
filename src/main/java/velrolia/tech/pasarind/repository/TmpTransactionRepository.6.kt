package velrolia.tech.pasarind.repository

import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.private_interface.OrderInterface
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.dao.PaymentMethodDao
import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.database.dao.TmpTransactionDao
import velrolia.tech.pasarind.database.model.JalinPayment
import velrolia.tech.pasarind.database.model.PaymentMethod
import velrolia.tech.pasarind.database.model.SelectedPromo
import velrolia.tech.pasarind.database.model.TmpTransaction

class TmpTransactionRepository(private val orderInterface: OrderInterface,
                               private val tmpTransactionDao: TmpTransactionDao,
                               private val paymentMethodDao: PaymentMethodDao) {

    fun deleteAssignPromo() = tmpTransactionDao.deleteAssignPromo()

    fun insertMany(item: List<TmpTransaction>) = tmpTransactionDao.insertMany(item)

    fun applyPromo(selectedPromo: List<SelectedPromo>) {
        for (promo in selectedPromo) {
            val promoReward = listPromoReward(promo.promoId)
            if (!promoReward.isNullOrEmpty()) {
                // Only the first reward row is used. A promo whose reward list is null or empty is
                // skipped, and the remaining promos are still applied.
                applyPromo2(promoReward[0].discountTypeId, promoReward[0].discountValue, promoReward[0].addOnDiscount, promoReward[0].maxDiscount, promo.promoId, promo.promoRewardItemId)
            }
        }
    }

    fun applyPromoSospay2(selectedPromo: List<SelectedPromo>) {
        for (promo in selectedPromo) {
            val promoReward = listPromoReward(promo.promoId)
            // As in applyPromo, only the first reward of each promo is applied, and a null or
            // empty reward list skips that promo.
            promoReward?.takeIf { it.isNotEmpty() }?.let { applyPromoSospay(it[0].discountTypeId, it[0].discountValue, it[0].addOnDiscount, it[0].maxDiscount, promo.promoId, promo.promoRewardItemId) }
        }
    }
    fun getPaymentMethodById(paymentMethodId: Int) : PaymentMethod{
        return paymentMethodDao.getPaymentMethodById(paymentMethodId)
    }

    fun getPaymentMethodByCode(code : String) : PaymentMethod{
        return paymentMethodDao.getPaymentMethodByCode(code)
    }

    // type: 0 = all categories, 1 = by category, 2 = by variant, 3 = by product
    private fun shoppingCardIteration(type: Int,
                                      categoryId: Int? = null,
                                      productId: Int? = null,
                                      variantId: Int? = null,
                                      requestPromoQty: Int = 1,
                                      minTransaction: Int? = null
    ) : Boolean{
        // Each branch returns false when the id it needs is null. A promo qualifies when the
        // summed quantity reaches requestPromoQty (default 1). If minTransaction is set, the
        // summed amount must also be at least minTransaction. For example, quantity 3 with an
        // amount of 40000 fails a minimum of 50000.
        when (type) {
            0 -> {
                // The totals here cover every category, yet a null categoryId still yields false.
                return categoryId?.let {
                    var isEligible = tmpTransactionDao.totalQtyAllCategory() >= requestPromoQty
                    // The amount query only runs when a minimum is set.
                    if (minTransaction != null) {
                        val totalAmount = tmpTransactionDao.totalAmountAllCategory()
                        isEligible = isEligible && totalAmount >= minTransaction
                    }
                    isEligible
                }?:false
            }
            1 -> {
                return categoryId?.let {
                    var isEligible = tmpTransactionDao.totalQtyByCategoryId(categoryId) >= requestPromoQty
                    if (minTransaction != null) {
                        val totalAmount = tmpTransactionDao.totalAmountByCategoryId(categoryId)
                        isEligible = isEligible && totalAmount >= minTransaction
                    }
                    isEligible
                }?: false
            }
            2 -> {
                return variantId?.let {
                    var isEligible = tmpTransactionDao.totalQtyByVariantId(variantId) >= requestPromoQty
                    if (minTransaction != null) {
                        val totalAmount = tmpTransactionDao.totalAmountByVariantId(variantId)
                        isEligible = isEligible && totalAmount >= minTransaction
                    }
                    isEligible
                }?: false
            }
            3 -> {
                return productId?.let {
                    var isEligible = tmpTransactionDao.totalQtyByProductId(productId) >= requestPromoQty
                    if (minTransaction != null) {
                        val totalAmount = tmpTransactionDao.totalAmountByProductId(productId)
                        isEligible = isEligible && totalAmount >= minTransaction
                    }
                    isEligible
                }?: false
            }
            else -> {
                // Unknown type values are never eligible.
                return false
            }
        }
    }

    fun getListPaymentQris(customerName: String = "", startDate: String = "", endDate: String = "", issuerId: Long = 0, p_index: Int = 1)
            : LiveData<Resource<ResPagination<JalinPayment>>> {
        return object : NetworkOnlyResource<ResPagination<JalinPayment>, ResPagination<JalinPayment>>(AppExecutors.getInstance()) {

            override fun handleCallResult(item: ResPagination<JalinPayment>): ResPagination<JalinPayment> {
                // The response is passed through unchanged.
                return item
            }

            override fun createCall(): LiveData<ApiResponse<ResPagination<JalinPayment>>> {
                // Page size is fixed at 50 per request, and p_index selects the page (default 1).
                // customerName is sent as the phone filter and issuerId as currency.
                return orderInterface.getListPaymentQris(
                    startDate = startDate,
                    endDate = endDate,
                    phone = customerName,
                    currency = issuerId,
                    pSize = "50",
                    pIndex = p_index
                )
            }
        }.asLiveData()
    }


}
