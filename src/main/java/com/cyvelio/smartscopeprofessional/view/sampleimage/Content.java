package com.cyvelio.smartscopeprofessional.view.sampleimage;

// SKELETON: to be completed by the album issue.
public class Content {
    public String path;
    public String thumbnail;
    public boolean isChecked;
    public boolean isScalp;
    public int resId;

    public Content(String path) { this.path = path; }
    public Content(String path, String thumbnail) { this.path = path; this.thumbnail = thumbnail; }
    public Content(int resId) { this.resId = resId; }
}
