/*
 * Shows a full-screen camera barcode scanner and hands the first decoded value back to the
 * previous screen. The scanned text goes into scanResult of the activity-scoped BarcodeViewModel,
 * and this screen then pops itself off the back stack, so the screen below reads the result from
 * that shared view model. The camera runs only between onResume and onPause.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView

import velrolia.tech.pasarind.viewmodel.BarcodeViewModel

class BarcodeFragment: Fragment(), ZBarScannerView.ResultHandler {

    private lateinit var barcodeViewModel: BarcodeViewModel

    private var mCallBack: BarcodeFragmentListener? = null

    private lateinit var mScannerView: ZBarScannerView

    interface BarcodeFragmentListener {
        fun onSave(scanResult: String)
    }

    fun setInterface(_mCallBack: BarcodeFragmentListener) {
        this.mCallBack = _mCallBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        barcodeViewModel = ViewModelProvider(requireActivity()).get(BarcodeViewModel::class.java)
        // Cleared on creation so that a value left over from an earlier scan is not read as a new
        // result.
        barcodeViewModel.scanResult.value = ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The scanner view is the whole layout and is created fresh for each view.
        mScannerView = ZBarScannerView(activity)
        return mScannerView
    }

    override fun onResume() {
        super.onResume()
        // The handler is set before the camera starts so that decoded results reach handleResult.
        mScannerView.setResultHandler(this)
        mScannerView.startCamera()
    }

    override fun handleResult(rawResult: Result?) {
        // Only a non-null result is stored, and only then does the screen close.
        if(null != rawResult) {
            barcodeViewModel.scanResult.value = rawResult.contents.toString()
            findNavController().popBackStack()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the camera whenever the screen is paused; onDestroyView and onDestroy repeat the
        // call as the view and the fragment go away.
        mScannerView.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        mScannerView.stopCamera()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mScannerView.stopCamera()
    }
}
