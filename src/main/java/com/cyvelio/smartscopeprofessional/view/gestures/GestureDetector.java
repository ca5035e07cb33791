/*
 * Contract for a touch recognizer that turns MotionEvents into gestures for a registered listener.
 */
package com.cyvelio.smartscopeprofessional.view.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean isScaling();
    boolean onTouchEvent(MotionEvent ev);
    void setOnGestureListener(OnGestureListener onGestureListener);
}
