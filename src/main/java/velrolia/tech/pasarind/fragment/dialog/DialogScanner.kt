/*
 * Runs a full-screen camera barcode scanner inside a dialog and passes the decoded text back
 * through a listener. onActivityCreated builds a ZXingScannerView with autofocus, registers this
 * fragment as its result handler and places it in the scannerFrame container. onResume starts the
 * camera and onPause stops it, so the camera is held only while the fragment is resumed.
 * handleResult turns each scan into either onSuccess with the decoded text or onFailed, and the
 * dialog does not close itself.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.google.zxing.Result
import kotlin.jvm.JvmStatic
import me.dm7.barcodescanner.zxing.ZXingScannerView
import velrolia.tech.pasarind.R

class DialogScanner : DialogFragment(), ZXingScannerView.ResultHandler {

    interface DialogScannerListener {
        fun onSuccess(sku: String)
        fun onFailed()
    }

    companion object {
        @JvmStatic
        fun newInstance(): DialogScanner {
            val fragment = DialogScanner()
            val arguments = Bundle()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Set through setInterface rather than the arguments, so a recreated fragment has none and
     * scan results go nowhere.
     */
    private var callback: DialogScannerListener? = null

    fun setInterface(callback: DialogScannerListener) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_scanner, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Uses the fade style with a transparent window background, and onStart later stretches
        // the window to fill the screen.
        return Dialog(requireContext(), R.style.DialogFragmentStyleFade).also { it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mScannerView = ZXingScannerView(activity).also {
            it.setAutoFocus(true)
            it.setResultHandler(this)
        }

        // The safe call means that when scannerFrame is absent, the scanner view is simply not
        // attached.
        requireView().findViewById<FrameLayout>(R.id.scannerFrame)?.addView(mScannerView)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    private lateinit var mScannerView: ZXingScannerView

    override fun onResume() {
        super.onResume()
        // The handler is registered again on every resume so results keep reaching this fragment
        // after a pause. The isInitialized check keeps this from throwing while the view has not
        // been created yet.
        if (::mScannerView.isInitialized) {
            mScannerView.setResultHandler(this)
            mScannerView.startCamera()
        }
    }

    override fun handleResult(result: Result?) {

        // A non-null result reports its text as the sku, and a null result reports onFailed. The
        // let block returns Unit, which is non-null, so the run branch is reached only for a null
        // result.
        result?.let {
            callback?.onSuccess(it.text)
        } ?: kotlin.run {
            callback?.onFailed()
        }

    }

    override fun onPause() {
        super.onPause()
        // Releases the camera whenever the fragment leaves the resumed state, pairing with
        // startCamera in onResume.
        if (::mScannerView.isInitialized) {
            mScannerView.stopCamera()
        }
    }

}
