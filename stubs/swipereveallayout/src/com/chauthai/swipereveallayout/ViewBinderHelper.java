/*
 * Stands in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout, not served here): keeps each
 * row's open/closed state by the id it is bound with, so a recycled row shows its own item's state.
 */
package com.chauthai.swipereveallayout;

import java.util.HashSet;
import java.util.Set;

public class ViewBinderHelper {
    private final Set<String> openIds = new HashSet<>();

    public ViewBinderHelper() {
    }

    public void bind(final SwipeRevealLayout swipeLayout, final String id) {
        swipeLayout.setOpened(openIds.contains(id));
        swipeLayout.setStateListener(open -> {
            if (open) {
                openIds.add(id);
            } else {
                openIds.remove(id);
            }
        });
    }
}
