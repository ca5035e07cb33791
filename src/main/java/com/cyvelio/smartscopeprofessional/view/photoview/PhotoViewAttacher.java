package com.cyvelio.smartscopeprofessional.view.photoview;

import android.graphics.Bitmap;
import android.widget.ImageView;

// SKELETON: to be completed by the viewer issue.
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {
    public PhotoViewAttacher(ImageView imageView, String activityName, int panel) {
        super(imageView);
    }

    public void zoomIn(float x, float y) { }

    public void zoomOut(float x, float y) { }

    public void setImageBitmap(Bitmap bitmap) { }
}
