/*
 * Supplies a fixed three-page intro pager. Each page is an `IntroSlideFragment` built from one of
 * the three drawables passed in, plus a shared title and a page-specific caption.
 */
package velrolia.tech.pasarind.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import velrolia.tech.pasarind.fragment.IntroSlideFragment

class IntroViewPagerAdapter(
    fm: FragmentManager,
    drawable1: Int,
    drawable2: Int,
    drawable3: Int
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var _drawable_1 = 0
    private var _drawable_2 = 0
    private var _drawable_3 = 0

    init {
        this._drawable_1 = drawable1
        this._drawable_2 = drawable2
        _drawable_3 = drawable3
    }

    override fun getItem(position: Int): Fragment {
        // Positions 0 and 1 have their own pages, and the else branch serves position 2; because
        // `getCount` returns 3, no other position is requested.
        return when (position) {
            0 -> {
                IntroSlideFragment.newInstance(
                    _drawable_1,
                    "Dashboard Data will facilitate your billing, More comfortable.",
                    "Connect To Your Customers \nIn A Whole New Way With Our Apps."
                )
            }
            1 -> {
                IntroSlideFragment.newInstance(
                    _drawable_2,
                    "Dashboard Data will facilitate your billing, More comfortable.",
                    "Integrated Bayarind-Pasarind \nmake payment system easy, save and powerful"
                )
            }
            else -> {
                return IntroSlideFragment.newInstance(
                    _drawable_3,
                    "Dashboard Data will facilitate your billing, More comfortable.",
                    "Monitoring report your store \nanytime anywhere with android compatibility"
                )
            }
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
