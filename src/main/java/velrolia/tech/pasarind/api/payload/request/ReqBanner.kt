/*
 * Immutable request body; unlike ReqCampaign it also carries an account id.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqBanner(
    val viewType: String,
    val device: String,
    val accountId: Int
)
