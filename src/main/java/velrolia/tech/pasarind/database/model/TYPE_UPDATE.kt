/*
 * Pairs two update types with integer ids: mandatory 1, non-mandatory 0.
 */
package velrolia.tech.pasarind.database.model

enum class TYPE_UPDATE(val id: Int){
    TYPE_MANDATORY(1),
    TYPE_NON_MANDATORY(0)
}
