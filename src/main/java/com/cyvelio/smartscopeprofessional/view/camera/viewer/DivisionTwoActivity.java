/*
 * Shows two images side by side for comparison, each pane holding either a customer capture or a
 * sample picture, with rotate, zoom and full-screen controls; launched with a "getimage" extra it
 * instead acts as a picker that shows one chosen image full screen. onCreate fills the left pane
 * from an image path or a stored customer record and preloads that customer's captures into
 * mUserList. The add buttons record which pane to fill in mCurrentImageAdd and open a source
 * dialog, and onItemClick then decodes the picked image into that pane's bitmap and zoom attacher.
 * Callers report single taps on a pane through the static TouchDetectorStart and setTouchDetect
 * methods, and UiHandler confirms them after a 300 ms delay and toggles that pane's popup of
 * controls. Static fields carry the touch state and the picker flag across instances, so onDestroy
 * resets them.
 */
package com.cyvelio.smartscopeprofessional.view.camera.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
 * Serves as its own click listener for every button and for the right add image, and as the item
 * listener for both grids, dispatching on the view or parent id.
 */
public class DivisionTwoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Pane selectors stored in mCurrentImageAdd by the add buttons; 0 there means no pane is
	 * waiting for a picture, and onItemClick restores 0 after filling one.
	 */
	private final int IMAGE_ADD_LEFT = 1;
	private final int IMAGE_ADD_RIGHT = 2;
	
	// Google Analytics event names
	private static final String TAG = "DivisionTwoActivity";
	/**
	 * Analytics events are grouped under the activity tag; the remaining constants are the action
	 * and label strings passed to trackEvent.
	 */
	private static final String GA_EVENT_CATEGORY = TAG;
	private static final String GA_EVENT_CATEGORY_ADD_PICTURE = "Add";
	private static final String GA_EVENT_ACTION_PRESS_BUTTON = "PressButton";
	private static final String GA_EVENT_ACTION_FULL_SCREEN = "FullScreen";
	private static final String GA_EVENT_ACTION_DIVIDED_SCREEN = "DividedScreen";
	private static final String GA_EVENT_ACTION_ROTATE = "Rotate";
	private static final String GA_EVENT_ACTION_ZOOM_IN = "ZoomIn";
	private static final String GA_EVENT_ACTION_ZOOM_OUT = "ZoomOut";
	
	private Context mContext = null;
	
	/**
	 * One zoom attacher per image view. Each pane stacks a customer view and a sample view, and
	 * the popup buttons drive only the visible one. Only the left customer attacher is made in
	 * onCreate; the others are created on first use in onItemClick, so they are null until that
	 * pane has been filled from that source.
	 */
	private PhotoViewAttacher mAttacherCustom_1 = null;
	private PhotoViewAttacher mAttacherCustom_2 = null;
	private PhotoViewAttacher mAttacherSample_1 = null;
	private PhotoViewAttacher mAttacherSample_2 = null;
	
	/**
	 * Static so the static TouchDetectorStart methods can post to it; onCreate sets it and
	 * onDestroy clears it, after which those methods post nothing.
	 */
	private static UiHandler mUiHandler;
	private RelativeLayout mRootLayout;
	private LinearLayout mLayoutHalfScreenDiv2 = null;
	private LinearLayout mLayoutRotationValueDiv2_1 = null;
	private LinearLayout mLayoutRotationValueDiv2_2 = null;
	private LinearLayout mLayoutPopupDiv2_1 = null;
	private LinearLayout mLayoutPopupDiv2_2 = null;
	private GridView mGridViewSampleImageDiv2 = null;
	private GridView mGridViewCustomerImageDiv2 = null;
	private ImageView mImageViewCustomDiv2_1 = null;
	private ImageView mImageViewCustomDiv2_2 = null;
	private ImageView mImageViewSampleDiv2_1 = null;
	private ImageView mImageViewSampleDiv2_2 = null;
	private ImageView mImageViewAddDiv2_2 = null;
	private ImageView mImageViewFullDiv2 = null;
	private TextView mTextViewDayDiv2_1 = null;
	private TextView mTextViewDayDiv2_2 = null;
	private TextView mTextViewRotationValueDiv2_1 = null;
	private TextView mTextViewRotationValueDiv2_2 = null;
	private TextView noImageText;
	private Button mButtonRotationDiv2_1 = null;
	private Button mButtonRotationDiv2_2 = null;
	private Button mButtonZoomInDiv2_1 = null;
	private Button mButtonZoomInDiv2_2 = null;
	private Button mButtonZoomOutDiv2_1 = null;
	private Button mButtonZoomOutDiv2_2 = null;
	private Button mButtonFullDiv2_1 = null;
	private Button mButtonFullDiv2_2 = null;
	private Button mButtonHalfDiv2 = null;
	private Button mButtonAddDiv2_1 = null;
	private Button mButtonAddDiv2_2 = null;
	
	private UserImageAdapter mUserImageAdapter = null;
	private SampleImageAdapter mSampleImageAdapter = null;
	/**
	 * Customer whose captures make up the album; taken from the intent or from the stored record
	 * in onCreate, and null when neither supplies one.
	 */
	private CustomerInfoItem mCurrentInfo;
	/**
	 * Customer waiting for a signature: set just before the agreement screen is started, then read
	 * and cleared in onActivityResult.
	 */
	private CustomerInfoItem mSelectedInfo;

	/**
	 * Bitmap last loaded into each pane, shown by the matching full-screen button and recycled in
	 * onDestroy.
	 */
	private Bitmap mBitmap_1 = null;
	private Bitmap mBitmap_2 = null;
	// Intent extras
	public static final String INTENT_IMAGE_PATH = "INTENT_IMAGE_PATH";
	public static final String INTENT_CUSTOMER_PREID = "INTENT_CUSTOMER_PREID";
	public static final String INTENT_CUSTOMER_INFO = "INTENT_CUSTOMER_INFO";
	/**
	 * Static picker-mode flag, set in onResume when the intent carries a "getimage" extra and
	 * cleared only in onDestroy. While true, a grid pick opens the image full screen instead of
	 * filling a pane, and both the half-screen button and Back finish the activity.
	 */
	public static boolean isLoadImage;
	
	/**
	 * The path is set only on the image-path launch; the date parts come either from that file
	 * name or from the stored record, and they feed the left pane's date label.
	 */
	private String mFilePath = null;
	private String mFileYear = null;
	private String mFileMon = null;
	private String mFileDay = null;
	
	/**
	 * Quarter turns applied to each view, cycling 0 to 3 and shown as the count times 90 degrees;
	 * loading a new picture into a view uses the count to undo the rotation and then zeroes it.
	 */
	private int mRotationCountCustom_1 = 0;
	private int mRotationCountCustom_2 = 0;
	private int mRotationCountSample_1 = 0;
	private int mRotationCountSample_2 = 0;
	
	// Add picture flag
	private int mCurrentImageAdd = 0;
	
	/**
	 * Tap-detection states shared with callers through the static accessors. A pane starts in and
	 * returns to TOUCH_EVENT_NO_DETECT, is TOUCH_EVENT_DETECT while the 300 ms check is pending,
	 * and stays put while TOUCH_EVENT_GESTURE is set.
	 */
	private static int TOUCH_EVENT_NO_DETECT = 3;
	private static int TOUCH_EVENT_DETECT = 4;
	private static int TOUCH_EVENT_DOUBLE_TAB = 5;
	private static int TOUCH_EVENT_GESTURE = 6;
	private static int mTouchDetect_1 = TOUCH_EVENT_NO_DETECT;
	private static int mTouchDetect_2 = TOUCH_EVENT_NO_DETECT;
	
	/**
	 * Scale that every newly loaded picture is reset to, zoomed about the screen center.
	 */
	private static float DEFAULT_MIN_SCALE = 1.0f;
	
	private static int TOUCH_EVENT_DRAG = 7;
	/**
	 * mSampleList is rebuilt per category by sampleImageSet and set to null in onDestroy, while
	 * mUserList is cleared and refilled in place by the album methods. mCategoryList holds the
	 * sample folder names with SCALP replaced by its localized label.
	 */
	private ArrayList<SamplePictureData> mSampleList = new ArrayList<SamplePictureData>();
	private final ArrayList<UserPictureData> mUserList = new ArrayList<UserPictureData>();
	private final ArrayList<String> mCategoryList = new ArrayList<String>();
	
	private CustomerPresenter mCustomerPresenter = null;
	/**
	 * Static handle to the running instance, set in onResume whenever picker mode is entered.
	 */
	public static Activity DivisionTwo_Activity;
	
	// Built-in sample images
	private final int [] sampleImageId = { 
	    	R.drawable.sample1, R.drawable.sample2, R.drawable.sample3, R.drawable.sample4,
	    	R.drawable.sample5, R.drawable.sample6, R.drawable.sample7, R.drawable.sample8,
	    	R.drawable.sample9, R.drawable.sample10, R.drawable.sample11, R.drawable.sample12,
	    	R.drawable.sample13, R.drawable.sample14, R.drawable.sample15, R.drawable.sample16
		};
	
	/**
	 * Captions shown for the built-in samples. sampleImageSet reads sampleImageId, this array and
	 * sampleImageCategory with one shared index, so all three must keep the same length and order;
	 * each holds sixteen entries.
	 */
	private final String [] sampleImageSubText = {
  		"M자탈모", "O자탈모", "U자탈모", "건성두피1", "건성두피2", "민감두피1",
  		"민감두피2", "비듬두피1", "비듬두피2", "정상두피1", "정상두피2", "지성두피1",
  		"지성두피2", "지성두피3", "탈모두피1", "탈모두피2"
	};
	
	/**
	 * Every built-in sample is in SCALP, so only that category lists built-in pictures; other
	 * categories show only the files in their folder.
	 */
	private final String [] sampleImageCategory = {
  		"SCALP", "SCALP", "SCALP", "SCALP",
  		"SCALP", "SCALP", "SCALP", "SCALP",
  		"SCALP", "SCALP", "SCALP", "SCALP",
  		"SCALP", "SCALP", "SCALP", "SCALP"
	};
	
	/**
	 * Runs the delayed end of a tap check on the main thread. A message arrives 300 ms after
	 * TouchDetectorStartL or TouchDetectorStartR. If the pane's state still reads
	 * TOUCH_EVENT_DETECT at that point, the tap counts as a single tap.
	 */
	private class UiHandler extends Handler {
		public static final int MSG_TOUCH_DETECT_L = 1;
		public static final int MSG_TOUCH_DETECT_R = 2;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_TOUCH_DETECT_L:
					// A confirmed tap toggles this pane's popup, and showing it also hides the
					// other pane's popup.
					if(mTouchDetect_1 == TOUCH_EVENT_DETECT){
						if(mLayoutPopupDiv2_1.getVisibility() == View.GONE) {
							mLayoutPopupDiv2_1.setVisibility(View.VISIBLE);
							mLayoutPopupDiv2_2.setVisibility(View.GONE);
						} else if(mLayoutPopupDiv2_1.getVisibility() == View.VISIBLE) {
							mLayoutPopupDiv2_1.setVisibility(View.GONE);
						}
					}
					// Ends the check so the next tap can start a new one. A gesture state is left
					// for a later setTouchDetectL call to clear, and until then
					// TouchDetectorStartL posts nothing.
					if(mTouchDetect_1 != TOUCH_EVENT_GESTURE) {
						mTouchDetect_1 = TOUCH_EVENT_NO_DETECT;
					}
				  	break;
				case MSG_TOUCH_DETECT_R:
					if(mTouchDetect_2 == TOUCH_EVENT_DETECT){
						if(mLayoutPopupDiv2_2.getVisibility() == View.GONE) {
							mLayoutPopupDiv2_2.setVisibility(View.VISIBLE);
							mLayoutPopupDiv2_1.setVisibility(View.GONE);
						} else if(mLayoutPopupDiv2_2.getVisibility() == View.VISIBLE) {
							mLayoutPopupDiv2_2.setVisibility(View.GONE);
						}
					}
					if(mTouchDetect_2 != TOUCH_EVENT_GESTURE) {
						mTouchDetect_2 = TOUCH_EVENT_NO_DETECT;
					}
				  	break;
			}
		}
	};
	
	/**
	 * Binds the views and listeners, then fills the left customer pane. Two launch forms are
	 * accepted: a customer record id in INTENT_CUSTOMER_PREID, or, when that extra is absent, an
	 * image path plus an optional parcelable customer. Analytics is initialised last, before
	 * onStart starts it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setContentView(R.layout.activity_division_two);
		
		// Must exist before a tap reaches TouchDetectorStartL or TouchDetectorStartR, which do
		// nothing while the handler is null.
		mUiHandler = new UiHandler();
		mCustomerPresenter = CustomerPresenter.getInstance(this);
		
		// Root layout
		mRootLayout = (RelativeLayout)findViewById(R.id.division_two_root_layout);
		
		// Layouts
		mLayoutHalfScreenDiv2 = (LinearLayout)findViewById(R.id.layout_div2_half_screen);
		mLayoutRotationValueDiv2_1 = (LinearLayout)findViewById(R.id.layout_div2_rotation_value_l);
		mLayoutRotationValueDiv2_2 = (LinearLayout)findViewById(R.id.layout_div2_rotation_value_r);
		mLayoutPopupDiv2_1 = (LinearLayout)findViewById(R.id.layout_div2_popup_l);
		mLayoutPopupDiv2_2 = (LinearLayout)findViewById(R.id.layout_div2_popup_r);
		
		// Half screen and add buttons
		mButtonHalfDiv2 = (Button)findViewById(R.id.btn_div2_half);
		mButtonAddDiv2_1 = (Button)findViewById(R.id.btn_div2_add_l);
		mButtonAddDiv2_2 = (Button)findViewById(R.id.btn_div2_add_r);
		
		// Popup buttons
		mButtonRotationDiv2_1 = (Button)findViewById(R.id.btn_div2_rotation_l);
		mButtonRotationDiv2_2 = (Button)findViewById(R.id.btn_div2_rotation_r);
		mButtonZoomInDiv2_1 = (Button)findViewById(R.id.btn_div2_zoom_in_l);
		mButtonZoomInDiv2_2 = (Button)findViewById(R.id.btn_div2_zoom_in_r);
		mButtonZoomOutDiv2_1 = (Button)findViewById(R.id.btn_div2_zoom_out_l);
		mButtonZoomOutDiv2_2 = (Button)findViewById(R.id.btn_div2_zoom_out_r);
		mButtonFullDiv2_1 = (Button)findViewById(R.id.btn_div2_full_l);
		mButtonFullDiv2_2 = (Button)findViewById(R.id.btn_div2_full_r);
		
		// No Image text view
		noImageText = (TextView)findViewById(R.id.no_image);
		
		// OnClickListener
		mButtonRotationDiv2_1.setOnClickListener(this);
		mButtonRotationDiv2_2.setOnClickListener(this);
		mButtonZoomInDiv2_1.setOnClickListener(this);
		mButtonZoomInDiv2_2.setOnClickListener(this);
		mButtonZoomOutDiv2_1.setOnClickListener(this);
		mButtonZoomOutDiv2_2.setOnClickListener(this);
		mButtonFullDiv2_1.setOnClickListener(this);
		mButtonFullDiv2_2.setOnClickListener(this);
		mButtonHalfDiv2.setOnClickListener(this);
		mButtonAddDiv2_1.setOnClickListener(this);
		mButtonAddDiv2_2.setOnClickListener(this);
		
		// Get device size
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// Long side of the display in pixels, whatever the orientation; it caps the width of the
		// right pane's date label.
		int longSide = 0;
		if (dm.heightPixels > dm.widthPixels)
			longSide = dm.heightPixels;
		else
			longSide = dm.widthPixels;
		
		// Date text views
		mTextViewDayDiv2_1 =  (TextView)findViewById(R.id.textview_div2_day_l);
		mTextViewDayDiv2_2 =  (TextView)findViewById(R.id.textview_div2_day_r);

		if (longSide != 0) {
			// Caps the label at a fifth of the long side minus 15 px: on a 1920 x 1080 display
			// that is 1920 / 5 - 15 = 369 px.
			mTextViewDayDiv2_2.setMaxWidth(longSide / 5 - 15);
		}

		mTextViewRotationValueDiv2_1 = (TextView)findViewById(R.id.textview_div2_rotation_value_l);
		mTextViewRotationValueDiv2_2 = (TextView)findViewById(R.id.textview_div2_rotation_value_r);

		mImageViewCustomDiv2_1 = (ImageView)findViewById(R.id.imageview_custom_div2_l);
		mImageViewCustomDiv2_2 = (ImageView)findViewById(R.id.imageview_custom_div2_r);
		mImageViewSampleDiv2_1 = (ImageView)findViewById(R.id.imageview_sample_div2_l);
		mImageViewSampleDiv2_2 = (ImageView)findViewById(R.id.imageview_sample_div2_r);
		mImageViewAddDiv2_2 = (ImageView)findViewById(R.id.imageview_div2_add_r);
		mImageViewFullDiv2 = (ImageView)findViewById(R.id.imageview_div2_full);
		mImageViewAddDiv2_2.setOnClickListener(this);
		
		mGridViewSampleImageDiv2 = (GridView)findViewById(R.id.gridview_div2_sample_image);
		mGridViewSampleImageDiv2.setOnItemClickListener(this);

		mGridViewCustomerImageDiv2 = (GridView)findViewById(R.id.gridview_div2_customer_image);
		mGridViewCustomerImageDiv2.setOnItemClickListener(this);
		
		initScrollListener();
		
		// The left customer view gets its attacher here because it is filled at launch.
		mAttacherCustom_1 = new PhotoViewAttacher(mImageViewCustomDiv2_1
				, "Div2Activity", 1);
		mAttacherCustom_1.setScaleType(ImageView.ScaleType.FIT_XY);

		// -1 is the default when no record id was passed, and it selects the image-path launch.
		int customerItemId = getIntent().getIntExtra(INTENT_CUSTOMER_PREID, -1);
		if (customerItemId == -1) {
			mFilePath = getIntent().getStringExtra(INTENT_IMAGE_PATH);
			mCurrentInfo = getIntent().getParcelableExtra(INTENT_CUSTOMER_INFO);
			if (mFilePath != null) {
				mBitmap_1 = BitmapFactory.decodeFile(mFilePath);

				// The file name must contain "capture_" followed by eight digits: characters 0-3
				// are read as the year, 4-5 as the month and 6-7 as the day. A path without that
				// marker makes the index 1 lookup throw ArrayIndexOutOfBoundsException.
				String fName = mFilePath.split("capture_")[1];
				mFileYear = fName.substring(0, 4);
				mFileMon = fName.substring(4, 6);
				mFileDay = fName.substring(6, 8);
			}
		}
		else {
			// The stored record supplies the image, the diagnosis date and, through its name and
			// phone, the customer whose album is preloaded below. If no record has this id, the
			// bitmap and the date parts stay null.
			CustomerPreItem customerItem = mCustomerPresenter.getCustomerPreItem(customerItemId);
			if (customerItem != null) {
				mBitmap_1 = BitmapFactory.decodeFile(customerItem.getImagePath());

				mFileYear = customerItem.getDiagnosisYear();
				mFileMon = customerItem.getDiagnosisMonth();
				mFileDay = customerItem.getDiagnosisDay();
				mCurrentInfo = mCustomerPresenter.getCustomerInfo(customerItem.getName(), customerItem.getPhone());
			}
		}
		
		// mBitmap_1 is still null here when neither launch form found an image or decodeFile could
		// not read it.
		mImageViewCustomDiv2_1.setImageBitmap(mBitmap_1);
		
		CustomerPreItem[] customerPreItems;
		// Preloads this customer's captures, looked up by phone, so the picker's "userImage" path
		// in onResume can show them directly; with no customer the list stays empty.
		if (mCurrentInfo != null) {
			customerPreItems = mCustomerPresenter.getCustomerPreItems(mCurrentInfo.getPhone());
			for (CustomerPreItem customerPre:customerPreItems) {
				UserPictureData pictureData = new UserPictureData();
				
				pictureData.year = customerPre.getDiagnosisYear();
				pictureData.month = customerPre.getDiagnosisMonth();
				pictureData.day = customerPre.getDiagnosisDay();
				pictureData.imagePath = customerPre.getImagePath();
				
				mUserList.add(pictureData);
			}
		}

		// The date label is built from the same year, month and day fields, whichever launch form
		// set them.
		String dateString = DateUtil.getDateStringWithToday(this, mFileYear, mFileMon, mFileDay);
		mTextViewDayDiv2_1.setText(dateString);
		
		// Initialize category list
		initCategoryList();
		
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
	
	/**
	 * Picker mode is entered before super.onResume runs. With "sampleImage" the screen is hidden
	 * and the category dialog opens. With "userImage" the customer grid is filled from mUserList
	 * as preloaded in onCreate, and the visibility check keeps an open grid from being rebuilt on
	 * a later resume.
	 */
	@Override
	protected void onResume() {		 
		// Any other value of this extra only sets picker mode and shows nothing.
		if (getIntent().getExtras().getString("getimage") != null) {
			DivisionTwo_Activity = this;
			isLoadImage = true;
			
			String getImageStr = getIntent().getExtras().getString("getimage");
			if (getImageStr.equals("sampleImage")) {
				// The root layout stays hidden until the category dialog closes; categoryListDialog
				// makes it visible again.
				mRootLayout.setVisibility(View.GONE);
				categoryListDialog();
			} else if (getImageStr.equals("userImage")) {
				if (mGridViewCustomerImageDiv2.getVisibility() != View.VISIBLE) {
					mUserImageAdapter = new UserImageAdapter(this.getBaseContext(), mUserList);
					mGridViewCustomerImageDiv2.setAdapter(mUserImageAdapter);
					mGridViewCustomerImageDiv2.setVisibility(View.VISIBLE);
					gridViewCountCheck(mGridViewCustomerImageDiv2);
				}
			}
		}
		
		super.onResume();
	}
	
	/**
	 * Builds the category names from the entries of the sample directory, in the order File.list
	 * returns them, which is unspecified. The SCALP folder is stored under its localized label, so
	 * lookups must map back to the folder name, as sampleImageSet and categoryListDialog do.
	 */
	private void initCategoryList() {
		File imgDir = null;
		imgDir = new File(Common.getSampleDir(this));
		String [] category = imgDir.list();
		
		for (String s : category) {
			if (s.equals("SCALP")) {
				// Localized name of the scalp category
				mCategoryList.add(getString(R.string.str_scalp));
			} else {
				mCategoryList.add(s);
			}
		}
	}
	
	/**
	 * Rebuilds mSampleList for one category, given as the folder name rather than the label: first
	 * the matching built-in samples, then every entry of sampleDir/category. Built-ins carry a
	 * resource id; folder entries carry defaultSampleImage = -1 and an absolute path, which
	 * onItemClick uses to choose how to load each one. A fresh adapter is set on the grid each
	 * time.
	 */
	private void sampleImageSet(String category) {
		if (mSampleList != null) {
			mSampleList.clear();
		}
		
		for (int i = 0; i < sampleImageId.length; i++) {
			if (sampleImageCategory[i].equals(category)) {
				SamplePictureData data = new SamplePictureData();
				data.defaultSampleImage = sampleImageId[i];
				data.SampleText = sampleImageSubText[i];
				data.category = sampleImageCategory[i];
				mSampleList.add(data);
			}
		}
		
		File userSampleImgDir = null;
		String sampleDir = Common.getSampleDir(this);
		// The category list holds the localized name of the scalp category
		String categoryName = category;
		if (category.equals("SCALP")) {
			categoryName = getString(R.string.str_scalp);
		}
		
		// Folder pictures are added only for categories found at startup whose folder still
		// exists.
		if (mCategoryList.contains(categoryName)) {
			userSampleImgDir = new File(sampleDir + File.separator + category);
			if (userSampleImgDir.exists()) {
				String list[] = userSampleImgDir.list();
				
				if (list.length > 0) {
					for (String imagePath : list) {
						SamplePictureData data = new SamplePictureData();
				        String textString = null;
				        String pathSplit[];
				        pathSplit = imagePath.split("/");
				        // File.list returns bare names, so this keeps the whole name, which
				        // becomes the caption.
				        textString = pathSplit[pathSplit.length-1];
				        data.SampleText = textString;
				        data.defaultSampleImage = -1;
		
				        // The path is absolute so that decodeFile in onItemClick can open it
				        // directly.
				        String path = userSampleImgDir.getAbsolutePath() + File.separator + imagePath;
				        data.userSampleImagePath = path;
				        data.category = category;
				        mSampleList.add(data);
					}
				}
			}
		}
		
		mSampleImageAdapter = new SampleImageAdapter(this.getBaseContext(), mSampleList);
		mGridViewSampleImageDiv2.setAdapter(mSampleImageAdapter);
	}
	
	// Sign callback function
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A cancelled agreement returns here with mSelectedInfo still set and no album shown; any
		// other result code goes on.
		if (resultCode == RESULT_CANCELED)
			return;
		
		// Personal information collection and agreement
		if (requestCode == PersonalInformationCollectionAgreement.REQUEST_AGREE_SIGN_ONLY) {
			// The returned sign image is moved into the customer sign folder under the name plus
			// phone, and the new path is saved on the customer record.
			String signImagePath = intent.getStringExtra("SIGN_IMAGE_PATH");
			String customerSignImageDir = Common.getCustomerSignDir(mContext);
			String name = mSelectedInfo.getName();
			String phone = mSelectedInfo.getPhone();
			FilePresenter filePresenter = new FilePresenter();
			String newSignImagePath = filePresenter.renameFile(signImagePath, customerSignImageDir, name + phone);
			
			mSelectedInfo.setSingImagePath(newSignImagePath);
			mCustomerPresenter.updateCustomerInfo(mSelectedInfo);
			
			// The agreement gates the album, so the grid opens only once the signature is stored.
			showSelectedCustomerAlbum(mSelectedInfo);
			
			mSelectedInfo = null;
		}
	}
	
	/**
	 * Releases the attachers, the adapters' cached bitmaps and the pane bitmaps. The static touch
	 * states, handler and picker flag outlive this instance, so they are reset here; otherwise a
	 * later instance could start with a stale TOUCH_EVENT_GESTURE and ignore taps, or start in
	 * picker mode without a "getimage" extra.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAttacherCustom_1 != null) {
			mAttacherCustom_1.cleanup();
			mAttacherCustom_1 = null;
		}
		if (mAttacherCustom_2 != null) {
			mAttacherCustom_2.cleanup();
			mAttacherCustom_2 = null;
		}
		if (mAttacherSample_1 != null) {
			mAttacherSample_1.cleanup();
			mAttacherSample_1 = null;
		}
		if (mAttacherSample_2 != null) {
			mAttacherSample_2.cleanup();
			mAttacherSample_2 = null;
		}
		if (mSampleImageAdapter != null) {
			mSampleImageAdapter.clearBitmapList();
		}
		if (mUserImageAdapter != null) {
			mUserImageAdapter.clearBitmapList();
		}
		isLoadImage = false;
		mUiHandler = null;
		mSampleImageAdapter = null;
		mUserImageAdapter = null;
		mSampleList = null;
		mTouchDetect_1 = TOUCH_EVENT_NO_DETECT;
		mTouchDetect_2 = TOUCH_EVENT_NO_DETECT;
		
		if (mCustomerPresenter != null) {
			mCustomerPresenter.close(this);
			mCustomerPresenter = null;
		}
		
		// Recycled last, after the attachers that display them have been cleaned up.
		Utility.recycleBitmap(mBitmap_1);
		Utility.recycleBitmap(mBitmap_2);
	}

	/**
	 * The display size is read on every click because zoom centers on half its width and height:
	 * on a 1920 x 1080 display that is (960, 540). Each pane's rotate, zoom-in and zoom-out
	 * buttons act on whichever of its two views is visible and do nothing when neither is.
	 */
	@Override
	public void onClick(View v) {
		Point point = new Point();
		
		getWindowManager().getDefaultDisplay().getSize(point);
		// Get display size (width & height)
		int viewWidth = point.x;
		int viewHeight = point.y;

		switch (v.getId()) {
			case R.id.btn_div2_half :
				GoogleAnalyticsUtil.trackEvent(DivisionTwoActivity.this, GA_EVENT_CATEGORY, GA_EVENT_ACTION_PRESS_BUTTON, GA_EVENT_ACTION_DIVIDED_SCREEN);
				// In picker mode the full-screen image is the result of a pick, so leaving it
				// closes the screen; otherwise it returns to the split view.
				if (isLoadImage) {
					finish();
				} else {
					mButtonHalfDiv2.setVisibility(View.GONE);
					mImageViewFullDiv2.setVisibility(View.GONE);
					mLayoutHalfScreenDiv2.setVisibility(View.VISIBLE);
				}
				break;
				
			case R.id.btn_div2_add_l :
			case R.id.btn_div2_add_r :
			case R.id.imageview_div2_add_r :
				GoogleAnalyticsUtil.trackEvent(DivisionTwoActivity.this, GA_EVENT_CATEGORY, GA_EVENT_CATEGORY_ADD_PICTURE, "Picture");
				
				// Both right-side controls select the right pane; the choice is read back when a
				// grid item is picked.
				if (v.getId() == R.id.btn_div2_add_l) {
					mCurrentImageAdd = IMAGE_ADD_LEFT;
				} else {
					mCurrentImageAdd = IMAGE_ADD_RIGHT;
				}
				
				showLoadImageDialog();
				
				break;

			case R.id.btn_div2_rotation_l :
				GoogleAnalyticsUtil.trackEvent(DivisionTwoActivity.this, GA_EVENT_CATEGORY, GA_EVENT_ACTION_PRESS_BUTTON, GA_EVENT_ACTION_ROTATE);
				// The 90 degree turn is applied first, and the counter below then tracks the
				// total, wrapping after four presses: counts 0, 1, 2, 3 show 0, 90, 180, 270, and
				// the next press shows 0 again.
				if (mImageViewCustomDiv2_1.getVisibility() == View.VISIBLE) {
					mAttacherCustom_1.setPhotoViewRotation(90f);
				} else if (mImageViewSampleDiv2_1.getVisibility() == View.VISIBLE) {
					mAttacherSample_1.setPhotoViewRotation(90f);
				}
				
				if (mImageViewCustomDiv2_1.getVisibility() == View.VISIBLE) {
					if (mRotationCountCustom_1 >= 3) {
						mRotationCountCustom_1 = 0;
					} else {
						mRotationCountCustom_1 = mRotationCountCustom_1 + 1;
					}
					mLayoutRotationValueDiv2_1.setVisibility(View.VISIBLE);
					mTextViewRotationValueDiv2_1.setText(String.valueOf(mRotationCountCustom_1 * 90) + "˚");
				} else if (mImageViewSampleDiv2_1.getVisibility() == View.VISIBLE) {
					if (mRotationCountSample_1 >= 3) {
						mRotationCountSample_1 = 0;
					} else {
						mRotationCountSample_1 = mRotationCountSample_1 + 1;
					}
					mLayoutRotationValueDiv2_1.setVisibility(View.VISIBLE);
					mTextViewRotationValueDiv2_1.setText(String.valueOf(mRotationCountSample_1 * 90) + "˚");
				}
				break;
			// Same steps as the left pane, with the right pane's views, attachers and counters.
			case R.id.btn_div2_rotation_r :
				GoogleAnalyticsUtil.trackEvent(DivisionTwoActivity.this, GA_EVENT_CATEGORY, GA_EVENT_ACTION_PRESS_BUTTON, GA_EVENT_ACTION_ROTATE);
				if (mImageViewCustomDiv2_2.getVisibility() == View.VISIBLE) {
					mAttacherCustom_2.setPhotoViewRotation(90f);
				} else if (mImageViewSampleDiv2_2.getVisibility() == View.VISIBLE) {
					mAttacherSample_2.setPhotoViewRotation(90f);
				}
				
				if (mImageViewCustomDiv2_2.getVisibility() == View.VISIBLE) {
					if (mRotationCountCustom_2 >= 3) {
						mRotationCountCustom_2 = 0;
					} else {
						mRotationCountCustom_2 = mRotationCountCustom_2 + 1;
					}
					mLayoutRotationValueDiv2_2.setVisibility(View.VISIBLE);
					mTextViewRotationValueDiv2_2.setText(String.valueOf(mRotationCountCustom_2 * 90) + "˚");
				} else if (mImageViewSampleDiv2_2.getVisibility() == View.VISIBLE) {
					if (mRotationCountSample_2 >= 3) {
						mRotationCountSample_2 = 0;
					} else {
						mRotationCountSample_2 = mRotationCountSample_2 + 1;
					}
					mLayoutRotationValueDiv2_2.setVisibility(View.VISIBLE);
					mTextViewRotationValueDiv2_2.setText(String.valueOf(mRotationCountSample_2 * 90) + "˚");
				}
				break;

			case R.id.btn_div2_zoom_in_l :
				GoogleAnalyticsUtil.trackEvent(DivisionTwoActivity.this, GA_EVENT_CATEGORY, GA_EVENT_ACTION_PRESS_BUTTON, GA_EVENT_ACTION_ZOOM_IN);
				if (mImageViewCustomDiv2_1.getVisibility() == View.VISIBLE) {
					mAttacherCustom_1.zoomIn(viewWidth / 2, viewHeight / 2);
				} else if (mImageViewSampleDiv2_1.getVisibility() == View.VISIBLE) {
					mAttacherSample_1.zoomIn(viewWidth / 2, viewHeight / 2);
				}
				break;
			case R.id.btn_div2_zoom_in_r :
				GoogleAnalyticsUtil.trackEvent(DivisionTwoActivity.this, GA_EVENT_CATEGORY, GA_EVENT_ACTION_PRESS_BUTTON, GA_EVENT_ACTION_ZOOM_IN);
				if (mImageViewCustomDiv2_2.getVisibility() == View.VISIBLE) {
					mAttacherCustom_2.zoomIn(viewWidth / 2, viewHeight / 2);
				} else if (mImageViewSampleDiv2_2.getVisibility() == View.VISIBLE) {
					mAttacherSample_2.zoomIn(viewWidth / 2, viewHeight / 2);
				}
				break;

			case R.id.btn_div2_zoom_out_l :
				GoogleAnalyticsUtil.trackEvent(DivisionTwoActivity.this, GA_EVENT_CATEGORY, GA_EVENT_ACTION_PRESS_BUTTON, GA_EVENT_ACTION_ZOOM_OUT);
				if (mImageViewCustomDiv2_1.getVisibility() == View.VISIBLE) {
					mAttacherCustom_1.zoomOut(viewWidth / 2, viewHeight / 2);
				} else if (mImageViewSampleDiv2_1.getVisibility() == View.VISIBLE) {
					mAttacherSample_1.zoomOut(viewWidth / 2, viewHeight / 2);
				}
				break;
			case R.id.btn_div2_zoom_out_r :
				GoogleAnalyticsUtil.trackEvent(DivisionTwoActivity.this, GA_EVENT_CATEGORY, GA_EVENT_ACTION_PRESS_BUTTON, GA_EVENT_ACTION_ZOOM_OUT);
				if (mImageViewCustomDiv2_2.getVisibility() == View.VISIBLE) {
					mAttacherCustom_2.zoomOut(viewWidth / 2, viewHeight / 2);
				} else if (mImageViewSampleDiv2_2.getVisibility() == View.VISIBLE) {
					mAttacherSample_2.zoomOut(viewWidth / 2, viewHeight / 2);
				}
				break;

			case R.id.btn_div2_full_l :
				GoogleAnalyticsUtil.trackEvent(DivisionTwoActivity.this, GA_EVENT_CATEGORY, GA_EVENT_ACTION_PRESS_BUTTON, GA_EVENT_ACTION_FULL_SCREEN);
				// Full screen shows the pane's last loaded bitmap, customer or sample, stretched
				// by FIT_XY, without the zoom or rotation applied in the pane.
				mLayoutHalfScreenDiv2.setVisibility(View.GONE);
				mImageViewFullDiv2.setVisibility(View.VISIBLE);
				mImageViewFullDiv2.setImageBitmap(mBitmap_1);
				mImageViewFullDiv2.setScaleType(ImageView.ScaleType.FIT_XY);
				mButtonHalfDiv2.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_div2_full_r :
				GoogleAnalyticsUtil.trackEvent(DivisionTwoActivity.this, GA_EVENT_CATEGORY, GA_EVENT_ACTION_PRESS_BUTTON, GA_EVENT_ACTION_FULL_SCREEN);
				mLayoutHalfScreenDiv2.setVisibility(View.GONE);
				mImageViewFullDiv2.setVisibility(View.VISIBLE);
				mImageViewFullDiv2.setImageBitmap(mBitmap_2);
				mImageViewFullDiv2.setScaleType(ImageView.ScaleType.FIT_XY);
				mButtonHalfDiv2.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * Shows the no-image text when the grid's adapter has no items, such as a customer with no
	 * captures or an empty temporary folder.
	 */
	public void gridViewCountCheck(GridView gridView) {
		if ((gridView.getCount() == 0))
			noImageText.setVisibility(View.VISIBLE);
		else
			noImageText.setVisibility(View.GONE);
	}

	/**
	 * position indexes mUserList for the customer grid and mSampleList for the sample grid, the
	 * lists their adapters were built from. In picker mode the pick is shown full screen;
	 * otherwise it replaces the pane chosen in mCurrentImageAdd, and any value other than
	 * IMAGE_ADD_LEFT, including 0, fills the right pane.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		
		int viewWidth = point.x;
		int viewHeight = point.y;

		BitmapDrawable loadImage = null;

		switch (parent.getId()) {
			case R.id.gridview_div2_customer_image :
				if (isLoadImage) {
					Bitmap fullBitmap = BitmapFactory.decodeFile(mUserList.get(position).imagePath);
					mImageViewFullDiv2.setImageBitmap(fullBitmap);
							
					mLayoutHalfScreenDiv2.setVisibility(View.GONE);
					mImageViewFullDiv2.setVisibility(View.VISIBLE);
					mImageViewFullDiv2.setScaleType(ImageView.ScaleType.FIT_XY);
					mButtonHalfDiv2.setVisibility(View.VISIBLE);
							
					mGridViewSampleImageDiv2.setVisibility(View.GONE);
					mGridViewCustomerImageDiv2.setVisibility(View.GONE);
				} else {
					// The customer view replaces the sample view in the left pane, and the popup
					// and rotation label are hidden because they referred to the previous picture.
					if (mCurrentImageAdd == IMAGE_ADD_LEFT) {
						mLayoutRotationValueDiv2_1.setVisibility(View.GONE);
						mImageViewSampleDiv2_1.setVisibility(View.GONE);
						mLayoutPopupDiv2_1.setVisibility(View.GONE);
						
						// The date label uses the entry's year, month and day, which stay null for
						// entries from the temporary album.
						mBitmap_1 = BitmapFactory.decodeFile(mUserList.get(position).imagePath);
						String dateString = DateUtil.getDateStringWithToday(this, mUserList.get(position).year, 
								mUserList.get(position).month, mUserList.get(position).day);
						mTextViewDayDiv2_1.setText(dateString);

						mImageViewCustomDiv2_1.setVisibility(View.VISIBLE);
						
						// First use creates the attacher around the view; later picks hand the
						// bitmap to the existing one.
						if (mAttacherCustom_1 == null) {
							mImageViewCustomDiv2_1.setImageBitmap(mBitmap_1);
							mAttacherCustom_1 = new PhotoViewAttacher(mImageViewCustomDiv2_1
									, "Div2Activity", 1);
							mAttacherCustom_1.setScaleType(ImageView.ScaleType.FIT_XY);
						} else {
							mAttacherCustom_1.setImageBitmap(mBitmap_1);
						}
						
						// Undoes the rotation left by the previous picture: after one press the
						// count is 1, so 360 - 90 = 270 is passed, which together with the earlier
						// 90 makes a full turn. The zoom is then reset and the count zeroed to
						// match.
						mAttacherCustom_1.setPhotoViewRotation(360 - mRotationCountCustom_1 * 90f);
						mAttacherCustom_1.setScale(DEFAULT_MIN_SCALE, viewWidth / 2, viewHeight / 2, false);
						mRotationCountCustom_1 = 0;
					} else {
						mLayoutRotationValueDiv2_2.setVisibility(View.GONE);
						mImageViewSampleDiv2_2.setVisibility(View.GONE);
						mLayoutPopupDiv2_2.setVisibility(View.GONE);
						
						mBitmap_2 = BitmapFactory.decodeFile(mUserList.get(position).imagePath);
						String dateString = DateUtil.getDateStringWithToday(this, mUserList.get(position).year, 
								mUserList.get(position).month, mUserList.get(position).day);
						mTextViewDayDiv2_2.setText(dateString);
						
						mTextViewDayDiv2_2.setVisibility(View.VISIBLE);
						mImageViewCustomDiv2_2.setVisibility(View.VISIBLE);
						
						if (mAttacherCustom_2 == null) {
							mImageViewCustomDiv2_2.setImageBitmap(mBitmap_2);
							mAttacherCustom_2 = new PhotoViewAttacher(mImageViewCustomDiv2_2
									, "Div2Activity", 2);
							mAttacherCustom_2.setScaleType(ImageView.ScaleType.FIT_XY);
						} else {
							mAttacherCustom_2.setImageBitmap(mBitmap_2);
						}

						mAttacherCustom_2.setPhotoViewRotation(360 - mRotationCountCustom_2 * 90f);
						mAttacherCustom_2.setScale(DEFAULT_MIN_SCALE, viewWidth / 2, viewHeight / 2, false);
						mRotationCountCustom_2 = 0;
						// The right pane's add image is hidden once that pane holds a picture.
						if (mImageViewAddDiv2_2.getVisibility() == View.VISIBLE) {
							mImageViewAddDiv2_2.setVisibility(View.GONE);
						}
					}
					mGridViewSampleImageDiv2.setVisibility(View.GONE);
					mGridViewCustomerImageDiv2.setVisibility(View.GONE);
					mCurrentImageAdd = 0;
				}
				break;
			case R.id.gridview_div2_sample_image :
				if (isLoadImage) {
					// Built-ins, whose id is not -1, are shown from resources; folder samples are
					// decoded from their path.
					if (mSampleList.get(position).defaultSampleImage != -1) {
						mImageViewFullDiv2.setImageResource(mSampleList.get(position).defaultSampleImage);
					} else {
						Bitmap fullBitmap = BitmapFactory.decodeFile(mSampleList.get(position).userSampleImagePath);
						mImageViewFullDiv2.setImageBitmap(fullBitmap);
					}
					
					mLayoutHalfScreenDiv2.setVisibility(View.GONE);
					mImageViewFullDiv2.setVisibility(View.VISIBLE);
					mImageViewFullDiv2.setScaleType(ImageView.ScaleType.FIT_XY);
					mButtonHalfDiv2.setVisibility(View.VISIBLE);
					
					mGridViewSampleImageDiv2.setVisibility(View.GONE);
					mGridViewCustomerImageDiv2.setVisibility(View.GONE);
				} else {
					// Both sources end as a BitmapDrawable so that one path can take its bitmap;
					// the cast expects the resource to be a bitmap drawable.
					if (mSampleList.get(position).defaultSampleImage != -1) {
						loadImage = (BitmapDrawable)getResources().getDrawable(mSampleList.get(position).defaultSampleImage);
					} else {
						loadImage = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(mSampleList.get(position).userSampleImagePath));
					}
					
					if (mCurrentImageAdd == IMAGE_ADD_LEFT) {
						mLayoutRotationValueDiv2_1.setVisibility(View.GONE);
						mImageViewCustomDiv2_1.setVisibility(View.GONE);
						mLayoutPopupDiv2_1.setVisibility(View.GONE);

						// An immutable ARGB_8888 copy is kept in mBitmap_1, so the full-screen
						// button and the recycle in onDestroy act on the copy rather than on the
						// drawable's own bitmap.
						Bitmap sampleBitmap = mBitmap_1 = loadImage.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
						mTextViewDayDiv2_1.setText(mSampleList.get(position).SampleText);
						
						mImageViewSampleDiv2_1.setVisibility(View.VISIBLE);

						if (mAttacherSample_1 == null) {
							mImageViewSampleDiv2_1.setImageBitmap(sampleBitmap);
							mAttacherSample_1 = new PhotoViewAttacher(mImageViewSampleDiv2_1
									, "Div2Activity", 1);
							mAttacherSample_1.setScaleType(ImageView.ScaleType.FIT_XY);
						} else {
							mAttacherSample_1.setImageBitmap(sampleBitmap);
						}

						mAttacherSample_1.setPhotoViewRotation(360 - mRotationCountSample_1 * 90f);
						mAttacherSample_1.setScale(DEFAULT_MIN_SCALE, viewWidth / 2, viewHeight / 2, false);
						mRotationCountSample_1 = 0;
					}  else {
						mLayoutRotationValueDiv2_2.setVisibility(View.GONE);
						mImageViewCustomDiv2_2.setVisibility(View.GONE);
						mLayoutPopupDiv2_2.setVisibility(View.GONE);

						// Same steps for the right pane; its date label is made visible here
						// because it now holds the sample caption.
						Bitmap sampleBitmap = mBitmap_2 = loadImage.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
						mImageViewSampleDiv2_2.setVisibility(View.VISIBLE);
						mTextViewDayDiv2_2.setVisibility(View.VISIBLE);
						mTextViewDayDiv2_2.setText(mSampleList.get(position).SampleText);

						if (mAttacherSample_2 == null) {
							mImageViewSampleDiv2_2.setImageBitmap(sampleBitmap);
							mAttacherSample_2 = new PhotoViewAttacher(mImageViewSampleDiv2_2
									, "Div2Activity", 2);
							mAttacherSample_2.setScaleType(ImageView.ScaleType.FIT_XY);
						} else {
							mAttacherSample_2.setImageBitmap(sampleBitmap);
						}

						mAttacherSample_2.setPhotoViewRotation(360 - mRotationCountSample_2 * 90f);
						mAttacherSample_2.setScale(DEFAULT_MIN_SCALE, viewWidth / 2, viewHeight / 2, false);
						mRotationCountSample_2 = 0;
						if (mImageViewAddDiv2_2.getVisibility() == View.VISIBLE) {
							mImageViewAddDiv2_2.setVisibility(View.GONE);
						}
					}
					mGridViewSampleImageDiv2.setVisibility(View.GONE);
					mGridViewCustomerImageDiv2.setVisibility(View.GONE);
					// The pending pane is cleared after either grid fills one.
					mCurrentImageAdd = 0;
				}
				break;
		}
	}
	
	/**
	 * Back closes any open grid first and finishes only when no grid is open; in picker mode it
	 * finishes at once. Returning true reports every key as handled, Back or not, so no key
	 * reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isLoadImage) {
				if (mGridViewSampleImageDiv2.getVisibility() == View.GONE && 
						mGridViewCustomerImageDiv2.getVisibility() == View.GONE) {
					finish();
				} else {
					if (mGridViewSampleImageDiv2.getVisibility() == View.VISIBLE) {
						mGridViewSampleImageDiv2.setVisibility(View.GONE);
					}
					if (mGridViewCustomerImageDiv2.getVisibility() == View.VISIBLE) {
						mGridViewCustomerImageDiv2.setVisibility(View.GONE);
					}
					noImageText.setVisibility(View.GONE);
				}
			} else {
				finish();
			}
		}
		return true;
	}
	
	/**
	 * Starts a single-tap check for the left pane, but only from the idle state: it posts the
	 * confirmation 300 ms later and marks the pane as detecting, so taps during the wait post
	 * nothing more.
	 */
	public static void TouchDetectorStartL() {
		if (mUiHandler != null && mTouchDetect_1 == TOUCH_EVENT_NO_DETECT) {
			mUiHandler.sendEmptyMessageDelayed(UiHandler.MSG_TOUCH_DETECT_L, 300);
			mTouchDetect_1 = TOUCH_EVENT_DETECT;
		}
	}
	
	/**
	 * Any value other than TOUCH_EVENT_DETECT set during a pending check stops UiHandler from
	 * toggling the popup; TOUCH_EVENT_GESTURE also survives the check and blocks new checks until
	 * it is replaced.
	 */
	public static void setTouchDetectL(int touchDetect) {
		mTouchDetect_1 = touchDetect;
	}

	public static int getTouchDetectL() {
		return mTouchDetect_1;
	}

	/**
	 * Right-pane twin of TouchDetectorStartL, posting MSG_TOUCH_DETECT_R.
	 */
	public static void TouchDetectorStartR() {
		if (mUiHandler != null && mTouchDetect_2 == TOUCH_EVENT_NO_DETECT) {
			mUiHandler.sendEmptyMessageDelayed(UiHandler.MSG_TOUCH_DETECT_R, 300);
			mTouchDetect_2 = TOUCH_EVENT_DETECT;
		}
	}
	
	public static void setTouchDetectR(int touchDetect) {
		mTouchDetect_2 = touchDetect;
	}
	
	public static int getTouchDetectR() {
		return mTouchDetect_2;
	}

	/**
	 * Offers the image sources for the pane chosen by the add button, taken from image_folder3
	 * when a customer is known and from image_folder_2 otherwise. The pick is matched by its
	 * displayed text, so renaming these strings changes where each entry leads.
	 */
	private void showLoadImageDialog() {
		Resources res = this.getResources();
        String[] listStrings;
        if (mCurrentInfo != null) {
			listStrings = res.getStringArray(R.array.image_folder3);
		} else
			listStrings = res.getStringArray(R.array.image_folder_2);
        List<String> list = Arrays.asList(listStrings); 

        final PopupDialog popupDialog = new PopupDialog(this, null);
        popupDialog.setListView();
        popupDialog.setCancelableDlg(true);
        popupDialog.showDialog(this.getString(R.string.str_import_image), null);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getBaseContext(), R.layout.dialog_listview_list, list);
        ListView listView = popupDialog.getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textView = (TextView)view;
				// Entries other than the sample and temporary labels open the current customer's
				// album, which reads mCurrentInfo.
				if (textView.getText().equals(getResources().getString(R.string.str_sample_picture_t))) {
					// Go to the sample image category list
					categoryListDialog();
				} else if (textView.getText().equals(getResources().getString(R.string.str_temporary_picture))) {
					showTempAlbum();
				} else {
					// A signature path containing .png counts as an existing signature; without
					// one the agreement screen runs first, and onActivityResult opens the album
					// when it returns.
					if (mCurrentInfo.getSignImagePath().contains(".png")) {
						showSelectedCustomerAlbum(mCurrentInfo);
					} else {
						mSelectedInfo = mCurrentInfo;
						
						Intent intent = new Intent(DivisionTwoActivity.this, PersonalInformationCollectionAgreement.class);
						intent.putExtra("AGREE_SIGN_ONLY", true);
						startActivityForResult(intent, PersonalInformationCollectionAgreement.REQUEST_AGREE_SIGN_ONLY);
					}
				}
				
				popupDialog.dismiss();
			}
		});
        adapter.notifyDataSetChanged();
	}
	
	/**
	 * Lets the user choose a sample category; the folder name is recovered from the localized
	 * scalp label before sampleImageSet runs.
	 */
	private void categoryListDialog() {
		// Called only when the dialog is cancelled: the root layout hidden in load-image mode is
		// shown again.
		final PopupDialog popupDialog = new PopupDialog(this, new PopupDialog.OnDialogListener() {
			@Override
			public void OnFinishDialog(DialogInterface popupDlg, int which) {
				mRootLayout.setVisibility(View.VISIBLE);
			}
		});
        popupDialog.setListView();
        popupDialog.setCancelableDlg(true);
        popupDialog.showDialog(this.getString(R.string.str_category), null);
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getBaseContext(), R.layout.dialog_listview_list, mCategoryList);
        ListView listView = popupDialog.getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A grid that is already open is kept; the dialog only closes and shows the root
				// layout again.
				if (mGridViewSampleImageDiv2.getVisibility() != View.VISIBLE) {
					String category = mCategoryList.get(position);
					// mCategoryList holds the label rather than SCALP, so it is mapped back to the
					// folder name here.
					if (getString(R.string.str_scalp).equals(category)) {
						sampleImageSet("SCALP");
					} else {
						sampleImageSet(mCategoryList.get(position));
					}
					mGridViewSampleImageDiv2.setVisibility(View.VISIBLE);
					gridViewCountCheck(mGridViewSampleImageDiv2);
				}
				// Shows the screen again in every case, undoing the hiding done by onResume in
				// picker mode.
				mRootLayout.setVisibility(View.VISIBLE);
				
				popupDialog.dismiss();
			}
		});
        adapter.notifyDataSetChanged();
	}

	/**
	 * Lists every stored customer by name. A pick opens that customer's album, or first asks for a
	 * signature as showLoadImageDialog does, with mSelectedInfo holding the customer until the
	 * result arrives.
	 */
	private void diagnosisAlbumListDialog() {
		CustomerInfoItem[] customerList = mCustomerPresenter.getAllCustomerInfo();
    	ArrayList<CharSequence> list = new ArrayList<CharSequence>();
    	for (CustomerInfoItem customer : customerList) {
    		list.add(customer.getName());
    	}
	        
        final PopupDialog popupDialog = new PopupDialog(this, null);
        popupDialog.setListView();
        popupDialog.setCancelableDlg(true);
        popupDialog.showDialog(this.getString(R.string.str_customer_album), null);

        ArrayAdapter<CharSequence> adapter = 
        		new ArrayAdapter<CharSequence>(this.getBaseContext(), R.layout.dialog_listview_list, list);
        ListView listView = popupDialog.getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (customerList[position].getSignImagePath().contains(".png")) {
					showSelectedCustomerAlbum(customerList[position]);
				} else {
					mSelectedInfo = customerList[position];
					Intent intent = new Intent(DivisionTwoActivity.this, PersonalInformationCollectionAgreement.class);
					intent.putExtra("AGREE_SIGN_ONLY", true);
					startActivityForResult(intent, PersonalInformationCollectionAgreement.REQUEST_AGREE_SIGN_ONLY);
				}
				popupDialog.dismiss();
			}
		});
        adapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds mUserList from the given customer's captures, looked up by phone, and shows them in
	 * the customer grid. Nothing happens while that grid is already visible, so an open grid keeps
	 * its contents.
	 */
	private void showSelectedCustomerAlbum(CustomerInfoItem customerInfo) {
		if (mGridViewCustomerImageDiv2.getVisibility() != View.VISIBLE) {
			mUserList.clear();

			CustomerPreItem[] customerPreItems;
			customerPreItems = mCustomerPresenter.getCustomerPreItems(customerInfo.getPhone());

			for (CustomerPreItem customerPre:customerPreItems) {
				UserPictureData pictureData = new UserPictureData();
				
				pictureData.year = customerPre.getDiagnosisYear();
				pictureData.month = customerPre.getDiagnosisMonth();
				pictureData.day = customerPre.getDiagnosisDay();
				pictureData.imagePath = customerPre.getImagePath();
				
				mUserList.add(pictureData);
			}
			
			mUserImageAdapter = new UserImageAdapter(this.getBaseContext(), mUserList);
			mGridViewCustomerImageDiv2.setAdapter(mUserImageAdapter);
			mGridViewCustomerImageDiv2.setVisibility(View.VISIBLE);
			gridViewCountCheck(mGridViewCustomerImageDiv2);
		}
	}
	
	/**
	 * Fills the customer grid with every file in the diagnosis folder, newest first. Entries carry
	 * only a path, so year, month and day stay null. A missing folder leaves an empty grid with
	 * the no-image text.
	 */
	private void showTempAlbum() {
		if (mGridViewCustomerImageDiv2.getVisibility() != View.VISIBLE) {
			mUserList.clear();
			
			String diagnosisDir = Common.getDiagnosisDir(this);

			File file = new File(diagnosisDir);
			if (file.exists()) {
				File[] fileList = file.listFiles();
				
				// Newest files first
				if (fileList != null && fileList.length > 1) {
					// Sorts by last-modified time, descending: a file modified at time 200 is
					// placed before one modified at time 100. A list of one file needs no sort.
					Arrays.sort(fileList, new Comparator<File>() {
						@Override
						public int compare(File firstFileItem, File secondFileItem) {
					    	long firstFile = firstFileItem.lastModified();
					    	long secondFile = secondFileItem.lastModified();
					    	if (firstFile > secondFile) {
					    		return -1;
					    	} else if (firstFile < secondFile) {
					    		return 1;
					    	} else {
					    		return 0;
					    	}
					    }
					});
				}
				
				if (fileList != null) {
					for (File imgFile : fileList) {
						UserPictureData pictureData = new UserPictureData();
						pictureData.imagePath = imgFile.getPath();
						
						mUserList.add(pictureData);
					}
				}
			}
			
			mUserImageAdapter = new UserImageAdapter(this.getBaseContext(), mUserList);
			mGridViewCustomerImageDiv2.setAdapter(mUserImageAdapter);
			mGridViewCustomerImageDiv2.setVisibility(View.VISIBLE);
			gridViewCountCheck(mGridViewCustomerImageDiv2);
		}		
	}
	
	/**
	 * Plain holder for a customer name, diagnosis date parts, texts and photo bytes; each field is
	 * assigned from the matching constructor argument, and the byte array reference is stored as
	 * passed.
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
		
		public UserPictureImage_InfoClass(int _id, String customername, String diagnosis_year, String diagnosis_month,
				String diagnosis_day, String diagnosis_part, String diagnosis_content, String prescription_content,
				byte[] prescription_photo1) {
			
			this._id = _id;
			this.customername = customername;
			this.diagnosis_year = diagnosis_year;
			this.diagnosis_month = diagnosis_month;
			this.diagnosis_day = diagnosis_day;
			this.diagnosis_part = diagnosis_part;
			this.diagnosis_content = diagnosis_content;
			this.prescription_content = prescription_content;
			this.prescription_photo1 = prescription_photo1;
		}
	}
	
	// Releases cached thumbnails that scrolled far out of view
	private void initScrollListener() {
		// Listener for the customer grid. During a fling it remembers the visible range, and at
		// the first scroll that moves the first visible item it releases buffers just outside the
		// starting range, on the side being scrolled away from. When scrolling stops it releases
		// buffers more than 50 positions beyond the visible range: with items 120 to 131 visible
		// it passes 70 and 181.
		mGridViewCustomerImageDiv2.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int firstPosition;
			private int lastPosition;
			private int state = -1;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				state = scrollState;
				
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					firstPosition = view.getFirstVisiblePosition();
					lastPosition = view.getLastVisiblePosition();
					Log.i("onScrollStateChanged", "SCROLL_STATE_FLING " + firstPosition);
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					firstPosition = view.getFirstVisiblePosition();
					lastPosition = view.getLastVisiblePosition();
					Log.i("onScrollStateChanged", "SCROLL_STATE_IDLE " + firstPosition);
					
					if (mUserImageAdapter != null) {
						mUserImageAdapter.frontClearBuffer(firstPosition - 50);
						mUserImageAdapter.rearClearBuffer(lastPosition + 50);
					}
				}				
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// state is set back to -1 after one release, so each fling triggers at most one
				// early release.
				if (state == SCROLL_STATE_FLING) {
					if (firstPosition < firstVisibleItem) {
						if (mUserImageAdapter != null) {
							mUserImageAdapter.frontClearBuffer(firstPosition - 1);
						}			
						state = -1;
					}
					
					if (firstPosition > firstVisibleItem) {
						if (mUserImageAdapter != null) {
							mUserImageAdapter.rearClearBuffer(lastPosition + 1);
						}			
						state = -1;
					}
					
				}
				
				Log.i("onScrollStateChanged", "onScroll " + firstVisibleItem + ", " + visibleItemCount + ", " + totalItemCount);
			}
		});
		
		// The sample grid uses the same scheme with mSampleImageAdapter.
		mGridViewSampleImageDiv2.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int firstPosition;
			private int lastPosition;
			private int state = -1;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				state = scrollState;
				
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					firstPosition = view.getFirstVisiblePosition();
					lastPosition = view.getLastVisiblePosition();
					Log.i("onScrollStateChanged", "SCROLL_STATE_FLING " + firstPosition);
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					firstPosition = view.getFirstVisiblePosition();
					lastPosition = view.getLastVisiblePosition();
					Log.i("onScrollStateChanged", "SCROLL_STATE_IDLE " + firstPosition);
					
					if (mSampleImageAdapter != null) {
						mSampleImageAdapter.frontClearBuffer(firstPosition - 50);
						mSampleImageAdapter.rearClearBuffer(lastPosition + 50);
					}
				}				
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				if (state == SCROLL_STATE_FLING) {
					if (firstPosition < firstVisibleItem) {
						if (mSampleImageAdapter != null) {
							mSampleImageAdapter.frontClearBuffer(firstPosition - 1);
						}			
						state = -1;
					}
					
					if (firstPosition > firstVisibleItem) {
						if (mSampleImageAdapter != null) {
							mSampleImageAdapter.rearClearBuffer(lastPosition + 1);
						}			
						state = -1;
					}
				}
				
				Log.i("onScrollStateChanged", "onScroll " + firstVisibleItem + ", " + visibleItemCount + ", " + totalItemCount);
			}
		});
	}	
}
