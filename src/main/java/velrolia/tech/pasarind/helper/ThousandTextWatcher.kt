/*
 * Reformats an EditText as a whole number with dot thousand separators while the user types. Each
 * change keeps only the digits, caps them with trimDigitsTo against maxValue and writes them back
 * grouped, e.g. 12345 becomes 12.345. The watcher removes itself before setting the text, so its
 * own edit does not call afterTextChanged again, and adds itself back afterwards.
 */
package velrolia.tech.pasarind.helper

import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.widget.EditText
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import velrolia.tech.pasarind.extension.trimDigitsTo

class ThousandTextWatcher(private var edtText: EditText, private var maxValue: Long = 999999999L) :
    TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        // Text that starts with a literal dollar sign in a form such as $1,234 or $1234.56 is
        // returned unchanged; any other text is rebuilt.
        if (s.toString().matches(Regex("^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$"))) {
            return
        } else {
            var inputValue = s.toString().replace(Regex("[^\\d]"), "")
            edtText.removeTextChangedListener(this)
            if (inputValue.isNotEmpty()) {
                // Trailing digits are dropped until the value fits. For example, typing a tenth digit into 999999999
                // gives back 999999999.
                inputValue = inputValue.trimDigitsTo(maxValue)
                // toLong drops leading zeros, so typing 007 leaves the field showing 7.
                val longVal: Long = inputValue.toLong()
                val numberFormat = NumberFormat.getInstance(Locale.US)
                (numberFormat as DecimalFormat).applyPattern("#,###,###,###")
                val formattedString = numberFormat.format(longVal)

                //setting text after format to EditText
                edtText.setTextKeepState(formattedString.replace(",", "."))

            } else {
                // With no digits left the field is emptied instead of showing zero.
                edtText.setTextKeepState("")
            }
            // The cursor goes to the end of the rebuilt text, after the last digit.
            Selection.setSelection(edtText.text as Spannable, edtText.text.toString().length)

            edtText.addTextChangedListener(this)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
