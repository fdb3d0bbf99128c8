package velrolia.tech.pasarind.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing for a grid of spanCount columns: spacingPx between cells, half of it at the outer edges.
 */
class ItemDecorationAlbumColumns(private val spacingPx: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = spacingPx / 2
        outRect.set(half, half, half, half)
    }
}
