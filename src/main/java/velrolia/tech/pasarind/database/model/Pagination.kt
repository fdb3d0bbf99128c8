/*
 * Generic wrapper that Gson fills from a paged JSON response: rowData holds one page of T items,
 * alongside page, pageCount, totalData and nextPage.
 */
package velrolia.tech.pasarind.database.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Pagination<T>(
   @SerializedName("rowData") @Expose var rowData : List<T>? = null,
   @SerializedName("pageCount") @Expose var pageCount : Int? = null,
   @SerializedName("page") @Expose var page : Int? = null,
   @SerializedName("totalData") @Expose var totalData : Int? = null,
   @SerializedName("nextPage") @Expose var nextPage : Boolean? = null
)
