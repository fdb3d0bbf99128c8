package velrolia.tech.pasarind.fragment.dialog

/**
 * Stores the entered text as the fragment's easy-invoice input, then calls the fragment's
 * saveOrder.
 */
internal class EasyInvoiceInputHandler(
    private val fragment: DialogPaymentOptionsFragment
): Function1<String, Unit> {

    override operator fun invoke(it: String) {
        fragment.inputEasyInvoice = it
        fragment.saveOrder()
    }

}
