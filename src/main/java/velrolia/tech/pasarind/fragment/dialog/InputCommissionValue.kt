/*
 * Shows a dialog for entering a commission value and hands the text to a callback. The type given
 * to show decides validation: the rupiah label allows any amount, while any other type is treated
 * as a percentage capped at 100. A text watcher checks each edit, clearing the field and showing
 * an error when the cap is exceeded. Done passes on non-empty text and dismisses. Unlike the
 * adjustment dialog, no check runs when the dialog opens, so a recreated instance still opens and
 * its Done button then closes it without reporting anything.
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

class InputCommissionValue : DialogFragment() {

    /**
     * Compared against the rupiah label string; the empty default, kept when show is not used,
     * makes the percentage cap apply.
     */
    var type: String = ""
    /**
     * May be unset after recreation, which the Done handler tolerates by skipping the call.
     */
    lateinit var callback: (String) -> Unit

    companion object {
        fun show(fm: FragmentManager, type: String, callback: (String) -> Unit) {
            val value = InputCommissionValue()
            value.callback = callback
            value.type = type
            value.show(fm, "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Transparent so only the layout's own drawing shows around the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.input_commission_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    private fun initUI(){
        requireView().findViewById<ImageView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<EditText>(R.id.vValue).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Non-empty text hides any earlier error. The cap check then reads the text as a
                // number; text that does not parse is not treated as over the cap.
                if (s.toString().isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.vError).visibility = View.GONE
                    // Anything other than a rupiah amount is a percentage, capped at 100
                    if (type != getString(R.string.label_value_rupiah) && (s.toString().toDoubleOrNull() ?: 0.0) > 100) {
                        requireView().findViewById<TextView>(R.id.vError).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.vError).text = getString(R.string.error_input_commission_value)
                        // Clearing the field fires this watcher again with empty text, which skips
                        // the block and leaves the error visible. For example, typing "150" in
                        // percent mode passes "1" and "15", then 150 > 100 clears it; "100" itself
                        // is allowed since the test is strictly greater.
                        requireView().findViewById<EditText>(R.id.vValue).setText(null)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        requireView().findViewById<Button>(R.id.btnDone).setOnClickListener {
            val vValue = requireView().findViewById<EditText>(R.id.vValue).text.toString()
            // Untrimmed, so spaces count as a value and reach the callback.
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
