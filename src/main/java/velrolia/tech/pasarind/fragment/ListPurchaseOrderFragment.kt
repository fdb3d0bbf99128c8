/*
 * Supplies the view for the purchase order list screen by inflating its layout unattached, because
 * BaseFragment decides where the view is placed.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import velrolia.tech.pasarind.R

class ListPurchaseOrderFragment : BaseFragment() {

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_list_purchase_order, parent, false)
    }

}
