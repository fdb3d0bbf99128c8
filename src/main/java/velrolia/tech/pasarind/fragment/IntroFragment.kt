/*
 * Runs the first-launch intro: a ViewPager of three background images, with a page indicator and
 * buttons that lead to login or register. initObject picks tablet or phone images and binds the
 * indicator, and eventUi then adds the page listener, which reads the adapter count, so the
 * adapter must be set first. Each of the three exits clears UserFunction's firstTime flag, pops
 * this screen off the stack and then opens the login or register screen.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.fragment_intro.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.IntroViewPagerAdapter
import velrolia.tech.pasarind.util.UserFunction

class IntroFragment : BaseFragment() {


    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_intro, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This screen adds no options menu items.
        setHasOptionsMenu(false)
        init()
    }


    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initUi() {
    }

    private fun eventUi() {
        requireView().mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // ViewPager calls onPageSelected only on a page change, not for the first page, so the
            // start button's first state comes from the layout. With a count of 3, only position 2
            // shows it.
            override fun onPageSelected(position: Int) {
                // The start button is only shown on the last page
                if ((position) == requireView().mViewPager.adapter!!.count-1) {
                    requireView().startImg?.visibility = View.VISIBLE
                } else {
                    requireView().startImg?.visibility = View.GONE
                }
            }
        })


        requireView().startImg?.setOnClickListener {
            UserFunction.getInstance().firstTime = false
            // The intro is popped before navigating, so going back from login or register does not
            // return here.
            findNavController().popBackStack()
            findNavController().navigate(R.id.loginFragment)
        }

        requireView().btnRegister?.setOnClickListener {
            UserFunction.getInstance().firstTime = false
            findNavController().popBackStack()
            findNavController().navigate(R.id.registerFragment)
        }

        requireView().btnLogin?.setOnClickListener {
            UserFunction.getInstance().firstTime = false
            findNavController().popBackStack()
            findNavController().navigate(R.id.loginFragment)
        }
    }

    private fun initObject() {

        // isTablet is a boolean resource, and only it decides which of the two image sets is used.
        val isTablet = resources.getBoolean(R.bool.isTablet)


        if (isTablet) {
            requireView().mViewPager?.adapter = IntroViewPagerAdapter(
                childFragmentManager,
                R.drawable.bg_walktab1,
                R.drawable.bg_walktab2,
                R.drawable.bg_walktab3
            )
        } else {
            requireView().mViewPager?.adapter = IntroViewPagerAdapter(
                childFragmentManager,
                R.drawable.bg_walkmobile1,
                R.drawable.bg_walkmobile2,
                R.drawable.bg_walkmobile3
            )
        }


        // The indicator is bound after the adapter is set, so it can read the page count.
        requireView().vpIndicator?.setViewPager(requireView().mViewPager)

    }


    private fun initData() {

    }

}
