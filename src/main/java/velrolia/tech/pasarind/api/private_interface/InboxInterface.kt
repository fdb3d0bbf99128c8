/*
 * Declares the Retrofit endpoints for listing inbox messages page by page with an optional
 * keyword, and for changing one message's status. Each reply comes back wrapped in LiveData.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Inbox

interface InboxInterface {

    /**
     * Defaults request page 1 with 5 entries and no keyword; the page size is sent as text.
     */
    @FormUrlEncoded
    @POST("api/inbox/search")
    fun search(
        @Field("p_size") pageSize : String = "5",
        @Field("p_index") pIndex : Int = 1,
        @Field("keyword") keyword : String = ""
    ): LiveData<ApiResponse<ResPagination<Inbox>>>
    

    @FormUrlEncoded
    @POST("api/inbox/update")
    fun update(
        @Field("inboxId") inboxId : Int,
        @Field("status") status : Int
    ): LiveData<ApiResponse<Inbox>>

}
