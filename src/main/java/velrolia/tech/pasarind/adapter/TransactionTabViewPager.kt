/*
 * Feeds fragments and tab titles to a ViewPager from two parallel lists, so index i in one must
 * match index i in the other. add and clearAll change both lists together but never notify the
 * pager, so the caller must do that afterwards.
 */
package velrolia.tech.pasarind.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TransactionTabViewPager(
    fm: FragmentManager,
    listfragment: ArrayList<Fragment>,
    var title: ArrayList<String>
) : FragmentStatePagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var listfragment: ArrayList<Fragment>
    var pos = 0
    override fun getItem(position: Int): Fragment {
        return listfragment[position]
    }

    override fun getCount(): Int {
        return listfragment.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return title[position]
    }

    fun add(c: Fragment, title: String) {
        listfragment.add(c)
        this.title.add(title)
    }

    fun clearAll() {
        listfragment.clear()
        title.clear()
    }

    /**
     * POSITION_NONE for a fragment no longer in the list makes the pager drop its page on the next
     * data change, while a found fragment keeps its index.
     */
    override fun getItemPosition(`object`: Any): Int {
        val position = listfragment.indexOf(`object`)
        return if (position >= 0) position else POSITION_NONE
    }

    init {
        this.listfragment = listfragment
    }
}
