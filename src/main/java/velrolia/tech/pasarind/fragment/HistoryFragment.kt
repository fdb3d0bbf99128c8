/*
 * Shows the history screens as tabs in a ViewPager linked to a TabLayout, with a back control that
 * pops the navigation stack. init calls initObject, initUI and eventUI in that order, and only
 * initUI does any work. setupViewPager always adds the transaction and pending-money tabs, and it
 * adds a withdrawal tab only when the current user's account type is the owner role.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.fragment_history.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.HistoryViewPagerAdapter
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.util.UserFunction

class HistoryFragment : BaseFragment() {

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_history, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        leftMenuLyt?.setOnClickListener {
            findNavController().popBackStack()
        }
        init()
    }

    private fun init() {
        initObject()
        initUI()
        eventUI()
    }

    private fun initUI() {
        val viewPager: ViewPager? = requireView().viewPager
        leftMenuLyt?.setOnClickListener {
            findNavController().popBackStack()
        }
        setupViewPager(viewPager)
        // The TabLayout builds its tabs from the pager's adapter, so this line must come after
        // setupViewPager assigns one.
        requireView().tabLayout?.setupWithViewPager(requireView().viewPager)
    }

    private fun initObject() {
    }

    private fun setupViewPager(viewPager: ViewPager?) {
        // childFragmentManager keeps the tab fragments nested inside this fragment.
        val adapter = HistoryViewPagerAdapter(childFragmentManager)
        adapter.addFragment(TransactionHistoryTab(), getString(R.string.page_transaction))
        adapter.addFragment(QrisHistoryFragment(), getString(R.string.page_pending_money))

        // Only owners get the withdrawal history tab
        if (UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId)
            // The role is read each time the view is created, so the tab count (two or three)
            // follows the user who is logged in at that moment.
            adapter.addFragment(WithdrawalHistoryFragment(), getString(R.string.page_withdrawal))

        // If the layout has no viewPager, the adapter is built but never attached.
        viewPager?.adapter = adapter
    }

    private fun eventUI() {
    }
}
