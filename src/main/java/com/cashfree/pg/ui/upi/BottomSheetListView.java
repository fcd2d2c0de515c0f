/*
 * List view for a bottom sheet that takes every touch. Whenever the list is scrolled away from its
 * top, it asks the parent not to intercept, so the list scrolls instead of the sheet.
 */
package com.cashfree.pg.ui.upi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Listview used in BottomSheet
 */
public class BottomSheetListView extends ListView {
    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onTouchEvent/canScrollUp: Allows content inside bottom sheet to scroll
     */
    public boolean canScrollUp(AbsListView list) {
        if (list != null && list.getChildCount() > 0) {
            boolean atTop = list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0;
            boolean lastItemVisible = !atTop && list.getLastVisiblePosition() == list.getChildCount();
            // lastItemVisible can only be true when atTop is false, so the result equals !atTop; a
            // null or empty list gives false.
            return !atTop || lastItemVisible;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScrollUp(this)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
