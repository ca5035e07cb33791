package com.cyvelio.smartscopeprofessional.view.extandview;

import android.content.Context;
import android.view.View;

// SKELETON: to be completed by the customer issue.
public class SoftKeyboardDectectorView extends View {
    public interface OnShownKeyboardListener {
        void onShowSoftKeyboard();
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenSoftKeyboard();
    }

    public SoftKeyboardDectectorView(Context context) {
        super(context);
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
    }
}
