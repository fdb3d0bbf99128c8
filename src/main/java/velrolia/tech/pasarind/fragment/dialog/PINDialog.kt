/*
 * Shows a bottom sheet where the user enters a six-digit PIN on an on-screen number pad. The PIN
 * is checked through the activity-scoped LoginViewModel and is handed to the caller's callback
 * only after a successful check. The callback must be set by show() before the view is created,
 * and onViewCreated closes the dialog when it is missing. Keypad presses edit the PinView at its
 * cursor, and a text watcher starts validation each time the text reaches six characters. The
 * observed LOADING, ERROR and SUCCESS states then drive the progress bar, the error text and
 * dismissal.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.chaos.view.PinView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.lib.NumPadView
import velrolia.tech.pasarind.lib.RoundedBottomSheetDialogFragment
import velrolia.tech.pasarind.toEditable
import velrolia.tech.pasarind.viewmodel.LoginViewModel

class PINDialog: RoundedBottomSheetDialogFragment() {

    lateinit var loginViewModel: LoginViewModel
    /**
     * Set only through show(). An instance created any other way, including one the
     * FragmentManager restores, has no callback and closes itself in onViewCreated.
     */
    lateinit var callback: (pin :String) -> Unit

    companion object{
        fun show(fm: FragmentManager, callback: (pin :String) -> Unit){
            PINDialog().apply {
                this.callback = callback
            }.show(fm, "DIALOG PIN")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // The listener runs once the dialog is shown and moves the sheet to the expanded state, so
        // the whole keypad is visible instead of only the collapsed peek height.
        dialog?.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            val parentLayout = bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as View
            val behaviour = BottomSheetBehavior.from(parentLayout)
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return inflater.inflate(R.layout.dialog_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This guard stops initUI from wiring a keypad whose success path would call an
        // uninitialized lambda.
        if (!::callback.isInitialized) {
            dismiss()
            return
        }
        init()
    }

    private fun init() {
        initData()
        initUI()
    }

    private fun initData() {
        // Scoping the ViewModel to the activity means this dialog shares the same LoginViewModel
        // instance that the hosting activity obtains.
        loginViewModel = ViewModelProvider(requireActivity())[LoginViewModel::class.java]
    }

    private fun initUI() {
        // The fingerprint option is hidden, so the PIN pad is the only input offered.
        requireView().findViewById<RelativeLayout>(R.id.vFinger).visibility = View.INVISIBLE
        requireView().findViewById<NumPadView>(R.id.vNumPad).callback = object : NumPadView.NumPadListener {
            override fun onNumberPressed(number: Int) {
                // Each digit is inserted at the PinView's cursor rather than appended. The
                // resulting text change is what triggers the length check below.
                insertText(requireView().findViewById(R.id.vPin), number.toString())
            }

            override fun onBackspacePressed() {
                deleteText(requireView().findViewById(R.id.vPin))

            }
        }
        requireView().findViewById<PinView>(R.id.vPin).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This fires on every change that leaves exactly six characters. Deleting the
                // sixth digit and typing it again therefore starts another check.
                if (s != null && s.length == 6)
                    validatePIN(s.toString())
            }
        })
        requireView().findViewById<ImageView>(R.id.vShowNumpad).setOnClickListener{
            requireView().findViewById<LinearLayout>(R.id.lytNumpadView).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.lytFingerprint).visibility = View.GONE
        }
    }

    /**
     * The result is observed with viewLifecycleOwner, so updates stop once the dialog's view is
     * destroyed. On SUCCESS the callback runs before dismiss(), while the view still exists.
     */
    private fun validatePIN(pin: String) {
        loginViewModel.checkPasswordNew(pin).observe(viewLifecycleOwner){
            when (it?.status) {
                Resource.Status.SUCCESS -> {
                    progress(false)
                    callback(pin)
                    dismiss()
                }
                Resource.Status.LOADING -> {
                    progress(true)
                }
                Resource.Status.ERROR -> {
                    progress(false)
                    error(true, it.message)
                    // Clearing the PIN lets the user retry. The resulting change has length 0, so
                    // it does not trigger another validation.
                    requireView().findViewById<PinView>(R.id.vPin).text = "".toEditable()
                }
                else -> {}
            }
        }
    }

    private fun progress(state: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.vProgress).visibility = if (state) View.VISIBLE else View.GONE
    }

    /**
     * Passing false hides the message and empties it. Passing true shows the given message, which
     * may be null.
     */
    private fun error(state: Boolean, message: String? = null) {
        requireView().findViewById<TextView>(R.id.vErrorMessage).visibility = if (state) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.vErrorMessage).text = if (state) message else ""
    }

    /**
     * A selection index of -1 is clamped to 0. min/max order the bounds even when the selection
     * runs backwards. With a plain cursor, start equals end and the digit is inserted there, so
     * "12" with the cursor at 2 plus a press of 3 gives "123".
     */
    fun insertText(ed: EditText, txt: String) {
        val start = Math.max(ed.selectionStart, 0)
        val end = Math.max(ed.selectionEnd, 0)
        ed.text.replace(Math.min(start, end), Math.max(start, end), txt, 0, txt.length)
    }

    /**
     * The character just before the cursor is removed. For "123" with the cursor at 3, the result
     * is substring(0, 2) + substring(3) = "12". The whole text is then replaced through setText.
     */
    fun deleteText(ed: EditText) {
        val editable = ed.text
        if (editable.isNotEmpty()) {
            val text = ed.text.toString()
            val value: String = text.substring(0, ed.selectionStart - 1) + text.substring(
                ed.selectionStart,
                text.length
            )
            ed.setText(StringBuilder(value))
        }
    }
}
