/*
 * Shows a small dialog, pinned to the top and stretched to full width, that displays one text
 * string. newInstance stores the string in the arguments under ARG_CONTENT, and onActivityCreated
 * copies it into contentTxt. The canShow flag is set to true in onResume and to false in onPause,
 * and showDialog checks it before showing anything.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction

import kotlinx.android.synthetic.main.fragment_fcm_dialog.view.*

import velrolia.tech.pasarind.R

class FcmDialogFragment : DialogFragment() {

    private var content: String? = null
    private var canShow = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_fcm_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Window size and placement are set in onStart, once the dialog and its window exist: the
        // dialog is centred horizontally at the top, full width and only as tall as its content.
        dialog!!.window!!.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP)
        dialog!!.window?.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog built by super is thrown away and a new one with DialogFragmentStyle is used
        // instead. Its transparent window background leaves only the layout's own background
        // visible.
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyle)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            // If the key is missing, content stays null and contentTxt keeps its layout text.
            if (it.containsKey(ARG_CONTENT)) {
                content = it.getString(ARG_CONTENT)
            }
        }

        content?.let { _content ->
            requireView().contentTxt?.text = _content
        }
    }

    // Shows the dialog only while the host is resumed; failures from showing are just logged
    fun showDialog(transaction: FragmentTransaction, tag: String?) {
        // canShow starts as true, so a call made before this fragment has ever resumed still goes
        // through. A call made between onPause and onResume is dropped without any notice.
        if (canShow) {
            try {
                super.show(transaction, tag)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        canShow = true
    }

    override fun onPause() {
        super.onPause()
        canShow = false
    }

    companion object {

        const val ARG_CONTENT = "ARG_CONTENT"

        @JvmStatic
        fun newInstance(_content: String): FcmDialogFragment {
            val fragment = FcmDialogFragment()
            val args = Bundle()
            args.putString(ARG_CONTENT, _content)
            fragment.arguments = args
            return fragment
        }
    }
}
