package com.cyvelio.model.uvc.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaCodecInfo;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN, not the real thing: the scope's native UVC library (JNI driver) is not in this tree
 * and needs the USB scope itself. This class plays both the driver and the scope so the app runs
 * without them. It offers VGA and HD modes, draws its own pictures (RGB_565 stills of the frame
 * size SurfaceCamera set, YUV 4:2:0 recording frames in UVCEncoder's layout) and sends every state
 * from its own "native" thread through SurfaceCamera's JNIMessage, as the native side would.
 * pressCaptureKey() stands for the scope's capture button.
 */
public class NativeInterface {
    public interface JNIMessage {
        void sendMessage(int what, Object object);
    }

    public enum NativeCameraState {
        CAMERA_STATE_FORCE_CLOSE, CAMERA_STATE_READY, CAMERA_STATE_UVC_OPEN_FAILED, CAMERA_STATE_STILL_BUFFER,
        CAMERA_STATE_ENCODING_BUFFER, CAMERA_STATE_CHANGED_FRAMERATE, CAMERA_STATE_ENCODING_STARTED,
        CAMERA_STATE_CAPTURE_KEY_PRESS, CAMERA_STATE_CLOSE;

        public int getValue() { return ordinal(); }
    }

    public enum NativeFrameFormat { MJPG, YUY2 }

    /** The modes the scope offers, in the form CameraActivity parses. */
    private static final String FRAME_INFO = "MJPG#640x480@MJPG#1280x720@YUY2#640x480";

    /** The native side drives one camera: the one of the newest SurfaceCamera. */
    private static volatile NativeInterface sActive;

    private final SurfaceCamera mCamera;
    private final JNIMessage mMessage;
    private USBMonitor.UsbControlBlock mBlock;
    private volatile UVCThread mThread;
    private volatile boolean mRecording, mPaused;

    public NativeInterface(Context context, SurfaceCamera camera, JNIMessage message) {
        mCamera = camera;
        mMessage = message;
        sActive = this;
    }

    public static String getFrameInfo(int pid, int vid, int fd, String usbfs, int bus, int dev) {
        return FRAME_INFO;
    }

    /** The usbfs root of the device name, e.g. "/dev/bus/usb" for "/dev/bus/usb/001/002". */
    public static String getUSBFSName(USBMonitor.UsbControlBlock block) {
        String name = block != null ? block.getDeviceName() : null;
        if (name == null) return "";
        String[] parts = name.split("/");
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < parts.length - 2; i++) sb.append('/').append(parts[i]);
        return sb.toString();
    }

    public void setUsbControlBlock(USBMonitor.UsbControlBlock block) { mBlock = block; }

    /** Opens the stream on the native thread, which answers READY (or UVC_OPEN_FAILED). */
    public synchronized void runUVCThread() {
        if (isUVCThreadRunning()) return;
        mThread = new UVCThread();
        mThread.start();
        mThread.post(new Runnable() {
            public void run() {
                if (mBlock == null) {
                    send(NativeCameraState.CAMERA_STATE_UVC_OPEN_FAILED, null);
                    return;
                }
                send(NativeCameraState.CAMERA_STATE_READY, null);
                drawPreview();
            }
        });
    }

    /** The native thread sends CLOSE and ends; waits for it unless called from it. */
    public void stopUVCThread() {
        final UVCThread thread = mThread;
        if (thread == null) return;
        mRecording = false;
        thread.post(new Runnable() {
            public void run() {
                send(NativeCameraState.CAMERA_STATE_CLOSE, null);
                thread.running = false;
            }
        });
        if (Thread.currentThread() != thread) {
            try {
                thread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
    }

    public boolean isUVCThreadRunning() {
        UVCThread thread = mThread;
        return thread != null && thread.running;
    }

    public void pause() { mPaused = true; }

    public void resume() { mPaused = false; }

    public void capture(int priority) { takePicture(); }

    /** Answers STILL_BUFFER with an RGB_565 picture of the frame size SurfaceCamera set. */
    public static void takePicture() {
        final NativeInterface ni = sActive;
        if (ni == null) return;
        ni.post(new Runnable() {
            public void run() {
                Bitmap bitmap = ni.drawPicture(ni.mCamera.getFrameWidth(), ni.mCamera.getFrameHeight());
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(buffer);
                bitmap.recycle();
                ni.send(NativeCameraState.CAMERA_STATE_STILL_BUFFER, buffer.array());
            }
        });
    }

    /** Answers ENCODING_STARTED, then streams ENCODING_BUFFER frames until recordingStop. */
    public static void recordingStart(String path) {
        final NativeInterface ni = sActive;
        if (ni == null) return;
        ni.post(new Runnable() {
            public void run() {
                ni.send(NativeCameraState.CAMERA_STATE_ENCODING_STARTED, null);
                ni.mRecording = true;
            }
        });
    }

    public static void recordingStop() {
        NativeInterface ni = sActive;
        if (ni != null) ni.mRecording = false;
    }

    /** The scope's capture button. */
    public static void pressCaptureKey() {
        final NativeInterface ni = sActive;
        if (ni == null) return;
        ni.post(new Runnable() {
            public void run() {
                ni.send(NativeCameraState.CAMERA_STATE_CAPTURE_KEY_PRESS, null);
            }
        });
    }

    public static void onNativeResize(int w, int h, int depth) { }

    public static void onNativeSurfaceChanged() {
        final NativeInterface ni = sActive;
        if (ni == null) return;
        ni.post(new Runnable() {
            public void run() {
                ni.drawPreview();
            }
        });
    }

    public static void onNativeSurfaceDestroyed() { }

    public String GetFrameInfo() { return FRAME_INFO; }

    private void post(Runnable task) {
        UVCThread thread = mThread;
        if (thread != null && thread.running) thread.post(task);
    }

    private void send(NativeCameraState state, Object object) {
        mMessage.sendMessage(state.getValue(), object);
    }

    /** A lit skin-like field with hair lines and a counter, so frames differ. */
    private int mPictureNo;

    private Bitmap drawPicture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(222, 184, 160));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(250, 220, 200));
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);
        paint.setColor(Color.rgb(60, 40, 30));
        paint.setStrokeWidth(Math.max(2, width / 160));
        for (int i = 0; i < 6; i++) {
            float x = width * (i + 1) / 7f;
            canvas.drawLine(x, 0, x + width / 10f, height, paint);
        }
        paint.setTextSize(height / 12f);
        canvas.drawText("SCOPE " + (++mPictureNo), width / 20f, height / 8f, paint);
        return bitmap;
    }

    private void drawPreview() {
        SurfaceHolder holder = mCamera.getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid()) return;
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) return;
        Bitmap bitmap = drawPicture(mCamera.getFrameWidth(), mCamera.getFrameHeight());
        canvas.drawBitmap(bitmap, null, holder.getSurfaceFrame(), null);
        holder.unlockCanvasAndPost(canvas);
        bitmap.recycle();
    }

    /** One YUV 4:2:0 frame, planar or semi-planar as UVCEncoder chose, with a moving gradient. */
    private byte[] yuvFrame(int width, int height, int n) {
        int ySize = width * height;
        byte[] frame = new byte[ySize * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (x + y + n * 4);
            }
        }
        boolean semiPlanar = UVCEncoder.getColorFormat()
                == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        int quarter = ySize / 4;
        for (int i = 0; i < quarter; i++) {
            byte u = (byte) 110, v = (byte) 150;
            if (semiPlanar) {
                frame[ySize + 2 * i] = u;
                frame[ySize + 2 * i + 1] = v;
            } else {
                frame[ySize + i] = u;
                frame[ySize + quarter + i] = v;
            }
        }
        return frame;
    }

    /** The native thread: runs posted work and, while recording, paces frames at the frame rate. */
    private final class UVCThread extends Thread {
        final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        volatile boolean running = true;

        UVCThread() {
            super("UVCThread");
        }

        void post(Runnable task) {
            queue.add(task);
        }

        @Override
        public void run() {
            try {
                loop();
            } finally {
                running = false;
            }
        }

        private void loop() {
            int frameNo = 0;
            long next = 0;
            while (running) {
                long interval = 1000L / Math.max(1, mCamera.getFrameRate());
                Runnable task;
                try {
                    task = queue.poll(mRecording ? interval : 50, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                if (task != null) task.run();
                long now = System.nanoTime() / 1000000L;
                if (running && mRecording && !mPaused && now >= next) {
                    next = now + interval;
                    send(NativeCameraState.CAMERA_STATE_ENCODING_BUFFER,
                            yuvFrame(mCamera.getFrameWidth(), mCamera.getFrameHeight(), frameNo++));
                }
            }
        }
    }
}
