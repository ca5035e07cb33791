/*
 * Callback interface with one method that reports a status string together with an integer
 * position.
 */
package com.cyvelio.smartscopeprofessional.view.callback;

public interface CallbackEvent {
    void callbackMethod(String strStatus, int position);
}
