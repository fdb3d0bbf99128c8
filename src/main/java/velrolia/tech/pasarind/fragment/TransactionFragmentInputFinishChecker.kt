/*
 * A Runnable that uses the TransactionFragment's timing and keyword fields to decide whether to
 * start a search for the text in the search box.
 */
package velrolia.tech.pasarind.fragment

import android.widget.EditText

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.extension.trim

class TransactionFragmentInputFinishChecker(private val fragment: TransactionFragment):Runnable{
    // Starts a search once typing has been idle long enough and the keyword changed
    override fun run() {
        // The 500 ms margin lets the check pass a little early: with idleMin at 1000, a run 600 ms
        // after lastTextEdit passes, because 600 > 500.
        if (System.currentTimeMillis() > fragment.lastTextEdit + fragment.idleMin - 500) {
            if (fragment.view!!.findViewById<EditText>(R.id.searchEdt) != null) {
                fragment.keyword = fragment.view!!.findViewById<EditText>(R.id.searchEdt).trim()

                if (fragment.keyword != fragment.lastKeywords && fragment.keyword.isNotEmpty()) {
                    if (!fragment.alreadyQueried) {
                        fragment.alreadyQueried = true
                        fragment.lastKeywords = fragment.keyword
                        fragment.search(fragment.keyword)
                    } else {
                        // Every run that does not search clears alreadyQueried, so the flag set by
                        // one search lasts only until the next run.
                        fragment.alreadyQueried = false
                    }
                } else {
                    fragment.alreadyQueried = false
                }
            }


        } else {
            fragment.alreadyQueried = false

        }
    }

}
