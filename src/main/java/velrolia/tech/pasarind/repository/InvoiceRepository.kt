/*
 * Exposes the invoice and payment requests of the InvoiceInterface service as observable results.
 * Each method builds a one-off anonymous NetworkOnlyResource on the shared AppExecutors instance
 * and returns its asLiveData() stream to the caller. In every method, createCall sends the request
 * built from the method's arguments, and handleCallResult hands the response body back unchanged.
 * Nothing is stored between calls except the service reference, so each call starts a fresh
 * request.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqDetailInvoice
import velrolia.tech.pasarind.api.payload.request.ReqEasyInvoice
import velrolia.tech.pasarind.api.payload.request.ReqGetQr
import velrolia.tech.pasarind.api.payload.request.ReqPaymentCash
import velrolia.tech.pasarind.api.payload.request.ReqQrisStatic
import velrolia.tech.pasarind.api.payload.request.ReqSendInVoiceByHp
import velrolia.tech.pasarind.api.payload.response.ResEasyInvoice
import velrolia.tech.pasarind.api.private_interface.InvoiceInterface
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.model.Invoice

class InvoiceRepository(application: Application ) {
    /**
     * Read once per repository instance and reused by every method below.
     */
    private val service: InvoiceInterface = DataSource.Private.invoice

    fun createInvoice(data: ReqGetQr): LiveData<Resource<Invoice>> {
        return  object: NetworkOnlyResource<Invoice, Invoice>(AppExecutors.getInstance()) {
            /**
             * The caller's ReqGetQr is captured and sent as is; no fields are checked or filled in
             * here.
             */
            override fun createCall(): LiveData<ApiResponse<Invoice>> = service.createInvoice(data)
            override fun handleCallResult(item: Invoice?): Invoice? = item
        }.asLiveData()
    }

    fun createInvoiceBarcode(data: ReqGetQr): LiveData<Resource<Invoice>> {
        return object : NetworkOnlyResource<Invoice, Invoice>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Invoice>> =
                service.createInvoiceBarcode(data)

            override fun handleCallResult(item: Invoice?): Invoice? = item
        }.asLiveData()
    }

    /**
     * The three arguments are packed into ReqSendInVoiceByHp in the same order they are received.
     */
    fun createInvoiceByNoHp(orderId: Int, noHp: String, isShareSocialMedia: Boolean): LiveData<Resource<Invoice>> {
        return object :
            NetworkOnlyResource<Invoice, Invoice>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Invoice>> = service.createInvoiceByNoHp(
                ReqSendInVoiceByHp(orderId, noHp, isShareSocialMedia)
            )

            override fun handleCallResult(item: Invoice?): Invoice? = item
        }.asLiveData()
    }

    fun detailInvoice(id: Int): LiveData<Resource<Invoice>>{
        return  object: NetworkOnlyResource<Invoice, Invoice>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Invoice>> = service.detailInvoice(ReqDetailInvoice(id))
            override fun handleCallResult(item: Invoice?): Invoice? = item
        }.asLiveData()
    }
    /**
     * The four trailing strings default to null, so a plain cash payment needs only the four
     * integer amounts.
     */
    fun paymentCash(orderId: Int,
                    totalOrder: Int,
                    discount: Int,
                    customerPayment: Int,
                    customerName: String? = null,
                    customerPhone: String? = null,
                    paymentOptionName: String? = null,
                    reffNumber: String? = null
    ): LiveData<Resource<Invoice>>{
        return object : NetworkOnlyResource<Invoice, Invoice>(AppExecutors.getInstance()) {
            /**
             * customerPayment fills both the fourth and the ninth (last) argument of
             * ReqPaymentCash, so both fields carry the same amount.
             */
            override fun createCall(): LiveData<ApiResponse<Invoice>> =
                service.paymentCash(
                    ReqPaymentCash(
                    orderId , totalOrder ,discount, customerPayment, customerName, customerPhone,
                    paymentOptionName,reffNumber, customerPayment
                )
            )
            override fun handleCallResult(item: Invoice?): Invoice? = item
        }.asLiveData()
    }
    /**
     * jalinId is a Long, unlike the Int order id, and it is sent next to the order id inside
     * ReqQrisStatic.
     */
    fun paymentQrisStatic(orderId: Int, jalinId: Long): LiveData<Resource<Invoice>>{
        return object : NetworkOnlyResource<Invoice, Invoice>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Invoice>> = service.paymentQrisStatic(ReqQrisStatic(orderId, jalinId))
            override fun handleCallResult(item: Invoice?): Invoice? = item
        }.asLiveData()
    }
    /**
     * This is the only method whose result type is ResEasyInvoice instead of Invoice; input is
     * sent as it is.
     */
    fun createEasyInvoice(orderId: Int, input: String): LiveData<Resource<ResEasyInvoice>> {
        return object : NetworkOnlyResource<ResEasyInvoice,ResEasyInvoice>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<ResEasyInvoice>> = service.createEasyInvoice(ReqEasyInvoice(orderId, input))
            override fun handleCallResult(item: ResEasyInvoice?): ResEasyInvoice? = item
        }.asLiveData()
    }
}
