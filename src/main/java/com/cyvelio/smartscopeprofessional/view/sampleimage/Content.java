package com.cyvelio.smartscopeprofessional.view.sampleimage;

/**
 * One grid entry of the sample-image screens: an image file (path, with an optional thumbnail
 * file) or a built-in scalp sample given by its drawable id. isChecked is the delete/save mark.
 */
public class Content {
    public String path;
    public String thumbnail;
    public boolean isChecked;
    /** True for built-in samples, which are shown from resId and can never be checked. */
    public boolean isScalp;
    public int resId;

    public Content(String path) { this.path = path; }
    public Content(String path, String thumbnail) { this.path = path; this.thumbnail = thumbnail; }
    public Content(int resId) { this.resId = resId; this.isScalp = true; }
}
