/*
 * Shows a modal list of ResMaterialAdjustment entries by name under a "select" title that ends
 * with the type text. The companion show() sets the callback, the data and the type on a new
 * instance before it shows it. onActivityCreated then binds the views, or closes the dialog if
 * either lateinit field is missing. Tapping a row passes that entry to the callback and then
 * dismisses the dialog.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.response.ResMaterialAdjustment

class CustomListDialog : DialogFragment() {

    /**
     * callback and data are lateinit and are read in initUI. If either is unset when the view is
     * created, as when the system recreates the dialog, it closes itself; show() assigns both first.
     */
    lateinit var callback: (ResMaterialAdjustment) -> Unit
    lateinit var data: ArrayList<ResMaterialAdjustment>
    /**
     * Appended after the select label and a space, so an empty type leaves only the label and a
     * trailing space.
     */
    var type: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.run {
            // The window background is made transparent so only the layout's own background is
            // drawn around the content.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return inflater.inflate(R.layout.select_material_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!::callback.isInitialized || !::data.isInitialized) {
            dismiss()
            return
        }
        init()
    }

    private fun init(){
        initUI()
    }

    private fun initUI(){
        requireView().findViewById<ImageView>(R.id.btnCancel)?.setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv1)?.text = getString(R.string.lbl_select)+" "+type
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            // The row callback runs first and dismiss follows, so the caller gets the choice
            // before the dialog closes.
            adapter = SelectMaterialAdapter(data){
                callback(it)
                dismiss()
            }
        }
    }

    companion object{

        fun show(
            fm: FragmentManager,
            type: String,
            data: ArrayList<ResMaterialAdjustment>,
            callback: (ResMaterialAdjustment) -> Unit
        ){
            // The fields are assigned on the instance before show(), so the check in
            // onActivityCreated finds them set.
            CustomListDialog().apply{
                this.callback = callback
                this.data     = data
                this.type     = type
            }.show(fm, "")
        }
    }

    class SelectMaterialAdapter(
        val data: ArrayList<ResMaterialAdjustment>,
        val callback: (ResMaterialAdjustment) -> Unit
    ): RecyclerView.Adapter<SelectMaterialAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_material, parent, false)
        )

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(data[position], callback)

        override fun getItemCount(): Int = data.size

        class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

            /**
             * Each bind replaces the row's click listener, so a recycled row reports the item it
             * currently shows rather than an earlier one.
             */
            fun bind(data: ResMaterialAdjustment, callback: (ResMaterialAdjustment) -> Unit){
                itemView.findViewById<TextView>(R.id.vItem)?.text = data.name
                itemView.setOnClickListener {
                    callback(data)
                }
            }

        }

    }
}
