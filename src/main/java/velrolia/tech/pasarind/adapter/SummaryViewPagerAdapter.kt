package velrolia.tech.pasarind.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

/**
 * ViewPager adapter for the summary screen
 * @constructor Return elements of the view pager
 * @param fragments list of fragment that will be showed by view pager
 * @param title title of the fragment that will be showed by view pager
 */
class SummaryViewPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>, var title: ArrayList<String>) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Returns the same instance held in the list on every call.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        // The page count comes from fragments alone, so title needs at least as many entries, or
        // getPageTitle throws IndexOutOfBoundsException.
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return title[position]
    }
}
