/*
 * Shows closed and cancelled bills as two pages of a ViewPager with a linked TabLayout whose tabs
 * use custom text views. onActivityCreated calls setupViewPager, which fills two parallel lists of
 * page fragments and titles, attaches the inner adapter and then calls setupTabLayout.
 * setupTabLayout needs the tabs that setupWithViewPager builds from the adapter's titles. It swaps
 * each tab for an inflated layout styled white and bold when selected, or white_70 and light when
 * not. A listener restyles tabs as the selection changes.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.viewmodel.OrderViewModel

class TransactionHistoryFragment : BaseFragment() {

    private lateinit var orderViewModel: OrderViewModel
    /**
     * Parallel to fragmentTitleList: index i holds page i and its title, so both lists must stay
     * the same length for the adapter.
     */
    private val fragmentList = ArrayList<Fragment>()
    private val fragmentTitleList = ArrayList<String>()
    /**
     * Page selected when the pager is built; it starts at 0, the closed-bill page.
     */
    private var currentTabIndex = 0
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(
            R.layout.fragment_transaction_history,
            parent,
            false
        )
    }

    /**
     * This runs after provideYourFragmentView, so requireView() in setupViewPager finds the
     * inflated layout; the view model is scoped to the activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupViewPager()
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
    }

    private fun setupViewPager() {
        // Clearing first stops the lists from doubling to four pages if setup runs again on this
        // instance.
        fragmentList.clear()
        fragmentTitleList.clear()

        // Bill type 3: closed bills, bill type 2: cancelled bills
        fragmentList.add(TransactionHistoryListFragmentNew.newInstance(3))
        fragmentTitleList.add(getString(R.string.tab_close_bill))
        fragmentList.add(TransactionHistoryListFragmentNew.newInstance(2))
        fragmentTitleList.add(getString(R.string.tab_cancelled_bill))

        // Uses childFragmentManager because the pages are nested inside this fragment.
        viewPagerAdapter = ViewPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        requireView().findViewById<ViewPager>(R.id.viewPager).pageMargin = 20
        // With only two pages, a limit of 2 keeps both page fragments loaded while swiping.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 2
        // Set before setupTabLayout so the tab styled as selected matches the shown page.
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = currentTabIndex
        setupTabLayout()
    }

    private fun setupTabLayout() {
        // If the fragment is detached, it returns before the tabs are built, leaving them
        // unstyled.
        val context = context ?: return
        // Creates one tab per adapter page, titled by getPageTitle, so the loop below sees two
        // tabs.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager), true)
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                // Nothing to do when the selected tab is chosen again
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Called when a tab exits the selected state
                val tabHost = tab.customView as LinearLayout
                val title = tabHost.findViewById<View>(R.id.tabTitleTxt) as TextView
                title.setTextColor(ContextCompat.getColor(context, R.color.white_70))
                title.typeface = MyApplication.robotoLight
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Called when a tab enters the selected state
                val tabHost = tab.customView as LinearLayout
                val title = tabHost.findViewById<View>(R.id.tabTitleTxt) as TextView
                title.setTextColor(ContextCompat.getColor(context, R.color.white))
                title.typeface = MyApplication.robotoBold
            }

        })

        // Each default tab label is replaced by a tab_text_layout_3 view that copies the tab's
        // text and gets selected or unselected styling.
        for (i in 0 until requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount) {
            val tab = LayoutInflater.from(activity)
                .inflate(R.layout.tab_text_layout_3, requireView().findViewById<LinearLayout>(R.id.parentTabLyt), false) as LinearLayout
            val title =  tab.findViewById<View>(R.id.tabTitleTxt) as TextView
            title.text = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.text.toString()
            if (i == requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
                title.setTextColor(ContextCompat.getColor(context, R.color.white))
                title.typeface = MyApplication.robotoBold
            } else {
                title.setTextColor(ContextCompat.getColor(context, R.color.white_70))
                title.typeface = MyApplication.robotoLight
            }
            tab.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.customView = tab
        }

        // Mark the custom view of the currently selected tab as selected
        val tabItem = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)?.customView ?: return
        tabItem.isSelected = true
    }

    /**
     * An inner class, so it reads the enclosing fragment's page and title lists directly.
     */
    inner class ViewPagerAdapter(
        fragmentManager: FragmentManager
    ) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            // Returns the instances built in setupViewPager rather than creating new ones.
            return fragmentList[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return fragmentTitleList[position]
        }
    }
}
