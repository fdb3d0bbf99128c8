/*
 * Holds one pending order whose ten constructor fields are bound to JSON keys through Gson
 * annotations, and a viewType field, which lacks @Expose. The secondary constructor builds entries
 * that carry only a date and a caller-chosen viewType.
 */
package velrolia.tech.pasarind.database.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OrderPending (
    @Expose
    @SerializedName("id")
    var id: Int? = null,
    @Expose
    @SerializedName("orderId")
    var orderId: Int? = null,
    @Expose
    @SerializedName("invoiceId")
    var invoiceId: Int? = null,
    @Expose
    @SerializedName("tableName")
    var tableName: String? = null,
    @Expose
    @SerializedName("customerName")
    var customerName: String? = null,
    @Expose
    @SerializedName("created")
    var dateCreated:String? = null,
    @Expose
    @SerializedName("subOrderNo")
    var subOrderNo: Int? = null,
    @Expose
    @SerializedName("orderState")
    var orderState: Int? = null,
    @Expose
    @SerializedName("deliveryStatus")
    var deliveryStatus: Int? = null,
    @Expose
    @SerializedName("variants")
    var variants: String? = null
){
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it; objects built by the
     * primary constructor get 2.
     */
    var viewType: Int = 2
    constructor(_viewType: Int, _date: String) : this(null,null,null, null, null, _date,
        null,null,null){
        viewType = _viewType
    }
}
