package velrolia.tech.pasarind.api.payload.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One material row of ReqAdjustment: the material id as text and the stock change applied to it.
 */
data class DataAdjustment(
    @Expose
    @SerializedName("materialId")
    val materialId: String,
    @Expose
    @SerializedName("adjustment")
    val adjustment: Int
)
