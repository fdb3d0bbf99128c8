/*
 * Takes an Application, yet holds no fields and offers no methods.
 */
package velrolia.tech.pasarind.repository

import android.app.Application

class PagingRepository(application: Application) {


}
