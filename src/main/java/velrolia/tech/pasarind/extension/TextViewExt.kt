/*
 * Reads a TextView's digits as an Int: no digits give 0, and too many digits throw.
 */
package velrolia.tech.pasarind.extension

import android.widget.TextView

fun TextView.getIntVal(): Int { // get only digits
    val numberStr = this.text.trim().replace(Regex("[^\\d]"), "")
    return if (numberStr.isNotEmpty()) numberStr.toInt() else 0
}
