/*
 * Backs invoice and payment screens. Each method forwards to an InvoiceRepository to create an
 * invoice (from a ReqGetQr, by barcode, by phone number, or as an easy invoice), fetch one, or
 * record a cash or static QRIS payment. The repository's LiveData is returned unchanged.
 * totalPayment is the only state held here, an observable amount that starts at zero and that this
 * class never updates.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqGetQr
import velrolia.tech.pasarind.api.payload.response.ResEasyInvoice
import velrolia.tech.pasarind.database.model.Invoice
import velrolia.tech.pasarind.repository.InvoiceRepository

class InvoiceViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: InvoiceRepository = InvoiceRepository(application)
    val totalPayment = MutableLiveData<Int>()

    init {
        totalPayment.value = 0
    }

    fun create(data: ReqGetQr): LiveData<Resource<Invoice>> = repository.createInvoice(data)

    fun createBarcode(data: ReqGetQr): LiveData<Resource<Invoice>> =
        repository.createInvoiceBarcode(data)

    fun detailInvoice(id: Int): LiveData<Resource<Invoice>> = repository.detailInvoice(id)

    /**
     * The phone number and the sharing flag are forwarded as given, with no format check on msisdn
     * here.
     */
    fun createInvoiceByNoHp(
        orderId: Int,
        msisdn: String,
        isShareSocialMedia: Boolean
    ): LiveData<Resource<Invoice>> = repository.createInvoiceByNoHp(
        orderId,
        msisdn,
        isShareSocialMedia
    )

    /**
     * All amounts are whole Ints handed over untouched. This method does no arithmetic, such as
     * subtracting the discount or working out change from customerPayment. The four trailing
     * customer and payment fields default to null when omitted.
     */
    fun paymentCash(
        orderId: Int,
        totalOrder: Int,
        discount: Int,
        customerPayment: Int,
        customerName: String? = null,
        customerPhone: String? = null,
        paymentOptionName: String? = null,
        reffNumber: String? = null
    ): LiveData<Resource<Invoice>> = repository.paymentCash(
        orderId,
        totalOrder,
        discount,
        customerPayment,
        customerName,
        customerPhone,
        paymentOptionName,
        reffNumber
    )

    /**
     * The order id and the Long jalinId are passed unchanged.
     */
    fun paymentQrisStatic(orderId: Int, jalinId: Long): LiveData<Resource<Invoice>> =
        repository.paymentQrisStatic(orderId, jalinId)

    fun createEasyInvoice(orderId: Int, input: String): LiveData<Resource<ResEasyInvoice>> =
        repository.createEasyInvoice(orderId, input)
}
