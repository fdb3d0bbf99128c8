/*
 * Pairs a store id with its list of ResScheduleStore schedule entries.
 */
package velrolia.tech.pasarind.api.payload.request

import velrolia.tech.pasarind.api.payload.response.ResScheduleStore

data class ReqScheduleStore (
    var storeId: Int,
    var schedule: ArrayList<ResScheduleStore>
)
