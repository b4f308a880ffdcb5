/*
 * Reports when a scroll view reaches its bottom. On each scroll change, it measures the gap
 * between the last child's bottom edge and the bottom of the visible area, and calls the
 * registered listener when that gap is exactly zero.
 */
package net.obvolio.photogo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView {
    OnBottomReachedListener onBottomReachedListener;

    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The last child is taken as the scrolled content; with no children, getChildAt returns
        // null.
        View view = getChildAt(getChildCount() - 1);
        // Example: a content bottom of 2000, a view height of 800 and a scrollY of 1200 give 2000
        // - 2000 = 0.
        int diff = view.getBottom()
                - (getHeight() + getScrollY());// Calculate the scrolldiff

        // The listener fires on each scroll change that lands exactly at the bottom, so it can be
        // called repeatedly.
        if (diff == 0) {// if diff is zero, then the bottom has been reached
            if (onBottomReachedListener != null) {
                onBottomReachedListener.onBottomReached();
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    // Getters & Setters
    public OnBottomReachedListener getOnBottomReachedListener() {
        return onBottomReachedListener;
    }

    public void setOnBottomReachedListener(
            OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    /*
     * Notified when the view is scrolled to the bottom
     */
    public interface OnBottomReachedListener {
        void onBottomReached();
    }

}
