/*
 * Tracks USB devices through UsbManager and one broadcast receiver, and keeps one opened
 * UsbControlBlock per device name in mCtrlBlocks. register must run before requestPermission can
 * ask the system; without it the request ends in onCancel. A grant already held and a granted
 * answer both go through processConnect. processConnect opens a device only once and hands the
 * same block again on later calls, with createNew false. Detach removes the block, reports it with
 * onDisconnect and then closes it, while destroy closes every block without calling the listener.
 * The public methods and the receiver's map access all lock this object, so mCtrlBlocks is never
 * touched unlocked.
 */
package com.cyvelio.model.uvc.jni;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Watches the USB scope through UsbManager: attach/detach, the permission answer and low battery
 * reach the listener on the main thread. A device with permission is opened and handed to the
 * listener as a UsbControlBlock in onConnect.
 */
public class USBMonitor {
    private static final String TAG = "USBMonitor";
    /**
     * The permission intent built from this action is restricted to this package, so the answer
     * comes back only to this app's receiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.cyvelio.model.uvc.jni.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel();

        void onLowBattery();
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    /**
     * Keyed by the usbfs device name and guarded by this object's lock; entries leave only on
     * detach or destroy, and both close them.
     */
    private final HashMap<String, UsbControlBlock> mCtrlBlocks = new HashMap<>();
    /**
     * Non-null exactly while the receiver is registered, so it also serves as the registered flag
     * that register, unregister and requestPermission check.
     */
    private PendingIntent mPermissionIntent;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    public int getDeviceCount() {
        return getDeviceList().size();
    }

    public List<UsbDevice> getDeviceList() {
        // Copies the system map's values into a new list on each call, so callers may change the
        // result freely.
        return new ArrayList<>(mUsbManager.getDeviceList().values());
    }

    public boolean hasPermission(UsbDevice device) {
        // A null device gives false without calling UsbManager.
        return device != null && mUsbManager.hasPermission(device);
    }

    /** Listens for attach, detach, the permission answer and low battery until unregister. */
    public synchronized void register() {
        // A second register is a no-op, so the receiver is never registered twice.
        if (mPermissionIntent != null) return;
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
        // From Android 12 the flag must state mutability; it is mutable because the system adds
        // the device and the granted flag to this intent when it answers.
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        // From Android 13 the export flag is given explicitly; a non-exported receiver still gets
        // system broadcasts and this package's own permission intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbReceiver, filter);
        }
    }

    public synchronized void unregister() {
        // Without a prior register this returns early, because unregisterReceiver would throw for
        // a receiver that was never registered.
        if (mPermissionIntent == null) return;
        mContext.unregisterReceiver(mUsbReceiver);
        mPermissionIntent = null;
    }

    /** Unregisters and closes every opened device. */
    public synchronized void destroy() {
        unregister();
        for (UsbControlBlock block : mCtrlBlocks.values()) {
            block.close();
        }
        mCtrlBlocks.clear();
    }

    /**
     * With permission held the device is opened and onConnect follows at once; otherwise the
     * system is asked (register must have run) and the answer arrives through the receiver.
     */
    public synchronized void requestPermission(UsbDevice device) {
        // A null device is ignored with no listener call.
        if (device == null) return;
        if (mUsbManager.hasPermission(device)) {
            processConnect(device);
        } else if (mPermissionIntent != null) {
            mUsbManager.requestPermission(device, mPermissionIntent);
        } else {
            // Nothing could receive the system's answer before register, so the request is
            // reported as cancelled at once.
            mListener.onCancel();
        }
    }

    private void processConnect(UsbDevice device) {
        // Reuse by name: a second request for "/dev/bus/usb/001/002" returns the block from the
        // first, with the same open connection.
        UsbControlBlock block = mCtrlBlocks.get(device.getDeviceName());
        boolean createNew = block == null;
        if (createNew) {
            UsbDeviceConnection connection = mUsbManager.openDevice(device);
            // A failed open stores nothing, so a later request tries to open the device again.
            if (connection == null) {
                Log.w(TAG, "could not open " + device.getDeviceName());
                mListener.onCancel();
                return;
            }
            block = new UsbControlBlock(device, connection);
            mCtrlBlocks.put(device.getDeviceName(), block);
        }
        mListener.onConnect(device, block, createNew);
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Low battery carries no device, so it is handled before the device extra is read.
            if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                mListener.onLowBattery();
                return;
            }
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Any USB broadcast without a device extra is dropped.
            if (device == null) return;
            if (ACTION_USB_PERMISSION.equals(action)) {
                // processConnect changes mCtrlBlocks, so it runs under the same lock as the public
                // methods.
                synchronized (USBMonitor.this) {
                    // A missing extra defaults to false and counts as a denial.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        processConnect(device);
                    } else {
                        mListener.onCancel();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbControlBlock block;
                synchronized (USBMonitor.this) {
                    // Only the map removal is locked; the listener calls and close run outside the
                    // lock.
                    block = mCtrlBlocks.remove(device.getDeviceName());
                }
                if (block != null) {
                    // onDisconnect comes before close, so the listener still sees the block with
                    // its connection open.
                    mListener.onDisconnect(device, block);
                    block.close();
                }
                // Reported for every detached device, whether it was ever opened or not.
                mListener.onDettach(device);
            }
        }
    };

    /** An opened device: ids, its connection's file descriptor and the usbfs bus/device numbers. */
    public static class UsbControlBlock {
        private final UsbDevice mDevice;
        /**
         * Set to null by close; getFileDescriptor gives -1 from then on.
         */
        private UsbDeviceConnection mConnection;
        private final int mBusNum;
        private final int mDevNum;

        UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            mDevice = device;
            mConnection = connection;
            // The name is the usbfs path, e.g. "/dev/bus/usb/001/002" for bus 1, device 2.
            String[] parts = device.getDeviceName().split("/");
            // Names with too few parts or non-numeric parts give 0 for that number rather than
            // throwing.
            mBusNum = parts.length > 1 ? parseNum(parts[parts.length - 2]) : 0;
            mDevNum = parts.length > 0 ? parseNum(parts[parts.length - 1]) : 0;
        }

        /**
         * Leading zeros parse away, so "001" gives 1; any non-numeric text gives 0.
         */
        private static int parseNum(String s) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int getProductId() { return mDevice.getProductId(); }

        public int getVenderId() { return mDevice.getVendorId(); }

        public int getFileDescriptor() { return mConnection != null ? mConnection.getFileDescriptor() : -1; }

        public int getBusNum() { return mBusNum; }

        public int getDevNum() { return mDevNum; }

        public String getDeviceName() { return mDevice.getDeviceName(); }

        /**
         * The lock and the null check make a second close a no-op, even when detach and destroy
         * both reach the same block.
         */
        synchronized void close() {
            if (mConnection != null) {
                mConnection.close();
                mConnection = null;
            }
        }
    }
}
