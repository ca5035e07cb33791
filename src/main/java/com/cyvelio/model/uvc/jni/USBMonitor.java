package com.cyvelio.model.uvc.jni;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.util.List;

// SKELETON: to be completed by the camera issue.
public class USBMonitor {
    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel();

        void onLowBattery();
    }

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
    }

    public int getDeviceCount() { return 0; }

    public List<UsbDevice> getDeviceList() { return null; }

    public boolean hasPermission(UsbDevice device) { return false; }

    public void register() { }

    public void unregister() { }

    public void destroy() { }

    public void requestPermission(UsbDevice device) { }

    public static class UsbControlBlock {
        public int getProductId() { return 0; }
        public int getVenderId() { return 0; }
        public int getFileDescriptor() { return 0; }
        public int getBusNum() { return 0; }
        public int getDevNum() { return 0; }
        public String getDeviceName() { return null; }
    }
}
