package com.cyvelio.smartscopeprofessional.model.util;

import android.view.View;

/**
 * Runs a Runnable on the next animation frame of a view.
 */
public class Compat {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
