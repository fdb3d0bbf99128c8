/*
 * Lists FAQ entries as collapsible rows. Each row shows its question, and builds its answers as
 * child views that it inflates and adds to a container at bind time. Tapping the row header
 * toggles the answer area and swaps the up and down arrow icons. Every bind starts the row
 * collapsed, so rows do not keep their open state after being scrolled away and recycled.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_answer.view.*
import kotlinx.android.synthetic.main.list_item_faq.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Faq

class FaqAdapter(private val context: Context, private val itemList: MutableList<Faq>) :
    RecyclerView.Adapter<FaqAdapter.DefaultViewHolder>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_faq,
                parent, false
            ))
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position])
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun bindItem(
            itemPosition: Int,
            item: Faq
        ) {

            containerView.text_question.text = item.question
            // A recycled holder still has the answer views from its previous item; clearing them
            // first stops answers from piling up across binds.
            containerView.list_answer.removeAllViews()
            if (item.answer != null) {
                for (index in item.answer!!.indices) {
                    val itemAnswer = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_answer, null, true)
                    // Bullets are added only when there are several answers: with 3 answers each
                    // line starts with the square bullet, while a single answer is shown as plain
                    // text.
                    if (item.answer?.size!! > 1) {
                        val bullet = "\u25A0 "
                        itemAnswer.text_answer.text = "$bullet${item.answer!![index].answer}"
                    } else {
                        itemAnswer.text_answer.text = item.answer!![index].answer
                    }
                    containerView.list_answer.addView(itemAnswer)
                }
            }

            // Resets to collapsed on every bind, because a recycled view may have been left
            // expanded.
            containerView.layout_child.visibility = View.GONE
            containerView.image_arrow_down.visibility = View.VISIBLE
            containerView.image_arrow_up.visibility = View.GONE

            // The child area's current visibility is the only record of open or closed state.
            containerView.layout_parent.setOnClickListener {
                if (containerView.layout_child.visibility == View.VISIBLE) {
                    containerView.layout_child.visibility = View.GONE
                    containerView.image_arrow_down.visibility = View.VISIBLE
                    containerView.image_arrow_up.visibility = View.GONE
                } else {
                    containerView.layout_child.visibility = View.VISIBLE
                    containerView.image_arrow_down.visibility = View.GONE
                    containerView.image_arrow_up.visibility = View.VISIBLE
                }
            }

        }

    }
}
