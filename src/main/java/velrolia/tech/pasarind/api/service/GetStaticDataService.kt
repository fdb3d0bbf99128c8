/*
 * IntentService whose onHandleIntent is empty, so received intents do nothing.
 */
package velrolia.tech.pasarind.api.service

import android.app.IntentService
import android.content.Intent

class GetStaticDataService  : IntentService("GetStaticDataService") {
    override fun onHandleIntent(intent: Intent?) {
    }

}
