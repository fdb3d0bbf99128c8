/*
 * Mutable, non-data holder of two strings; equality is by reference.
 */
package velrolia.tech.pasarind.api.payload.request

class ReqLogin(
    var auth: String,
    var hash: String
)
