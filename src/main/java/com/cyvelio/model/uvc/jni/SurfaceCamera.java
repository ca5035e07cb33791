/*
 * Shows a UVC camera preview on an Android SurfaceView and connects it to native code through
 * NativeInterface, which the constructor creates with this view and the mCbMessage listener.
 * Surface lifecycle callbacks pass the surface size and a mapped pixel format to the native side.
 * The native side reports states through mCbMessage: most are reposted to the main thread as
 * ISurfaceCallback calls, still frames become RGB_565 bitmaps, and encoding buffers go to the
 * active UVCEncoder. Recording builds that encoder from the frame rate and size stored earlier, so
 * setFrameRate and setFrameSize should be called before startRecording; stop or stopRecording
 * finishes it and reports the path and result.
 */
package com.cyvelio.model.uvc.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SurfaceCamera extends SurfaceView implements SurfaceHolder.Callback {

    public static int CAMERA_TAKE_PICTURE = 10;
    public static int CAMERA_START_RECORDING = 20;
    public static int CAMERA_STOP_RECORDING = 30;

    static final String TAG = "SurfaceCamera";

    /**
     * Format, rate and size of native frames; width and height size both the still bitmap and the
     * encoder, and the rate can also be changed by the native CAMERA_STATE_CHANGED_FRAMERATE
     * message.
     */
    String mNativeFrameFmt;
    int mNativeFrameRate;
    int mNativeFrameWidth;
    int mNativeFrameHeight;

    private ISurfaceCallback mCallback = null;

    /**
     * Non-null only between a successful startRecording and the next stop or stopRecording, so its
     * presence marks an active recording.
     */
    private UVCEncoder mUVCEncoder;
    private int mFormat;
    public String mVideoPath;

    private static NativeInterface mNative;

    /**
     * Bound to the main looper so that every posted listener call runs on the UI thread.
     */
    private final Handler mMainHandler;

    @SuppressWarnings("unused")
    private final NativeInterface.JNIMessage mCbMessage = new NativeInterface.JNIMessage() {
        @Override
        public void sendMessage(int what, Object object) {
            if (NativeInterface.NativeCameraState.CAMERA_STATE_FORCE_CLOSE.getValue() == what) {
                // The callback is checked before posting and again inside run because it may be
                // removed before the runnable executes.
                if (mCallback != null) {
                    // Callbacks are delivered on the main thread
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) mCallback.onForceClose();
                        }
                    });
                }
            } else if (NativeInterface.NativeCameraState.CAMERA_STATE_READY.getValue() == what) {
                if (mCallback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) mCallback.onStarted();
                        }
                    });
                }
            } else if (NativeInterface.NativeCameraState.CAMERA_STATE_UVC_OPEN_FAILED.getValue() == what) {
                // Stop the camera when the UVC device could not be opened
                SurfaceCamera.this.stop();
                // stop() runs first on the calling thread, so an active recording reports
                // onCompletedEncodeMovie directly, before the posted onError.
                if (mCallback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) mCallback.onError();
                        }
                    });
                }
            } else if (NativeInterface.NativeCameraState.CAMERA_STATE_STILL_BUFFER.getValue() == what) {
                final byte[] frameBuffer = (byte[]) object;
                if (frameBuffer != null && mCallback != null) {
                    // Still frames that arrive after the native thread has stopped are dropped.
                    if (!mNative.isUVCThreadRunning()) return;
                    // RGB_565 uses 2 bytes per pixel, so copyPixelsFromBuffer needs at least
                    // width*height*2 bytes, for example 640x480 gives 614400; a shorter buffer
                    // makes it throw.
                    final Bitmap bitmap = Bitmap.createBitmap(mNativeFrameWidth, mNativeFrameHeight, Bitmap.Config.RGB_565);
                    if (bitmap != null) {
                        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frameBuffer));
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallback != null) mCallback.onTakePicture(bitmap);
                            }
                        });
                    }
                }
            } else if (NativeInterface.NativeCameraState.CAMERA_STATE_ENCODING_BUFFER.getValue() == what) {
                final byte[] frameBuffer = (byte[]) object;
                // UVCEncoder is used only from API 18; startRecording refuses below that, so this
                // just skips the buffer.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    return;
                }
                // Reads the field once, so a concurrent stop that nulls mUVCEncoder cannot take
                // effect between the null check and writeBuffer.
                final UVCEncoder encoder = mUVCEncoder;
                if (encoder != null) {
                    encoder.writeBuffer(frameBuffer);
                }
            } else if (NativeInterface.NativeCameraState.CAMERA_STATE_CHANGED_FRAMERATE.getValue() == what) {
                // Unboxes the Integer, so the native side must send a non-null value here.
                mNativeFrameRate = (Integer) object;
            } else if (NativeInterface.NativeCameraState.CAMERA_STATE_ENCODING_STARTED.getValue() == what) {
                if (mCallback != null) {
                    // Callbacks are delivered on the main thread
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) mCallback.onStartedEncodeMovie();
                        }
                    });
                }
            } else if (NativeInterface.NativeCameraState.CAMERA_STATE_CAPTURE_KEY_PRESS.getValue() == what) {
                if (mCallback != null) {
                    // Callbacks are delivered on the main thread
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) mCallback.onCaptureKeyPress();
                        }
                    });
                }
            }
            else if (NativeInterface.NativeCameraState.CAMERA_STATE_CLOSE.getValue() == what) {
                if (mCallback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) mCallback.onStoped();
                        }
                    });
                }
            }
        }
    };

    public void setSurfaceCameraCallback(ISurfaceCallback callback) {
        // Holds a single listener; a new call replaces the previous one.
        mCallback = callback;
    }

    public void removeSurfaceCameraCallback(ISurfaceCallback callback) {
        mCallback = null;
    }

    public Surface getNativeSurface() {
        return getHolder().getSurface();
    }

    public SurfaceCamera(Context context) {
        this(context, null, 0);
    }

    public SurfaceCamera(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceCamera(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        // Gives the native bridge the view and the message listener that reports camera states
        // back here.
        mNative = new NativeInterface(context, this, mCbMessage);

        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void setUsbControlBlock(USBMonitor.UsbControlBlock usbControlBlock) {
        mNative.setUsbControlBlock(usbControlBlock);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Requests RGBA_8888 for the surface; the resulting format then arrives in surfaceChanged.
        holder.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // SDL pixel format passed to the native side, RGB565 by default
        int sdlFormat = 353701890;

        this.mFormat = format;
        // Maps the Android pixel format to the value the native side expects; formats without a
        // case keep the default value.
        switch (format) {
            case PixelFormat.RGB_565:
                Log.v("SDL", "pixel format RGB_565");
                break;
            case PixelFormat.RGBX_8888:
                Log.v("SDL", "pixel format RGBX_8888");
                sdlFormat = 371595268;
                break;
            case PixelFormat.RGBA_8888:
                Log.v("SDL", "pixel format RGBA_8888");
                sdlFormat = 373694468;
                break;
            case PixelFormat.RGB_888:
                Log.v("SDL", "pixel format RGB_888");
                /* Not sure this is right, maybe SDL_PIXELFORMAT_RGB24 instead? */
                sdlFormat = 370546692;
                break;
            default:
                Log.v("SDL", "pixel format unknown " + format);
                break;
        }

        // The native side is told the new size and format before it is notified that the surface
        // changed.
        NativeInterface.onNativeResize(width, height, sdlFormat);
        NativeInterface.onNativeSurfaceChanged();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        NativeInterface.onNativeSurfaceDestroyed();
    }

    public void setFrameFmt(NativeInterface.NativeFrameFormat nativeFrameFmt) {
        // A null format clears the stored string instead of throwing.
        mNativeFrameFmt = (nativeFrameFmt != null) ? nativeFrameFmt.toString() : null;

    }

    public void setFrameFmt(String frameFmt) {
        mNativeFrameFmt = frameFmt;
    }

    public void setFrameRate(int nativeFrameRate) {
        mNativeFrameRate = nativeFrameRate;

    }

    public void setFrameSize(int nativeFrameWidth, int nativeFrameHeight) {
        mNativeFrameWidth = nativeFrameWidth;
        mNativeFrameHeight = nativeFrameHeight;
    }

    public int getPixelFormat() {
        // Reports the encoder's color format, not the surface format stored in surfaceChanged.
        return UVCEncoder.getColorFormat();
    }

    public String getFrameFmt() {
        return mNativeFrameFmt;
    }

    public int getFrameRate() {
        return mNativeFrameRate;
    }

    public int getFrameWidth() {
        return mNativeFrameWidth;
    }

    public int getFrameHeight() {
        return mNativeFrameHeight;
    }

    /**
     * start UVC Camera
     */
    public void start() {
        // The guard keeps a second call from starting another native thread while one is running.
        if (!isRunning()) {
            mNative.runUVCThread();
        }
    }

    private void pause() {
        mNative.pause();
    }

    private void resume() {
        mNative.resume();
    }

    /**
     * check native thread is running or not
     * @return true if the native UVC thread is running
     */
    public boolean isRunning() {
        return mNative.isUVCThreadRunning();
    }

    /**
     * stop UVC Camera
     */
    public void stop() {
        if (isRunning()) {
            // Any recording is finished and reported synchronously on the caller's thread before
            // the native thread is stopped; when the camera is not running, nothing happens.
            if (mUVCEncoder != null) {
                boolean success = mUVCEncoder.stop();
                mUVCEncoder = null;
                if (mCallback != null) {
                    mCallback.onCompletedEncodeMovie(mVideoPath, success);
                }
                mVideoPath = null;
            }
            mNative.stopUVCThread();
        }
    }

    public void capture(int capturePriority) {
        mNative.capture(capturePriority);
    }

    public boolean startRecording(String videoPath) {
        // A null or empty path fails at once without creating an encoder.
        if (videoPath == null || videoPath.length() == 0) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }

        // While an encoder already exists, the call returns false and the current recording
        // continues.
        if (mUVCEncoder == null) {
            mUVCEncoder = new UVCEncoder();
            try {
                // Uses the stored rate and size, so values set after this call do not affect the
                // current file.
                mUVCEncoder.setFramerate(mNativeFrameRate);
                mUVCEncoder.setFrameSize(mNativeFrameWidth, mNativeFrameHeight);
                if (mUVCEncoder.start(videoPath)) {
                    mVideoPath = videoPath;
                    // The native side hears about recording only after the encoder has started
                    // successfully.
                    NativeInterface.recordingStart(videoPath);
                    return true;
                }
            } catch (final IOException e) {
                Log.d(TAG, "uvc encoder start failed " + e.toString());
            }
            // After a false start or an IOException the encoder is discarded, so a later call can
            // retry.
            mUVCEncoder = null;
        }
        return false;
    }


    public void stopRecording() {
        // Below API 18 no encoder can exist, so only the native stop call runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mUVCEncoder != null) {
                boolean success = mUVCEncoder.stop();
                mUVCEncoder = null;
                if (mCallback != null) {
                    // Runs on the caller's thread, not through the main handler.
                    mCallback.onCompletedEncodeMovie(mVideoPath, success);
                }
                mVideoPath = null;
            }
        }
        // The native side is told to stop even when no encoder was active.
        NativeInterface.recordingStop();
    }

    public boolean isEncoding() {
        // False when no recording has been started; otherwise the encoder's own state.
        return ( mUVCEncoder != null) ? mUVCEncoder.isEncoding() : false;
    }

    public void takePicture() {
        NativeInterface.takePicture();
    }

    public String getFrameInfo() {
        return mNative.GetFrameInfo();
    }
}
