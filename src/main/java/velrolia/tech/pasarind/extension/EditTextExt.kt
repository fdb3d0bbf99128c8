package velrolia.tech.pasarind.extension

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

fun EditText.trim(): String = this.text.toString().trim()

fun AppCompatEditText.trim(): String = this.text.toString().trim()

fun EditText.getIntVal(): Int {
    // Every non-digit is dropped, so "Rp 1.250,-" gives 1250 and a decimal point is lost too; no
    // digits gives 0, and more digits than an Int holds give Int.MAX_VALUE.
    val numberStr = this.trim().replace(Regex("[^\\d]"), "")// get only digits
    return if (numberStr.isNotEmpty()) numberStr.toIntOrNull() ?: Int.MAX_VALUE else 0
}

val EditText.intVal: Int
    @JvmName("intValOf") get() = getIntVal()

fun EditText.getDoubleVal(): Double {
    // The decimal point is stripped as well, so "12.5" gives 125.0, not 12.5.
    val numberStr = this.trim().replace(Regex("[^\\d]"), "")// get only digits
    return if (numberStr.isNotEmpty()) numberStr.toDouble() else 0.0
}

/**
 * Drops trailing digits until the number is at most max, or one digit is left. For example,
 * "1234567890" with 999999999 gives "123456789", and a pasted run too long for a Long is cut too.
 */
fun String.trimDigitsTo(max: Long): String {
    var digits = this
    while (digits.length > 1 && (digits.toLongOrNull() ?: Long.MAX_VALUE) > max) {
        digits = digits.substring(0, digits.lastIndex)
    }
    return digits
}

fun String.getIntVal(): Int {
    val numberStr = this.trim().replace(Regex("[^\\d]"), "")// get only digits
    return if (numberStr.isNotEmpty()) numberStr.toInt() else 0
}

fun EditText.addIdrFormatEvent(max: Long = 999999999L) {
    this.addTextChangedListener(object : TextWatcher {
        private var maxValue: Long = max
        override fun afterTextChanged(s: Editable) {
            // The pattern needs a leading "$", but text set here starts with "Rp", so every change
            // is reformatted.
            if (!s.toString().matches(Regex("^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$"))) {
                val userInput = "" + s.toString().replace(Regex("[^\\d]"), "")
                // Detached so that setTextKeepState below does not re-enter afterTextChanged; it
                // is re-added at the end.
                this@addIdrFormatEvent.removeTextChangedListener(this)
                if (userInput.isNotEmpty()) {
                    // Trailing digits are dropped until the value fits: with the default max,
                    // "1234567890" becomes 123456789.
                    val value = userInput.trimDigitsTo(maxValue).toLong()
                    // The Locale.US pattern groups in threes with commas, which are then swapped
                    // for dots: 1234567 gives "Rp 1.234.567,-".
                    val formatter: NumberFormat = NumberFormat.getInstance(Locale.US)
                    (formatter as DecimalFormat).applyPattern("#,###,###,###")
                    val formattedString: String = formatter.format(value)
                    this@addIdrFormatEvent.setTextKeepState("Rp ${formattedString.replace(",", ".")},-")
                } else this@addIdrFormatEvent.setTextKeepState("")
                // Keeps the cursor before the trailing ",-" so the next digit lands inside the
                // number.
                if (this@addIdrFormatEvent.text.toString().length > 2) {
                    this@addIdrFormatEvent.setSelection( this@addIdrFormatEvent.text.toString().length - 2) // cursor set before last two string
                }
                this@addIdrFormatEvent.addTextChangedListener(this)
            }
        }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}

fun EditText.addThousandFormat(max: Long = 999999999L) {
    this.addTextChangedListener(object : TextWatcher {
        private var maxValue: Long = max
        override fun afterTextChanged(s: Editable) {
            if (!s.toString().matches(Regex("^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$"))) {
                val userInput = "" + s.toString().replace(Regex("[^\\d]"), "")
                this@addThousandFormat.removeTextChangedListener(this)
                if (userInput.isNotEmpty()) {
                    // Same trim as the Rp watcher: over max, trailing digits are dropped until it fits.
                    val value = userInput.trimDigitsTo(maxValue).toLong()
                    val formatter: NumberFormat = NumberFormat.getInstance(Locale.US)
                    (formatter as DecimalFormat).applyPattern("#,###,###,###")
                    val formattedString: String =formatter.format(value)
                    // Same grouping as the Rp watcher without prefix or suffix: 1234567 gives
                    // "1.234.567".
                    this@addThousandFormat.setTextKeepState(formattedString.replace(",", "."))
                } else this@addThousandFormat.setTextKeepState("")
                // There is no suffix, so the cursor goes to the end.
                this@addThousandFormat.setSelection(this@addThousandFormat.text.toString().length)
                this@addThousandFormat.addTextChangedListener(this)
            }
        }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}

fun EditText.wasFilled(): Boolean = !TextUtils.isEmpty(this.text)
