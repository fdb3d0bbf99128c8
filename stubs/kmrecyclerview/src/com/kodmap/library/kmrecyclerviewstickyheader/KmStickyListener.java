/*
 * Stands in for KmRecyclerView's KmStickyListener (com.kodmap.library.kmrecyclerviewstickyheader, not served here):
 * what an adapter tells the list about its header rows.
 */
package com.kodmap.library.kmrecyclerviewstickyheader;

import android.view.View;

public interface KmStickyListener {
    int getHeaderPositionForItem(int itemPosition);

    int getHeaderLayout(int headerPosition);

    void bindHeaderData(View header, int headerPosition);

    boolean isHeader(int itemPosition);
}
