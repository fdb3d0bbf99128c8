/*
 * Recolors the title text inside a tab's custom view as selection changes: black text when a tab
 * is selected, the off color when it is unselected, and nothing on reselection.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import velrolia.tech.pasarind.R

class TabTitleColorListener(
    private val thisContext: Context
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        // Safe calls make this a no-op when the tab has no custom view or the view lacks
        // tabTitleTxt.
        val tabTitle = tab.customView?.findViewById<TextView>(R.id.tabTitleTxt)
        tabTitle?.setTextColor(ContextCompat.getColor(thisContext,R.color.black_text))
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        (tab.customView as LinearLayout).apply {
            val tabTitle = findViewById<TextView>(R.id.tabTitleTxt)
            tabTitle.setTextColor(ContextCompat.getColor(thisContext,R.color.tab_title_off))
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
