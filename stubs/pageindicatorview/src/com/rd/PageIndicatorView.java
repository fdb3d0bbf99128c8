/*
 * Stands in for PageIndicatorView (com.romandanylyk:pageindicatorview, not served here), the page-dots
 * widget behind the intro's vpIndicator and the dashboard's indicator. The app's layouts were not in its
 * sources; this widget has the two members its code calls: setViewPager(ViewPager) and count. It shows the
 * selected page as "●" among "○"s and follows the pager's page changes.
 */
package com.rd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends TextView {
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        if (pager == null) {
            return;
        }
        if (pager.getAdapter() != null) {
            setCount(pager.getAdapter().getCount());
        }
        selection = pager.getCurrentItem();
        draw();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selection = position;
                draw();
            }
        });
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        draw();
    }

    private void draw() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < count; i++) {
            dots.append(i == selection ? '\u25CF' : '\u25CB');
        }
        setText(dots);
    }
}
