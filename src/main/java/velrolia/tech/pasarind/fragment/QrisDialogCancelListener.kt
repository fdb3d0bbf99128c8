/*
 * Closes the QRIS dialog on cancel. Saving does nothing here.
 */
package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.fragment.dialog.DialogQris

class QrisDialogCancelListener(private val qris: DialogQris) : DialogQris.DialogQrisListener {
    override fun onCancel() {
        qris.dismiss()
    }

    override fun onSave() {

    }
}
