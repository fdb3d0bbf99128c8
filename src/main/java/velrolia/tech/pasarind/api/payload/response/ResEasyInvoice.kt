/*
 * Describes one invoice record from an API response. Gson's SerializedName annotations bind each
 * JSON key to a property, and every key matches its property name, so renaming a property does not
 * change the JSON mapping.
 */
package velrolia.tech.pasarind.api.payload.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implements Serializable, so an instance can pass through Java serialization; every property is a
 * String, Long or Int, and each of these types serializes as it stands. Amounts such as tax and
 * total are kept as strings, while state is an integer.
 */
data class ResEasyInvoice(
        @SerializedName("entryTime")
        var entryTime: Long,
        @SerializedName("updatedTime")
        var updatedTime: Long,
        @SerializedName("version")
        var version: String,
        @SerializedName("id")
        var id: String,
        @SerializedName("code")
        var code: String,
        @SerializedName("trxNo")
        var trxNo: String,
        @SerializedName("accountId")
        var accountId: String,
        @SerializedName("storeId")
        var storeId: String,
        @SerializedName("orderId")
        var orderId: String,
        @SerializedName("status")
        var status: String,
        @SerializedName("reason")
        var reason: String,
        @SerializedName("invoiceQrisId")
        var invoiceQrisId: String,
        @SerializedName("transactionType")
        var transactionType: String,
        @SerializedName("state")
        var state: Int,
        @SerializedName("tax")
        var tax: String,
        @SerializedName("total")
        var total: String,
        @SerializedName("closeDate")
        var closeDate: String,
        @SerializedName("url")
        var url: String,
        @SerializedName("directTo")
        var directTo: String,
        @SerializedName("availableBayarind")
        var availableBayarind: String,
        @SerializedName("idEasyInvoice")
        var idEasyInvoice: String,
        @SerializedName("sendTo")
        var sendTo: String
) : Serializable
