package velrolia.tech.pasarind.helper

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A grid RecyclerView that lays out as many columns as fit its width, each at least
 * android:columnWidth wide (one column when the attribute is not given). Written from its callers
 * (ManageTableFragment, NonTunaiFragment), which use it as a plain RecyclerView.
 */
class AutofitRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private val manager = GridLayoutManager(context, 1)
    private var columnWidth = -1

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.columnWidth))
            columnWidth = array.getDimensionPixelSize(0, -1)
            array.recycle()
        }
        layoutManager = manager
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        if (columnWidth > 0) {
            manager.spanCount = maxOf(1, measuredWidth / columnWidth)
        }
    }
}
