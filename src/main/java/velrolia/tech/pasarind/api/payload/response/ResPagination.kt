package velrolia.tech.pasarind.api.payload.response

/**
 * Pagination response
 */
data class ResPagination<T>(
    var index: Int? = null,

    var size: Int? = null,

    var records: Int? = null,

    var total: Int? = null,

    var notRead: Int? = null,

    var data: List<T>? = null
)
