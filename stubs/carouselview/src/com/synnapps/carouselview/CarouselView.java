/*
 * Stands in for CarouselView (com.synnapps:carouselview, not served here): the members the dashboards call
 * (image listener, page count, image click listener). It shows one page at a time in an ImageView, filled
 * by the ImageListener (the first page once the count is set); a tap reports the shown page.
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CarouselView extends FrameLayout {
    private final ImageView imageView;
    private ImageListener imageListener;
    private ImageClickListener imageClickListener;
    private int pageCount;
    private int currentPage;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(v -> {
            if (imageClickListener != null && pageCount > 0) {
                imageClickListener.onClick(currentPage);
            }
        });
    }

    public void setImageListener(ImageListener listener) {
        imageListener = listener;
    }

    public void setImageClickListener(ImageClickListener listener) {
        imageClickListener = listener;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int count) {
        pageCount = count;
        showPage(0);
    }

    private void showPage(int position) {
        if (position < 0 || position >= pageCount) {
            return;
        }
        currentPage = position;
        if (imageListener != null) {
            imageListener.setImageForPosition(position, imageView);
        }
    }
}
