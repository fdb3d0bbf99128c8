/*
 * Request body for an employee; every field defaults to null, so callers may omit any of them.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqAddEmployee(
    val id: Int? = null,
    val name: String? = null,
    val username: String? = null,
    val password: String? = null,
    val accountTypeId: Int? = null,
    val assignToStore: List<Int>? = null,
    val image: String? = null
)
