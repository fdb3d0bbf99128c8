/*
 * Shows a centered, content-sized status dialog with a title, a message, a close button and a save
 * button, and reports which button was tapped. newInstance puts a code, title and message into the
 * fragment arguments, and onViewCreated reads them back into fields, fills the two text views and
 * uses the code to decide whether the save button stays visible. The listener comes through
 * setInterface rather than the arguments. Neither button closes the dialog itself, so closing is
 * left to whoever receives the callback.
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
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import kotlin.jvm.JvmStatic
import velrolia.tech.pasarind.R

class DialogQris : DialogFragment() {

    interface DialogQrisListener {
        fun onSave()
        fun onCancel()
    }

    companion object {

        const val ARG_CODE = "ARG_CODE"
        const val ARG_MESSAGE = "ARG_MESSAGE"
        const val ARG_TITLE = "ARG_TITLE"

        /**
         * This is the only way shown to supply the code, title and message. Because they travel in
         * the arguments bundle, they survive fragment recreation, unlike the listener.
         */
        @JvmStatic
        fun newInstance(_ptenStatusCode: String, _ptenStatusTitle: String, _ptenStatusMessage: String): DialogQris {
            val fragment = DialogQris()
            val arguments = Bundle()
            arguments.putString(ARG_CODE, _ptenStatusCode)
            arguments.putString(ARG_TITLE, _ptenStatusTitle)
            arguments.putString(ARG_MESSAGE, _ptenStatusMessage)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Stays null until setInterface is called, and while it is null both buttons do nothing when
     * tapped.
     */
    private var mCallback: DialogQrisListener? = null

    private var ptenStatusCode:String = ""
    private var ptenStatusTitle:String = ""
    private var ptenStatusMessage:String = ""

    fun setInterface(callBack: DialogQrisListener) {
        mCallback = callBack
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_qris, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // The super result is discarded and a plain Dialog is returned instead. Its transparent
        // window background leaves only the inflated layout's own background visible.
        return Dialog(requireContext()).also { it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, so each time the dialog starts its window is sized to wrap its
        // content and is centered.
        dialog?.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each field is replaced only when its key is present. A key stored with a null value
        // becomes an empty string, and a missing key keeps the field's empty default.
        arguments?.let { bundle ->
            if (bundle.containsKey(ARG_CODE)) {
                ptenStatusCode = bundle.getString(ARG_CODE) ?: ""
            }
            if (bundle.containsKey(ARG_MESSAGE)) {
                ptenStatusMessage = bundle.getString(ARG_MESSAGE) ?: ""
            }
            if (bundle.containsKey(ARG_TITLE)) {
                ptenStatusTitle = bundle.getString(ARG_TITLE) ?: ""
            }
        }

        // These three codes hide save. For example, code "08" leaves only the close button
        // visible.
        if (ptenStatusCode == "02" || ptenStatusCode == "08" || ptenStatusCode == "09") {
            requireView().findViewById<Button>(R.id.onSaveBtn).visibility = Button.GONE
        }

        requireView().findViewById<TextView>(R.id.ptenTitleTxt).text = ptenStatusTitle
        requireView().findViewById<TextView>(R.id.ptenMessageTxt).text = ptenStatusMessage

        requireView().findViewById<Button>(R.id.closeBtn).setOnClickListener {
            mCallback?.onCancel()
        }

        requireView().findViewById<Button>(R.id.onSaveBtn).setOnClickListener {
            mCallback?.onSave()
        }

        // A fourth code that hides save. This check runs after the click listener is attached, so
        // the listener exists but the button cannot be tapped.
        if (ptenStatusCode == "-1") {
            requireView().findViewById<Button>(R.id.onSaveBtn).visibility = Button.GONE
        }

    }
}
