/*
 * Shows a non-cancelable list of stores and returns the one the user taps. The companion's show
 * stores the callback in a field and passes the list as a Serializable argument. onCreateView
 * reads the list, and onActivityCreated attaches a StoreAdapter whose row taps call the callback
 * and then dismiss. Because the callback is not part of the arguments, a recreated dialog
 * dismisses itself at once.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.dialog_list_store.view.*
import kotlinx.android.synthetic.main.list_item_store.view.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.response.ResStore

class DialogListStore : DialogFragment() {

    private var callback: ((ResStore) -> Unit)? = null
    private lateinit var list: ForgotPasswordFragment.WraperListStore

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be closed by Back or by tapping outside, so the only way to close it
        // is to pick a store (or the self-dismiss below).
        dialog?.setCancelable(false)

        arguments?.let {
            // Unlike the callback, the list survives recreation because it is stored in the
            // arguments.
            list = it.getSerializable("list") as ForgotPasswordFragment.WraperListStore
        }

        return inflater.inflate(R.layout.dialog_list_store, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A recreated dialog has no caller to report to, so it closes itself.
        if (callback == null) {
            dismiss()
            return
        }
        context?.let {context->

            view?.rcStore?.layoutManager = LinearLayoutManager(context)
            // When list.data is null, no adapter is set and the list stays empty.
            view?.rcStore?.adapter = list.data?.let {
                StoreAdapter(it) { res ->
                    callback?.let {callback->callback.invoke(res) }
                    dismiss()
                }
            }

        }
    }

    override fun onStart() {
        super.onStart()
        // Full screen width, height sized to the list, and centered on the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    private class StoreAdapter(
        val data: List<ResStore>,
        val callback: (ResStore) -> Unit
    ) : RecyclerView.Adapter<StoreAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_store, parent, false)
            return ViewHolder(view, callback)
        }

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: StoreAdapter.ViewHolder, position: Int) {
            holder.bind(data[position])
        }

        /**
         * LayoutContainer lets the synthetic txvStore lookup work on containerView.
         */
        class ViewHolder(override val containerView: View, val callback: (ResStore) -> Unit) :
            RecyclerView.ViewHolder(containerView), LayoutContainer{
            fun bind(res : ResStore) {
                containerView.txvStore?.text = res.storeName
                // The listener is set again on every bind, so a recycled row reports the store it
                // currently shows.
                containerView.setOnClickListener{callback(res)}
            }
        }
    }

    companion object {
        val TAG = "DialogListStore"

        fun show(fm: FragmentManager, list: ForgotPasswordFragment.WraperListStore, callback: (ResStore) -> Unit) {
            val dialog = DialogListStore()
            dialog.callback = callback
            dialog.arguments = Bundle().apply {
                putSerializable("list", list)
            }
            dialog.show(fm, TAG)
        }
    }

}
