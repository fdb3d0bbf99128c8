/*
 * Passes each source string unchanged to the fragment's openSource.
 */
package velrolia.tech.pasarind.fragment

class AddNewProductEventSourceHandler(private val fragment: AddNewProductFragment) : (String) -> Unit {
    override fun invoke(source: String) {
        fragment.openSource(source)
    }
}
