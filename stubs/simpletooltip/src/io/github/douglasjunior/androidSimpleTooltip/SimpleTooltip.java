/*
 * Stands in for Android Simple Tooltip's SimpleTooltip (io.github.douglasjunior.androidSimpleTooltip, not served
 * here): a PopupWindow with the given content layout, its text view set to the text, shown beside the anchor view;
 * a touch inside or outside closes it when asked to.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final PopupWindow popup;
    private final View anchorView;
    private final int gravity;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        View content;
        if (builder.layoutRes != 0) {
            content = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null, false);
            TextView textView = content.findViewById(builder.textViewId);
            if (textView != null) {
                textView.setText(builder.text);
            }
        } else {
            TextView textView = new TextView(builder.context);
            textView.setText(builder.text);
            content = textView;
        }
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        popup.setFocusable(false);
        final boolean dismissOnInside = builder.dismissOnInsideTouch;
        content.setOnTouchListener((v, event) -> {
            if (dismissOnInside && event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return dismissOnInside;
        });
    }

    public void show() {
        if (anchorView == null || anchorView.getWindowToken() == null) {
            return;
        }
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        // Only TOP is told apart. Any other gravity puts the popup below the anchor at its left
        // edge, whereas the library places it on the side the gravity names.
        int y = gravity == Gravity.TOP ? location[1] - anchorView.getHeight() : location[1] + anchorView.getHeight();
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], Math.max(0, y));
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private int layoutRes;
        private int textViewId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * This is ignored, so the stub never animates the tooltip.
         */
        public Builder animated(boolean animated) {
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        /**
         * This is ignored, so no arrow is drawn, unlike the library, which can point one at the
         * anchor.
         */
        public Builder showArrow(boolean showArrow) {
            return this;
        }

        public Builder contentView(int layoutRes, int textViewId) {
            this.layoutRes = layoutRes;
            this.textViewId = textViewId;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
