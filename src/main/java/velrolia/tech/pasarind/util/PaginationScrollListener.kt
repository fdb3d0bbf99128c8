/*
 * Abstract RecyclerView scroll listener that keeps its LinearLayoutManager available to
 * subclasses.
 */
package velrolia.tech.pasarind.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager)  :
    RecyclerView.OnScrollListener()
