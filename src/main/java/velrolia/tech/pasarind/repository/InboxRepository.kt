/*
 * Reads and updates inbox messages through the remote inbox API. search fetches one page at a time
 * as a ResPagination, and update sends a new status for a single message. Neither method touches a
 * local database, and both return the server result unchanged through a NetworkOnlyResource.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.private_interface.InboxInterface
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.model.Inbox

class InboxRepository(application: Application) {

    private val inboxInterface: InboxInterface =
        DataSource.Private.inboxInterface

    /**
     * pIndex defaults to 1 and the page size is fixed at "10", sent as a string. To load the next
     * page, callers call again with pIndex + 1, for example 2 after 1.
     */
    fun search(pIndex: Int = 1): LiveData<Resource<ResPagination<Inbox>>> {
        return object : NetworkOnlyResource<ResPagination<Inbox>, ResPagination<Inbox>>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: ResPagination<Inbox>): ResPagination<Inbox> {
                return item
            }
            override fun createCall(): LiveData<ApiResponse<ResPagination<Inbox>>> {
                return inboxInterface.search(pageSize = "10", pIndex = pIndex)
            }
        }.asLiveData()
    }

    /**
     * status is sent as a raw int, and the Inbox the server returns is handed back without local
     * changes.
     */
    fun update(inboxId: Int, status: Int): LiveData<Resource<Inbox>> {
        return object : NetworkOnlyResource<Inbox, Inbox>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: Inbox): Inbox {
                return item
            }
            override fun createCall(): LiveData<ApiResponse<Inbox>> {
                return inboxInterface.update(inboxId = inboxId, status = status)
            }
        }.asLiveData()
    }

}
