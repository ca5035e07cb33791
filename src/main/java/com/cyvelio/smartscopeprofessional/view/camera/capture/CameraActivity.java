/*
 * Shows live video from a USB microscope, takes still images and records video, and sends each
 * result on to a saving screen. onCreate closes the screen unless a device with permission is
 * already present, and otherwise builds the buttons and a SurfaceCamera view. onResume registers
 * the USBMonitor and requests permission, and the listener's onConnect picks the frame size and
 * format and then starts the camera. Button clicks and the capture key call the camera view. Its
 * callbacks either save a PNG and show an ImageCaptureFragment, or pass a finished video to
 * PrescriptionActivity or to a save-location dialog. The CaptureFragmentMessage handler removes
 * that fragment when the fragment sends message 8.
 */
package com.cyvelio.smartscopeprofessional.view.camera.capture;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvelio.model.uvc.jni.ISurfaceCallback;
import com.cyvelio.model.uvc.jni.NativeInterface;
import com.cyvelio.model.uvc.jni.SurfaceCamera;
import com.cyvelio.model.uvc.jni.USBMonitor;
import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.SharedPrefs;
import com.cyvelio.smartscopeprofessional.model.util.Utility;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.view.album.AlbumMainActivity;
import com.cyvelio.smartscopeprofessional.view.customerinformation.CustomerInformationList;
import com.cyvelio.smartscopeprofessional.view.customerinformation.PrescriptionActivity;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description : USB로 연결된 현미경의 화면 출력
 */
public class CameraActivity extends Activity implements View.OnClickListener {

    private static final String TAG = CameraActivity.class.getSimpleName();
    /**
     * Intent extra keys. The customer info is read as a Parcelable in onCreate and forwarded to
     * PrescriptionActivity. The parent activity name decides whether the album button finishes
     * this screen or opens a new album screen.
     */
    public static final String INTENT_CUSTOMER_INFO = "INTENT_CUSTOMER_INFO";
    public static final String INTENT_CALLER_ACTIVITY = "INTENT_CALLER_ACTIVITY";
    public static final String INTENT_PARENT_ACTIVITY = "INTENT_PARENT_ACTIVITY";

    private SurfaceCamera mCameraView; //화면을 출력할 surfaceview
    private Button mBtnRecStart, mBtnRecStop, mBtnRecPause, mBtnImgLoad, mBtnImgCapture, mBtnResolution; //좌우 하단 버튼
    private LinearLayout mLayoutImgLoad = null;
    private static long mLastClickTime;

    /**
     * Customer taken from the intent, which may be null. When it is null, a finished video goes to
     * the save-location dialog instead of PrescriptionActivity.
     */
    private CustomerInfoItem mInfoClass;
    private USBMonitor mMoniter = null;
    /**
     * Static field, created in onCreate and set back to null in onDestroy. When it is null,
     * onConnect does not choose a frame format.
     */
    private static SharedPrefs mSharePref = null;
    private ImageView mCaptureEffect, mLogo;
    /**
     * The save-location dialog that is currently open, kept so dismissSavePopup can close it. It
     * is null when no dialog is shown.
     */
    private PopupDialog mUserSelectDialog;
    /**
     * The SaveFilePath preference keys, all reset to "0" by onDestroy.
     */
    private final String[] mSaveFilePathKeys = {"SaveFilePath1", "SaveFilePath2", "SaveFilePath3", "SaveFilePath4", "SaveFilePath5"};
    private CustomerPresenter mCustomerPresenter = null;
    private String mParentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_camera);

        if (mLastClickTime != 0L && android.os.SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
            Log.i(TAG, "SystemClock.elapsedRealtime" + (android.os.SystemClock.elapsedRealtime() - mLastClickTime));
            finish();
            return;
        }
        // From here on, device events go to mDeviceListener. The early exits below return before
        // mSharePref, mCameraView and the views are set, which is why onPause and onDestroy check
        // each field for null.
        mMoniter = new USBMonitor(getApplicationContext(), mDeviceListener);
        if (mMoniter.getDeviceCount() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Only the first listed device is used. If permission is not already granted, the screen
        // shows a toast and closes instead of asking.
        UsbDevice usbDevice = mMoniter.getDeviceList().get(0);
        if (usbDevice == null || !mMoniter.hasPermission(usbDevice)) {
            Toast.makeText(getApplicationContext(), getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mSharePref = new SharedPrefs(this);
        mCustomerPresenter = CustomerPresenter.getInstance(getApplicationContext());
        mInfoClass = getIntent().getParcelableExtra(INTENT_CUSTOMER_INFO);
        mParentActivity = getIntent().getStringExtra(INTENT_PARENT_ACTIVITY);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mLayoutImgLoad = (LinearLayout) findViewById(R.id.layout_image_load);
        mLayoutImgLoad.setOnClickListener(this);

        mBtnRecStart = (Button) findViewById(R.id.btn_rec_start);
        mBtnRecStart.setOnClickListener(this);

        mBtnRecPause = (Button) findViewById(R.id.btn_rec_pause);
        mBtnRecPause.setOnClickListener(this);
        // Pause and stop start out hidden. onStartedEncodeMovie shows stop, and
        // onCompletedEncodeMovie hides it again.
        mBtnRecPause.setVisibility(View.GONE);

        mBtnRecStop = (Button) findViewById(R.id.btn_rec_stop);
        mBtnRecStop.setOnClickListener(this);
        mBtnRecStop.setVisibility(View.GONE);

        mBtnImgLoad = (Button) findViewById(R.id.btn_image_load);
        mBtnImgLoad.setOnClickListener(this);

        mBtnImgCapture = (Button) findViewById(R.id.btn_image_capture);
        mBtnImgCapture.setOnClickListener(this);

        mBtnResolution = (Button) findViewById(R.id.btn_resolution);
        // The user cannot pick the resolution here. onConnect takes it from the CAMERA_SETTING
        // preference instead.
        mBtnResolution.setEnabled(false);
        mBtnResolution.setVisibility(View.INVISIBLE);

        mCaptureEffect = ((ImageView) findViewById(R.id.captureEffectImgView));
        mLogo = ((ImageView) findViewById(R.id.logo));
        // The Handler is created on the main thread, so the logo is hidden on the UI thread 1.5
        // seconds after creation.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mLogo.setVisibility(View.GONE);
            }
        }, 1500);

        FrameLayout frameCamera = (FrameLayout) findViewById(R.id.frameCamera);
        mCameraView = new SurfaceCamera(this);
        mCameraView.setSurfaceCameraCallback(mCameraCallback); //화면을 출력할 surfaceview를 설정하고 콜백 리스너 등록
        frameCamera.addView(mCameraView);

        // Registers this activity in Common. onDestroy sets it back to null so the static
        // reference does not outlive the activity.
        Common.setCameraActivity(this);
        GoogleAnalyticsUtil.init(this, TAG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsUtil.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalyticsUtil.stop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (mMoniter != null) {
            // Paired with unregister in onPause. The device count is checked again because the
            // device may have been removed while the screen was paused.
            mMoniter.register();
            if (mMoniter.getDeviceCount() == 0) {
                finish();
                return;
            }

            final UsbDevice usbDevice = mMoniter.getDeviceList().get(0);
            // Only vendor and product pairs accepted by Common.checkUsb are used. Any other device
            // gets an unsupported-device toast and the screen finishes.
            if (Common.checkUsb(usbDevice.getVendorId(), usbDevice.getProductId())) {
                if (!mMoniter.hasPermission(usbDevice)) {
                    Toast.makeText(getApplicationContext(), R.string.str_no_access_microscope, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // Reached only when permission is already held. The preview does not start here
                // but later, in mDeviceListener.onConnect, which is the only place that calls
                // start().
                mMoniter.requestPermission(usbDevice);

            } else {
                Toast.makeText(getApplicationContext(), R.string.str_device_not_support, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (mMoniter != null) {
            // Stops the preview on every pause. It starts again only through onConnect, after
            // onResume has registered the monitor again.
            mMoniter.unregister();
        }
        if (mCameraView != null) {
            mCameraView.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (mCustomerPresenter != null) {
            mCustomerPresenter.close(getApplicationContext());
            mCustomerPresenter = null;
        }

        if (mSharePref != null) {
            // Resets the capture bookkeeping preferences: SaveCount goes back to 0, and each of
            // the five SaveFilePath keys is set to the string "0".
            mSharePref.saveIntPrefsValue("SaveCount", 0);
            for (int nLoop = 0; nLoop < mSaveFilePathKeys.length; nLoop++)
                mSharePref.saveStringPrefsValue(mSaveFilePathKeys[nLoop], "0");
            mSharePref = null;
        }

        if (mCameraView != null)
            mCameraView.stop();

        if (mMoniter != null)
            mMoniter.destroy();

        Common.setCameraActivity(null); //클래스 변수 초기화
    }

    @Override
    public void onClick(View v) {
        String strImagePath;

        switch (v.getId()) {
            case R.id.btn_rec_start:
                // Recording begins with a new .mp4 path. The buttons switch only when the
                // onStartedEncodeMovie callback arrives, not at this point.
                strImagePath = Utility.GetDiagnosisSavePath(this, ".mp4");
                mCameraView.startRecording(strImagePath);
                break;

            case R.id.btn_rec_stop:
                mCameraView.stopRecording();
                break;

            case R.id.btn_image_load:
            case R.id.layout_image_load:
                GoogleAnalyticsUtil.trackEvent(this, "CameraActivity", "PressButton", "Album");
                // When an album screen opened this one, finishing returns to it instead of
                // stacking a second album screen. A suffix match is used, so a fully qualified
                // class name or a class string still matches.
                if (mParentActivity != null && (mParentActivity.endsWith("AlbumMainActivity") || mParentActivity.endsWith("AlbumGalleryActivity"))) {
                    finish();
                } else {
                    Intent intent = new Intent(this, AlbumMainActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.btn_image_capture:
                GoogleAnalyticsUtil.trackEvent(this, "CameraActivity", "PressButton", "Capture");
                mCameraView.takePicture(); //콜백리스너를 통해 사진을 캡쳐
                // The flash overlay stays visible until onTakePicture either saves the image or
                // reports a failure.
                mCaptureEffect.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open capture preview is closed first, so Back returns to the live view before it
        // leaves the screen.
        ImageCaptureFragment fragment = (ImageCaptureFragment) getFragmentManager().findFragmentById(R.id.layout_capture);
        if (fragment != null) {
            fragment.dismissSavePopup();
            getFragmentManager().beginTransaction().remove(fragment).commit();
        } else {
            Log.i(TAG, "onBackPressed::finish");
            finish();
        }
    }

    public String getParentActivity() {
        return mParentActivity;
    }

    /**
     * Description : 동영상 저장 후 저장 위치 선택 dialog 보여주기
     */
    private void showVideoSaveDialog(String videoPath) {
        mUserSelectDialog = new PopupDialog(this, null);
        mUserSelectDialog.setListView();
        mUserSelectDialog.setCancelableDlg(true);
        mUserSelectDialog.showDialog(getString(R.string.str_save), null);

        List<String> list;
        // The list of choices depends on whether any customer is stored: with none, image_regi_one
        // is used, and otherwise image_regi_two.
        if (mCustomerPresenter.getAllCustomerInfo().length == 0) {
            list = Arrays.asList(getResources().getStringArray(R.array.image_regi_one));
        } else {
            list = Arrays.asList(getResources().getStringArray(R.array.image_regi_two));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.dialog_listview_list, list);
        ListView itemListView = mUserSelectDialog.getListView();
        itemListView.setAdapter(adapter);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 starts a new customer registration that carries the video path. Any
                // other position opens the customer list with the path in
                // INTENT_CAPTURE_VIDEO_PATH.
                if (position != 0) {
                    Intent intent = new Intent(CameraActivity.this, CustomerInformationList.class);
                    intent.putExtra("INTENT_CAPTURE_VIDEO_PATH", videoPath);
                    startActivity(intent);
                } else {
                    Common.startNewRegistration(CameraActivity.this, CameraActivity.class.toString(), null, videoPath);
                }
                // The dialog is closed after either choice, so it does not stay over the next
                // screen.
                dismissSavePopup();
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Description : 열려 있는 dialog 닫기
     */
    public void dismissSavePopup() {
        // A second call does nothing, because the field is set to null after dismissing.
        if (mUserSelectDialog != null) {
            mUserSelectDialog.dismiss();
            mUserSelectDialog = null;
        }
    }

    /**
     * Callbacks from SurfaceCamera. Capture, recording and the capture key change state, while the
     * error, preview, start, stop, pause and resume callbacks only log or do nothing.
     */
    ISurfaceCallback mCameraCallback = new ISurfaceCallback() {

        public void onError() {
            Log.d(TAG, "onError");
        }

        public void onForceClose() {
        }

        /**
         * Description : 캡쳐한 이미지를 파일로 저장하고 ImageCaptureFragment를 화면에 띄움
         */
        public void onTakePicture(Bitmap bitmap) {
            if ((bitmap == null) || isFinishing()) { // 캡쳐한 이미지가 null이거나, activity가 종료 중일 경우
                return;
            }

            // Each capture gets a new .png path from the same helper that video recording uses.
            String strImagePath = Utility.GetDiagnosisSavePath(CameraActivity.this, ".png");
            FileOutputStream out = null;
            boolean saved = false;
            try {
                out = new FileOutputStream(strImagePath);
                // PNG is lossless, so the quality value 100 has no effect. A failed write shows the
                // failure toast below and opens no fragment.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // saved stays false if opening or writing the file threw, so every failure ends here:
            // a toast is shown, the overlay is hidden and no fragment opens.
            if (!saved) {
                Toast.makeText(getApplicationContext(), R.string.str_failed, Toast.LENGTH_SHORT).show();
                mCaptureEffect.setVisibility(View.GONE);
                return;
            }

            Utility.deleteMaxOverDiagnosisTemp(CameraActivity.this); //진단에서 사용하는 임시 파일들의 개수를 확인하고 가장 오래된 파일을 삭제하는 method

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            // The fragment gets the bitmap, the customer and a CaptureFragmentMessage bound to
            // this activity, so that message 8 from the fragment reaches this activity.
            ImageCaptureFragment captureFragment = new ImageCaptureFragment(bitmap, null, mInfoClass, new CaptureFragmentMessage(CameraActivity.this));
            if (findViewById(R.id.layout_capture) != null) {
                fragmentTransaction.replace(R.id.layout_capture, captureFragment);
                // commitAllowingStateLoss avoids an exception if this callback arrives after the
                // activity has saved its state. The commit is carried out later, so setFilePath
                // reaches the fragment before it is attached.
                fragmentTransaction.commitAllowingStateLoss();
                captureFragment.setFilePath(strImagePath); //이미지 파일경로를 설정
                mCaptureEffect.setVisibility(View.GONE);
            } else {
                Log.e(toString(), "Error R.id.layout_capture");
            }
        }

        /**
         * Description : 카메라 화면 설정
         */
        public void onPreview() {
            Log.d(TAG, "onPreview");
        }

        /**
         * Description : 카메라 화면 출력
         */
        public void onStarted() {
            Log.d(TAG, "onStarted");
        }

        /**
         * Description : 카메라 화면 출력 완료 후 호출
         */
        public void onStoped() {
            Log.d(TAG, "onStoped");
        }

        public void onStartedEncodeMovie() {
            Log.d(TAG, "onStartedEncodeMovie");
            // Recording callbacks can arrive while the activity is closing, and in that case the
            // views are left untouched.
            if (isFinishing()) {
                return;
            }
            // While recording, only the stop button is offered; start and capture are hidden until
            // onCompletedEncodeMovie.
            mBtnRecStart.setVisibility(View.GONE);
            mBtnRecStop.setVisibility(View.VISIBLE);
            mBtnImgCapture.setVisibility(View.GONE);
        }

        public void onCompletedEncodeMovie(String moviePath, boolean success) {
            Log.d(TAG, "onCompletedEncodeMovie : " + moviePath);
            if (isFinishing()) {
                return;
            }
            mBtnRecStop.setVisibility(View.GONE);
            mBtnRecStart.setVisibility(View.VISIBLE);
            mBtnImgCapture.setVisibility(View.VISIBLE);
            if (success) {
                // When a customer was passed in, the video goes straight to PrescriptionActivity
                // under INTENT_CAPTURE_MOVIE. Otherwise the user picks where to save it in
                // showVideoSaveDialog.
                if (mInfoClass != null) {
                    Intent intent = new Intent(CameraActivity.this, PrescriptionActivity.class);
                    intent.putExtra(CameraActivity.INTENT_CUSTOMER_INFO, mInfoClass);
                    intent.putExtra(CameraActivity.INTENT_CALLER_ACTIVITY, getClass().toString());
                    intent.putExtra("INTENT_CAPTURE_MOVIE", mCameraView.mVideoPath);
                    startActivity(intent);
                } else {
                    showVideoSaveDialog(moviePath);
                }
            } else {
                Toast.makeText(getApplicationContext(), "onCompletedEncodeMovie failed", Toast.LENGTH_SHORT).show();
            }
        }

        public void onCaptureKeyPress() {
            GoogleAnalyticsUtil.trackEvent(CameraActivity.this, "CameraActivity", "PressButton", "Capture");

            // Ignored during recording, so a still image is never taken in the middle of a video.
            if (mCameraView.isEncoding())
                return;

            ImageCaptureFragment captureFragment = (ImageCaptureFragment) getFragmentManager().findFragmentById(R.id.layout_capture);
            // The same key works as a toggle: it closes an open preview, and otherwise takes a new
            // picture.
            if (captureFragment != null) {
                captureFragment.dismissSavePopup();
                getFragmentManager().beginTransaction().remove(captureFragment).commit();
            } else {
                mCameraView.takePicture();
                mCaptureEffect.setVisibility(View.VISIBLE);
            }
        }

        public void onPaused() {
            Log.d(TAG, "onPaused");
        }

        public void onResumed() {
            Log.d(TAG, "onResumed");
        }
    };

    /**
     * Receives USB events from mMoniter. Only onConnect, onDettach and onCancel change state; the
     * other callbacks only log.
     */
    USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {

        /**
         * Description : USB 디바이스가 연결되었을 때 발생
         */
        public void onAttach(UsbDevice device) {
            Log.d(TAG, "onAttach");
        }

        /**
         * Description : USB 디바이스 연결해제 되었을 때 발생
         */
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            Log.d(TAG, "onDisconnect");
        }

        /**
         * Description : USB 디바이스가 분리되었을 때 발생
         */
        public void onDettach(UsbDevice device) {
            Log.d(TAG, "onDettach");
            // Detaching stops the camera and closes the screen, but only when the camera view was
            // built. After an early exit from onCreate, nothing happens here.
            if (mCameraView != null) {
                mCameraView.stop();
                finish();
            }
        }

        /**
         * Description : 배터리 부족시
         */
        public void onLowBattery() {
            Log.d(TAG, "onLowBattery");
        }

        /**
         * Description : 마이크로스코프 USB로 연결 되었을 때 발생
         */
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            Log.d(TAG, "onConnect");
            // Skips setup when onConnect arrives after finish() has already been called.
            if (isFinishing()) {
                Log.d(TAG, "onConnect activity is finished");
                return;
            }
            if (mCameraView != null) {
                mCameraView.setUsbControlBlock(ctrlBlock);
                // 640x480 at 10 fps is set first. Both values are overwritten below before
                // start(), and the frame rate ends at 30 fps.
                mCameraView.setFrameSize(640, 480);
                mCameraView.setFrameRate(10);

                ArrayList<String> listMjpg = new ArrayList<>();
                ArrayList<String> listYuy2 = new ArrayList<>();
                // The result is split on '@' into entries and each entry on '#' into a format and
                // a size. For example, "MJPG#640x480@YUY2#1280x720" gives listMjpg [640x480] and
                // listYuy2 [1280x720]; entries with other formats are ignored.
                String szFrameInfo = NativeInterface.getFrameInfo(ctrlBlock.getProductId(), ctrlBlock.getVenderId(),
                        ctrlBlock.getFileDescriptor(), NativeInterface.getUSBFSName(ctrlBlock), ctrlBlock.getBusNum(), ctrlBlock.getDevNum());
                String[] szInfo = szFrameInfo.split("@");
                for (String strInfo : szInfo) {
                    String strFormat[] = strInfo.split("#");
                    if (strFormat[0].equals("MJPG")) {
                        listMjpg.add(strFormat[1]);
                    } else if (strFormat[0].equals("YUY2")) {
                        listYuy2.add(strFormat[1]);
                    }
                }
                // With no preferences object, no frame format is set and the size stays 640x480.
                if (mSharePref != null) {
                    // Defaults to VGA, and HD matches regardless of letter case. HD tries 1280x720
                    // in MJPG, then in YUY2, and then falls back to VGA. With the example lists
                    // above, 1280x720 appears only under YUY2, so YUY2 at 1280x720 is chosen.
                    if (mSharePref.getStringPrefsValue("CAMERA_SETTING", "VGA").equalsIgnoreCase("HD")) {
                        // 기기에서 지원되는 size와 format인지 확인하여 설정
                        mCameraView.setFrameSize(1280, 720);
                        if (listMjpg.contains("1280x720")) {
                            mCameraView.setFrameFmt(NativeInterface.NativeFrameFormat.MJPG);
                        } else if (listYuy2.contains("1280x720")) {
                            mCameraView.setFrameFmt(NativeInterface.NativeFrameFormat.YUY2);
                        } else {
                            // Neither format offers 1280x720, so the size falls back to 640x480.
                            // MJPG is used if it lists that size, and otherwise YUY2 is used
                            // without checking the YUY2 list.
                            mCameraView.setFrameSize(640, 480);
                            if (listMjpg.contains("640x480")) {
                                mCameraView.setFrameFmt(NativeInterface.NativeFrameFormat.MJPG);
                            } else {
                                mCameraView.setFrameFmt(NativeInterface.NativeFrameFormat.YUY2);
                                mCameraView.setFrameSize(640, 480);
                            }
                        }
                    } else {
                        // VGA uses MJPG at 640x480 when MJPG lists that size, and otherwise uses
                        // YUY2 at the same size.
                        mCameraView.setFrameSize(640, 480);
                        if (listMjpg.contains("640x480")) {
                            mCameraView.setFrameFmt(NativeInterface.NativeFrameFormat.MJPG);
                        } else {
                            mCameraView.setFrameFmt(NativeInterface.NativeFrameFormat.YUY2);
                            mCameraView.setFrameSize(640, 480);
                        }
                    }
                }
                // The frame rate is set to 30 whatever size and format were chosen above.
                mCameraView.setFrameRate(30);
                mCameraView.start();
            }
        }

        /**
         * Description : USB 접근 요청을 취소했을 때 발생
         */
        public void onCancel() {
            Log.d(TAG, "onCancel");
            // Declining the USB access request shows a toast, stops the camera and closes the
            // screen.
            Toast.makeText(getApplicationContext(), getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
            if (mCameraView != null)
                mCameraView.stop();
            finish();
        }
    };

    /**
     * Handler passed to each ImageCaptureFragment. It holds a strong reference to the activity for
     * as long as the fragment keeps the handler.
     */
    public static class CaptureFragmentMessage extends Handler {
        private final CameraActivity mActivity;

        public CaptureFragmentMessage(CameraActivity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage::receive message=" + msg.toString());
            // Message 8 with a fragment present removes the preview and returns without calling
            // super. Any other message, or message 8 when no fragment is shown, falls through to
            // super.handleMessage.
            switch (msg.what) {
                case 8: // ImageCaptureFragment에서 저장 완료 시 전달되는 메시지
                    ImageCaptureFragment captureFragment = (ImageCaptureFragment) mActivity.getFragmentManager().findFragmentById(R.id.layout_capture);
                    if (captureFragment == null) {
                        Log.i(TAG, "handleMessage::captureFragment==null");
                    } else {
                        mActivity.getFragmentManager().beginTransaction().remove(captureFragment).commit(); //해당 fragment를 화면에서 제거
                        return;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
