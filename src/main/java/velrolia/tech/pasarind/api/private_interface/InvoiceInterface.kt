/*
 * Declares the Retrofit endpoints that create invoices (easy invoice, QR, barcode, or sent to a
 * phone number), look up an invoice's detail, and record QRIS-static or cash payments. Each method
 * takes one request object, which the configured converter serializes as the body. Each method
 * returns LiveData of an ApiResponse.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.http.Body
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.request.ReqDetailInvoice
import velrolia.tech.pasarind.api.payload.request.ReqEasyInvoice
import velrolia.tech.pasarind.api.payload.request.ReqGetQr
import velrolia.tech.pasarind.api.payload.request.ReqPaymentCash
import velrolia.tech.pasarind.api.payload.request.ReqQrisStatic
import velrolia.tech.pasarind.api.payload.request.ReqSendInVoiceByHp
import velrolia.tech.pasarind.api.payload.response.ResEasyInvoice
import velrolia.tech.pasarind.database.model.Invoice

interface InvoiceInterface {

    @POST("api/invoice/easyInvoice")
    fun createEasyInvoice(@Body data: ReqEasyInvoice):LiveData<ApiResponse<ResEasyInvoice>>
    
    /**
     * Takes the same ReqGetQr as createInvoiceBarcode; only the path differs, and the path selects
     * which server endpoint handles the request.
     */
    @POST("api/invoice/pos/getqr")
    fun createInvoice(
        @Body data: ReqGetQr
    ): LiveData<ApiResponse<Invoice>>
    
    @POST("api/invoice/pos/barcode")
    fun createInvoiceBarcode(
        @Body data: ReqGetQr
    ): LiveData<ApiResponse<Invoice>>
    
    @POST("api/invoice/pos/directinvoice")
    fun createInvoiceByNoHp(
        @Body data: ReqSendInVoiceByHp
    ): LiveData<ApiResponse<Invoice>>
    
    /**
     * The payment endpoints sit under api/payment rather than api/invoice, but still answer with
     * an Invoice.
     */
    @POST("api/payment/qrstatic")
    fun paymentQrisStatic(
        @Body data: ReqQrisStatic
    ): LiveData<ApiResponse<Invoice>>
    
    @POST("api/invoice/detail")
    fun detailInvoice(
        @Body data: ReqDetailInvoice
    ): LiveData<ApiResponse<Invoice>>
    
    @POST("api/payment/pos/cash")
    fun paymentCash(
        @Body data: ReqPaymentCash
    ): LiveData<ApiResponse<Invoice>>
    
}
