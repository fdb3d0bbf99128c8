/*
 * Holds the promo service in a private field and exposes no methods.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import velrolia.tech.pasarind.api.DataSource

class PromoRepository(application: Application) {

    private val service = DataSource.Private.promoOnService

}
