/*
 * Carries the same view type and device fields as ReqBanner, without the account id.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqCampaign(
    val viewType: String,
    val device: String
)
