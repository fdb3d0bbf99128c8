/*
 * Shows a small dialog, titled "Input actual stock", whose text field starts with the current
 * value and reports the entered text back through a callback. The companion show sets callback and
 * actualValue before the dialog is shown, and both are read only once the view exists. After the
 * callback check in onActivityCreated, initUI wires the views. Done passes on non-empty text and
 * closes; empty text shows an error until something is typed again.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import velrolia.tech.pasarind.R

class InputAdjustmentDialog : DialogFragment() {

    /**
     * Set only through show; reading it while unset throws, hence the isInitialized checks.
     */
    lateinit var callback: (String) -> Unit
    /**
     * Set by show together with callback, so passing the callback check in onActivityCreated also
     * means this is set when initUI reads it.
     */
    lateinit var actualValue: String
    companion object{
        fun show(fm: FragmentManager, actualValue: String, callback: (String) -> Unit) {
            val dialog = InputAdjustmentDialog()
            dialog.callback = callback
            dialog.actualValue = actualValue
            dialog.show(fm, "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        // Reuses the commission layout; initUI overrides its title text.
        return inflater.inflate(R.layout.input_commission_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A recreated dialog has no caller to report to, so it closes itself.
        if (!::callback.isInitialized) {
            dismiss()
            return
        }
        initUI()
    }

    private fun initUI(){
        requireView().findViewById<TextView>(R.id.tv1).text = "Input actual stock"
        requireView().findViewById<ImageView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<EditText>(R.id.vValue).setText(actualValue)
        requireView().findViewById<EditText>(R.id.vValue).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The watcher only hides the error; showing it is left to the Done handler.
                if (s.toString().isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.vError).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        requireView().findViewById<Button>(R.id.btnDone).setOnClickListener {
            val vValue = requireView().findViewById<EditText>(R.id.vValue).text.toString()
            // Text is not trimmed, so input made only of spaces counts as non-empty and is passed
            // on.
            if (vValue.isNotEmpty()) {
                if (::callback.isInitialized) callback(vValue)
                dismiss()
            } else {
                requireView().findViewById<TextView>(R.id.vError).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.vError).text = getString(R.string.error_empty)
            }
        }

    }
}
