/*
 * Passes each source string unchanged to openSource, the same as AddNewProductEventSourceHandler.
 */
package velrolia.tech.pasarind.fragment

class AddNewProductPermissionSourceHandler(private val fragment: AddNewProductFragment) : (String) -> Unit {
    override fun invoke(source: String) {
        fragment.openSource(source)
    }
}
