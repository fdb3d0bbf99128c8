/*
 * Listener for a QRIS dialog that dismisses that same dialog when the user cancels.
 */
package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.fragment.dialog.DialogQris

class StoreTableQrisListener(private val dialog: DialogQris) : DialogQris.DialogQrisListener {
    override fun onCancel() {
        dialog.dismiss()
    }

    override fun onSave() {

    }
}
