package com.cyvelio.smartscopeprofessional.view.photoview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cyvelio.smartscopeprofessional.view.camera.capture.ImageCaptureFragment;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.DivisionFourActivity;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.DivisionTwoActivity;

/**
 * PhotoView's attacher for the compare and capture screens. activityName and panel name the
 * screen and its panel ("Div2Activity" 1 left, 2 right; "Div4Activity" 1 top left, 2 top right,
 * 3 bottom left, 4 bottom right; "ImageCapture"): a confirmed single tap calls that screen's
 * TouchDetectorStart method for the panel, which toggles the panel's popup.
 * setPhotoViewRotation turns by the given angle relative to the current one.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {
    private static final float ZOOM_STEP = 1.25f;

    public PhotoViewAttacher(ImageView imageView, final String activityName, final int panel) {
        super(imageView);
        setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                touchDetectorStart(activityName, panel);
            }
        });
    }

    private static void touchDetectorStart(String activityName, int panel) {
        if ("Div2Activity".equals(activityName)) {
            if (panel == 1) DivisionTwoActivity.TouchDetectorStartL();
            else DivisionTwoActivity.TouchDetectorStartR();
        } else if ("Div4Activity".equals(activityName)) {
            if (panel == 1) DivisionFourActivity.TouchDetectorStartL1();
            else if (panel == 2) DivisionFourActivity.TouchDetectorStartR1();
            else if (panel == 3) DivisionFourActivity.TouchDetectorStartL2();
            else DivisionFourActivity.TouchDetectorStartR2();
        } else if ("ImageCapture".equals(activityName)) {
            ImageCaptureFragment.TouchDetectorStart();
        }
    }

    /** Rotates by degrees from the current angle (90 per press gives 90, 180, 270, 0). */
    @Override
    public void setPhotoViewRotation(float degrees) {
        setRotationBy(degrees);
    }

    /** One step larger around (x, y), at most the maximum scale; rotation is kept. */
    public void zoomIn(float x, float y) {
        float scale = getScale();
        onScale(Math.min(scale * ZOOM_STEP, getMaximumScale()) / scale, x, y);
    }

    /** One step smaller around (x, y), at least the minimum scale; rotation is kept. */
    public void zoomOut(float x, float y) {
        float scale = getScale();
        onScale(Math.max(scale / ZOOM_STEP, getMinimumScale()) / scale, x, y);
    }

    /** Shows bitmap in the attached view and fits it anew. */
    public void setImageBitmap(Bitmap bitmap) {
        ImageView imageView = getImageView();
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            update();
        }
    }
}
