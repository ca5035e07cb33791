/*
 * Callback contract for camera surface events: errors and forced close, still capture with its
 * bitmap, start, stop, pause and resume, and the start and outcome of movie encoding.
 */
package com.cyvelio.model.uvc.jni;

import android.graphics.Bitmap;

/**
 * Events of a SurfaceCamera, delivered on the main thread.
 */
public interface ISurfaceCallback {
    void onError();

    void onForceClose();

    void onTakePicture(Bitmap bitmap);

    void onPreview();

    void onStarted();

    void onStoped();

    void onStartedEncodeMovie();

    void onCompletedEncodeMovie(String moviePath, boolean success);

    void onCaptureKeyPress();

    void onPaused();

    void onResumed();
}
