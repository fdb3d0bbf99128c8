/*
 * Treats position 0 as unchosen; a null spinner counts as chosen.
 */
package velrolia.tech.pasarind.extension

import android.widget.Spinner

fun Spinner?.wasChoosen():Boolean {
    this ?: return true
    return !(this.selectedItemPosition == 0)
}
