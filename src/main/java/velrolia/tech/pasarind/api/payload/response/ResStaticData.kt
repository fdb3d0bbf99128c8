/*
 * Holds the reference lists that Gson maps from the JSON keys Province, City, BusinessType,
 * Courier and Issuer.
 */
package velrolia.tech.pasarind.api.payload.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import velrolia.tech.pasarind.database.model.BusinessType
import velrolia.tech.pasarind.database.model.City
import velrolia.tech.pasarind.database.model.Courier
import velrolia.tech.pasarind.database.model.Issuer
import velrolia.tech.pasarind.database.model.Province

data class ResStaticData(
    @Expose
    @SerializedName("Province")
    var provinces: List<Province>?,

    @Expose
    @SerializedName("City")
    var cities: List<City>?,

    @Expose
    @SerializedName("BusinessType")
    var businessTypes: List<BusinessType>?,

    @Expose
    @SerializedName("Courier")
    var courier: List<Courier>?,

    @Expose
    @SerializedName("Issuer")
    var issuer: List<Issuer>?,
)
