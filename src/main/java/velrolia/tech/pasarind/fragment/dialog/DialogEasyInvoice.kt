/*
 * Asks the user for one line of text and returns it through a callback. show() creates the dialog,
 * stores the caller's callback and displays it, and onViewCreated wires the cancel and send
 * buttons. Send checks the input: if it is empty, it shows an alert; otherwise it passes the text
 * to the callback and then dismisses.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import velrolia.tech.pasarind.R

class DialogEasyInvoice : DialogFragment() {
    /**
     * Assigned only in show(). A dialog created any other way has no callback, so the send click
     * only dismisses it.
     */
    private lateinit var callback: (String) -> Unit

    companion object {
        fun show(fragmentManager: FragmentManager, callback: (String) -> Unit) {
            val dialog = DialogEasyInvoice()
            dialog.callback = callback
            dialog.show(fragmentManager, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_easy_invoice, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the window exists by then. The dialog spans the full width, and
        // its height fits the content.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        eventUI()
    }

    private fun eventUI() {
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.btnSend).setOnClickListener {
            // isEmpty accepts whitespace-only input, so "  " counts as filled and reaches the
            // callback.
            if (requireView().findViewById<EditText>(R.id.vInput).text.toString().isEmpty()) {
                // Shown on childFragmentManager, so the alert belongs to this dialog, which stays
                // open for the user to correct the input.
                AppAlertDialog.show(
                    childFragmentManager,
                    "Oops",
                    getString(R.string.label_business_info_cannot_empty),
                    true
                )
            } else {
                // The callback runs before dismiss, so the caller receives the text while this
                // dialog is still attached.
                if (::callback.isInitialized) callback(requireView().findViewById<EditText>(R.id.vInput).text.toString())
                dismiss()
            }
        }
    }
}
