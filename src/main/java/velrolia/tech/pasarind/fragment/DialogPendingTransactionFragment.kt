/*
 * Shows the pending-transaction layout in a dialog that has no arguments, state or callbacks of
 * its own. onCreateDialog builds a dialog with DialogFragmentStyle and a transparent window
 * background, and onStart sizes the window to wrap its content.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import kotlin.jvm.JvmStatic
import velrolia.tech.pasarind.R

class DialogPendingTransactionFragment : DialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance() =
                DialogPendingTransactionFragment().apply {
                    // The bundle is empty; nothing reads from it.
                    arguments = Bundle()
                }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_pending_transaction, container, false)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The superclass dialog is discarded in favour of the styled one built below.
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyle)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        return dialog
    }
    override fun onStart() {
        super.onStart()
        // Unlike the payment dialog, gravity and outside-touch cancelling are left at the style's
        // defaults.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
