/*
 * Maps a district's id, name and cityId from JSON keys of the same names using Gson.
 */
package velrolia.tech.pasarind.database.model

import com.google.gson.annotations.SerializedName

data class District(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("cityId")
    var cityId: Int? = null
)
