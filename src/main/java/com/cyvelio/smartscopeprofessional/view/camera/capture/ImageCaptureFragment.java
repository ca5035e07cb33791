/*
 * Shows a just-captured bitmap in a zoomable, rotatable image view with a menu, and passes the
 * picture's file path on to two- or four-way split viewers, a prescription screen, or a save flow
 * that registers a new customer or picks an existing one. The activity supplies the bitmap, the
 * customer and a handler; the path may come later through setFilePath, so every action that sends
 * the path first waits in waitFilePath until it is set. Static fields (the live fragment, its
 * UiHandler, the menu layout, the folder dialog and the touch mode) let the static touch methods
 * show or hide the menu after a delayed single-tap check. onDestroy clears those statics only
 * while this instance is still the registered one.
 */
package com.cyvelio.smartscopeprofessional.view.camera.capture;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.Utility;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.DivisionFourActivity;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.DivisionTwoActivity;
import com.cyvelio.smartscopeprofessional.view.customerinformation.CustomerInformationList;
import com.cyvelio.smartscopeprofessional.view.customerinformation.PrescriptionActivity;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;
import com.cyvelio.smartscopeprofessional.view.photoview.PhotoViewAttacher;

import java.util.Arrays;
import java.util.List;

/**
 * 이미지 촬영 결과를 보여주고 확대(Zoom in/out)하거나 회전(Rotate)할 수 있으며 또한 사진을 분할하여 보여줄수 있는
 * Fragment 클래스
 */
public class ImageCaptureFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Extra keys for the intents built here; public so other screens can use the same names.
     */
    public static final String INTENT_CUSTOMER_INFO = "INTENT_CUSTOMER_INFO";
    public static final String INTENT_CALLER_ACTIVITY = "INTENT_CALLER_ACTIVITY";
    public static final String INTENT_IMAGE_PATH = "INTENT_IMAGE_PATH";

    /**
     * Only NO_DETECT, DETECT and GESTURE are tested in this class; any other value set through
     * setTouchDetect is reset to NO_DETECT by the delayed check.
     */
    private static final int TOUCH_EVENT_NO_DETECT = 0x00;
    private static final int TOUCH_EVENT_DETECT = 0x01;
    private static final int TOUCH_EVENT_DOUBLE_TAB = 0x02;
    private static final int TOUCH_EVENT_GESTURE = 0x03;
    private static final int TOUCH_EVENT_DRAG = 0x04;

    /**
     * Static, so the static touch methods and UiHandler share one mode across fragment instances;
     * onDestroy resets it for the registered instance.
     */
    private static int mTouchDetect = TOUCH_EVENT_NO_DETECT;

    /**
     * Rebuilt in every onCreateView and shared through static fields by the item listener,
     * onClick, captureFinish and onDestroy.
     */
    private static AlertDialog mImageLoadAlert;
    private static AlertDialog.Builder mImageLoadBuilder;

    // UI variables
    private static LinearLayout mLayoutManu;
    private LinearLayout mLayoutBack = null;
    private LinearLayout mLayoutZoomIn = null;
    private LinearLayout mLayoutZoomout = null;
    private LinearLayout mLayoutPrescribe = null;
    private LinearLayout mLayoutRotationValue = null;
    private LinearLayout mLayoutImgLoad = null;
    private Button mButtonUpscale = null;
    private Button mButtonDownscale = null;
    private Button mButtonRotate = null;
    private Button mButtonPartition2 = null;
    private Button mButtonPartition4 = null;
    private Button mButtonBack = null;
    private Button mButtonPrescribe = null;
    private Button mButtonImgLoad = null;
    private TextView mTextViewRotate = null;
    private TextView mTextViewPartition2 = null;
    private TextView mTextViewPartition4 = null;
    private TextView mTextViewBack = null;
    private TextView mTextViewPrescribe = null;
    private TextView mTextViewRotationValue = null;

    /**
     * Takes the zoom and rotation calls made in onClick and onTouch; released with cleanup in
     * onDestroy.
     */
    private PhotoViewAttacher mAttacher;

    /**
     * A copy of the caller's bitmap, made in the constructor; only this copy is recycled in
     * onDestroy.
     */
    private Bitmap mBitmap = null;
    /**
     * May be null at construction; setFilePath fills it later, and waitFilePath blocks until it is
     * non-null.
     */
    private String mFilePath = null;
    private String imageCaptureCustomerName = null;
    /**
     * Null means no customer is attached: prescribe then opens the save dialog, and the split
     * viewers get no customer extra.
     */
    private final CustomerInfoItem mCurrentInfo;

    private PopupDialog mSaveDialog = null;

    /**
     * Kept in the range 0 to 3; the label shows mRotationCount * 90 degrees.
     */
    private int mRotationCount = 0;// 이미지 회전 횟수를 체크하기 위한 변수

    /**
     * Receives message 8 on a back touch and from captureFinish; null when the no-argument
     * constructor was used.
     */
    private final CameraActivity.CaptureFragmentMessage mHandler;
    public static ImageCaptureFragment mImageCaptureFragment = null; // 현재 Fragment의 객체
    /**
     * Set true in onCreateView and not cleared anywhere in this class; captureFinish checks it.
     */
    private static boolean mActivityCheck = false;
    /**
     * Static so that the static TouchDetectorStart can post to it; replaced by each onCreateView.
     */
    private static UiHandler mUiHandler;

    // CustomerDB variables
    private CustomerPresenter mCustomerPresenter = null;


    /**
     * Builds the screen for a new capture; path may be null until setFilePath is called.
     */
    public ImageCaptureFragment(Bitmap bmp, String path, CustomerInfoItem customerInfoItem,
                                CameraActivity.CaptureFragmentMessage handler) {
        mBitmap = Bitmap.createBitmap(bmp); // 비트맵 객체를 다른 메모리에 할당
        mFilePath = path;
        mCurrentInfo = customerInfoItem;
        mHandler = handler;
    }

    /**
     * Used by the system to recreate the fragment after a configuration change or process restore;
     * it then has no picture, path, customer or activity handler.
     */
    public ImageCaptureFragment() {
        mCurrentInfo = null;
        mHandler = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_capture_image, container, false);

        Log.i("ImageCaptureFragment", "start onCreateView");
        // Registers this instance as the one the static methods act on; onDestroy clears the
        // statics only if it still matches.
        mImageCaptureFragment = this;
        mActivityCheck = true;
        // Opened here and closed in onDestroy; showSaveDialog reads all customers through it.
        mCustomerPresenter = CustomerPresenter.getInstance(getActivity());
        if (mCurrentInfo != null) {
            imageCaptureCustomerName = mCurrentInfo.getName();
        }

        // Created here on the main thread, so its messages and the menu changes they make run on
        // that thread.
        mUiHandler = new UiHandler();

        /* UI OBJECT REFERENCE */
        mLayoutManu = (LinearLayout) rootView.findViewById(R.id.layout_menu);
        mLayoutBack = (LinearLayout) rootView.findViewById(R.id.layout_back);
        mLayoutZoomIn = (LinearLayout) rootView
                .findViewById(R.id.layout_zoom_in);
        mLayoutZoomout = (LinearLayout) rootView
                .findViewById(R.id.layout_zoom_out);
        mLayoutPrescribe = (LinearLayout) rootView
                .findViewById(R.id.layout_prescribe);

        mLayoutRotationValue = (LinearLayout) rootView
                .findViewById(R.id.layout_rotation_value);
        mLayoutImgLoad = (LinearLayout) rootView.findViewById(R.id.layout_image_load);

        /** 버튼 이벤트 부분 관련 부분 등록 */
        mLayoutZoomIn.setOnClickListener(this);
        mLayoutZoomout.setOnClickListener(this);
        mLayoutImgLoad.setOnClickListener(this);
        // Back and prescribe use touch listeners so ACTION_DOWN and ACTION_UP can swap pressed and
        // normal drawables; zoom and image load use plain clicks.
        mLayoutBack.setOnTouchListener(this);
        mLayoutPrescribe.setOnTouchListener(this);

        mButtonBack = (Button) rootView.findViewById(R.id.btn_back);
        mButtonUpscale = (Button) rootView.findViewById(R.id.btn_zoom_in);
        mButtonDownscale = (Button) rootView.findViewById(R.id.btn_zoom_out);
        mButtonRotate = (Button) rootView.findViewById(R.id.btn_rotate_right);
        mButtonPartition2 = (Button) rootView
                .findViewById(R.id.btn_two_partition);
        mButtonPartition4 = (Button) rootView
                .findViewById(R.id.btn_four_partition);
        mButtonPrescribe = (Button) rootView.findViewById(R.id.btn_prescribe);
        mButtonImgLoad = (Button) rootView.findViewById(R.id.btn_image_load);


        mButtonUpscale.setOnClickListener(this);
        mButtonDownscale.setOnClickListener(this);
        mButtonImgLoad.setOnClickListener(this);

        mButtonBack.setOnTouchListener(this);
        mButtonRotate.setOnTouchListener(this);
        mButtonPartition2.setOnTouchListener(this);
        mButtonPartition4.setOnTouchListener(this);
        mButtonPrescribe.setOnTouchListener(this);

        mTextViewBack = (TextView) rootView.findViewById(R.id.textview_back);
        mTextViewRotate = (TextView) rootView
                .findViewById(R.id.textview_rotate_right);
        mTextViewPartition2 = (TextView) rootView
                .findViewById(R.id.textview_two_partition);
        mTextViewPartition4 = (TextView) rootView
                .findViewById(R.id.textview_four_partition);
        mTextViewPrescribe = (TextView) rootView
                .findViewById(R.id.textview_prescribe);

        mTextViewRotationValue = (TextView) rootView
                .findViewById(R.id.textview_rotation_value);

        // Labels share the button cases in onTouch, so touching a label acts like touching its
        // button, and the button's drawable changes.
        mTextViewBack.setOnTouchListener(this);
        mTextViewRotate.setOnTouchListener(this);
        mTextViewPartition2.setOnTouchListener(this);
        mTextViewPartition4.setOnTouchListener(this);
        mTextViewPrescribe.setOnTouchListener(this);
        // 이미지 불러오기 폴더 선택 다이얼로그
        mImageLoadBuilder = new AlertDialog.Builder(getActivity());

        // Choosing any folder only dismisses the dialog and shows the R.string.str_ing toast; no
        // image is loaded.
        mImageLoadBuilder.setItems(R.array.image_folder,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mImageLoadAlert.dismiss();
                        Toast.makeText(getActivity(), R.string.str_ing,
                                Toast.LENGTH_SHORT).show();
                    }
                });

        mImageLoadAlert = mImageLoadBuilder.create();

        // 메인 UI 컴포넌트 레퍼런스하기 위한 부분
        ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_photo);
        imageView.setImageBitmap(mBitmap); // 비트맵 설정

        // The view shows the copied bitmap, stretched with FIT_XY.
        mAttacher = new PhotoViewAttacher(imageView, "ImageCapture", 1);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);

        // Analytics session is set up here and started and stopped in onStart and onStop.
        GoogleAnalyticsUtil.init(getActivity(), "ImageCaptureFragment");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalyticsUtil.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalyticsUtil.stop(getActivity());
    }

    @Override
    public void onDestroy() {

        if (mAttacher != null) {
            mAttacher.cleanup();
        }

        // Dismisses the folder dialog so it does not stay on screen after the fragment is gone.
        if (mImageLoadBuilder != null && mImageLoadAlert != null) {
            mImageLoadAlert.dismiss();
        }

        // The static fields would keep this fragment, its views, handler and dialogs alive. A
        // pending tap check is dropped with them, so the next fragment starts with no touch.
        if (mImageCaptureFragment == this) {
            mUiHandler.removeMessages(UiHandler.MSG_TOUCH_DETECT);
            mTouchDetect = TOUCH_EVENT_NO_DETECT;
            mImageCaptureFragment = null;
            mUiHandler = null;
            mLayoutManu = null;
            mImageLoadAlert = null;
            mImageLoadBuilder = null;
        }

        // The copied bitmap must not be drawn after this; the caller's original bitmap was never
        // shown here.
        Utility.recycleBitmap(mBitmap);
        if (mCustomerPresenter != null) {
            mCustomerPresenter.close(getActivity());
            mCustomerPresenter = null;
        }

        super.onDestroy();

    }

    /**
     * Handles the delayed single-tap check that TouchDetectorStart posts: the menu is toggled only
     * if no other touch mode replaced DETECT during the 300 ms wait.
     */
    private class UiHandler extends Handler {

        public static final int MSG_TOUCH_DETECT = 1;

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_TOUCH_DETECT) {
                if (mTouchDetect == TOUCH_EVENT_DETECT) {
                    // A menu that is INVISIBLE matches neither branch and stays as it is.
                    if (mLayoutManu.getVisibility() == LinearLayout.GONE) {
                        mLayoutManu.setVisibility(LinearLayout.VISIBLE);

                    } else if (mLayoutManu.getVisibility() == LinearLayout.VISIBLE) {
                        mLayoutManu.setVisibility(LinearLayout.GONE);
                    }
                }

                // GESTURE is kept after the check, so TouchDetectorStart schedules nothing more
                // until setTouchDetect changes the mode.
                if (mTouchDetect != TOUCH_EVENT_GESTURE) {
                    mTouchDetect = TOUCH_EVENT_NO_DETECT;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_zoom_in:
            case R.id.btn_zoom_in:    // 확대시
                GoogleAnalyticsUtil.trackEvent(getActivity(), "ImageCaptureFragment", "PressButton", "ZoomIn");

                // Zooms about the screen centre; a 1080 by 1920 display gives the point (540,
                // 960).
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                float x = display.getWidth() / 2f;
                float y = display.getHeight() / 2f;
                mAttacher.zoomIn(x, y);
                break;

            case R.id.layout_zoom_out:
            case R.id.btn_zoom_out: // 축소시
                GoogleAnalyticsUtil.trackEvent(getActivity(), "ImageCaptureFragment", "PressButton", "ZoomOut");
                display = getActivity().getWindowManager().getDefaultDisplay();
                x = display.getWidth() / 2f;
                y = display.getHeight() / 2f;
                mAttacher.zoomOut(x, y);

                break;
            case R.id.layout_image_load:
            case R.id.btn_image_load:
                GoogleAnalyticsUtil.trackEvent(getActivity(), "ImageCaptureFragment", "PressButton", "ImageLoad");
                // Null after onDestroy cleared the static dialog, so a late click then does
                // nothing.
                if (mImageLoadAlert != null) {
                    mImageLoadAlert.show();
                }
                break;
        }
    }

    /**
     * Returns false so the view's own touch handling still runs after the drawable changes made
     * here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.textview_back:
            case R.id.btn_back:
                Log.i(this.toString(), "OnTouch::" + "back touch");

                // The press drawable is set on ACTION_DOWN; ACTION_UP restores it and sends
                // message 8 to the activity handler.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonBack.setBackgroundResource(R.drawable.sub_icon_back_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonBack.setBackgroundResource(R.drawable.sub_icon_back);
                    mHandler.sendEmptyMessage(8);
                }
                break;

            case R.id.textview_rotate_right:
            case R.id.btn_rotate_right:        // 회전시

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    mButtonRotate
                            .setBackgroundResource(R.drawable.sub_icon_rotate_press);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    GoogleAnalyticsUtil.trackEvent(getActivity(), "ImageCaptureFragment", "PressButton", "Rotate");
                    mButtonRotate
                            .setBackgroundResource(R.drawable.sub_icon_rotate);

                    // Wraps after the fourth turn: counts go 1, 2, 3, 0, so the label reads 90,
                    // 180, 270 and then 0 degrees. The attacher is given 90 on every touch; only
                    // the label uses the count.
                    if (mRotationCount >= 3) {
                        mRotationCount = 0;
                    } else {
                        mRotationCount += 1;
                    }

                    mAttacher.setPhotoViewRotation(90);

                    mLayoutRotationValue.setVisibility(View.VISIBLE);
                    mTextViewRotationValue
                            .setText(String.valueOf(mRotationCount * 90) + "˚");
                }
                break;
            case R.id.textview_four_partition:
            case R.id.btn_four_partition:

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    mButtonPartition4
                            .setBackgroundResource(R.drawable.sub_icon_division4_press);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    GoogleAnalyticsUtil.trackEvent(getActivity(), "ImageCaptureFragment", "PressButton", "FourDivision");

                    // Blocks until the path exists so the viewer's intent never carries a null
                    // INTENT_IMAGE_PATH.
                    waitFilePath();
                    mButtonPartition4
                            .setBackgroundResource(R.drawable.sub_icon_division4);

                    // The customer extra is added only when one is attached; the path is always
                    // sent.
                    Intent intent = new Intent(getActivity(), DivisionFourActivity.class);
                    intent.putExtra(INTENT_IMAGE_PATH, mFilePath);
                    if (mCurrentInfo != null) {
                        intent.putExtra(INTENT_CUSTOMER_INFO, mCurrentInfo);
                    }
                    startActivity(intent);

                }
                break;
            case R.id.textview_two_partition:
            case R.id.btn_two_partition:      //두장 분할시

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonPartition2
                            .setBackgroundResource(R.drawable.sub_icon_division2_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    GoogleAnalyticsUtil.trackEvent(getActivity(), "ImageCaptureFragment", "PressButton", "TowDivision");
                    // Same flow as four-way split, opening the two-way viewer instead.
                    waitFilePath();
                    mButtonPartition2
                            .setBackgroundResource(R.drawable.sub_icon_division2);

                    Intent intent = new Intent(getActivity(), DivisionTwoActivity.class);
                    intent.putExtra(INTENT_IMAGE_PATH, mFilePath);
                    if (mCurrentInfo != null) {
                        intent.putExtra(INTENT_CUSTOMER_INFO, mCurrentInfo);
                    }
                    startActivity(intent);
                }
                break;
            case R.id.layout_prescribe:
            case R.id.btn_prescribe:
            case R.id.textview_prescribe:
                // Unlike the other buttons, prescribe acts on ACTION_DOWN; ACTION_UP only restores
                // the background, icon and green text.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    GoogleAnalyticsUtil.trackEvent(getActivity(), "ImageCaptureFragment", "PressButton", "Save");

                    mLayoutPrescribe.setBackgroundResource(R.drawable.sub_bottom_bg_right_press);
                    mButtonPrescribe
                            .setBackgroundResource(R.drawable.sub_icon_prescription_press);
                    mTextViewPrescribe.setTextColor(getResources().getColor(
                            R.color.text_color_white));

                    // With a customer, PrescriptionActivity gets the customer, this class's name
                    // and the path; without one, the save popup lets the user register or pick a
                    // customer.
                    waitFilePath();
                    if (mCurrentInfo != null) {
                        waitFilePath();

                        Intent intent = new Intent(getActivity(),
                                PrescriptionActivity.class);
                        intent.putExtra(
                                INTENT_CUSTOMER_INFO,
                                mCurrentInfo);
                        // Class.toString() gives "class " followed by the full class name, e.g.
                        // "class
                        // com.cyvelio.smartscopeprofessional.view.camera.capture.ImageCaptureFragment".
                        // Receivers must compare against that exact string.
                        intent.putExtra(INTENT_CALLER_ACTIVITY,
                                ImageCaptureFragment.class.toString());
                        // This key differs from INTENT_IMAGE_PATH, which the split viewers
                        // receive.
                        intent.putExtra("INTENT_CAPTURE_IMAGE", mFilePath);
                        startActivity(intent);

                    } else {
                        showSaveDialog();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    mLayoutPrescribe.setBackgroundResource(R.drawable.sub_bottom_bg_right);
                    mButtonPrescribe
                            .setBackgroundResource(R.drawable.sub_icon_prescription);
                    mTextViewPrescribe.setTextColor(getResources().getColor(
                            R.color.text_color_green));
                }
                break;
        }

        return false;
    }

    /**
     * While the image-load dialog is showing nothing happens; otherwise, once a view has been
     * created and the instance is still registered, the fragment is removed and message 8 goes to
     * the activity. After onDestroy clears mImageCaptureFragment, a call does nothing.
     */
    public void captureFinish() {
        /*
         * 이미지 불러오기 다이얼로그가 떠 있지 않으면 Fragment를 제거하고 Activity에 알림
		 */
        if (mImageLoadAlert != null && mImageLoadAlert.isShowing()) {

        } else {
            if (mActivityCheck && mImageCaptureFragment != null) {
                getFragmentManager().beginTransaction().remove(this).commit();
                mHandler.sendEmptyMessage(8);
            }
        }
    }


    // Touch Work ---------------------------------------------------------------------------------▼▼▼▼▼
    public static void TouchDetectorStart() {
        /* ImageView터치시 메뉴 버튼 visible/invisible Detect */
        if (mUiHandler != null) {
            // Schedules only from idle, so further taps inside the 300 ms window add no second
            // message. Example: tap sets DETECT and posts the check; with no other change, the
            // menu toggles 300 ms later and the mode returns to NO_DETECT.
            if (mTouchDetect == TOUCH_EVENT_NO_DETECT) {
                mUiHandler.sendEmptyMessageDelayed(
                        UiHandler.MSG_TOUCH_DETECT, 300);

                mTouchDetect = TOUCH_EVENT_DETECT;
            }
        }
    }

    /**
     * Can override a pending check: setting GESTURE before the 300 ms message arrives stops the
     * menu toggle and the mode stays GESTURE; setting any other value but DETECT also stops it,
     * and the check resets it to NO_DETECT.
     */
    public static void setTouchDetect(int value) {
        /* touch event 유형 설정 */
        mTouchDetect = value;
    }

    /**
     * Exposes the current touch mode.
     */
    public static int getTouchDetect() {
        return mTouchDetect;
    }

    /**
     * Supplies the path when it was not known at construction; waitFilePath returns once this sets
     * a non-null value.
     */
    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    /**
     * Returns at once if the path is set; otherwise polls every 100 ms on the calling thread,
     * logging each round, and returns only when mFilePath is non-null. An interrupt is logged and
     * polling goes on.
     */
    private void waitFilePath() {
        while (mFilePath == null) {
            Log.i(this.toString(), "waitFilePath");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //환자의 정보선택하는 다이얼로그 종료
    public void dismissSavePopup() {

        // Clearing the field makes a second call do nothing.
        if (mSaveDialog != null) {
            mSaveDialog.dismiss();
            mSaveDialog = null;
        }

    }

    /**
     * Builds the save popup, whose list entries come from resources: one when there are no
     * customers, two otherwise. Entry 0 registers a new customer and entry 1 picks an existing
     * one, and both hand over the picture's path.
     */
    private void showSaveDialog() {

        mSaveDialog = new PopupDialog(getActivity(), null);
        mSaveDialog.setListView();

        mSaveDialog.setCancelableDlg(true);
        mSaveDialog.showDialog(getString(R.string.str_save), null);

        List<String> imageSaveList;

        // Only the count of customers is used, to choose which list to show.
        CustomerInfoItem[] infoList = mCustomerPresenter.getAllCustomerInfo();

        // 세이브 뷰 생성부분
        if (infoList.length == 0) {       //환자의 데이타가 없을시

            //환자의 수가 0일때는 리스트에 항목1개만 나타난다.
            imageSaveList = Arrays.asList(getResources().getStringArray(R.array.image_regi_one));
        } else {
            //환자의 수가 1개이상일때는 리스트에 항목2개만 나타난다.
            imageSaveList = Arrays.asList(getResources().getStringArray(R.array.image_regi_two));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.dialog_listview_list, imageSaveList);

        ListView listView = mSaveDialog.getListView();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Both branches wait for the path first; new registration gets this class's name
                // and the path, while the customer list gets the path under
                // "INTENT_CAPTURE_IMAGE_PATH".
                if (position == 0) {        //새로환자 등록
                    waitFilePath();
                    Common.startNewRegistration(getActivity(), ImageCaptureFragment.class.toString(), mFilePath);
                } else {      //기존의 환자시에는 환자정보를 선택하여 저장시킴
                    waitFilePath();
                    Intent intent = new Intent(getActivity(), CustomerInformationList.class);
                    intent.putExtra("INTENT_CAPTURE_IMAGE_PATH", mFilePath);
                    startActivity(intent);
                }
                // The popup closes after either choice.
                dismissSavePopup();
            }
        });

        adapter.notifyDataSetChanged();
    }
}
