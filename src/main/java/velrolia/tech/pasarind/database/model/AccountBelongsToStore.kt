package velrolia.tech.pasarind.database.model

import androidx.room.Embedded
import androidx.room.Relation

/**
 * The logged-in account with the store its storeId points to.
 */
data class AccountBelongsToStore(
    @Embedded
    var account: Account? = null,
    @Relation(parentColumn = Account.STORE_ID, entityColumn = Store.ID)
    var store: Store? = null
)
