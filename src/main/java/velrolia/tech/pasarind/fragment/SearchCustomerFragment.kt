/*
 * Inflates the customer search layout through BaseFragment's provideYourFragmentView hook. Apart
 * from a declared LoginViewModel field, it adds no behaviour of its own.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.viewmodel.LoginViewModel

class SearchCustomerFragment : BaseFragment() {
    lateinit var mViewModel: LoginViewModel

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_search_customer, parent, false)
    }
}
