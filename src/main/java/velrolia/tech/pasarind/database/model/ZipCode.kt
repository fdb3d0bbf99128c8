/*
 * Gson-mapped postal code entry that links one numeric zipcode to a district id.
 */
package velrolia.tech.pasarind.database.model

import com.google.gson.annotations.SerializedName

data class ZipCode(@SerializedName("id") val id: Int,
                   @SerializedName("districtId") val districtId: Int,
                   @SerializedName("zipcode") val zipcode: Int) {

}
