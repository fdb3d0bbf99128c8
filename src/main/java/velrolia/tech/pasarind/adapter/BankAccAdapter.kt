/*
 * Binds an ArrayList of bank accounts to rows that show the bank name, holder name and account
 * number, with a background picked from each item's isSelected flag. A tap only calls onItemClick
 * with the position and the account. Nothing here changes isSelected, so the caller has to update
 * the flags and notify the adapter for the highlight to move.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.BankAcc

/**
 * The bank accounts a withdrawal can go to: bank, account holder and masked number; a tap reports the position and
 * the account, and the selected one is drawn with its own background.
 */
class BankAccAdapter(
    private val context: Context,
    private val itemList: ArrayList<BankAcc>,
    private val onItemClick: (Int, BankAcc) -> Unit
) : RecyclerView.Adapter<BankAccAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_bank_acc, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.bankNameTxt.text = item.bank?.name ?: ""
        holder.accNameTxt.text = item.name ?: ""
        // Prefers the masked number, then the raw one, then blank: with maskedAccno null and accno
        // set, the raw accno is shown.
        holder.accNoTxt.text = item.maskedAccno ?: item.accno ?: ""
        holder.bankAccLyt.setBackgroundResource(
            if (item.isSelected) R.drawable.bg_bank_acc_selected else R.drawable.bg_rounded_white
        )
        // Reads adapterPosition when the row is tapped rather than the bound position, so the
        // reported index follows later inserts or removals.
        holder.itemView.setOnClickListener { onItemClick(holder.adapterPosition, item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val bankAccLyt: LinearLayout = view.findViewById(R.id.bankAccLyt)
        val bankNameTxt: TextView = view.findViewById(R.id.bankNameTxt)
        val accNameTxt: TextView = view.findViewById(R.id.accNameTxt)
        val accNoTxt: TextView = view.findViewById(R.id.accNoTxt)
    }
}
