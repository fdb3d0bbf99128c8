/*
 * Holds an integer withdrawal amount, an auth code and a bank account number, all required.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqWithdrawal(val amount:Int,
                         val authCode: String,
                         val bankAccNo: String)
