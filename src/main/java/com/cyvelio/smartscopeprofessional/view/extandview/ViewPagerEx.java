/*
 * A ViewPager that pages only while ImageViewEx.allowEvent is set; otherwise it never intercepts
 * and consumes any touch it receives without moving. The flag turns on in the middle of a gesture,
 * so the first event seen with it set is given to the pager as a synthetic ACTION_DOWN at the
 * current position, and paging starts from there.
 */
package com.cyvelio.smartscopeprofessional.view.extandview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ViewPagerEx extends ViewPager {
    /**
     * True once the synthetic down has been sent for the current gesture.
     */
    private boolean firstEvent;

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // A gesture that starts while paging is not allowed still gets the synthetic ACTION_DOWN.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) firstEvent = false;
        Log.e("onInterceptTouchEvent", "allowEvent : " + ImageViewEx.allowEvent);
        if (ImageViewEx.allowEvent) {
            int eventType = ev.getAction() & MotionEvent.ACTION_MASK;
            if (!firstEvent) {
                firstEvent = true;
                // 事件处理滞后
                MotionEvent downEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_DOWN, ev.getX(), ev.getY(), 0);
                // The synthetic event comes from MotionEvent.obtain, so it is recycled as soon as
                // the pager has seen it.
                intercept = super.onInterceptTouchEvent(downEvent);
                downEvent.recycle();
            } else {
                intercept = super.onInterceptTouchEvent(ev);
                // Resets after an up or cancel that the pager did not intercept, so the next
                // gesture gets its own synthetic down.
                if ((!intercept) && (eventType == MotionEvent.ACTION_CANCEL || eventType == MotionEvent.ACTION_UP)) {
                    // 结束事件
                    firstEvent = false;
                }
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.e("onInterceptTouchEvent", "allowEvent : " + ImageViewEx.allowEvent);
        if (ImageViewEx.allowEvent) {
            return super.onTouchEvent(ev);
        }
        // Consumes the event without paging while the image still owns the drag.
        return true;
    }

}
