/*
 * Shows a small text-entry dialog and passes the typed text to a caller's callback when OK is
 * pressed. The companion's show and showLarge create the dialog, store the callback in a field and
 * pass the title, default text and flags as arguments. onCreateView copies those arguments into
 * fields, and onActivityCreated then applies them to the views through showDefaultUi, so that
 * method depends on the arguments having been read first. The callback is not kept in the
 * arguments, so a dialog the system recreates has none and OK only closes it.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlinx.android.synthetic.main.dialog_input_text.view.*
import velrolia.tech.pasarind.R

class DialogInputText : DialogFragment() {

    private var callback: ((String) -> Unit)? = null
    /**
     * Read from the "isLarge" argument. Bundle.getBoolean returns false when the key is absent, so
     * only showLarge turns on the multi-line mode.
     */
    private var isLarge = false
    private var isNumber = false
    private var title: String? = null
    private var defaultText: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_input_text, container, false)
        // Focusing the field here, together with SOFT_INPUT_STATE_VISIBLE below, asks for the
        // keyboard to appear as soon as the dialog opens.
        v.txvText?.requestFocus()
        dialog?.apply {
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        arguments?.let {
            title = it.getString("title")
            isLarge = it.getBoolean("isLarge")
            isNumber = it.getBoolean("isNumber")
            defaultText = it.getString("defaultText")
        }
        return v
    }

    override fun onStart() {
        super.onStart()

        dialog?.apply {
            // Sizes the window to its content instead of the default dialog width.
            window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showDefaultUi()

        dialog?.apply {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

        view?.findViewById<Button>(R.id.btnOk)?.setOnClickListener {
            callback?.let {
                // The field is read at click time, so the callback receives the current text,
                // including any edits made after defaultText was filled in.
                it.invoke(view?.findViewById<EditText>(R.id.txvText)?.text.toString())
            }
            dismiss()
        }

        view?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
            dismiss()
        }

    }

    private fun showDefaultUi() {
        // Single-line is the starting state; the isLarge branch below turns it off again.
        view?.txvText?.setSingleLine(true)
        if(isNumber)
            view?.txvText?.inputType = InputType.TYPE_CLASS_NUMBER else
                view?.txvText?.inputType = InputType.TYPE_CLASS_TEXT

        // Applied after the number/text choice, so for large dialogs the multi-line flag is added to it.
        if (isLarge) {
            view?.txvText?.inputType = (if (isNumber) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT) or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            view?.txvText?.setSingleLine(false)
            view?.txvText?.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
        }
        // When the title is null or empty, both title views keep the text from the layout.
        if (!title.isNullOrEmpty()) view?.txvTitle?.text = title

        if (!title.isNullOrEmpty()) view?.txvTitleField?.text = title
        // Prefills the field; a null or empty defaultText leaves it blank.
        if (!defaultText.isNullOrEmpty()) view?.txvText?.setText(defaultText)
    }

    companion object {
        val TAG = "DIALOG_INPUT"
        fun showLarge(isNumber:Boolean,title: String, defaultText: String, fm: FragmentManager, callback: (String) -> Unit) {
            val dialog = DialogInputText()
            dialog.callback = callback
            dialog.arguments = Bundle().apply {
                putString("title", title)
                putString("defaultText", defaultText)
                putBoolean("isLarge", true)
                putBoolean("isNumber", isNumber)
            }
            dialog.show(fm, TAG)
        }
        /**
         * Opens the single-line variant: these arguments never set isLarge to true, so it keeps
         * its false default.
         */
        fun show(isNumber:Boolean,title: String, defaultText: String, fm: FragmentManager, callback: (String) -> Unit) {
            val dialog = DialogInputText()
            dialog.callback = callback
            dialog.arguments = Bundle().apply {
                putString("title", title)
                putString("defaultText", defaultText)
                putBoolean("false", true)
                putBoolean("isNumber", isNumber)
            }
            dialog.show(fm, TAG)
        }
    }
}
