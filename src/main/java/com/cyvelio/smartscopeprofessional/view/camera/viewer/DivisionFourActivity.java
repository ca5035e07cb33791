/*
 * Shows four picture panels, named left and right 1 and 2, where each panel can hold a customer
 * photo, a file from the temporary capture folder or a sample image, and has its own rotate, zoom,
 * full-screen and popup controls. onCreate wires the views, puts the picture named by the intent
 * into panel 1 and fills mUserList with that customer's history. An add control stores the target
 * panel in mCurrentImageAdd and opens a source dialog. The chosen source fills one of two grids,
 * and onItemClick places the tapped picture into the target panel and clears the target.
 * Single-tap popups run through static tap-state fields and static starter methods that post
 * delayed messages to a handler, so they can be driven without an instance. onDestroy resets that
 * shared state and releases attachers, adapters, the presenter and the panel bitmaps.
 */
package com.cyvelio.smartscopeprofessional.view.camera.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.database.CustomerPreItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.DateUtil;
import com.cyvelio.smartscopeprofessional.model.util.Utility;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.presenter.file.FilePresenter;
import com.cyvelio.smartscopeprofessional.view.customerinformation.PersonalInformationCollectionAgreement;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;
import com.cyvelio.smartscopeprofessional.view.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is its own listener for every panel control and for both picture grids. onClick
 * dispatches on the clicked view's id, and onItemClick dispatches on the id of the grid that was
 * tapped.
 */
public class DivisionFourActivity extends Activity implements
        android.view.View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Text shown over a picker grid when that grid has no items. gridViewCountCheck shows or hides
     * it after a grid is filled, and the back key hides it again when it closes an open grid.
     */
    private TextView noImageText;

    //Handler
    private class UiHandler extends Handler
    {
        /**
         * Message codes, each posted 300 ms after the matching TouchDetectorStart call. L1 and R1
         * belong to panels 1 and 2, and L2 and R2 to panels 3 and 4, so L2 reads mTouchDetect_3
         * and R1 reads mTouchDetect_2, not the fields their names might suggest.
         */
        public static final int MSG_TOUCH_DETECT_L1 = 1;
        public static final int MSG_TOUCH_DETECT_L2 = 2;
        public static final int MSG_TOUCH_DETECT_R1 = 3;
        public static final int MSG_TOUCH_DETECT_R2 = 4;

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_TOUCH_DETECT_L1:{
                    // If the popup is hidden, it is shown and the other three popups are hidden.
                    // If it is already showing, a further single tap on the same panel hides it.
                    if(mTouchDetect_1 == TOUCH_EVENT_DETECT){
                        if(mLayoutPopupDiv4_1.getVisibility() == View.GONE){
                            mLayoutPopupDiv4_1.setVisibility(View.VISIBLE);
                            mLayoutPopupDiv4_2.setVisibility(View.GONE);
                            mLayoutPopupDiv4_3.setVisibility(View.GONE);
                            mLayoutPopupDiv4_4.setVisibility(View.GONE);
                        }else if(mLayoutPopupDiv4_1.getVisibility() == View.VISIBLE){
                            mLayoutPopupDiv4_1.setVisibility(View.GONE);
                        }
                    }

                    // The state returns to NO_DETECT so that the next touch can open a new 300 ms
                    // window. GESTURE is left in place, so TouchDetectorStartL1 will not post
                    // again until a caller sets the state back to NO_DETECT.
                    if(mTouchDetect_1 != TOUCH_EVENT_GESTURE)
                        mTouchDetect_1 = TOUCH_EVENT_NO_DETECT;
                }break;
                case MSG_TOUCH_DETECT_L2:{
                    // Panel 3, the left view of the second pair, uses mTouchDetect_3 and popup 3,
                    // and showing it hides popups 1, 2 and 4.
                    if(mTouchDetect_3 == TOUCH_EVENT_DETECT){
                        if(mLayoutPopupDiv4_3.getVisibility() == View.GONE){
                            mLayoutPopupDiv4_3.setVisibility(View.VISIBLE);
                            mLayoutPopupDiv4_1.setVisibility(View.GONE);
                            mLayoutPopupDiv4_2.setVisibility(View.GONE);
                            mLayoutPopupDiv4_4.setVisibility(View.GONE);
                        }else if(mLayoutPopupDiv4_3.getVisibility() == View.VISIBLE){
                            mLayoutPopupDiv4_3.setVisibility(View.GONE);
                        }
                    }

                    // Same reset rule as panel 1, applied to mTouchDetect_3.
                    if(mTouchDetect_3 != TOUCH_EVENT_GESTURE)
                        mTouchDetect_3 = TOUCH_EVENT_NO_DETECT;
                }break;
                case MSG_TOUCH_DETECT_R1:{
                    // Panel 2, the right view of the first pair, uses mTouchDetect_2 and popup 2.
                    if(mTouchDetect_2 == TOUCH_EVENT_DETECT){
                        if(mLayoutPopupDiv4_2.getVisibility() == View.GONE){
                            mLayoutPopupDiv4_2.setVisibility(View.VISIBLE);
                            mLayoutPopupDiv4_1.setVisibility(View.GONE);
                            mLayoutPopupDiv4_3.setVisibility(View.GONE);
                            mLayoutPopupDiv4_4.setVisibility(View.GONE);
                        }else if(mLayoutPopupDiv4_2.getVisibility() == View.VISIBLE){
                            mLayoutPopupDiv4_2.setVisibility(View.GONE);
                        }
                    }

                    // Same reset rule, applied to mTouchDetect_2.
                    if(mTouchDetect_2 != TOUCH_EVENT_GESTURE)
                        mTouchDetect_2 = TOUCH_EVENT_NO_DETECT;
                }break;
                case MSG_TOUCH_DETECT_R2:{
                    // Panel 4, the right view of the second pair, uses mTouchDetect_4 and popup 4.
                    if(mTouchDetect_4 == TOUCH_EVENT_DETECT){
                        if(mLayoutPopupDiv4_4.getVisibility() == View.GONE){
                            mLayoutPopupDiv4_4.setVisibility(View.VISIBLE);
                            mLayoutPopupDiv4_1.setVisibility(View.GONE);
                            mLayoutPopupDiv4_2.setVisibility(View.GONE);
                            mLayoutPopupDiv4_3.setVisibility(View.GONE);
                        }else if(mLayoutPopupDiv4_4.getVisibility() == View.VISIBLE){
                            mLayoutPopupDiv4_4.setVisibility(View.GONE);
                        }
                    }

                    // Same reset rule, applied to mTouchDetect_4.
                    if(mTouchDetect_4 != TOUCH_EVENT_GESTURE)
                        mTouchDetect_4 = TOUCH_EVENT_NO_DETECT;
                }break;
                default:
                    break;
            }
        }
    };

    /**
     * Intent extra keys. When INTENT_CUSTOMER_PREID holds a record id, the picture, date and
     * customer come from the database. When it is absent, INTENT_IMAGE_PATH and
     * INTENT_CUSTOMER_INFO are read instead.
     */
    public static final String INTENT_CUSTOMER_PREID = "INTENT_CUSTOMER_PREID";

    public static final String INTENT_IMAGE_PATH = "INTENT_IMAGE_PATH";
    public static final String INTENT_CUSTOMER_INFO = "INTENT_CUSTOMER_INFO";

    /**
     * Scale given to each newly placed picture, using the display centre as the pivot.
     */
    private static float DEFAULT_MIN_SCALE = 1.0f;

    /**
     * Target-panel codes held in mCurrentImageAdd from an add tap until the grid pick that fills
     * the panel. A value of 0 means no panel is waiting.
     */
    private final int IMAGE_ADD_LEFT_1  = 1;
    private final int IMAGE_ADD_RIGHT_1 = 2;
    private final int IMAGE_ADD_LEFT_2  = 3;
    private final int IMAGE_ADD_RIGHT_2 = 4;

    /**
     * Static so that the static TouchDetectorStart methods can post to it. It is null before
     * onCreate and after onDestroy, and then those methods do nothing.
     */
    private static UiHandler mUiHandler;

    /**
     * State codes held in the mTouchDetect fields; they are only compared with ==. Only NO_DETECT
     * lets a starter post a message. DETECT marks a tap whose 300 ms message is still pending.
     */
    private static int TOUCH_EVENT_NO_DETECT = 5;
    private static int TOUCH_EVENT_DETECT = 6;
    private static int TOUCH_EVENT_DOUBLE_TAB = 7;
    private static int TOUCH_EVENT_GESTURE = 8;
    private static int TOUCH_EVENT_DRAG = 9;

    /**
     * Tap states for panels l_1, r_1, l_2 and r_2, in that order. They are static, so every
     * instance of this activity shares them, and onDestroy sets all four back to NO_DETECT.
     */
    private static int mTouchDetect_1 = TOUCH_EVENT_NO_DETECT;
    private static int mTouchDetect_2 = TOUCH_EVENT_NO_DETECT;
    private static int mTouchDetect_3 = TOUCH_EVENT_NO_DETECT;
    private static int mTouchDetect_4 = TOUCH_EVENT_NO_DETECT;

    /**
     * Zoom and rotate controllers for the customer-photo view of each panel. Only panel 1's is
     * created in onCreate. The others are created when a customer picture first lands in their
     * panel.
     */
    private PhotoViewAttacher mAttacherCustom_1 = null;
    private PhotoViewAttacher mAttacherCustom_2 = null;
    private PhotoViewAttacher mAttacherCustom_3 = null;
    private PhotoViewAttacher mAttacherCustom_4 = null;
    /**
     * Controllers for the sample-image views, each created by the first sample placed in its
     * panel. Each panel has a customer view and a sample view, and placing a picture shows one and
     * hides the other.
     */
    private PhotoViewAttacher mAttacherSample_1 = null;
    private PhotoViewAttacher mAttacherSample_2 = null;
    private PhotoViewAttacher mAttacherSample_3 = null;
    private PhotoViewAttacher mAttacherSample_4 = null;

    /**
     * Container for the four panels. It is hidden while the full-screen image is up and shown
     * again by the half button.
     */
    private LinearLayout mLayoutHalfScreenDiv4 = null;
    /**
     * Rotation-angle badges, one per panel. The rotate buttons show them, and placing a new
     * picture in the panel hides them.
     */
    private LinearLayout mLayoutRotationValueDiv4_1 = null;
    private LinearLayout mLayoutRotationValueDiv4_2 = null;
    private LinearLayout mLayoutRotationValueDiv4_3 = null;
    private LinearLayout mLayoutRotationValueDiv4_4 = null;
    /**
     * Per-panel popups, toggled by UiHandler on a detected single tap and hidden whenever a new
     * picture is placed in their panel.
     */
    private LinearLayout mLayoutPopupDiv4_1 = null;
    private LinearLayout mLayoutPopupDiv4_2 = null;
    private LinearLayout mLayoutPopupDiv4_3 = null;
    private LinearLayout mLayoutPopupDiv4_4 = null;

    private ImageView mImageViewCustomDiv4_1 = null;
    private ImageView mImageViewCustomDiv4_2 = null;
    private ImageView mImageViewCustomDiv4_3 = null;
    private ImageView mImageViewCustomDiv4_4 = null;
    private ImageView mImageViewSampleDiv4_1 = null;
    private ImageView mImageViewSampleDiv4_2 = null;
    private ImageView mImageViewSampleDiv4_3 = null;
    private ImageView mImageViewSampleDiv4_4 = null;
    /**
     * Add placeholders over panels 2 to 4 only; panel 1 has none. Each placeholder is hidden once
     * its panel receives a picture from either grid.
     */
    private ImageView mImageViewAddDiv4_2 = null;
    private ImageView mImageViewAddDiv4_3 = null;
    private ImageView mImageViewAddDiv4_4 = null;
    /**
     * One view that shows a single panel's bitmap over the whole four-panel area.
     */
    private ImageView mImageViewFullDiv4 = null;

    /**
     * Picker grids. sampleImageSet fills the sample grid, and showSelectedCustomerAlbum or
     * showTempAlbum fills the customer grid. Both report taps to onItemClick.
     */
    private GridView mGridViewSampleImageDiv4 = null;
    private GridView mGridViewCustomerImageDiv4 = null;

    /**
     * Per-panel labels. They show a formatted date for customer pictures and the sample's text for
     * samples.
     */
    private TextView mTextViewDayDiv4_1 = null;
    private TextView mTextViewDayDiv4_2 = null;
    private TextView mTextViewDayDiv4_3 = null;
    private TextView mTextViewDayDiv4_4 = null;

    /**
     * Text inside the rotation badges, for example 180˚ after two presses.
     */
    private TextView mTextViewRotationValueDiv4_1 = null;
    private TextView mTextViewRotationValueDiv4_2 = null;
    private TextView mTextViewRotationValueDiv4_3 = null;
    private TextView mTextViewRotationValueDiv4_4 = null;

    private Button mButtonRotationDiv4_1 = null;
    private Button mButtonRotationDiv4_2 = null;
    private Button mButtonRotationDiv4_3 = null;
    private Button mButtonRotationDiv4_4 = null;

    private Button mButtonZoomInDiv4_1 = null;
    private Button mButtonZoomInDiv4_2 = null;
    private Button mButtonZoomInDiv4_3 = null;
    private Button mButtonZoomInDiv4_4 = null;

    private Button mButtonZoomOutDiv4_1 = null;
    private Button mButtonZoomOutDiv4_2 = null;
    private Button mButtonZoomOutDiv4_3 = null;
    private Button mButtonZoomOutDiv4_4 = null;

    private Button mButtonFullDiv4_1 = null;
    private Button mButtonFullDiv4_2 = null;
    private Button mButtonFullDiv4_3 = null;
    private Button mButtonFullDiv4_4 = null;

    private Button mButtonHalfDiv4 = null;

    private Button mButtonAddDiv4_1 = null;
    private Button mButtonAddDiv4_2 = null;
    private Button mButtonAddDiv4_3 = null;
    private Button mButtonAddDiv4_4 = null;

    /**
     * The bitmap currently placed in each panel, whatever its source. The full-screen buttons
     * display these bitmaps, and onDestroy recycles them.
     */
    private Bitmap mBitmap_1 = null;
    private Bitmap mBitmap_2 = null;
    private Bitmap mBitmap_3 = null;
    private Bitmap mBitmap_4 = null;

    /**
     * Set only when the activity opens with an image path. The year, month and day come either
     * from that path's file name or from the stored record.
     */
    private String mFilePath = null;
    private String mFileYear = null;
    private String mFileMon = null;
    private String mFileDay = null;

    /**
     * Quarter-turn counts, kept separately for the customer view and the sample view of each panel
     * and cycling from 0 to 3. The rotate button displays 90 times the count. Placing a new
     * picture uses the count to turn back and then zeroes it.
     */
    private int mRotationCountCustom_1 = 0;
    private int mRotationCountCustom_2 = 0;
    private int mRotationCountCustom_3 = 0;
    private int mRotationCountCustom_4 = 0;
    private int mRotationCountSample_1 = 0;
    private int mRotationCountSample_2 = 0;
    private int mRotationCountSample_3 = 0;
    private int mRotationCountSample_4 = 0;
    /**
     * Panel waiting for a picture: one of the IMAGE_ADD codes, or 0. The add controls set it, and
     * onItemClick reads it and then clears it after every grid tap.
     */
    private int mCurrentImageAdd = 0;

    /**
     * Customer that panel 1's picture belongs to, or null. It decides which source list the add
     * dialog offers and whose history fills mUserList.
     */
    private CustomerInfoItem mCurrentInfo;
    /**
     * Customer waiting for a signature. It is set just before the agreement screen starts, and
     * onActivityResult reads it and clears it.
     */
    private CustomerInfoItem mSelectedInfo;

    /**
     * Names of the folders under the sample directory, with SCALP replaced by its localized label.
     * It is filled once, by initCategoryList during onCreate.
     */
    private final ArrayList<String> mCategoryList = new ArrayList<String>();
    private SampleImageAdapter mSampleImageAdapter;
    /**
     * Current contents of the sample grid. onItemClick reads it by grid position, so it must stay
     * in the same order as the adapter built from it. sampleImageSet refills it, and onDestroy
     * sets it to null.
     */
    private ArrayList<SamplePictureData> mSampleList = new ArrayList<SamplePictureData>();

    private UserImageAdapter mUserImageAdapter;
    /**
     * Contents of the customer grid, read by position in onItemClick. It is preloaded in onCreate
     * and replaced by showSelectedCustomerAlbum or showTempAlbum before the grid is shown.
     */
    private final ArrayList<UserPictureData> mUserList = new ArrayList<UserPictureData>();

    /**
     * Plain holder for one diagnosis record's fields, filled only through its constructor.
     */
    public class UserPictureImage_InfoClass{
        public int _id;
        public String customername;
        public String diagnosis_year;
        public String diagnosis_month;
        public String diagnosis_day;
        public String diagnosis_part;
        public String diagnosis_content;
        public String prescription_content;
        byte[] prescription_photo1;

        /* 환자 부분 */
        public UserPictureImage_InfoClass(int id, String name, String diagnosis_year, String diagnosis_month, String diagnosis_day,
                                          String diagnosis_part, String diagnosis_content,
                                          String prescription_content, byte[] prescription_photo1){
            // Each argument is stored as given; the photo byte array is kept by reference, as with
            // any Java array.
            this._id = id;
            this.customername = name;
            this.diagnosis_year = diagnosis_year;
            this.diagnosis_month = diagnosis_month;
            this.diagnosis_day = diagnosis_day;
            this.diagnosis_part = diagnosis_part;
            this.diagnosis_content = diagnosis_content;
            this.prescription_content = prescription_content;
            this.prescription_photo1 = prescription_photo1;
        }
    }

    /**
     * Built-in sample drawables. sampleImageSubText and sampleImageCategory give the label and
     * category for the same index, so all three arrays have sixteen entries.
     */
    private final int[] sampleImageId = {
            R.drawable.sample1,
            R.drawable.sample2,
            R.drawable.sample3,
            R.drawable.sample4,
            R.drawable.sample5,
            R.drawable.sample6,
            R.drawable.sample7,
            R.drawable.sample8,
            R.drawable.sample9,
            R.drawable.sample10,
            R.drawable.sample11,
            R.drawable.sample12,
            R.drawable.sample13,
            R.drawable.sample14,
            R.drawable.sample15,
            R.drawable.sample16
    };

    /**
     * Labels for the built-in samples. Once a sample is placed, its label becomes the panel's day
     * text.
     */
    private final String[] sampleImageSubText = {
            "M자탈모",
            "O자탈모",
            "U자탈모",
            "건성두피1",
            "건성두피2",
            "민감두피1",
            "민감두피2",
            "비듬두피1",
            "비듬두피2",
            "정상두피1",
            "정상두피2",
            "지성두피1",
            "지성두피2",
            "지성두피3",
            "탈모두피1",
            "탈모두피2",
    };

    /**
     * Category of each built-in sample. Every entry is SCALP, so sampleImageSet adds built-in
     * samples only when the SCALP category is chosen.
     */
    private final String[] sampleImageCategory = {
            "SCALP","SCALP","SCALP","SCALP","SCALP","SCALP","SCALP","SCALP","SCALP","SCALP","SCALP","SCALP","SCALP","SCALP","SCALP","SCALP",
    };

    /**
     * Shared instance from CustomerPresenter.getInstance, used for every database lookup here.
     * onDestroy closes it and clears this field.
     */
    private CustomerPresenter mCustomerPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below can find anything.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_division_four);

        mCustomerPresenter = CustomerPresenter.getInstance(this);
        // Created before the views, so that the static TouchDetectorStart methods can post from
        // this point on.
        mUiHandler = new UiHandler();
        mLayoutHalfScreenDiv4 = (LinearLayout) findViewById(R.id.layout_div4_half_screen);
        mLayoutRotationValueDiv4_1 = (LinearLayout) findViewById(R.id.layout_div4_rotation_value_l_1);
        mLayoutRotationValueDiv4_2 = (LinearLayout) findViewById(R.id.layout_div4_rotation_value_r_1);
        mLayoutRotationValueDiv4_3 = (LinearLayout) findViewById(R.id.layout_div4_rotation_value_l_2);
        mLayoutRotationValueDiv4_4 = (LinearLayout) findViewById(R.id.layout_div4_rotation_value_r_2);

        mLayoutPopupDiv4_1 = (LinearLayout) findViewById(R.id.layout_div4_popup_l_1);
        mLayoutPopupDiv4_2 = (LinearLayout) findViewById(R.id.layout_div4_popup_r_1);
        mLayoutPopupDiv4_3 = (LinearLayout) findViewById(R.id.layout_div4_popup_l_2);
        mLayoutPopupDiv4_4 = (LinearLayout) findViewById(R.id.layout_div4_popup_r_2);

        mButtonRotationDiv4_1 = (Button) findViewById(R.id.btn_div4_rotation_l_1);
        mButtonRotationDiv4_2 = (Button) findViewById(R.id.btn_div4_rotation_r_1);
        mButtonRotationDiv4_3 = (Button) findViewById(R.id.btn_div4_rotation_l_2);
        mButtonRotationDiv4_4 = (Button) findViewById(R.id.btn_div4_rotation_r_2);

        mButtonZoomInDiv4_1 = (Button) findViewById(R.id.btn_div4_zoom_in_l_1);
        mButtonZoomInDiv4_2 = (Button) findViewById(R.id.btn_div4_zoom_in_r_1);
        mButtonZoomInDiv4_3 = (Button) findViewById(R.id.btn_div4_zoom_in_l_2);
        mButtonZoomInDiv4_4 = (Button) findViewById(R.id.btn_div4_zoom_in_r_2);

        mButtonZoomOutDiv4_1 = (Button) findViewById(R.id.btn_div4_zoom_out_l_1);
        mButtonZoomOutDiv4_2 = (Button) findViewById(R.id.btn_div4_zoom_out_r_1);
        mButtonZoomOutDiv4_3 = (Button) findViewById(R.id.btn_div4_zoom_out_l_2);
        mButtonZoomOutDiv4_4 = (Button) findViewById(R.id.btn_div4_zoom_out_r_2);

        mButtonFullDiv4_1 = (Button) findViewById(R.id.btn_div4_full_l_1);
        mButtonFullDiv4_2 = (Button) findViewById(R.id.btn_div4_full_r_1);
        mButtonFullDiv4_3 = (Button) findViewById(R.id.btn_div4_full_l_2);
        mButtonFullDiv4_4 = (Button) findViewById(R.id.btn_div4_full_r_2);

        mButtonHalfDiv4 = (Button) findViewById(R.id.btn_div4_half);

        mButtonAddDiv4_1 = (Button) findViewById(R.id.btn_div4_add_l_1);
        mButtonAddDiv4_2 = (Button) findViewById(R.id.btn_div4_add_r_1);
        mButtonAddDiv4_3 = (Button) findViewById(R.id.btn_div4_add_l_2);
        mButtonAddDiv4_4 = (Button) findViewById(R.id.btn_div4_add_r_2);

        noImageText = (TextView) findViewById(R.id.no_image);

        // Every button routes to onClick, which tells them apart by view id.
        mButtonRotationDiv4_1.setOnClickListener(this);
        mButtonRotationDiv4_2.setOnClickListener(this);
        mButtonRotationDiv4_3.setOnClickListener(this);
        mButtonRotationDiv4_4.setOnClickListener(this);

        mButtonZoomInDiv4_1.setOnClickListener(this);
        mButtonZoomInDiv4_2.setOnClickListener(this);
        mButtonZoomInDiv4_3.setOnClickListener(this);
        mButtonZoomInDiv4_4.setOnClickListener(this);

        mButtonZoomOutDiv4_1.setOnClickListener(this);
        mButtonZoomOutDiv4_2.setOnClickListener(this);
        mButtonZoomOutDiv4_3.setOnClickListener(this);
        mButtonZoomOutDiv4_4.setOnClickListener(this);

        mButtonFullDiv4_1.setOnClickListener(this);
        mButtonFullDiv4_2.setOnClickListener(this);
        mButtonFullDiv4_3.setOnClickListener(this);
        mButtonFullDiv4_4.setOnClickListener(this);

        mButtonHalfDiv4.setOnClickListener(this);

        //버튼 1~4 클릭이벤트
        mButtonAddDiv4_1.setOnClickListener(this);
        mButtonAddDiv4_2.setOnClickListener(this);
        mButtonAddDiv4_3.setOnClickListener(this);
        mButtonAddDiv4_4.setOnClickListener(this);


        // Takes the longer screen side, so the result is the same in either orientation.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int maxValue = 0;
        if(metrics.heightPixels > metrics.widthPixels)
            maxValue = metrics.heightPixels;
        else
            maxValue = metrics.widthPixels;

        // The cap for labels 2 to 4 is a fifth of the longer side minus 15 px. For example, 1920
        // px gives 1920/5 - 15 = 369 px. Label 1 gets no cap.
        int maxDayWidth = 0;
        if(maxValue != 0)
            maxDayWidth = (maxValue/5)-15;

        mTextViewDayDiv4_1 = (TextView) findViewById(R.id.textview_div4_day_l_1);
        mTextViewDayDiv4_2 = (TextView) findViewById(R.id.textview_div4_day_r_1);
        mTextViewDayDiv4_3 = (TextView) findViewById(R.id.textview_div4_day_l_2);
        mTextViewDayDiv4_4 = (TextView) findViewById(R.id.textview_div4_day_r_2);

        // The widths are left unset when the metrics report 0, because the formula would then give
        // -15.
        if(maxValue != 0)
        {
            mTextViewDayDiv4_2.setMaxWidth(maxDayWidth);
            mTextViewDayDiv4_3.setMaxWidth(maxDayWidth);
            mTextViewDayDiv4_4.setMaxWidth(maxDayWidth);
        }

        mTextViewRotationValueDiv4_1 = (TextView) findViewById(R.id.textview_div4_rotation_value_l_1);
        mTextViewRotationValueDiv4_2 = (TextView) findViewById(R.id.textview_div4_rotation_value_r_1);
        mTextViewRotationValueDiv4_3 = (TextView) findViewById(R.id.textview_div4_rotation_value_l_2);
        mTextViewRotationValueDiv4_4 = (TextView) findViewById(R.id.textview_div4_rotation_value_r_2);

        mImageViewCustomDiv4_1 = (ImageView) findViewById(R.id.imageview_custom_div4_l_1);
        mImageViewCustomDiv4_2 = (ImageView) findViewById(R.id.imageview_custom_div4_r_1);
        mImageViewCustomDiv4_3 = (ImageView) findViewById(R.id.imageview_custom_div4_l_2);
        mImageViewCustomDiv4_4 = (ImageView) findViewById(R.id.imageview_custom_div4_r_2);

        mImageViewSampleDiv4_1 = (ImageView) findViewById(R.id.imageview_sample_div4_l_1);
        mImageViewSampleDiv4_2 = (ImageView) findViewById(R.id.imageview_sample_div4_r_1);
        mImageViewSampleDiv4_3 = (ImageView) findViewById(R.id.imageview_sample_div4_l_2);
        mImageViewSampleDiv4_4 = (ImageView) findViewById(R.id.imageview_sample_div4_r_2);

        mImageViewAddDiv4_2 = (ImageView) findViewById(R.id.imageview_div4_add_r_1);
        mImageViewAddDiv4_3 = (ImageView) findViewById(R.id.imageview_div4_add_l_2);
        mImageViewAddDiv4_4 = (ImageView) findViewById(R.id.imageview_div4_add_r_2);

        mImageViewFullDiv4 = (ImageView) findViewById(R.id.imageview_div4_full);

        //image add 클릭이벤트
        mImageViewAddDiv4_2.setOnClickListener(this);
        mImageViewAddDiv4_3.setOnClickListener(this);
        mImageViewAddDiv4_4.setOnClickListener(this);

        // Both grids send taps to onItemClick, which separates them by the parent's id.
        mGridViewSampleImageDiv4 = (GridView)findViewById(R.id.gridview_div4_sample_image);
        mGridViewSampleImageDiv4.setOnItemClickListener(this);

        mGridViewCustomerImageDiv4 = (GridView)findViewById(R.id.gridview_div4_customer_image);
        mGridViewCustomerImageDiv4.setOnItemClickListener(this);

        // The scroll listeners are attached before any adapter exists. They check the adapter
        // fields for null on each callback.
        initScrollListener();

        // Panel 1's customer view gets its attacher now because it shows the intent's picture from
        // the start. The tag and panel number 1 match what onItemClick passes for this panel.
        mAttacherCustom_1 = new PhotoViewAttacher(mImageViewCustomDiv4_1, "Div4Activity", 1);
        mAttacherCustom_1.setScaleType(ScaleType.FIT_XY);

        // -1 is the default that marks a missing record id.
        int customerItemId = getIntent().getIntExtra(INTENT_CUSTOMER_PREID, -1);
        if(customerItemId == -1)
        {
            // Path case: the image is decoded at full size, the customer comes from a parcelable
            // extra, and the date is cut from the file name.
            mFilePath = getIntent().getStringExtra(INTENT_IMAGE_PATH);
            mCurrentInfo = getIntent().getParcelableExtra(INTENT_CUSTOMER_INFO);
            mBitmap_1 = BitmapFactory.decodeFile(mFilePath);
            // Keeps the text after the first "capture_" in the path. Its characters 0-3 become the
            // year, 4-5 the month and 6-7 the day, so at least eight characters must follow that
            // marker.
            String preName = mFilePath.split("capture_")[1];
            mFileYear = preName.substring(0, 4);
            mFileMon = preName.substring(4, 6);
            mFileDay = preName.substring(6, 8);
        }
        else
        {
            // Record case: the picture path, the date and the customer's name and phone all come
            // from the stored pre-record.
            CustomerPreItem customerPreItem = mCustomerPresenter.getCustomerPreItem(customerItemId);
            if(customerPreItem != null)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half width and half height, a quarter of the pixels; for example,
                // 4000x3000 becomes 2000x1500. Every other decode in this file is done at full
                // size.
                options.inSampleSize = 2;
                mBitmap_1 = BitmapFactory.decodeFile(customerPreItem.getImagePath(), options);
                mFileYear = customerPreItem.getDiagnosisYear();
                mFileMon = customerPreItem.getDiagnosisMonth();
                mFileDay = customerPreItem.getDiagnosisDay();

                // The customer is looked up by the record's name and phone. mCurrentInfo stays
                // null if the pre-record itself was not found.
                mCurrentInfo = mCustomerPresenter.getCustomerInfo(customerPreItem.getName(), customerPreItem.getPhone());
            }
        }

        // Panel 1's label shows the date formatted by DateUtil, for either case.
        String dateStr = DateUtil.getDateStringWithToday(this, mFileYear, mFileMon, mFileDay);
        mTextViewDayDiv4_1.setText(dateStr);
        mImageViewCustomDiv4_1.setImageBitmap(mBitmap_1);

        // Fills mUserList with every stored picture of this customer, looked up by phone. The
        // album functions clear and rebuild it before the customer grid is shown.
        if(mCurrentInfo != null)
        {
            CustomerPreItem[] list = mCustomerPresenter.getCustomerPreItems(mCurrentInfo.getPhone());
            for(CustomerPreItem info : list)
            {
                UserPictureData ps = new UserPictureData();
                ps.year = info.getDiagnosisYear();
                ps.month = info.getDiagnosisMonth();
                ps.day = info.getDiagnosisDay();
                ps.imagePath = info.getImagePath();

                mUserList.add(ps);
            }
        }

        // Run once; both categoryListDialog and sampleImageSet depend on the list it builds.
        initCategoryList();

        // The analytics screen name is this class's simple name.
        GoogleAnalyticsUtil.init(this, DivisionFourActivity.class.getSimpleName());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The analytics session follows the visible lifetime: it starts here and stops in onStop.
        GoogleAnalyticsUtil.start(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalyticsUtil.stop(this);
    }

    /**
     * Fills mCategoryList from the folder names in the sample directory, in whatever order
     * File.list returns them, with no sorting. The SCALP folder is listed under its localized
     * label, which categoryListDialog maps back to SCALP.
     */
    private void initCategoryList()
    {
        String sampleDir = Common.getSampleDir(this);
        File file = new File(sampleDir);
        String[] stringList = file.list();
        for(String name : stringList)
        {
            if(name.equals("SCALP"))
                mCategoryList.add(getString(R.string.str_scalp));
            else
                mCategoryList.add(name);
        }
    }

    /**
     * Rebuilds the sample grid for one category, given by folder name (SCALP rather than its
     * label). It adds the built-in samples of that category first, then every file in that
     * category's folder. Each call creates a new adapter, so positions always match the refilled
     * mSampleList.
     */
    private void sampleImageSet(String category){

        // mSampleList is null only after onDestroy.
        if(mSampleList != null)
            mSampleList.clear();

        // All three parallel sample arrays must have the length of sampleImageId.
        for(int i=0; i<sampleImageId.length; i++){

            // Only built-in entries whose category equals the folder name are added; SCALP takes
            // all sixteen.
            if(sampleImageCategory[i].equals(category)){

                SamplePictureData ps = new SamplePictureData();
                ps.defaultSampleImage = sampleImageId[i];
                ps.SampleText = sampleImageSubText[i];
                mSampleList.add(ps);
            }
        }
        String sampleDir = Common.getSampleDir(this);
        String categoryName = "";
        // mCategoryList holds labels, so the folder name is converted before the contains check.
        // The file path below still uses the folder name itself.
        if(category.equals("SCALP"))
            categoryName = getString(R.string.str_scalp);
        else
            categoryName = category;

        if(mCategoryList.contains(categoryName))
        {
            File file = new File(sampleDir + File.separator + category);
            if(file.exists())
            {
                String[] stringList = file.list();
                // An empty folder adds nothing, leaving only the built-in samples, if any.
                if(stringList.length > 0)
                {
                    for(String s : stringList)
                    {
                        SamplePictureData ps = new SamplePictureData();
                        // File.list returns bare names, so this split normally leaves the name
                        // unchanged and the name becomes the label.
                        String[] splitString = s.split("/");
                        ps.SampleText = splitString[splitString.length - 1];
                        // -1 marks a file-based sample; onItemClick then decodes
                        // userSampleImagePath instead of loading a resource id.
                        ps.defaultSampleImage = -1;
                        ps.userSampleImagePath = file.getAbsolutePath() + File.separator + s;
                        ps.category = category;
                        mSampleList.add(ps);
                    }
                }
            }
        }

        // The base context, not the activity, is handed to the adapter.
        mSampleImageAdapter = new SampleImageAdapter(getBaseContext(), mSampleList);
        mGridViewSampleImageDiv4.setAdapter(mSampleImageAdapter);
    }

    /**
     * Handles the return from the signature screen, which is started from the add dialog or the
     * customer list. A cancelled result returns early and leaves mSelectedInfo as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_CANCELED)
            return;

        // Only the sign-only request is handled here; any other request code is ignored.
        if(requestCode == PersonalInformationCollectionAgreement.REQUEST_AGREE_SIGN_ONLY)
        {
            // The returned signature file is moved into the customer-sign folder under the name
            // plus phone. The new path is stored on the customer and written to the database
            // before that customer's album opens.
            String signPath = data.getStringExtra("SIGN_IMAGE_PATH");
            String signDir = Common.getCustomerSignDir(this);
            String name = mSelectedInfo.getName();
            String phone = mSelectedInfo.getPhone();
            FilePresenter filePresenter = new FilePresenter();
            String signImagePath = filePresenter.renameFile(signPath, signDir, name + phone);
            mSelectedInfo.setSingImagePath(signImagePath);
            mCustomerPresenter.updateCustomerInfo(mSelectedInfo);
            showSelectedCustomerAlbum(mSelectedInfo);
            // Cleared so that a later result cannot apply to this customer again.
            mSelectedInfo = null;
        }
    }

    /**
     * Releases what this screen holds. The static handler and tap states outlive the instance, so
     * they are reset here. With the handler null, the TouchDetectorStart methods stop posting.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Each attacher is cleaned up only if it was created; seven of the eight are created
        // lazily.
        if(mAttacherCustom_1 != null)
        {
            mAttacherCustom_1.cleanup();
            mAttacherCustom_1 = null;
        }

        if(mAttacherCustom_2 != null)
        {
            mAttacherCustom_2.cleanup();
            mAttacherCustom_2 = null;
        }

        if(mAttacherCustom_3 != null)
        {
            mAttacherCustom_3.cleanup();
            mAttacherCustom_3 = null;
        }

        if(mAttacherCustom_4 != null)
        {
            mAttacherCustom_4.cleanup();
            mAttacherCustom_4 = null;
        }

        if(mAttacherSample_1 != null)
        {
            mAttacherSample_1.cleanup();
            mAttacherSample_1 = null;
        }

        if(mAttacherSample_2 != null)
        {
            mAttacherSample_2.cleanup();
            mAttacherSample_2 = null;
        }

        if(mAttacherSample_3 != null)
        {
            mAttacherSample_3.cleanup();
            mAttacherSample_3 = null;
        }

        if(mAttacherSample_4 != null)
        {
            mAttacherSample_4.cleanup();
            mAttacherSample_4 = null;
        }

        // The adapters drop their cached bitmaps before the references to them are cleared.
        if(mSampleImageAdapter != null)
            mSampleImageAdapter.clearBitmapList();

        if(mUserImageAdapter != null)
            mUserImageAdapter.clearBitmapList();

        mUiHandler = null;
        mSampleImageAdapter = null;
        mUserImageAdapter = null;
        mSampleList = null;
        // Resets all four shared tap states, so that a new instance starts with every panel in
        // NO_DETECT.
        mTouchDetect_1 = TOUCH_EVENT_NO_DETECT;
        mTouchDetect_2 = TOUCH_EVENT_NO_DETECT;
        mTouchDetect_3 = TOUCH_EVENT_NO_DETECT;
        mTouchDetect_4 = TOUCH_EVENT_NO_DETECT;

        // Closes the presenter with this activity as the argument, then clears the field.
        if(mCustomerPresenter != null)
        {
            mCustomerPresenter.close(this);
            mCustomerPresenter = null;
        }

        // The panel bitmaps are recycled last, after the attachers and adapters have been
        // released.
        Utility.recycleBitmap(mBitmap_1);
        Utility.recycleBitmap(mBitmap_2);
        Utility.recycleBitmap(mBitmap_3);
        Utility.recycleBitmap(mBitmap_4);
    }

    /**
     * Dispatches every panel control by id. The zoom buttons pivot on the centre of the whole
     * display, not the tapped panel. The size is read on each click, so it follows the current
     * orientation.
     */
    @Override
    public void onClick(View v) {

        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        switch(v.getId()){
            // The add controls only record the target panel and open the source dialog. The
            // picture is placed later, in onItemClick, when the user taps a grid item.
            case R.id.btn_div4_add_l_1:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "Add", "Picture");
                mCurrentImageAdd = IMAGE_ADD_LEFT_1;
                showLoadImageDialog();
                break;
            case R.id.btn_div4_add_r_1:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "Add", "Picture");
                mCurrentImageAdd = IMAGE_ADD_RIGHT_1;
                showLoadImageDialog();
                break;
            case R.id.btn_div4_add_l_2:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "Add", "Picture");
                mCurrentImageAdd = IMAGE_ADD_LEFT_2;
                showLoadImageDialog();
                break;
            case R.id.btn_div4_add_r_2:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "Add", "Picture");
                mCurrentImageAdd = IMAGE_ADD_RIGHT_2;
                showLoadImageDialog();
                break;

            // Turns whichever of the panel's two views is showing by 90 degrees and advances that
            // view's own count. Customer and sample counts are kept apart because each view has
            // its own attacher.
            case R.id.btn_div4_rotation_l_1:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "Rotate");
                if(mImageViewCustomDiv4_1.getVisibility() == View.VISIBLE)
                    mAttacherCustom_1.setPhotoViewRotation(90.0f);
                else if(mImageViewSampleDiv4_1.getVisibility() == View.VISIBLE)
                    mAttacherSample_1.setPhotoViewRotation(90.0f);

                if(mImageViewCustomDiv4_1.getVisibility() == View.VISIBLE){
                    // The count wraps 0, 1, 2, 3, 0. Presses show 90˚, 180˚, 270˚ and then 0˚ on
                    // the fourth press.
                    if(mRotationCountCustom_1 >= 3)
                        mRotationCountCustom_1 = 0;
                    else
                        mRotationCountCustom_1++;

                    mLayoutRotationValueDiv4_1.setVisibility(View.VISIBLE);
                    mTextViewRotationValueDiv4_1.setText(String.valueOf(90*mRotationCountCustom_1)+"˚");
                }else if(mImageViewSampleDiv4_1.getVisibility() == View.VISIBLE){
                    if(mRotationCountSample_1 >= 3)
                        mRotationCountSample_1 = 0;
                    else
                        mRotationCountSample_1++;

                    mLayoutRotationValueDiv4_1.setVisibility(View.VISIBLE);
                    mTextViewRotationValueDiv4_1.setText(String.valueOf(90*mRotationCountSample_1)+"˚");
                }

                break;
            // Same as panel 1, for panel 2 (r_1), with its own attachers, counts and badge.
            case R.id.btn_div4_rotation_r_1:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "Rotate");
                if(mImageViewCustomDiv4_2.getVisibility() == View.VISIBLE)
                    mAttacherCustom_2.setPhotoViewRotation(90.0f);
                else if(mImageViewSampleDiv4_2.getVisibility() == View.VISIBLE)
                    mAttacherSample_2.setPhotoViewRotation(90.0f);

                if(mImageViewCustomDiv4_2.getVisibility() == View.VISIBLE){
                    if(mRotationCountCustom_2 >= 3)
                        mRotationCountCustom_2 = 0;
                    else
                        mRotationCountCustom_2++;

                    mLayoutRotationValueDiv4_2.setVisibility(View.VISIBLE);
                    mTextViewRotationValueDiv4_2.setText(String.valueOf(90*mRotationCountCustom_2)+"˚");
                }else if(mImageViewSampleDiv4_2.getVisibility() == View.VISIBLE){
                    if(mRotationCountSample_2 >= 3)
                        mRotationCountSample_2 = 0;
                    else
                        mRotationCountSample_2++;

                    mLayoutRotationValueDiv4_2.setVisibility(View.VISIBLE);
                    mTextViewRotationValueDiv4_2.setText(String.valueOf(90*mRotationCountSample_2)+"˚");
                }

                break;
            // Same as panel 1, for panel 3 (l_2).
            case R.id.btn_div4_rotation_l_2:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "Rotate");
                if(mImageViewCustomDiv4_3.getVisibility() == View.VISIBLE)
                    mAttacherCustom_3.setPhotoViewRotation(90.0f);
                else if(mImageViewSampleDiv4_3.getVisibility() == View.VISIBLE)
                    mAttacherSample_3.setPhotoViewRotation(90.0f);

                if(mImageViewCustomDiv4_3.getVisibility() == View.VISIBLE){
                    if(mRotationCountCustom_3 >= 3)
                        mRotationCountCustom_3 = 0;
                    else
                        mRotationCountCustom_3++;

                    mLayoutRotationValueDiv4_3.setVisibility(View.VISIBLE);
                    mTextViewRotationValueDiv4_3.setText(String.valueOf(90*mRotationCountCustom_3)+"˚");
                }else if(mImageViewSampleDiv4_3.getVisibility() == View.VISIBLE){
                    if(mRotationCountSample_3 >= 3)
                        mRotationCountSample_3 = 0;
                    else
                        mRotationCountSample_3++;

                    mLayoutRotationValueDiv4_3.setVisibility(View.VISIBLE);
                    mTextViewRotationValueDiv4_3.setText(String.valueOf(90*mRotationCountSample_3)+"˚");
                }

                break;
            // Same as panel 1, for panel 4 (r_2).
            case R.id.btn_div4_rotation_r_2:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "Rotate");
                if(mImageViewCustomDiv4_4.getVisibility() == View.VISIBLE)
                    mAttacherCustom_4.setPhotoViewRotation(90.0f);
                else if(mImageViewSampleDiv4_4.getVisibility() == View.VISIBLE)
                    mAttacherSample_4.setPhotoViewRotation(90.0f);

                if(mImageViewCustomDiv4_4.getVisibility() == View.VISIBLE){
                    if(mRotationCountCustom_4 >= 3)
                        mRotationCountCustom_4 = 0;
                    else
                        mRotationCountCustom_4++;

                    mLayoutRotationValueDiv4_4.setVisibility(View.VISIBLE);
                    mTextViewRotationValueDiv4_4.setText(String.valueOf(90*mRotationCountCustom_4)+"˚");
                }else if(mImageViewSampleDiv4_4.getVisibility() == View.VISIBLE){
                    if(mRotationCountSample_4 >= 3)
                        mRotationCountSample_4 = 0;
                    else
                        mRotationCountSample_4++;

                    mLayoutRotationValueDiv4_4.setVisibility(View.VISIBLE);
                    mTextViewRotationValueDiv4_4.setText(String.valueOf(90*mRotationCountSample_4)+"˚");
                }

                break;
            // Zooms in on the visible view of panel 1. If neither view is visible, the press does
            // nothing beyond the analytics event.
            case R.id.btn_div4_zoom_in_l_1:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "ZoomIn");
                if(mImageViewCustomDiv4_1.getVisibility() == View.VISIBLE)
                    mAttacherCustom_1.zoomIn(width/2, height/2);
                else if(mImageViewSampleDiv4_1.getVisibility() == View.VISIBLE)
                    mAttacherSample_1.zoomIn(width/2, height/2);
                break;
            case R.id.btn_div4_zoom_out_l_1:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "ZoomOut");
                if(mImageViewCustomDiv4_1.getVisibility() == View.VISIBLE)
                    mAttacherCustom_1.zoomOut(width/2, height/2);
                else if(mImageViewSampleDiv4_1.getVisibility() == View.VISIBLE)
                    mAttacherSample_1.zoomOut(width/2, height/2);
                break;

            // Zoom for panel 2, with the same display-centre pivot.
            case R.id.btn_div4_zoom_in_r_1:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "ZoomIn");
                if(mImageViewCustomDiv4_2.getVisibility() == View.VISIBLE)
                    mAttacherCustom_2.zoomIn(width/2, height/2);
                else if(mImageViewSampleDiv4_2.getVisibility() == View.VISIBLE)
                    mAttacherSample_2.zoomIn(width/2, height/2);
                break;
            case R.id.btn_div4_zoom_out_r_1:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "ZoomOut");
                if(mImageViewCustomDiv4_2.getVisibility() == View.VISIBLE)
                    mAttacherCustom_2.zoomOut(width/2, height/2);
                else if(mImageViewSampleDiv4_2.getVisibility() == View.VISIBLE)
                    mAttacherSample_2.zoomOut(width/2, height/2);
                break;

            // Zoom for panel 3.
            case R.id.btn_div4_zoom_in_l_2:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "ZoomIn");
                if(mImageViewCustomDiv4_3.getVisibility() == View.VISIBLE)
                    mAttacherCustom_3.zoomIn(width/2, height/2);
                else if(mImageViewSampleDiv4_3.getVisibility() == View.VISIBLE)
                    mAttacherSample_3.zoomIn(width/2, height/2);
                break;
            case R.id.btn_div4_zoom_out_l_2:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "ZoomOut");
                if(mImageViewCustomDiv4_3.getVisibility() == View.VISIBLE)
                    mAttacherCustom_3.zoomOut(width/2, height/2);
                else if(mImageViewSampleDiv4_3.getVisibility() == View.VISIBLE)
                    mAttacherSample_3.zoomOut(width/2, height/2);
                break;

            // Zoom for panel 4.
            case R.id.btn_div4_zoom_in_r_2:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "ZoomIn");
                if(mImageViewCustomDiv4_4.getVisibility() == View.VISIBLE)
                    mAttacherCustom_4.zoomIn(width/2, height/2);
                else if(mImageViewSampleDiv4_4.getVisibility() == View.VISIBLE)
                    mAttacherSample_4.zoomIn(width/2, height/2);
                break;
            case R.id.btn_div4_zoom_out_r_2:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "ZoomOut");
                if(mImageViewCustomDiv4_4.getVisibility() == View.VISIBLE)
                    mAttacherCustom_4.zoomOut(width/2, height/2);
                else if(mImageViewSampleDiv4_4.getVisibility() == View.VISIBLE)
                    mAttacherSample_4.zoomOut(width/2, height/2);
                break;

            // The placeholder images set the same target as the add button of their panel.
            case R.id.imageview_div4_add_r_1:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "Add", "Picture");
                mCurrentImageAdd = IMAGE_ADD_RIGHT_1;
                showLoadImageDialog();
                break;
            case R.id.imageview_div4_add_r_2:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "Add", "Picture");
                mCurrentImageAdd = IMAGE_ADD_RIGHT_2;
                showLoadImageDialog();
                break;
            case R.id.imageview_div4_add_l_2:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "Add", "Picture");
                mCurrentImageAdd = IMAGE_ADD_LEFT_2;
                showLoadImageDialog();
                break;
            // Full screen shows the panel's stored bitmap in a plain ImageView stretched with
            // FIT_XY, so the panel's zoom and rotation are not carried over. The half button is
            // shown as the way back.
            case R.id.btn_div4_full_l_1:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "FullScreen");
                mLayoutHalfScreenDiv4.setVisibility(View.GONE);
                mImageViewFullDiv4.setVisibility(View.VISIBLE);
                mImageViewFullDiv4.setImageBitmap(mBitmap_1);
                mImageViewFullDiv4.setScaleType(ScaleType.FIT_XY);
                mButtonHalfDiv4.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_div4_full_r_1:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "FullScreen");
                mLayoutHalfScreenDiv4.setVisibility(View.GONE);
                mImageViewFullDiv4.setVisibility(View.VISIBLE);
                mImageViewFullDiv4.setImageBitmap(mBitmap_2);
                mImageViewFullDiv4.setScaleType(ScaleType.FIT_XY);
                mButtonHalfDiv4.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_div4_full_l_2:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "FullScreen");
                mLayoutHalfScreenDiv4.setVisibility(View.GONE);
                mImageViewFullDiv4.setVisibility(View.VISIBLE);
                mImageViewFullDiv4.setImageBitmap(mBitmap_3);
                mImageViewFullDiv4.setScaleType(ScaleType.FIT_XY);
                mButtonHalfDiv4.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_div4_full_r_2:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "FullScreen");
                mLayoutHalfScreenDiv4.setVisibility(View.GONE);
                mImageViewFullDiv4.setVisibility(View.VISIBLE);
                mImageViewFullDiv4.setImageBitmap(mBitmap_4);
                mImageViewFullDiv4.setScaleType(ScaleType.FIT_XY);
                mButtonHalfDiv4.setVisibility(View.VISIBLE);

                break;

            // Restores the four-panel view. The full-screen view keeps its last bitmap while
            // hidden.
            case R.id.btn_div4_half:
                GoogleAnalyticsUtil.trackEvent(this, "DivisionFourActivity", "PressButton", "DividedScreen");
                mButtonHalfDiv4.setVisibility(View.GONE);
                mImageViewFullDiv4.setVisibility(View.GONE);
                mLayoutHalfScreenDiv4.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the no-image text when the grid has no items and hides it otherwise. It is called
     * right after a grid is filled and made visible.
     */
    public void gridViewCountCheck(GridView view){

        if(view.getCount() == 0){
            noImageText.setVisibility(View.VISIBLE);
        }else{
            noImageText.setVisibility(View.GONE);
        }
    }

    /**
     * Places the tapped grid item into the panel named by mCurrentImageAdd, then hides the grid
     * and clears the target. With no target, meaning 0, no picture is placed, but the grid still
     * closes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        BitmapDrawable bitmapDrawable;
        Bitmap bitmap;

        switch(parent.getId()){

            case R.id.gridview_div4_sample_image:

                // Built-in samples come from resources; file samples, marked with id -1, are
                // decoded from their path.
                if(mSampleList.get(position).defaultSampleImage != -1) {
                    bitmapDrawable = (BitmapDrawable) getResources().getDrawable(mSampleList.get(position).defaultSampleImage);

                }
                else {
                    bitmapDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(mSampleList.get(position).userSampleImagePath));
                }

                // Panel 1 hides its customer view, angle badge and popup, and then shows the
                // sample view in their place.
                if(mCurrentImageAdd == IMAGE_ADD_LEFT_1){
                    mLayoutRotationValueDiv4_1.setVisibility(View.GONE);
                    mImageViewCustomDiv4_1.setVisibility(View.GONE);
                    mLayoutPopupDiv4_1.setVisibility(View.GONE);

                    // The copy is a new immutable ARGB_8888 bitmap, separate from the one held by
                    // the drawable or returned by the decode.
                    mBitmap_1 = bitmap = bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false);

                    // The panel label takes the sample's text instead of a date.
                    mTextViewDayDiv4_1.setText(mSampleList.get(position).SampleText);

                    mImageViewSampleDiv4_1.setVisibility(View.VISIBLE);

                    // The first sample in this panel builds the attacher around the view; later
                    // samples only swap the bitmap on the existing attacher.
                    if(mAttacherSample_1 == null)
                    {
                        mImageViewSampleDiv4_1.setImageBitmap(bitmap);
                        mAttacherSample_1 = new PhotoViewAttacher(mImageViewSampleDiv4_1, "Div4Activity", 1);
                        mAttacherSample_1.setScaleType(ScaleType.FIT_XY);
                    }
                    else
                    {
                        mAttacherSample_1.setImageBitmap(bitmap);
                    }
                    // Turns back by 360 minus the counted quarter turns; for example, a count of 1
                    // gives 270 and a count of 3 gives 90. It then sets scale 1 about the display
                    // centre and zeroes the count for the new picture.
                    mAttacherSample_1.setPhotoViewRotation(360-mRotationCountSample_1*90);
                    mAttacherSample_1.setScale(DEFAULT_MIN_SCALE, width/2, height/2, false);
                    mRotationCountSample_1 = 0;

                }else if(mCurrentImageAdd == IMAGE_ADD_RIGHT_1){
                    // Panels 2 to 4 also make their label visible and hide their add placeholder,
                    // which panel 1 does not have.
                    mLayoutRotationValueDiv4_2.setVisibility(View.GONE);
                    mImageViewCustomDiv4_2.setVisibility(View.GONE);
                    mLayoutPopupDiv4_2.setVisibility(View.GONE);

                    mBitmap_2 = bitmap = bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false);

                    mImageViewSampleDiv4_2.setVisibility(View.VISIBLE);
                    mTextViewDayDiv4_2.setVisibility(View.VISIBLE);
                    mTextViewDayDiv4_2.setText(mSampleList.get(position).SampleText);

                    if(mAttacherSample_2 == null)
                    {
                        mImageViewSampleDiv4_2.setImageBitmap(bitmap);
                        // Tag and panel number 2, the same pair used for this panel's customer
                        // attacher.
                        mAttacherSample_2 = new PhotoViewAttacher(mImageViewSampleDiv4_2, "Div4Activity", 2);
                        mAttacherSample_2.setScaleType(ScaleType.FIT_XY);
                    }
                    else
                    {
                        mAttacherSample_2.setImageBitmap(bitmap);
                    }
                    // Same counter-rotation and reset as panel 1, using panel 2's sample count.
                    mAttacherSample_2.setPhotoViewRotation(360-mRotationCountSample_2*90);
                    mAttacherSample_2.setScale(DEFAULT_MIN_SCALE, width/2, height/2, false);
                    mRotationCountSample_2 = 0;

                    // The placeholder is removed once the panel holds a picture.
                    if(mImageViewAddDiv4_2.getVisibility() == View.VISIBLE){
                        mImageViewAddDiv4_2.setVisibility(View.GONE);
                    }

                }else if(mCurrentImageAdd == IMAGE_ADD_LEFT_2){
                    // Panel 3 follows the same steps as panel 2.
                    mLayoutRotationValueDiv4_3.setVisibility(View.GONE);
                    mImageViewCustomDiv4_3.setVisibility(View.GONE);
                    mLayoutPopupDiv4_3.setVisibility(View.GONE);

                    mBitmap_3 = bitmap = bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false);

                    mImageViewSampleDiv4_3.setVisibility(View.VISIBLE);
                    mTextViewDayDiv4_3.setVisibility(View.VISIBLE);
                    mTextViewDayDiv4_3.setText(mSampleList.get(position).SampleText);

                    if(mAttacherSample_3 == null)
                    {
                        mImageViewSampleDiv4_3.setImageBitmap(bitmap);
                        mAttacherSample_3 = new PhotoViewAttacher(mImageViewSampleDiv4_3, "Div4Activity", 3);
                        mAttacherSample_3.setScaleType(ScaleType.FIT_XY);
                    }
                    else
                    {
                        mAttacherSample_3.setImageBitmap(bitmap);
                    }
                    // Same counter-rotation and reset, using panel 3's sample count.
                    mAttacherSample_3.setPhotoViewRotation(360-mRotationCountSample_3*90);
                    mAttacherSample_3.setScale(DEFAULT_MIN_SCALE, width/2, height/2, false);
                    mRotationCountSample_3 = 0;

                    if(mImageViewAddDiv4_3.getVisibility() == View.VISIBLE){
                        mImageViewAddDiv4_3.setVisibility(View.GONE);
                    }

                }else if(mCurrentImageAdd == IMAGE_ADD_RIGHT_2){
                    // Panel 4 follows the same steps as panel 2.
                    mLayoutRotationValueDiv4_4.setVisibility(View.GONE);
                    mImageViewCustomDiv4_4.setVisibility(View.GONE);
                    mLayoutPopupDiv4_4.setVisibility(View.GONE);

                    mBitmap_4 = bitmap = bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false);

                    mImageViewSampleDiv4_4.setVisibility(View.VISIBLE);
                    mTextViewDayDiv4_4.setVisibility(View.VISIBLE);
                    mTextViewDayDiv4_4.setText(mSampleList.get(position).SampleText);

                    if(mAttacherSample_4 == null)
                    {
                        mImageViewSampleDiv4_4.setImageBitmap(bitmap);
                        mAttacherSample_4 = new PhotoViewAttacher(mImageViewSampleDiv4_4, "Div4Activity", 4);
                        mAttacherSample_4.setScaleType(ScaleType.FIT_XY);
                    }
                    else
                    {
                        mAttacherSample_4.setImageBitmap(bitmap);
                    }
                    // Same counter-rotation and reset, using panel 4's sample count.
                    mAttacherSample_4.setPhotoViewRotation(360-mRotationCountSample_4*90);
                    mAttacherSample_4.setScale(DEFAULT_MIN_SCALE, width/2, height/2, false);
                    mRotationCountSample_4 = 0;

                    if(mImageViewAddDiv4_4.getVisibility() == View.VISIBLE){
                        mImageViewAddDiv4_4.setVisibility(View.GONE);
                    }
                }

                // Closing the sample grid and clearing the target happen on every tap in this
                // grid, whether or not a panel was waiting.
                mGridViewSampleImageDiv4.setVisibility(View.GONE);
                mCurrentImageAdd = 0;
                break;

            case R.id.gridview_div4_customer_image:

                // Customer pictures follow the sample steps, but they show the customer view, take
                // their label from the picture's year, month and day, and decode the file at full
                // size.
                if(mCurrentImageAdd == IMAGE_ADD_LEFT_1){
                    mLayoutRotationValueDiv4_1.setVisibility(View.GONE);
                    mImageViewSampleDiv4_1.setVisibility(View.GONE);
                    mLayoutPopupDiv4_1.setVisibility(View.GONE);

                    // Every panel picture (samples too) is kept in mBitmap_N, which the full-screen
                    // buttons and onDestroy use.
                    mBitmap_1 = BitmapFactory.decodeFile(mUserList.get(position).imagePath);

                    // For entries from the temporary album these date fields are unset, because
                    // showTempAlbum fills only imagePath.
                    String dateStr = DateUtil.getDateStringWithToday(this, mUserList.get(position).year,
                            mUserList.get(position).month, mUserList.get(position).day);
                    mTextViewDayDiv4_1.setText(dateStr);

                    mImageViewCustomDiv4_1.setVisibility(View.VISIBLE);

                    // The attacher made in onCreate for panel 1 is normally still present here, so
                    // this branch usually swaps the bitmap.
                    if(mAttacherCustom_1 == null)
                    {
                        mImageViewCustomDiv4_1.setImageBitmap(mBitmap_1);
                        mAttacherCustom_1 = new PhotoViewAttacher(mImageViewCustomDiv4_1, "Div4Activity", 1);
                        mAttacherCustom_1.setScaleType(ScaleType.FIT_XY);
                    }
                    else
                    {
                        mAttacherCustom_1.setImageBitmap(mBitmap_1);
                    }
                    // Same counter-rotation and reset as for samples, using the customer count.
                    mAttacherCustom_1.setPhotoViewRotation(360-mRotationCountCustom_1*90);
                    mAttacherCustom_1.setScale(DEFAULT_MIN_SCALE, width/2, height/2, false);
                    mRotationCountCustom_1 = 0;

                }else if(mCurrentImageAdd == IMAGE_ADD_RIGHT_1){
                    mLayoutRotationValueDiv4_2.setVisibility(View.GONE);
                    mImageViewSampleDiv4_2.setVisibility(View.GONE);
                    mLayoutPopupDiv4_2.setVisibility(View.GONE);

                    mImageViewCustomDiv4_2.setVisibility(View.VISIBLE);

                    mTextViewDayDiv4_2.setVisibility(View.VISIBLE);
                    // The file is decoded from the entry's stored path, at full size.
                    mBitmap_2 = BitmapFactory.decodeFile(mUserList.get(position).imagePath);
                    String dateStr = DateUtil.getDateStringWithToday(this, mUserList.get(position).year,
                            mUserList.get(position).month, mUserList.get(position).day);
                    mTextViewDayDiv4_2.setText(dateStr);

                    if(mAttacherCustom_2 == null)
                    {
                        mImageViewCustomDiv4_2.setImageBitmap(mBitmap_2);
                        mAttacherCustom_2 = new PhotoViewAttacher(mImageViewCustomDiv4_2, "Div4Activity", 2);
                        mAttacherCustom_2.setScaleType(ScaleType.FIT_XY);
                    }
                    else
                    {
                        mAttacherCustom_2.setImageBitmap(mBitmap_2);
                    }
                    // Same counter-rotation and reset, using panel 2's customer count.
                    mAttacherCustom_2.setPhotoViewRotation(360-mRotationCountCustom_2*90);
                    mAttacherCustom_2.setScale(DEFAULT_MIN_SCALE, width/2, height/2, false);
                    mRotationCountCustom_2 = 0;

                    if(mImageViewAddDiv4_2.getVisibility() == View.VISIBLE){
                        mImageViewAddDiv4_2.setVisibility(View.GONE);
                    }

                }else if(mCurrentImageAdd == IMAGE_ADD_LEFT_2){
                    mLayoutRotationValueDiv4_3.setVisibility(View.GONE);
                    mImageViewSampleDiv4_3.setVisibility(View.GONE);
                    mLayoutPopupDiv4_3.setVisibility(View.GONE);

                    mImageViewCustomDiv4_3.setVisibility(View.VISIBLE);

                    mTextViewDayDiv4_3.setVisibility(View.VISIBLE);
                    // The same steps for panel 3.
                    mBitmap_3 = BitmapFactory.decodeFile(mUserList.get(position).imagePath);
                    String dateStr = DateUtil.getDateStringWithToday(this, mUserList.get(position).year,
                            mUserList.get(position).month, mUserList.get(position).day);
                    mTextViewDayDiv4_3.setText(dateStr);

                    if(mAttacherCustom_3 == null)
                    {
                        mImageViewCustomDiv4_3.setImageBitmap(mBitmap_3);
                        mAttacherCustom_3 = new PhotoViewAttacher(mImageViewCustomDiv4_3, "Div4Activity", 3);
                        mAttacherCustom_3.setScaleType(ScaleType.FIT_XY);
                    }
                    else
                    {
                        mAttacherCustom_3.setImageBitmap(mBitmap_3);
                    }
                    // Same counter-rotation and reset, using panel 3's customer count.
                    mAttacherCustom_3.setPhotoViewRotation(360-mRotationCountCustom_3*90);
                    mAttacherCustom_3.setScale(DEFAULT_MIN_SCALE, width/2, height/2, false);
                    mRotationCountCustom_3 = 0;

                    if(mImageViewAddDiv4_3.getVisibility() == View.VISIBLE){
                        mImageViewAddDiv4_3.setVisibility(View.GONE);
                    }

                }else if(mCurrentImageAdd == IMAGE_ADD_RIGHT_2){
                    mLayoutRotationValueDiv4_4.setVisibility(View.GONE);
                    mImageViewSampleDiv4_4.setVisibility(View.GONE);
                    mLayoutPopupDiv4_4.setVisibility(View.GONE);

                    mImageViewCustomDiv4_4.setVisibility(View.VISIBLE);

                    mTextViewDayDiv4_4.setVisibility(View.VISIBLE);
                    // The same steps for panel 4.
                    mBitmap_4 = BitmapFactory.decodeFile(mUserList.get(position).imagePath);
                    String dateStr = DateUtil.getDateStringWithToday(this, mUserList.get(position).year,
                            mUserList.get(position).month, mUserList.get(position).day);
                    mTextViewDayDiv4_4.setText(dateStr);

                    if(mAttacherCustom_4 == null)
                    {
                        mImageViewCustomDiv4_4.setImageBitmap(mBitmap_4);
                        mAttacherCustom_4 = new PhotoViewAttacher(mImageViewCustomDiv4_4, "Div4Activity", 4);
                        mAttacherCustom_4.setScaleType(ScaleType.FIT_XY);
                    }
                    else
                    {
                        mAttacherCustom_4.setImageBitmap(mBitmap_4);
                    }
                    // Same counter-rotation and reset, using panel 4's customer count.
                    mAttacherCustom_4.setPhotoViewRotation(360-mRotationCountCustom_4*90);
                    mAttacherCustom_4.setScale(DEFAULT_MIN_SCALE, width/2, height/2, false);
                    mRotationCountCustom_4 = 0;

                    if(mImageViewAddDiv4_4.getVisibility() == View.VISIBLE){
                        mImageViewAddDiv4_4.setVisibility(View.GONE);
                    }
                }
                // Closes the customer grid and clears the target on every tap in it.
                mGridViewCustomerImageDiv4.setVisibility(View.GONE);
                mCurrentImageAdd = 0;
                break;

            default:break;
        }
    }

    /**
     * With a grid open, back closes it and hides the no-image text. Only when neither grid is
     * showing does back finish the activity. It returns true for every key without calling super,
     * so no key reaches the default handling from here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        if(keyCode == KeyEvent.KEYCODE_BACK){

            // Both grids must be hidden before back leaves the screen.
            if(mGridViewSampleImageDiv4.getVisibility() == View.GONE && mGridViewCustomerImageDiv4.getVisibility() == View.GONE){

                finish();
            }else{

                if(mGridViewSampleImageDiv4.getVisibility() == View.VISIBLE){
                    mGridViewSampleImageDiv4.setVisibility(View.GONE);
                }

                if(mGridViewCustomerImageDiv4.getVisibility() == View.VISIBLE){
                    mGridViewCustomerImageDiv4.setVisibility(View.GONE);
                }

                // Hidden as well, since the grid it described is now closed.
                noImageText.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Opens a 300 ms single-tap window for panel 1: it posts MSG_TOUCH_DETECT_L1 and marks the
     * state DETECT. It is ignored while the state is anything other than NO_DETECT, and when the
     * handler is null, which is before onCreate or after onDestroy. It is static, so callers need
     * no instance.
     */
    public static void TouchDetectorStartL1(){

        if(mUiHandler != null && mTouchDetect_1 == TOUCH_EVENT_NO_DETECT){
            mUiHandler.sendEmptyMessageDelayed(UiHandler.MSG_TOUCH_DETECT_L1, 300);
            mTouchDetect_1 = TOUCH_EVENT_DETECT;
        }
    }

    /**
     * Sets panel 1's state directly. Any value other than DETECT set inside the window keeps
     * UiHandler from toggling the popup. GESTURE also blocks new windows until the state is set
     * back to NO_DETECT.
     */
    public static void setTouchDetectL1(int touchDetect){

        mTouchDetect_1 = touchDetect;
    }

    /**
     * Returns panel 1's current state code.
     */
    public static int getTouchDetectL1(){

        return mTouchDetect_1;
    }

    /**
     * Same as the L1 starter, for panel 3, whose state is kept in mTouchDetect_3.
     */
    public static void TouchDetectorStartL2(){

        if(mUiHandler != null && mTouchDetect_3 == TOUCH_EVENT_NO_DETECT){
            mUiHandler.sendEmptyMessageDelayed(UiHandler.MSG_TOUCH_DETECT_L2, 300);
            mTouchDetect_3 = TOUCH_EVENT_DETECT;
        }
    }

    /**
     * Sets panel 3's state, with the same effects as setTouchDetectL1.
     */
    public static void setTouchDetectL2(int touchDetect){

        mTouchDetect_3 = touchDetect;
    }

    /**
     * Returns panel 3's state code.
     */
    public static int getTouchDetectL2(){

        return mTouchDetect_3;
    }

    /**
     * Same as the L1 starter, for panel 2, whose state is kept in mTouchDetect_2.
     */
    public static void TouchDetectorStartR1(){

        if(mUiHandler != null && mTouchDetect_2 == TOUCH_EVENT_NO_DETECT){
            mUiHandler.sendEmptyMessageDelayed(UiHandler.MSG_TOUCH_DETECT_R1, 300);
            mTouchDetect_2 = TOUCH_EVENT_DETECT;
        }
    }

    /**
     * Sets panel 2's state.
     */
    public static void setTouchDetectR1(int touchDetect){

        mTouchDetect_2 = touchDetect;
    }

    /**
     * Returns panel 2's state code.
     */
    public static int getTouchDetectR1(){

        return mTouchDetect_2;
    }

    /**
     * Same as the L1 starter, for panel 4, whose state is kept in mTouchDetect_4.
     */
    public static void TouchDetectorStartR2(){

        if(mUiHandler != null && mTouchDetect_4 == TOUCH_EVENT_NO_DETECT){
            mUiHandler.sendEmptyMessageDelayed(UiHandler.MSG_TOUCH_DETECT_R2, 300);
            mTouchDetect_4 = TOUCH_EVENT_DETECT;
        }
    }

    /**
     * Sets panel 4's state.
     */
    public static void setTouchDetectR2(int touchDetect){

        mTouchDetect_4 = touchDetect;
    }

    /**
     * Returns panel 4's state code.
     */
    public static int getTouchDetectR2(){

        return mTouchDetect_4;
    }

    /**
     * Offers the picture sources for the pending panel. The choice is read from the tapped row's
     * text. The sample label opens the category list, the temporary label opens the capture
     * folder, and any other row opens the current customer's album. A customer whose sign path has
     * no .png goes through the signature screen first.
     */
    private void showLoadImageDialog()
    {
        // One item array is used when a customer is attached and another when none is.
        int arrayId = (mCurrentInfo != null) ? R.array.image_folder3 : R.array.image_folder_2;
        final List<String> items = Arrays.asList(getResources().getStringArray(arrayId));

        final PopupDialog dialog = new PopupDialog(this, null);
        dialog.setListView();
        dialog.setCancelableDlg(true);
        dialog.showDialog(getString(R.string.str_import_image), null);

        // The adapter goes on the list view that setListView created, after the dialog is already
        // showing.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.dialog_listview_list, items);
        ListView listView = dialog.getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                TextView textView = (TextView)view;
                // Rows are matched by comparing their text with the string resources, not by
                // position.
                if(textView.getText().equals(getResources().getString(R.string.str_sample_picture_t)))
                    categoryListDialog();
                else if(textView.getText().equals(getResources().getString(R.string.str_temporary_picture)))
                    showTempAlbum();
                else
                {
                    // Customer rows lead here. A sign path containing .png lets the album open
                    // directly.
                    if(mCurrentInfo.getSignImagePath().contains(".png"))
                        showSelectedCustomerAlbum(mCurrentInfo);
                    else
                    {
                        if(!mCurrentInfo.getSignImagePath().contains(".png"))
                        {
                            // Kept for onActivityResult, which saves the signature to this
                            // customer and then opens the album.
                            mSelectedInfo = mCurrentInfo;
                            Intent intent = new Intent(DivisionFourActivity.this, PersonalInformationCollectionAgreement.class);
                            intent.putExtra("AGREE_SIGN_ONLY", true);
                            startActivityForResult(intent, PersonalInformationCollectionAgreement.REQUEST_AGREE_SIGN_ONLY);
                        }
                        else
                            showSelectedCustomerAlbum(mCurrentInfo);
                    }
                }

                // The dialog is dismissed after every choice, including the one that starts the
                // signature screen.
                dialog.dismiss();
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Lists mCategoryList. A pick fills and shows the sample grid, unless the grid is already
     * open, in which case the tap only closes the dialog.
     */
    private void categoryListDialog()
    {
        final PopupDialog dialog = new PopupDialog(this, null);
        dialog.setListView();
        dialog.setCancelableDlg(true);
        dialog.showDialog(getString(R.string.str_category), null);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.dialog_listview_list, mCategoryList);
        ListView listView = dialog.getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                if(mGridViewSampleImageDiv4.getVisibility() != View.VISIBLE)
                {
                    String compare = mCategoryList.get(position);
                    // The localized scalp label is mapped back to the folder name SCALP; other
                    // labels are already folder names.
                    if (getString(R.string.str_scalp).equals(compare))
                        sampleImageSet("SCALP");
                    else
                        sampleImageSet(mCategoryList.get(position));

                    // The grid is shown before the count check, so the no-image text appears over
                    // a visible, empty grid.
                    mGridViewSampleImageDiv4.setVisibility(View.VISIBLE);
                    gridViewCountCheck(mGridViewSampleImageDiv4);
                }

                dialog.dismiss();
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Lists every customer by name. Picking one opens that customer's album, or first the
     * signature screen when the sign path has no .png; in that case the customer is kept in
     * mSelectedInfo for onActivityResult.
     */
    private void diagnosisAlbumListDialog()
    {
        // Declared final so that the click listener can index it by row position.
        final CustomerInfoItem[] list = mCustomerPresenter.getAllCustomerInfo();
        List<String> nameList = new ArrayList<String>();
        for(CustomerInfoItem info : list)
            nameList.add(info.getName());

        final PopupDialog dialog = new PopupDialog(this, null);
        dialog.setListView();
        dialog.setCancelableDlg(true);
        dialog.showDialog(getString(R.string.str_customer_album), null);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.dialog_listview_list, nameList);
        ListView listView = dialog.getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // list[position] lines up with the tapped row, because nameList was built from
                // list in the same order.
                if(!list[position].getSignImagePath().contains(".png"))
                {
                    // Saved before the signature screen starts, because onActivityResult needs it
                    // to store the signature path.
                    mSelectedInfo = list[position];
                    Intent intent = new Intent(DivisionFourActivity.this, PersonalInformationCollectionAgreement.class);
                    intent.putExtra("AGREE_SIGN_ONLY", true);
                    startActivityForResult(intent, PersonalInformationCollectionAgreement.REQUEST_AGREE_SIGN_ONLY);
                }
                else
                    showSelectedCustomerAlbum(list[position]);

                dialog.dismiss();
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Refills mUserList with the given customer's pictures, looked up by phone, and shows them in
     * the customer grid. It does nothing if the grid is already visible, so an open grid's
     * positions stay in step with mUserList.
     */
    private void showSelectedCustomerAlbum(CustomerInfoItem info)
    {
        if(mGridViewCustomerImageDiv4.getVisibility() != View.VISIBLE)
        {
            // Cleared first, so that pictures from the onCreate preload or an earlier album do not
            // remain.
            mUserList.clear();
            CustomerPreItem[] list = mCustomerPresenter.getCustomerPreItems(info.getPhone());
            for(CustomerPreItem item : list)
            {
                UserPictureData ps = new UserPictureData();
                ps.year = item.getDiagnosisYear();
                ps.month = item.getDiagnosisMonth();
                ps.day = item.getDiagnosisDay();
                ps.imagePath = item.getImagePath();

                mUserList.add(ps);
            }

            // A new adapter on each call; the scroll listener and onDestroy always use the current
            // one.
            mUserImageAdapter = new UserImageAdapter(getBaseContext(), mUserList);
            mGridViewCustomerImageDiv4.setAdapter(mUserImageAdapter);
            mGridViewCustomerImageDiv4.setVisibility(View.VISIBLE);
            gridViewCountCheck(mGridViewCustomerImageDiv4);
        }
    }

    /**
     * Shows every file in the diagnosis directory in the customer grid, newest first. Its entries
     * carry only a path and no date. A missing folder gives an empty grid with the no-image text.
     */
    private void showTempAlbum()
    {
        if(mGridViewCustomerImageDiv4.getVisibility() != View.VISIBLE){
            // Cleared even when the folder turns out to be missing, so the grid then opens empty.
            mUserList.clear();
            String diagnosisDir = Common.getDiagnosisDir(this);
            File diagnosisDirFile = new File(diagnosisDir);

            if(diagnosisDirFile.exists()){

                File[] fileList = diagnosisDirFile.listFiles();
                // Sorting is skipped when there are zero files or one file.
                if(fileList != null && fileList.length > 1){
                    // newest first
                    Arrays.sort(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File file1, File file2)
                        {
                            // Returns -1 when file1 is newer, so later modification times come
                            // first; equal times give 0.
                            return file1.lastModified() > file2.lastModified() ?
                                    -1 : file1.lastModified() < file2.lastModified() ?
                                    1 : 0;
                        }
                    });
                }

                // listFiles returns null when the path cannot be listed as a directory, and the
                // grid is then shown empty.
                if(fileList != null){
                    for(File file : fileList){
                        UserPictureData ps = new UserPictureData();
                        ps.imagePath = file.getPath();
                        mUserList.add(ps);
                    }
                }
            }

            // The same adapter type as the customer album, so onItemClick reads either list the
            // same way.
            mUserImageAdapter = new UserImageAdapter(getBaseContext(), mUserList);
            mGridViewCustomerImageDiv4.setAdapter(mUserImageAdapter);
            mGridViewCustomerImageDiv4.setVisibility(View.VISIBLE);
            gridViewCountCheck(mGridViewCustomerImageDiv4);
        }
    }

    /**
     * Gives both grids the same cache-trimming logic through their adapters. When scrolling stops,
     * it trims everything more than 50 positions outside the visible range. During a fling, it
     * trims once, on the side the grid moved away from.
     */
    private void initScrollListener()
    {
        mGridViewCustomerImageDiv4.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // Last scroll state, or -1 once the fling trim has run. firstPosition and lastPosition
            // hold the visible range at the last idle or fling start.
            private int state = -1;
            private int firstPosition;
            private int lastPosition;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Recorded for onScroll, which acts only while the state is FLING.
                state = scrollState;
                switch (scrollState)
                {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                    {
                        // For example, with items 120 to 135 visible, the adapter's front and rear
                        // trims receive 70 and 185.
                        firstPosition = view.getFirstVisiblePosition();
                        lastPosition = view.getLastVisiblePosition();
                        Log.i("onScrollStateChanged", "SCROLL_STATE_IDLE " + firstPosition);
                        if(mUserImageAdapter != null)
                        {
                            mUserImageAdapter.frontClearBuffer(firstPosition - 50);
                            mUserImageAdapter.rearClearBuffer(lastPosition + 50);
                        }
                        break;
                    }
                    case OnScrollListener.SCROLL_STATE_FLING:
                    {
                        // Records where the fling began, so that onScroll can tell which way it
                        // moved.
                        firstPosition = view.getFirstVisiblePosition();
                        lastPosition = view.getLastVisiblePosition();
                        Log.i("onScrollStateChanged", "SCROLL_STATE_FLING " + firstPosition);
                        break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // On the first scroll callback of a fling after the first visible item has
                // changed, it trims before the old first item when moving forward, or after the
                // old last item when moving back. It then sets the state to -1 so this runs once
                // per fling.
                if(state == OnScrollListener.SCROLL_STATE_FLING)
                {
                    if(firstPosition < firstVisibleItem)
                    {
                        if(mUserImageAdapter != null)
                            mUserImageAdapter.frontClearBuffer(firstPosition - 1);

                        state = -1;
                    }

                    if(firstPosition > firstVisibleItem)
                    {
                        if(mUserImageAdapter != null)
                            mUserImageAdapter.rearClearBuffer(lastPosition + 1);

                        state = -1;
                    }
                }

                // Logs the visible range on every scroll callback.
                Log.i("onScrollStateChanged", "onScroll " + firstVisibleItem + ", " + visibleItemCount + ", " + totalItemCount);
            }
        });

        // The same logic for the sample grid, working on mSampleImageAdapter.
        mGridViewSampleImageDiv4.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            private int state = -1;
            private int firstPosition;
            private int lastPosition;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                state = scrollState;
                switch (scrollState)
                {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                    {
                        firstPosition = view.getFirstVisiblePosition();
                        lastPosition = view.getLastVisiblePosition();
                        Log.i("onScrollStateChanged", "SCROLL_STATE_IDLE " + firstPosition);
                        if(mSampleImageAdapter != null)
                        {
                            // The same ±50 margin around the visible range as the customer grid.
                            mSampleImageAdapter.frontClearBuffer(firstPosition - 50);
                            mSampleImageAdapter.rearClearBuffer(lastPosition + 50);
                        }
                        break;
                    }
                    case OnScrollListener.SCROLL_STATE_FLING:
                    {
                        firstPosition = view.getFirstVisiblePosition();
                        lastPosition = view.getLastVisiblePosition();
                        Log.i("onScrollStateChanged", "SCROLL_STATE_FLING " + firstPosition);
                        break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The same single trim per fling, with its direction taken from the fling's
                // starting position.
                if(state == OnScrollListener.SCROLL_STATE_FLING)
                {
                    if(firstPosition < firstVisibleItem)
                    {
                        if(mSampleImageAdapter != null)
                            mSampleImageAdapter.frontClearBuffer(firstPosition - 1);

                        state = -1;
                    }

                    if(firstPosition > firstVisibleItem)
                    {
                        if(mSampleImageAdapter != null)
                            mSampleImageAdapter.rearClearBuffer(lastPosition + 1);

                        state = -1;
                    }
                }

                Log.i("onScrollStateChanged", "onScroll " + firstVisibleItem + ", " + visibleItemCount + ", " + totalItemCount);
            }
        });
    }
}
