/*
 * Holds the latest scanned barcode text as LiveData that screens can set and observe.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class BarcodeViewModel(application: Application) : AndroidViewModel(application) {
    val scanResult = MutableLiveData<String>()
}
