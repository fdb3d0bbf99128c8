/*
 * Parcelable integer nominal with a mutable label and a selected flag, false by default.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NominalProbability(
    val nominal: Int,
    var label: String,
    var selected:Boolean = false
): Parcelable
