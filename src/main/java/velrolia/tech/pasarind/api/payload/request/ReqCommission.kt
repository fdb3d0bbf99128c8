/*
 * Request wrapper for a list of commission records, which defaults to null.
 */
package velrolia.tech.pasarind.api.payload.request

import velrolia.tech.pasarind.api.payload.response.ResCommission

data class ReqCommission(
    var data: List<ResCommission>? = null
)
