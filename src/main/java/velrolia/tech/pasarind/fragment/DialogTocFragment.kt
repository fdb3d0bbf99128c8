/*
 * Shows the terms and conditions in a dialog and tells a host whether the user agreed or
 * cancelled. onCreateView inflates the layout and passes it to
 * MyApplication.instance.getViewsByTag. onActivityCreated then loads the toc.html asset into the
 * text view and watches the scroll view. Results go through the DialogTocFragmentInterface given
 * to setInterface, which is held only in a field, so a recreated instance reports nothing until
 * setInterface is called again.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.util.Utils

class DialogTocFragment : DialogFragment() {
    private var mCallBack: DialogTocFragmentInterface? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val viewGroup = inflater.inflate(R.layout.fragment_dialog_toc, container, false)
        // This shadows the fragment's context property, which is null when the fragment is
        // detached; in that case the tag pass is skipped.
        val context = context
        if (context != null) {
            MyApplication.instance.getViewsByTag(
                context,
                viewGroup as ViewGroup
            )
        }

        return viewGroup
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyle)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (mCallBack != null) mCallBack?.onCancel()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val terms = Utils.readFromAssets(requireContext(), "toc.html")

        // The two-argument fromHtml and FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH exist only from
        // API 24 (N), so older devices use the one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            requireView().findViewById<TextView>(R.id.tocTxt)?.text= Html.fromHtml(terms, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
        }else{
            requireView().findViewById<TextView>(R.id.tocTxt)?.text= Html.fromHtml(terms)
        }

        // The agree button is enabled only once the terms have been scrolled to the end
        requireView().findViewById<ScrollView>(R.id.webView).viewTreeObserver.addOnScrollChangedListener {
            // This is true once the content's bottom edge is inside the visible area: a child
            // ending at 2000 px, in a view 800 px tall scrolled to 1200, gives 2000 <= 2000.
            if (requireView().findViewById<ScrollView>(R.id.webView).getChildAt(0).bottom <= requireView().findViewById<ScrollView>(R.id.webView).height + requireView().findViewById<ScrollView>(R.id.webView).scrollY) {
                requireView().findViewById<Button>(R.id.submitBtn)?.isEnabled = true
                // This runs on every scroll event at the bottom, and each time it replaces the
                // previous click listener; nothing disables the button again after scrolling back
                // up.
                requireView().findViewById<Button>(R.id.submitBtn)?.setOnClickListener {
                    mCallBack?.onAgree()
                }
            }
        }
    }

    // Interface
    fun setInterface(_mCallBack: DialogTocFragmentInterface) {
        mCallBack = _mCallBack
    }

    interface DialogTocFragmentInterface {
        fun onAgree()
        fun onCancel()
    }
}
