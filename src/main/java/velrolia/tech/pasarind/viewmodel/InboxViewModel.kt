/*
 * Gives inbox screens paged search and status updates by forwarding to an InboxRepository. The
 * caller supplies the page number each time, and this class keeps no page or list state of its
 * own.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Inbox
import velrolia.tech.pasarind.repository.InboxRepository

class InboxViewModel(application: Application) : AndroidViewModel(application) {
    private val inboxRepository: InboxRepository = InboxRepository(application)

    fun search(page: Int): LiveData<Resource<ResPagination<Inbox>>> =
        inboxRepository.search(page)

    fun update(inboxId: Int, status: Int): LiveData<Resource<Inbox>> =
        inboxRepository.update(inboxId, status)
}
