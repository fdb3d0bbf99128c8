/*
 * Parcelable holder for one cash-flow total, 0.0 unless set.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TotalCashFlow(var total: Double = 0.0) : Parcelable
