/*
 * Holds the relative path string for the outlet category endpoint.
 */
package velrolia.tech.pasarind.constants

class EndPointContant {
    companion object {
        public const val CATEGORY_POS_OUTLET = "api/category/tech/outlet"
    }

}
