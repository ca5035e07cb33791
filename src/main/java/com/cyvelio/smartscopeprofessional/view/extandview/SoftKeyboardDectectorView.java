package com.cyvelio.smartscopeprofessional.view.extandview;

import android.content.Context;
import android.view.View;

/**
 * Invisible view laid over a screen's content (match_parent) that takes no touches. With the
 * window resizing for the soft keyboard, its height shrinks when the keyboard opens and grows back
 * when it closes; a change of width (rotation) is not taken for the keyboard.
 */
public class SoftKeyboardDectectorView extends View {
    public interface OnShownKeyboardListener {
        void onShowSoftKeyboard();
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenSoftKeyboard();
    }

    private OnShownKeyboardListener mShownListener;
    private OnHiddenKeyboardListener mHiddenListener;

    public SoftKeyboardDectectorView(Context context) {
        super(context);
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
        mHiddenListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || w != oldw)
            return;
        if (h < oldh && mShownListener != null)
            mShownListener.onShowSoftKeyboard();
        else if (h > oldh && mHiddenListener != null)
            mHiddenListener.onHiddenSoftKeyboard();
    }
}
