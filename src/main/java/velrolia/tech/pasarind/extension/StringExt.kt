/*
 * Small String helpers for number checks, clipboard copy, counter capping, date labels and
 * conversion, initials and dot-grouped amounts. The date helpers return an empty string when
 * parsing fails.
 */
package velrolia.tech.pasarind.extension

import android.content.ClipboardManager
import android.content.Context
import android.text.format.DateFormat
import android.widget.Toast
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun String.isNumeric():Boolean {
    // The whole string must match, so "-12.5" passes while "1.", "+3" and "" fail.
    val regex = "-?\\d+(\\.\\d+)?".toRegex()
    return this.matches(regex)
}

fun String.copyText(context: Context, text: String) {
    val clipboard: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The receiver is what gets copied; the text argument is only the toast message.
    clipboard.text = this
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

fun String.toPlusCounterFormat(maxCounter: Int = 999): String {
    // Non-numeric input throws; "1500" with the default gives "999".
    return if (this.toInt() > maxCounter) "$maxCounter" else this
}

fun String.todayFormat(format: String): String {
    val dfDate = SimpleDateFormat(format, Locale.US)
    val today = Calendar.getInstance()
    // Subtracting a day lets month and year roll back, so a first of January is compared with the
    // last day of December.
    val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }
    val date = Calendar.getInstance()
    return try {
        date.timeInMillis = dfDate.parse(this).time
        when {
            today.get(Calendar.DATE) == date.get(Calendar.DATE) &&
                    today.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                    today.get(Calendar.YEAR) == date.get(Calendar.YEAR) -> "Today"

            yesterday.get(Calendar.DATE) == date.get(Calendar.DATE) &&
                    yesterday.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                    yesterday.get(Calendar.YEAR) == date.get(Calendar.YEAR) -> "Yesterday"

            else -> DateFormat.format("EEE, MMMM dd, yyyy", date).toString()
        }
    } catch (e: ParseException) {
        e.printStackTrace()
        ""
    }
}

fun String.convertDate(startFormat: String, endFormat: String, locale: Locale): String {
    var formatExpected = ""
    val formatStarted = SimpleDateFormat(startFormat, locale)
    val formatToChange = SimpleDateFormat(endFormat, locale)
    try {
        formatExpected = formatToChange.format(formatStarted.parse(this)!!)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return formatExpected
}

fun String.getInitial(): String {
    var result = this
    // Only !, ? and comma are removed before splitting on whitespace, so "Budi, Santoso" gives
    // "BS".
    val nameParts = this.replace("[!?,]".toRegex(), "").trim().split("\\s+".toRegex())
    when {
        nameParts.size > 1 -> {
            val firstInitial: String = nameParts[0].substring(0, 1)
            val lastInitial: String = nameParts[1].substring(0, 1)
            result = "$firstInitial$lastInitial"
        }
        // One word gives its first two characters from the uncleaned text, so "andi!" gives "AN";
        // shorter text is kept as is.
        result.length >= 2 -> result = result.substring(0, 2)
    }
    
    return result.uppercase(Locale.US)
}

val String.initial: String
    @JvmName("initialOf") get() = getInitial()

fun String.rupiahThousandFormat(): String {
    // German grouping uses dots, so "1250000" gives "1.250.000"; non-numeric text throws.
    return if (this.isBlank()) "" else (NumberFormat.getInstance(Locale.GERMAN) as DecimalFormat)
        .run { format(toDouble()) }
}

/**
 * Both functions compile to static methods taking one String in the same class, so this name keeps
 * their JVM signatures apart.
 */
@JvmName("rupiahThousandFormatFn")
fun rupiahThousandFormat(value: String): String = value.rupiahThousandFormat()
