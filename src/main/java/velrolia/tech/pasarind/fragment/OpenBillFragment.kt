/*
 * Hosts a search box whose typing is debounced and then published as the search keyword on an
 * OrderViewModel shared at activity scope, plus a pager adapter backed by two parallel lists of
 * pages and titles. Each non-empty edit stamps the time and posts a delayed check; only a check
 * that finds typing idle publishes the trimmed text, and only if it differs from the last keyword
 * published. Clearing the box publishes an empty keyword and resets that memory. The setup in
 * onActivityCreated runs the model lookup before the listeners are attached.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider

import kotlinx.android.synthetic.main.fragment_open_bill.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.viewmodel.OrderViewModel

class OpenBillFragment : BaseFragment() {
    
    private var onlyFromBayarind = 0
    private var storeTableId: Int? = null
    private var storeTableName: String? = null
    private var currentTabIndex: Int = 0
    private var viewPagerAdapter: ViewPagerAdapter? = null
    private val fragmentList = ArrayList<Fragment>()
    private val fragmentTitleList = ArrayList<String>()
    lateinit var orderViewModel: OrderViewModel
    
    /**
     * Trimmed text read when a delayed check fires, which may differ from q if typing continued.
     */
    var keyword = ""
    /**
     * Raw text from the latest edit; the clear button uses it to decide whether there is anything
     * to clear.
     */
    private var q = ""
    
    /**
     * Delay in milliseconds before each posted check runs.
     */
    val idleMin = 1000L
    var lastTextEdit = 0L
    /**
     * Last keyword published, so an identical keyword is not sent twice in a row.
     */
    var lastKeywords = ""
    var alreadyQueried = false
    
    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ):View = inflater.inflate(R.layout.fragment_open_bill, parent, false)
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }
    
    private fun init() {
        initObject()
        initUI()
        eventUI()
    }
    
    private fun initObject(){
        // Scoped to the activity, so other fragments of the same activity see the same
        // searchKeyword.
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        arguments?.let {
        }
    }

    private fun eventUI() {
        requireView().searchEdt?.let { searchEdt ->
            searchEdt.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        q = it.toString()
                        if (q.isNotEmpty()) {
                            lastTextEdit = System.currentTimeMillis()
                            alreadyQueried = false
                            val handler = Handler()
                            // Search only once typing has been idle for about idleMin
                            handler.postDelayed({
                                // With idleMin at 1000, a key at t=0 posts a check for t=1000 that
                                // passes only if no key came after t=500; a key at t=700 makes
                                // that check fail (1000 > 1200 is false), and its own check at
                                // t=1700 passes.
                                if (System.currentTimeMillis() > (lastTextEdit + idleMin-500)) {
                                    view?.searchEdt?.let { currentSearchEdt ->
                                        keyword = currentSearchEdt.trim()
                                        // Of two checks that both pass for the same text, the
                                        // second sees keyword equal to lastKeywords and publishes
                                        // nothing.
                                        if (keyword != lastKeywords && keyword.isNotEmpty()) {
                                            if (!alreadyQueried) {
                                                alreadyQueried = true
                                                lastKeywords = keyword
                                                orderViewModel.searchKeyword.value = keyword
                                            } else {
                                                alreadyQueried = false
                                            }
                                        } else {
                                            alreadyQueried = false
                                        }
                                    }

                                } else {
                                    alreadyQueried = false
                                }

                            }, idleMin)

                            requireView().searchDrawable?.setImageResource(R.drawable.ic_close_black_24dp)
                        } else {
                            // Resetting lastKeywords means typing the same word again after
                            // clearing will publish it again.
                            orderViewModel.searchKeyword.value = ""
                            lastKeywords = ""
                            requireView().searchDrawable?.setImageResource(R.drawable.search_icon)
                            alreadyQueried = false
                        }
                    }
                }
            })
        }
        
        
        
        requireView().searchDrawableLyt?.setOnClickListener {
            if (q.isNotEmpty()) {
                // Setting empty text fires afterTextChanged, whose empty branch publishes the
                // blank keyword and restores the search icon.
                requireView().searchEdt?.setText("")
                requireView().searchEdt?.clearFocus()
                hideKeyboard(requireView().searchEdt)
            }
        }
    }
    
    private fun hideKeyboard(view: View) {
        try {
            // With no window token the keyboard call is skipped; any exception is only printed.
            view.windowToken?.let {
                (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    
    private fun initUI() {}
    
    
    
    /**
     * Only the visible page is moved to resumed; the others stay started.
     */
    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getCount(): Int {
            return fragmentList.size
        }
        
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }
        
        override fun getPageTitle(position: Int): CharSequence? {
            // Assumes fragmentTitleList has an entry for every index of fragmentList.
            return fragmentTitleList[position]
        }
    }
}
