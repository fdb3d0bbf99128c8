package velrolia.tech.pasarind.database.model

import java.io.Serializable

/**
 * An open bill picked from a table's bill list; passed on to the cart in a Bundle.
 */
data class BillList(
    var customerName: String? = null
) : Serializable
