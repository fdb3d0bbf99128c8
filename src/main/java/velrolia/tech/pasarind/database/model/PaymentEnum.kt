/*
 * Lists payment methods, each holding a method string equal to its constant name.
 */
package velrolia.tech.pasarind.database.model

enum class PaymentEnum(val method: String) {
    CASH("CASH"), CREDIT_CARD_BCA("CREDIT_CARD_BCA"), DEBIT_CARD_BCA("DEBIT_CARD_BCA"), WALLET(
        "WALLET"
    ),
    ONE_KLIK("ONE_KLIK"), OTHER_OTHER("OTHER_OTHER")
}
