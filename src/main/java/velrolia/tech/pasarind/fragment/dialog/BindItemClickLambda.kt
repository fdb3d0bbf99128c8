/*
 * Adapts an optional item-click callback to a two-argument function that ignores the passed index
 * and reports the position captured at construction instead.
 */
package velrolia.tech.pasarind.fragment.dialog

import velrolia.tech.pasarind.database.model.ListPaymentAllChild

internal class BindItemClickLambda(
    private val onItemClick: ((Int, ListPaymentAllChild)->Unit)?,
    private val itemPosition: Int
): Function2<Int, ListPaymentAllChild, Unit> {
    override operator fun invoke(index: Int, item: ListPaymentAllChild) {

        onItemClick?.let {
            it.invoke(itemPosition, item)
        }
    }

}
