package com.cyvelio.smartscopeprofessional;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Parcel;

import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.view.main.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The phone's own part, done through Robolectric's shadows: what the app does not do itself. */
public final class Host {
    private Host() {}

    /** The user's "allow" for every permission the manifest asks for. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** ActivityManager.getRunningTasks(1) reports the start screen on top of the app's task. */
    public static void reportTask() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Plugs in the scope (vendor/product of res/xml/usb_connect_devices.xml), with or without permission. */
    public static UsbDevice attachScope(boolean permitted) {
        Application app = RuntimeEnvironment.getApplication();
        Common.initUSBID(app.getResources());
        Parcel p = Parcel.obtain(); // fields in the order UsbDevice.CREATOR reads them (SDK 35)
        p.writeString("/dev/bus/usb/001/002");
        p.writeInt(Common.USBIDList.get(0).vendorID);
        p.writeInt(Common.USBIDList.get(0).productID);
        p.writeInt(239); p.writeInt(2); p.writeInt(1); // class, subclass, protocol as a UVC camera reports them
        p.writeString("Scope"); p.writeString("USB scope"); p.writeString("1.00");
        p.writeStrongBinder(new IUsbSerialReader.Stub() {
            @Override public String getSerial(String packageName) { return "0001"; }
        });
        p.writeParcelableArray(new UsbConfiguration[0], 0);
        for (int i = 0; i < 5; i++) p.writeInt(0);
        p.setDataPosition(0);
        UsbDevice device = UsbDevice.CREATOR.createFromParcel(p);
        p.recycle();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permitted);
        return device;
    }
}
