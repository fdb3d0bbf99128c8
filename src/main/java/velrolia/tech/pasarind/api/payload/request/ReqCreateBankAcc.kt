/*
 * Request body for a bank account: bank id, account number and name.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqCreateBankAcc(
    val bankId : Int,

    val accno : String,
    val name : String
)
