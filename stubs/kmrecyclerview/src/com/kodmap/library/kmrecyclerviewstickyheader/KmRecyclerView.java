/*
 * Stands in for KmRecyclerView (com.kodmap.library.kmrecyclerviewstickyheader, not served here): a RecyclerView
 * that keeps the header of the topmost row drawn at its top while the rows scroll, when its adapter is a
 * KmStickyListener.
 */
package com.kodmap.library.kmrecyclerviewstickyheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class KmRecyclerView extends RecyclerView {

    public KmRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public KmRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KmRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addItemDecoration(new StickyHeader());
    }

    /** Draws the header of the first visible row over the list's top edge. */
    private final class StickyHeader extends ItemDecoration {
        private View header;
        private int headerLayout;

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull State state) {
            if (!(getAdapter() instanceof KmStickyListener) || parent.getChildCount() == 0) {
                return;
            }
            KmStickyListener listener = (KmStickyListener) getAdapter();
            int top = parent.getChildAdapterPosition(parent.getChildAt(0));
            if (top == NO_POSITION) {
                return;
            }
            int headerPosition = listener.getHeaderPositionForItem(top);
            if (!listener.isHeader(headerPosition)) {
                return;
            }
            int layout = listener.getHeaderLayout(headerPosition);
            if (header == null || layout != headerLayout) {
                header = LayoutInflater.from(getContext()).inflate(layout, parent, false);
                headerLayout = layout;
            }
            listener.bindHeaderData(header, headerPosition);
            int width = MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            header.measure(ViewGroup.getChildMeasureSpec(width, parent.getPaddingLeft() + parent.getPaddingRight(),
                    header.getLayoutParams().width), height);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            // the next header pushes this one up as it reaches the top
            int offset = 0;
            View second = parent.getChildAt(1);
            if (second != null) {
                int next = parent.getChildAdapterPosition(second);
                if (next != NO_POSITION && listener.isHeader(next) && second.getTop() < header.getHeight()) {
                    offset = second.getTop() - header.getHeight();
                }
            }
            canvas.save();
            canvas.translate(0, offset);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
