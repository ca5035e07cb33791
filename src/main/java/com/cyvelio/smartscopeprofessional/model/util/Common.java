/*
 * Static helpers for the app's folder paths, action bar styling, USB device lookup, and the launch
 * of CameraActivity for a diagnosis. Before the camera starts, startDiagnosis checks in turn for a
 * running camera, the battery level (UV interface only), a connected device and USB permission.
 * When permission is missing, it stores the activity and customer in static fields, registers
 * mUsbReceiver and asks for permission. The receiver then reads those fields, starts the camera if
 * permission was granted, unregisters itself and clears the fields. initUSBID fills the public
 * USBIDList from an XML resource.
 */
package com.cyvelio.smartscopeprofessional.model.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.view.battery.BatteryReceiver;
import com.cyvelio.smartscopeprofessional.view.camera.capture.CameraActivity;
import com.cyvelio.smartscopeprofessional.view.customerinformation.PersonalInformationCollectionAgreement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public final class Common {
    /**
     * While this is non-null, startDiagnosis refuses to open a second camera. It is changed only
     * through setCameraActivity.
     */
    private static CameraActivity mCameraActivity = null;

    /**
     * Carries the customer from the permission request to mUsbReceiver, which passes it to the
     * camera and then resets it to null.
     */
    private static CustomerInfoItem mCustomerInfo;

    /**
     * Returns true for every vendor and product pair, so with this body the receiver's
     * not-supported branch is never taken.
     */
    public static boolean checkUsb(int vid, int pid) {
        return true;
    }

    public static ArrayList<USBID> USBIDList = new ArrayList<USBID>();

    public static class USBID {
        public int vendorID;
        public int productID;

        /**
         * Integer.parseInt throws on a null or non-decimal attribute. In initUSBID that exception
         * ends the whole parse, and entries added before it stay in USBIDList.
         */
        public USBID(String vid, String pid) {
            vendorID = Integer.parseInt(vid);
            productID = Integer.parseInt(pid);
        }
    }

    /*
     * 카메라 액티비티를 설정한다
     * @param  activity 설정할 액티비티
     */
    public static void setCameraActivity(CameraActivity activity) {
        mCameraActivity = activity;
    }

    public static final class ExtraName {
        public static final String FROM_DIVISION = "From_Division";
        public static final String FILE_PATH = "FilePath";
        public static final String IS_PRELOAD = "Preload";
    }

    /*
     * 어플리케이션의 내부 디렉터리를 리턴한다
     * @param  context  액티비트 컨텍스트
     * @return          앱 디렉터리
     */
    public static String getAppDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /*
     * 고객 정보 데이터베이스 디렉터리를 리턴한다
     * @param  context  액티비트 컨텍스트
     * @return          데이터베이스 디렉터리
     */
    public static String getDatabaseDir(Context context) {
        // Takes the folder that would hold the database file, so the result is the databases
        // directory whether or not that file exists yet.
        return context.getDatabasePath("Doopicheck_.db").getParent();
    }

    /*
     * 고객 서명 디렉터리를 리턴한다
     * @param  context  액티비트 컨텍스트
     * @return          고객 서명 디렉터리
     */
    public static String getCustomerSignDir(Context context) {
        return getAppDir(context) + "/" + "customer";
    }

    /*
     * 진단 결과 디렉터리를 리턴한다
     * @param  context  액티비트 컨텍스트
     * @return          진단 결과 디렉터리
     */
    public static String getDiagnosisDir(Context context) {
        return getAppDir(context) + "/" + "diagnosis";
    }

    /*
     * 외부 저장 매체 디렉터리를 리턴한다
     * @return  외부 저장 매체 디렉터리
     */
    public static String getExternalDir() {
        // Rooted at shared external storage rather than the app's private files directory used by
        // the other getters, and getExportDir nests "export" under it.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "SmartScopePro";
    }

    /*
     * 샘플 디렉터리를 리턴한다
     * @param  context  액티비트 컨텍스트
     * @return          샘플 디렉터리
     */
    public static String getSampleDir(Context context) {
        return getAppDir(context) + "/" + "sample";
    }

    /*
     * 외부 저장 매체 디렉터리를 export 디렉터리를 리턴한다
     * @return  외부 저장 매체 디렉터리
     */
    public static String getExportDir() {
        return getExternalDir() + "/" + "export";
    }

    /*
     * 액션바 디자인 설정
     */
    public static void setActionbar(ActionBar ab) {
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayUseLogoEnabled(false);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7A9800")));
    }

    /*
     * 연결된 디바이스가 있는지 확인 후 연결된 디바이스를 리턴함
     * @return 연결된 디바이스
     */
    public static UsbDevice getConnected(Context context) {
        // getDeviceList is a HashMap keyed by device name, so with several devices attached the
        // one kept is simply the last in iteration order.
        HashMap<String, UsbDevice> deviceMap = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList();
        Iterator<UsbDevice> iter = deviceMap.values().iterator();
        int count = 0;
        UsbDevice usbDevice = null;
        while (iter.hasNext()) {
            usbDevice = iter.next();
            count++;
        }
        if (usbDevice == null) {
            // The count shown here is always 0, since any device found would have set usbDevice.
            Toast.makeText(context, "device count : " + count, Toast.LENGTH_SHORT).show();
            return null;
        }
        return usbDevice;
    }

    /*
     * 진단을 위해 카메라 액티비티를 생성한다
     * @param  activity     현재 액티비티
     * @param  customerInfo 현재 환자의 정보
     * @return               USB 권한 요청을 시작한 경우 true
     */
    public static boolean startDiagnosis(Activity activity, CustomerInfoItem customerInfo) {
        // Set before any check, so the field keeps this activity even when one of the early
        // returns below is taken.
        mActivityForReceive = activity;
        if (mCameraActivity != null) {
            Toast.makeText(activity, activity.getString(R.string.string_is_running_camera), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The battery check applies only when the UV interface is in use, which getUseUvInterface
        // turns off for DroidPC models.
        if (getUseUvInterface()) {
            int level = BatteryReceiver.getRatio();
            if (level < BatteryReceiver.MIN_BATTERY) {
                Toast.makeText(activity, activity.getString(R.string.low_battery), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        UsbDevice connected = getConnected(activity);
        if (connected == null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
            return false;
        }

        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        if (!usbManager.hasPermission(connected)) {

            // The broadcast action matches the filter registered next, so the system's permission
            // reply is delivered to mUsbReceiver.
            mPermissionIntent = PendingIntent.getBroadcast(activity, 0, new Intent(Action_USB_Permission), 0);
            IntentFilter filter = new IntentFilter(Action_USB_Permission);
            // Registered on this activity, so it must be unregistered through the same activity,
            // which is why mActivityForReceive is kept.
            activity.registerReceiver(mUsbReceiver, filter);

            mActivityForReceive = activity;
            mCustomerInfo = customerInfo;
            Log.i("Common", "2 startDiagnosis");
            // The answer arrives later in mUsbReceiver. Returning true tells the caller that the
            // camera has not started yet but may start.
            usbManager.requestPermission(connected, mPermissionIntent);
            return true;
        }

        // Permission is already held, so the camera starts at once. The method still returns false
        // because no request is pending.
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("INTENT_CUSTOMER_INFO", customerInfo);
        intent.putExtra("INTENT_PARENT_ACTIVITY", activity.getClass().getName());
        activity.startActivity(intent);

        return false;
    }

    private static Activity mActivityForReceive;
    private static final String Action_USB_Permission = "com.cyvelio.smartscopeprofessional.USB_PERMISSION";
    private static PendingIntent mPermissionIntent;

    /**
     * Handles the reply to the permission request made in startDiagnosis, working only from the
     * static fields stored there.
     */
    private static final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Common", "start onReceive");
            // Without a stored activity there is nothing to start and nothing to unregister
            // through, so the broadcast is ignored.
            if (mActivityForReceive == null) return;
            Log.i("Common", "1 onReceive");
            if (mActivityForReceive.isFinishing()) {
                // The request is dropped, but the receiver and the stored state are still released.
                mActivityForReceive.unregisterReceiver(mUsbReceiver);
                mActivityForReceive = null;
                mCustomerInfo = null;
                return;
            }
            Log.i("Common", "2 onReceive");
            String action = intent.getAction();

            if (Action_USB_Permission.equals(action)) {
                Log.i("Common", "3 onReceive");
                UsbDevice localUsbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Log.e("localUsbDevice", "localUsbDevice : " + localUsbDevice.getVendorId());
                // Only after the device check passes does the granted flag decide between starting
                // the camera and showing the no-access message. That flag is read as false when
                // the extra is absent.
                if (!checkUsb(localUsbDevice.getVendorId(), localUsbDevice.getProductId())) {
                    Toast.makeText(mActivityForReceive, R.string.str_device_not_support, Toast.LENGTH_SHORT).show();
                } else if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {

                    Intent cameraIntent = new Intent(mActivityForReceive, CameraActivity.class);
                    cameraIntent.putExtra("INTENT_CUSTOMER_INFO", mCustomerInfo);
                    cameraIntent.putExtra("INTENT_PARENT_ACTIVITY", mActivityForReceive.getClass().getName());
                    mActivityForReceive.startActivity(cameraIntent);
                } else {
                    Toast.makeText(mActivityForReceive, R.string.str_no_access_microscope, Toast.LENGTH_SHORT).show();
                }

                // Unregistering and clearing happen for every outcome of a matching action, so
                // each permission request gets a single reply.
                mActivityForReceive.unregisterReceiver(mUsbReceiver);

                mActivityForReceive = null;
                mCustomerInfo = null;
            }
            Log.i("Common", "end onReceive");
        }
    };

    /**
     * Clears the list first, so calling this again replaces the entries rather than adding
     * duplicates.
     */
    public static void initUSBID(Resources resources) {
        USBIDList.clear();
        XmlPullParser parser = resources.getXml(R.xml.usb_connect_devices);
        try {
            // Walks every parse event. Only start tags named "usb-device" add an entry, read from
            // their "vendor-id" and "product-id" attributes with no namespace.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equals("usb-device")) {
                        USBIDList.add(new Common.USBID(parser.getAttributeValue(null, "vendor-id"), parser
                                .getAttributeValue(null, "product-id")));
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * UV 인터페이스 사용 여부 (DroidPC 모델에서는 사용하지 않음)
     * @return 사용 여부
     */
    private static boolean useUvInterface = true;

    public static boolean getUseUvInterface() {
        // Build.MODEL does not change while the app runs, so after the first call the result is
        // the same every time: false if the model contains "DroidPC", otherwise true.
        if (Build.MODEL.indexOf("DroidPC") != -1) {
            useUvInterface = false;
        }
        return useUvInterface;
    }

    public static void startNewRegistration(Context context, String callerActivity, String pictureSourPath) {
        // Same as the four-argument form with no video path.
        Common.startNewRegistration(context, callerActivity, pictureSourPath, null);
    }

    static public void startNewRegistration(Context context, String callerActivity, String pictureSourPath, String videoPath) {
        // Only the non-null values are put into the intent, so the receiving screen has to treat
        // each extra as optional.
        Intent intent = new Intent(context, PersonalInformationCollectionAgreement.class);
        if (callerActivity != null)
            intent.putExtra("INTENT_CALLER_ACTIVITY", callerActivity);
        if (pictureSourPath != null)
            intent.putExtra("INTENT_CAPTURE_IMAGE", pictureSourPath);
        if (videoPath != null)
            intent.putExtra("INTENT_CAPTURE_MOVIE", videoPath);
        context.startActivity(intent);
    }

}
