/*
 * Backs the cart and transaction screens by handing every data call to a single
 * TmpTransactionRepository. Through it, temporary transaction rows are added, updated and deleted,
 * promos are listed and applied, and payment methods are looked up. Four MutableLiveData<Long>
 * fields act as signals that screens sharing this view model can post to and observe. The only
 * logic of its own is dialogType, which inspects the acceptable promo list to choose a dialog.
 * Several getters return plain values or lists rather than LiveData, so each call gives a result
 * fixed at that moment.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.database.dao.TmpTransactionDao
import velrolia.tech.pasarind.database.model.JalinPayment
import velrolia.tech.pasarind.database.model.ListPaymentPromo
import velrolia.tech.pasarind.database.model.PaymentMethod
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.database.model.SelectedPromo
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.repository.TmpTransactionRepository

class TransactionViewModel(application: Application) : AndroidViewModel(application) {

    private val tmpTransactionRepository: TmpTransactionRepository =
        TmpTransactionRepository(application)
    /**
     * Nothing in this class posts to or reads these four signals, so their meaning is set by the
     * screens that share the view model.
     */
    val change = MutableLiveData<Long>()
    val dataUpdated = MutableLiveData<Long>()
    val backPressedTransactionDetail = MutableLiveData<Long>()
    val backPressedSummaryOrderTransaction = MutableLiveData<Long>()

    /**
     * The custom getter reads repository.allTransaction on every access instead of storing it in a
     * backing field.
     */
    val temporaryTransaction: LiveData<List<TmpTransaction>>
        get() = tmpTransactionRepository.allTransaction
    @JvmName("getTemporaryTransactionFn") fun getTemporaryTransaction() = temporaryTransaction

    fun getAllTransaction2(): LiveData<List<TmpTransaction>> {
        return tmpTransactionRepository.allTransaction2
    }

    /**
     * Returns a plain list, not LiveData, so callers get a snapshot that does not update.
     */
    fun getAllTransaction3(): List<TmpTransactionDao.TmpTransactionPromoFilter> {
        return tmpTransactionRepository.allTransaction3
    }

    fun getAllTransaction4(): LiveData<List<TmpTransaction>> {
        return tmpTransactionRepository.allTransaction4
    }

    fun getAllTransaction5(): LiveData<List<TmpTransaction>> {
        return tmpTransactionRepository.allTransaction5
    }

    /**
     * Plain Int snapshot of the count, read on the calling thread each time.
     */
    fun getCountTemporaryTransaction(): Int {
        return tmpTransactionRepository.countTemporaryTransaction
    }

    fun addNewTmpTransaction(
        _productId: Int,
        _productVariantId: Int,
        _categoryId: Int?=null,
        _title: String,
        _subtitle: String?=null,
        _description: String?=null,
        _itemPrice: Int,
        _image: String? = null
    ) {
        tmpTransactionRepository.addNewTmpTransaction(
            _productId,
            _productVariantId,
            _categoryId,
            _title,
            _subtitle,
            _description,
            _itemPrice,
            _image
        )
    }

    /**
     * Same as addNewTmpTransaction but passes a quantity through, defaulting to 1 when omitted.
     */
    fun addNewTmpTransactionByQty(
        _productId: Int,
        _productVariantId: Int,
        _categoryId: Int?=null,
        _title: String,
        _subtitle: String?=null,
        _description: String?=null,
        _itemPrice: Int,
        _image: String? = null,
        _qty: Int = 1
    ) {
        tmpTransactionRepository.addNewTmpTransactionByQty(
            _productId,
            _productVariantId,
            _categoryId,
            _title,
            _subtitle,
            _description,
            _itemPrice,
            _image,
            _qty
        )
    }

    /**
     * The Int returned by the repository is passed back unchanged.
     */
    fun deleteAllTemporary(): Int {
        return tmpTransactionRepository.deleteAllTmpTransaction()
    }

    fun deleteTmpTransactionById(tmpTransactionId: Int) {
        tmpTransactionRepository.deleteTmpTransactionById(tmpTransactionId)
    }

    fun deleteTmpTransactionByVariantId(productVariantId: Int) {
        tmpTransactionRepository.deleteTmpTransactionByVariantId(productVariantId)
    }

    //menghitung apakah tmp_transaction masih ada yg blm terupload
    fun getTotalTransactionSubOrderIdIsNull(): LiveData<Long> {
        return tmpTransactionRepository.getTotalTransactionSubOrderIdIsNull()
    }

    fun getTotalTmpTransaction(): LiveData<Long> {
        return tmpTransactionRepository.totalTmpTransaction
    }

    /**
     * Returns the Long produced by the repository's addSingle without interpreting it.
     */
    fun addTransactionSingle(temp: TmpTransaction): Long {
        return this.tmpTransactionRepository.addSingle(temp)
    }

    fun getDetailTransaction(transactionId: Int): LiveData<TmpTransactionDao.DetailTransaction> {
        return this.tmpTransactionRepository.getDetailTransaction(transactionId)
    }

    /**
     * The default filter values and page index 1 are forwarded as they are; this class does not
     * check or reinterpret them.
     */
    fun getListPaymentQris(
        customerName: String = "",
        startDate: String = "",
        endDate: String = "",
        issuerId: Long = 0,
        p_index: Int = 1
    ): LiveData<Resource<ResPagination<JalinPayment>>>
    {
        return this.tmpTransactionRepository.getListPaymentQris(
            customerName,
            startDate,
            endDate,
            issuerId,
            p_index
        )
    }

    fun updateTransaction(
        transactionId: Int,
        qty: Int,
        sellingPrice: Int,
        discount: Int,
        beforeDiscount: Int,
        afterDiscount: Int,
        description: String
    ) {
        tmpTransactionRepository.update(
            transactionId,
            qty,
            sellingPrice,
            discount,
            beforeDiscount,
            afterDiscount,
            description
        )
    }

    /**
     * Same fields as updateTransaction minus the description, which is left to
     * updateDescriptionTransaction.
     */
    fun updateQtyTransaction(
        transactionId: Int,
        qty: Int,
        sellingPrice: Int,
        discount: Int,
        beforeDiscount: Int,
        afterDiscount: Int
    ) {
        tmpTransactionRepository.updateQty(
            transactionId,
            qty,
            sellingPrice,
            discount,
            beforeDiscount,
            afterDiscount
        )
    }

    fun updateDescriptionTransaction(
        transactionId: Int,
        description: String
    ) {
        tmpTransactionRepository.updateDescription(
            transactionId,
            description
        )
    }

    fun updateSellingPrice(transactionId: Int, sellingPrice: Int){
        tmpTransactionRepository.updateSellingPrice(transactionId, sellingPrice)
    }

    fun addTransactionExtraCharge(_productName: String, _itemPrice: Int) {
        tmpTransactionRepository.addTransactionExtraCharge(
            _productName,
            _itemPrice
        )
    }

    fun updateExtraCharge(
        transactionId: Int,
        orderName: String,
        itemPrice: Int
    ) {
        tmpTransactionRepository.updateExtraCharge(
            transactionId,
            orderName,
            itemPrice
        )
    }

    /**
     * Chooses a dialog code from the acceptable promos: 1 for a payment channel dialog, 2 for a
     * reward dialog, 0 for none. With one promo whose channel id is "3" it returns 1. With one
     * promo whose channel is "0" and whose operand is PROMO_REWARD_OR it returns 2. With several
     * promos all on channel "0" it returns 2 whatever their operands.
     */
    fun dialogType(): Int {
        // Fetched synchronously from the repository on every call, so the decision reflects the
        // promos at call time.
        val promos = listAcceptablePromo()
        if (promos.size == 1) {
            val p = promos[0]
            // The channel test runs first, so a single promo that has both a channel and an OR
            // reward gives 1.
            if (!p.paymentChannelId.equals("0")) return 1 //dialog chanel
            if (p.promoRewardOperand == Promo.PROMO_REWARD_OR) return 2 //dialog reward
        } else if (promos.size > 1) {
            // Stops scanning at the first promo with a non-"0" channel, since one is enough to
            // choose the channel dialog.
            var containDialogChanel = false
            for (p in promos) {
                if (!p.paymentChannelId.equals("0")) //dialog chanel
                {
                    containDialogChanel = true
                    break
                }
            }
            if (containDialogChanel) return 1 //dialog chanel
            else return 2 //dialog reward
        }
        // Reached for an empty promo list, or for a single promo on channel "0" whose operand is
        // not PROMO_REWARD_OR.
        return 0
    }

    fun getTotalReward(promoId: Int): Int = tmpTransactionRepository.getTotalReward(promoId)

    fun listPromoReward(promoId: Int): List<PromoDao.PromoRewardItemVariant> = tmpTransactionRepository.listPromoReward(promoId)

    fun listAcceptablePromo(): List<Promo> = tmpTransactionRepository.listAcceptablePromo()

    fun listAcceptablePromoSospay(): List<Promo> = tmpTransactionRepository.listAcceptablePromoSospay()

    fun getPromoDetail(promoId: Int): Promo = tmpTransactionRepository.getPromoDetail(promoId)

    /**
     * Counterpart of getPromoDetail whose declared return type allows null.
     */
    fun getPromoDetailNullable(promoId: Int): Promo? = tmpTransactionRepository.getPromoDetailNullable(promoId)

    fun listPromoPaymentOption(): List<ListPaymentPromo> = tmpTransactionRepository.listPromoPaymentOption()

    fun applyPromo(selectedPromo: List<SelectedPromo>): Unit = tmpTransactionRepository.applyPromo(selectedPromo)

    /**
     * Delegates to the repository's applyPromoSospay2, not a method named applyPromoSospay.
     */
    fun applyPromoSospay(selectedPromo: List<SelectedPromo>): Unit = tmpTransactionRepository.applyPromoSospay2(selectedPromo)

    fun getPaymentMethodById(paymentMethodId: Int): PaymentMethod = tmpTransactionRepository.getPaymentMethodById(paymentMethodId)

    /**
     * Passes back the repository's Int result unchanged.
     */
    fun deleteAssignPromo(): Int = tmpTransactionRepository.deleteAssignPromo()

    fun getPaymentMethodByCode(code: String): PaymentMethod {
        return tmpTransactionRepository.getPaymentMethodByCode(code)
    }

}
