/*
 * Shows a full-screen dialog that lists named items, filters them as the user types, and passes a
 * tapped item to a callback before closing. The companion show puts the caller's list, title and
 * callback on a new instance. When its activity is created, the dialog sets up the toolbar, the
 * adapter and the search handling. Filtering works on two lists: tempData is a snapshot of every
 * item, and data, which the adapter also holds, is cleared and refilled with the matches on each
 * text change.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.hideKeyboard
import velrolia.tech.pasarind.toEditable

class ListUniversalDialog : DialogFragment() {
    /**
     * Set only by show; the row click checks isInitialized first, so a tap with no callback just
     * closes the dialog.
     */
    lateinit var callback: (item: Item) -> Unit
    lateinit var adapter: UniversalAdapter
    private var data: ArrayList<Item> = arrayListOf()
    /**
     * Unfiltered snapshot that every search filters from; it is filled from data when the UI is
     * built.
     */
    private var tempData: ArrayList<Item> = arrayListOf()
    private var title: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_list_universal, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle has to run before the dialog is created, so it goes in onCreate rather than
        // later.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Fullscreen_)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so the system UI flags and blue status bar are
        // applied here.
        dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        dialog?.window?.statusBarColor = requireActivity().resources.getColor(R.color.blue)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        init()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // However the dialog closes (toolbar, a tapped item or system back), the caller's list
        // gets back the items a search filtered out. An empty snapshot means the caller's items
        // arrived after it was taken, so they are left as they are.
        if (tempData.isNotEmpty()) {
            data.clear()
            data.addAll(tempData)
        }
        super.onDismiss(dialog)
    }

    private fun init() {
        initUI()
        eventUI()
    }

    private fun initUI() {
        // A blank title falls back to the generic select label.
        requireView().findViewById<Toolbar>(R.id.vToolbar).title = if (title != "") title else getString(R.string.lbl_select)
        requireView().findViewById<Toolbar>(R.id.vToolbar).setNavigationOnClickListener {
            // onDismiss restores the unfiltered list
            dismiss()
        }

        tempData.addAll(data)

        // The adapter gets the same list object as data, so afterTextChanged can change what is
        // shown by refilling data and calling notifyDataSetChanged.
        adapter = UniversalAdapter(data) {
            if (::callback.isInitialized) callback.invoke(it)
            dismiss()
        }
        requireView().findViewById<RecyclerView>(R.id.vRecycler).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.vRecycler).adapter = adapter

        // The search box appears only for more than four items: five items show it, while four or
        // fewer leave it as the layout sets it.
        if (data.size > 4) requireView().findViewById<RelativeLayout>(R.id.searchLyt).visibility = View.VISIBLE
    }

    private fun eventUI() {
        requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit switches the icon to a clear button, and it goes back to the search
                // icon below when the text becomes empty.
                requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)?.setImageResource(R.drawable.ic_close_black_24dp)
                val list = arrayListOf<Item>()

                // Both sides are lowercased, so the query "Ap" matches "apple" and "Grape". An
                // empty query matches every item, which brings back the full list.
                tempData.forEach { item ->
                    if (item.name.toLowerCase().contains(s.toString().toLowerCase())) list.add(item)
                }

                data.clear()
                data.addAll(list)

                adapter.notifyDataSetChanged()

                if (s.toString().isEmpty()) {
                    requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)?.setImageResource(R.drawable.search_icon)
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)?.setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty string, which refills every
            // item and restores the search icon.
            requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)?.text = "".toEditable()
            it.hideKeyboard()
        }
    }

    /**
     * Reads from the list it was given on every bind, so it always reflects the dialog's current
     * filtered contents.
     */
    class UniversalAdapter(val data: ArrayList<Item>,
                           val callback: (item: Item) -> Unit) : RecyclerView.Adapter<UniversalAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_list_universal, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(data[position], callback)
        }

        override fun getItemCount(): Int = data.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val vItem: TextView = itemView.findViewById(R.id.vItem)

            fun bind(item: Item, callback: (item: Item) -> Unit) {
                vItem.text = item.name

                // The listener is reset on each bind, so a recycled row reports the item it now
                // shows.
                itemView.setOnClickListener {
                    callback.invoke(item)
                }
            }
        }
    }

    companion object {
        fun show(fragmentManager: FragmentManager,
                 data: ArrayList<Item>, title: String = "",
                 callback: (item: Item) -> Unit) {
            val dialog = ListUniversalDialog()
            // The caller's list is kept by reference, not copied, so filtering clears and refills
            // that same list the caller passed in; onDismiss gives it back its items.
            dialog.data = data
            dialog.title = title
            dialog.callback = callback
            dialog.show(fragmentManager, "")
        }
    }

    /**
     * Only name is displayed and searched here.
     */
    data class Item(val id: String? = null, val name: String)
}
