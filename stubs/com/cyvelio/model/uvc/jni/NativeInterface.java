package com.cyvelio.model.uvc.jni;

import android.content.Context;

// SKELETON: to be completed by the camera issue.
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

    public NativeInterface(Context context, SurfaceCamera camera, JNIMessage message) { }

    public static String getFrameInfo(int pid, int vid, int fd, String usbfs, int bus, int dev) { return ""; }
    public static String getUSBFSName(USBMonitor.UsbControlBlock block) { return ""; }
    public void setUsbControlBlock(USBMonitor.UsbControlBlock block) { }
    public void runUVCThread() { }
    public void stopUVCThread() { }
    public boolean isUVCThreadRunning() { return false; }
    public void pause() { }
    public void resume() { }
    public void capture(int priority) { }
    public static void takePicture() { }
    public static void recordingStart(String path) { }
    public static void recordingStop() { }
    public static void onNativeResize(int w, int h, int depth) { }
    public static void onNativeSurfaceChanged() { }
    public static void onNativeSurfaceDestroyed() { }
    public String GetFrameInfo() { return ""; }
}
