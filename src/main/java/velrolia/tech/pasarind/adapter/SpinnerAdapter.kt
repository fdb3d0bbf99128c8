/*
 * Backs a spinner with two parallel lists: codes and display titles. The item count comes from
 * sortTitle, which is passed to ArrayAdapter. The closed spinner uses the list_item_spinner_hide
 * layout. Drop-down rows use list_item_spinner_show and highlight the row at
 * currentSelectedPosition. Callers update that position through setCurrentSelectedPosition or the
 * property, and the new value shows the next time drop-down rows are drawn.
 */
package velrolia.tech.pasarind.adapter

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import velrolia.tech.pasarind.R

class SpinnerAdapter(
    private val activity: Activity,
    layoutResourceId: Int,
    private val code: List<String>,
    private val sortTitle: List<String>
) : ArrayAdapter<String>(
    activity,
    layoutResourceId,
    sortTitle
)
{
    /**
     * One inflater, taken from the activity, serves both the closed view and the drop-down rows.
     */
    private val inflater: LayoutInflater =
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Starts at RecyclerView.NO_POSITION (-1), which matches no row, so nothing is highlighted
     * until a position is set; null also means no highlight.
     */
    var currentSelectedPosition: Int? = RecyclerView.NO_POSITION

    /**
     * The annotation gives this function a JVM name that differs from the property's generated
     * setter.
     */
    @JvmName("setCurrentSelectedPositionFn")
    fun setCurrentSelectedPosition(position: Int) {
        currentSelectedPosition = position
    }

    override fun getDropDownView(
        position: Int,
        _convertView: View?,
        parent: ViewGroup
    ): View {

        // A recycled view is reused when one is supplied; otherwise a new row is inflated.
        var convertView = _convertView
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_spinner_show, parent, false)
        }

        val title = convertView!!.findViewById<TextView>(R.id.titleTxt)
        val code = convertView.findViewById<TextView>(R.id.codeTxt)
        val relativelyt = convertView.findViewById<LinearLayout>(R.id.relativelyt)
        // Both lists are read at the same index, so code must have at least as many entries as
        // sortTitle.
        val id = this.code[position]
        // Markup is stripped to plain text, so "<b>A</b>" displays as "A".
        val sort_title = Html.fromHtml(sortTitle[position]).toString()

        // The tablet and phone branches differ only in the text colour of the selected row:
        // edit_text_font_color on tablets, blue_text on phones.
        if (activity.resources.getBoolean(R.bool.isTablet)) {
            // With currentSelectedPosition = 2, row 2 gets bg_active_spinner and every other row
            // gets the transparent ripple. Both cases are set on every call so a recycled view
            // never keeps an old highlight.
            if (currentSelectedPosition==null || currentSelectedPosition != position) {
                relativelyt.setBackgroundResource(R.drawable.bg_ripple_transparent)
                title.setTextColor(ContextCompat.getColor(context, R.color.black_text))
            } else {
                relativelyt.setBackgroundResource(R.drawable.bg_active_spinner)
                title.setTextColor(ContextCompat.getColor(context, R.color.edit_text_font_color))
            }
        } else {
            if (currentSelectedPosition==null || currentSelectedPosition != position) {
                relativelyt.setBackgroundResource(R.drawable.bg_ripple_transparent)
                title.setTextColor(ContextCompat.getColor(context, R.color.black_text))
            } else {
                relativelyt.setBackgroundResource(R.drawable.bg_active_spinner)
                title.setTextColor(ContextCompat.getColor(context, R.color.blue_text))
            }
        }

        title.text = sort_title
        code.text = id
        // A row whose code is empty shows no title; visibility is set in both branches because
        // views are recycled.
        if (id.isEmpty()) {
            title.visibility = View.GONE
        } else {
            title.visibility = View.VISIBLE
        }
        return convertView
    }

    override fun getView(
        position: Int,
        _convertView: View?,
        parent: ViewGroup
    ): View {

        var convertView = _convertView
        if (convertView == null) {
            // The closed view applies no highlight and no visibility rule; it only shows the title
            // and code of the chosen position.
            convertView = inflater.inflate(R.layout.list_item_spinner_hide, parent, false)
        }

        val title = convertView!!.findViewById<TextView>(R.id.titleTxt)
        val code = convertView.findViewById<TextView>(R.id.codeTxt)
        val id = this.code[position]
        val sort_title = Html.fromHtml(sortTitle[position]).toString()

        title.text = sort_title
        code.text = id

        return convertView
    }
}
