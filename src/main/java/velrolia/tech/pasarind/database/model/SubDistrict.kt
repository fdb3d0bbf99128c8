package velrolia.tech.pasarind.database.model

import com.google.gson.annotations.SerializedName

/**
 * Not Parcelable, like District. Keys absent from the JSON leave fields null.
 */
data class SubDistrict(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("districtId")
    var districtId: Int? = null
)
