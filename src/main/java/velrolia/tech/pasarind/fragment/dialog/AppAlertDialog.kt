package velrolia.tech.pasarind.fragment.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import velrolia.tech.pasarind.R

/**
 * A plain alert (title, message, OK) shown on the given fragment manager. okAction runs when OK is
 * tapped; with cancelable the alert also closes on back or a touch outside.
 */
class AppAlertDialog : DialogFragment() {

    private var okAction: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = requireArguments().getBoolean(ARG_CANCELABLE)
        return AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString(ARG_TITLE))
            .setMessage(requireArguments().getString(ARG_BODY))
            .setPositiveButton(R.string.btn_dialog_ok) { _, _ -> okAction?.invoke() }
            .create()
    }

    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_BODY = "ARG_BODY"
        private const val ARG_CANCELABLE = "ARG_CANCELABLE"

        fun show(fm: FragmentManager, title: String, body: String?, cancelable: Boolean = false, okAction: (() -> Unit)? = null) {
            AppAlertDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_BODY, body)
                    putBoolean(ARG_CANCELABLE, cancelable)
                }
                this.okAction = okAction
            }.show(fm, "AppAlertDialog")
        }
    }
}
