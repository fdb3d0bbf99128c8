/* Stands in for CarouselView's ImageClickListener (com.synnapps:carouselview, not served here). */
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
