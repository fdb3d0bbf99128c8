/*
 * Stands in for TimelineView (com.github.vipulasri.timelineview, not served here): a plain view that draws a
 * round marker in its colour, with the line type of its row (first, middle, last, only) kept.
 */
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    public static final int NORMAL = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineType = NORMAL;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setColor(Color.GRAY);
    }

    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return START;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    public void initLine(int viewType) {
        lineType = viewType;
        invalidate();
    }

    public int getLineType() {
        return lineType;
    }

    public void setMarkerColor(int color) {
        markerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        // Only the marker is drawn. The line type is kept but no connecting lines appear, unlike
        // the library, which draws them above and below the marker.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, markerPaint);
    }
}
