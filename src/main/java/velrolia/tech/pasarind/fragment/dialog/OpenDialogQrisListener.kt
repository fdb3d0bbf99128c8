package velrolia.tech.pasarind.fragment.dialog

/**
 * Listener for DialogQris that dismisses the dialog on cancel and does nothing on save.
 */
class OpenDialogQrisListener(private val qris: DialogQris): DialogQris.DialogQrisListener {

    override fun onCancel() {
        qris.dismiss()
    }

    override fun onSave() {

    }

}
