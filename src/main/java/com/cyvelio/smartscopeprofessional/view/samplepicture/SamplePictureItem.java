/*
 * One pager entry: its location string, a checked flag and a preload flag. Once marked preload,
 * setCheckedState ignores calls, though a check set before setPreload(true) stays.
 */
package com.cyvelio.smartscopeprofessional.view.samplepicture;

public class SamplePictureItem {
    private String mUri;
    private boolean checkedState;
    private boolean isPreload;

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public boolean getCheckedState() {
        return checkedState;
    }

    public void setCheckedState(boolean state) {
        if (!isPreload)
            this.checkedState = state;
    }

    public boolean isPreload() {
        return isPreload;
    }

    public void setPreload(boolean isPreload) {
        this.isPreload = isPreload;
    }
}
