/*
 * Shows the screen that confirms a withdrawal request. It inflates its layout, makes the
 * fragment's toolbar the activity's action bar with an up arrow and the withdrawal title, and
 * shows the message from an HTML string resource.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R

class SuccessRequestWithdrawalFragment : BaseFragment() {
    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_success_request_withdrawal, parent, false)
    }

    /**
     * Setup runs here because it needs both the inflated view and the hosting activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registers for options menu callbacks, which the up arrow's clicks are delivered through.
        this.setHasOptionsMenu(true)
        // mToolbar must be a Toolbar and the activity an AppCompatActivity; otherwise these casts
        // throw.
        val toolbar = mToolbar as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.title = (getString(R.string.page_withdrawal))
        // requireView throws if the view was not created. The root is cast to ViewGroup so the
        // whole tree can be passed.
        MyApplication.instance.getViewsByTag(requireContext(), requireView() as ViewGroup)

        val withText = requireView().findViewById<TextView>(R.id.withText)
        // The resource holds markup, and fromHtml turns it into styled text. The safe call skips
        // this when the layout has no withText view.
        withText?.text = Html.fromHtml(getString(R.string.permintaan_penarikan_saldo_anda))
    }
}
