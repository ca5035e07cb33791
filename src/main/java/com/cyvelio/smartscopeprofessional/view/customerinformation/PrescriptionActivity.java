/*
 * Form for adding a diagnosis and prescription record for one customer, passed in as a parcelable
 * extra. The record date defaults to today, kept as year, month and day strings, and can be
 * changed through a date-picker PopupDialog. Saving copies any captured image or video into a
 * per-customer folder under the app directory, builds a CustomerPreItem from the form and inserts
 * it through CustomerPresenter, then closes. An invisible full-screen detector view tracks whether
 * the soft keyboard is showing, and that flag decides whether the keyboard is toggled when the
 * picker opens or the activity pauses. Cancelling through the button or the up arrow asks for
 * confirmation first.
 */
package com.cyvelio.smartscopeprofessional.view.customerinformation;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.database.CustomerPreItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.DateUtil;
import com.cyvelio.smartscopeprofessional.model.util.Utility;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.presenter.file.FilePresenter;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;
import com.cyvelio.smartscopeprofessional.view.extandview.SoftKeyboardDectectorView;

import java.io.File;
import java.util.Calendar;

public class PrescriptionActivity extends Activity implements android.view.View.OnClickListener{
	private Context mContext = null;
	/**
	 * Set and cleared by the keyboard detector callbacks; read by showDatePickerDialog and
	 * onPause.
	 */
	private boolean  mHasSoftKeyboard = false;
	private Button mBtnSave = null;
	private Button mBtncancel = null;
	private TextView txtName =null;
	private EditText p_diagnosis_part = null;
	private EditText p_diagnosis_content = null;
	private EditText p_prescription_content = null;
	private InputMethodManager imm;
	private CustomerPresenter mCustomerPresenter = null;
	/**
	 * Passed into every saved record as photos one to five and handed to Utility.recycleBitmap in
	 * onDestroy.
	 */
	private Bitmap s_prescription_photo1 = null;
	private Bitmap s_prescription_photo2 = null;
	private Bitmap s_prescription_photo3 = null;
	private Bitmap s_prescription_photo4 = null;
	private Bitmap s_prescription_photo5 = null;
	private CustomerInfoItem mCustomerInfo;
	private EditText mPictureDate;
	/**
	 * Date parts as decimal strings. Month is 1-based on creation because Calendar.MONTH counts
	 * from 0; March gives "3". After a picker confirm they hold the values the dialog returns.
	 */
	private String mYear;
	private String mMonth;
	private String mDay;
	/**
	 * Current date-picker dialog, kept so mPictureDateListener can read the chosen date; cleared
	 * after every close.
	 */
	private PopupDialog mDialog = null;
	private String mCallerActivity;
	/**
	 * The capture and caller keys use the same literal strings
	 * PersonalInformationCollectionAgreement uses for its extras.
	 */
	public static final String INTENT_CUSTOMER_INFO = "INTENT_CUSTOMER_INFO";
	public static final String INTENT_CAPTURE_IMAGEPATH = "INTENT_CAPTURE_IMAGE";
	public static final String INTENT_CAPTURE_MOVIEPATH = "INTENT_CAPTURE_MOVIE";
	public static final String INTENT_CALLER_ACTIVITY = "INTENT_CALLER_ACTIVITY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription);
		mContext = this;

		// Precondition: this extra must be present, since onCreate and savePrescription
		// dereference mCustomerInfo without a null check.
		mCustomerInfo = getIntent().getParcelableExtra(INTENT_CUSTOMER_INFO);
		mCallerActivity = getIntent().getStringExtra(INTENT_CALLER_ACTIVITY);
		
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
		        .parseColor("#7A9800")));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
	
		setSoftKeyboardDectector();

		txtName = (TextView) findViewById(R.id.customer_name);
		
		
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnSave.setOnClickListener(this);
		mBtncancel = (Button) findViewById(R.id.btn_cancel);
		mBtncancel.setOnClickListener(this);
		
		// Defaults the record date to today, for example 2, 14 for the fourteenth of February.
		final Calendar cal = Calendar.getInstance();
		mYear = String.valueOf(cal.get(Calendar.YEAR));
		mMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
		mDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

		mPictureDate = (EditText) findViewById(R.id.edit_datetime);
		mPictureDate.setText(DateUtil.getDateString(mContext, mYear, mMonth, mDay));
		mPictureDate.setOnClickListener(this);
		// Focus opens the picker as well as a click, so moving into the field by focus shows the
		// dialog too.
		mPictureDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showPictureDatePicker();
				}
			}
		});
		
		// Landscape pans the window over the keyboard and portrait resizes it;
		// onConfigurationChanged repeats this choice when the orientation changes without the
		// activity being recreated.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		p_diagnosis_part =  ((EditText) findViewById(R.id.diagnosis_part));
		// Puts the cursor in the first field and forces the keyboard up so typing can start at
		// once.
		p_diagnosis_part.requestFocus();
		p_diagnosis_content =  ((EditText) findViewById(R.id.diagnosis_content));
		p_prescription_content =  ((EditText) findViewById(R.id.prescription_content));
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		mCustomerPresenter = CustomerPresenter.getInstance(this);
		// The comparison is exact and case-sensitive; any other value, including "Female", gets
		// the male icon.
		if(mCustomerInfo.getSex().equals("female")){
			txtName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.female), null, null, null);
		}else{
			txtName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.male), null, null, null);
		}
		txtName.setText(mCustomerInfo.getName());
		
		GoogleAnalyticsUtil.init(this, "PrescriptionActivity");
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
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	private void showPictureDatePicker() {
		// If any part is null or empty, the picker gets -1 for all three; otherwise the strings
		// are parsed, and they are numeric because they come from String.valueOf on ints.
		if (mYear == null || mYear.length() < 1 || mMonth == null || mMonth.length() < 1 || mDay == null || mDay.length() < 1) {
			showDatePickerDialog(mContext.getString(R.string.str_customer_7), -1, -1, -1, mPictureDateListener);
		} else {
			showDatePickerDialog(mContext.getString(R.string.str_customer_7),
					Integer.parseInt(mYear), Integer.parseInt(mMonth) , Integer.parseInt(mDay) , mPictureDateListener);
		}
	}

	private void showDatePickerDialog(String title, int year, int monthOfYear,int dayOfMonth, PopupDialog.OnDialogListener listener) {
		mDialog = new PopupDialog(mContext, listener);

		mDialog.setDatePicker(true, year, monthOfYear, dayOfMonth);
		mDialog.setFirstBtn(mContext.getString(R.string.str_cancel));
		mDialog.setSecondBtn(mContext.getString(R.string.str_confirm));
		mDialog.setCancelableDlg(true);
		mDialog.showDialog(title, null);
		// toggleSoftInput flips keyboard visibility, so when the detector reports the keyboard is
		// showing this hides it under the dialog.
		if (mHasSoftKeyboard) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}
	
	/**
	 * On confirm, reads the date from mDialog, which must still be the picker opened by
	 * showDatePickerDialog, then stores the parts and reformats the field. Any button clears
	 * mDialog afterwards.
	 */
	private final PopupDialog.OnDialogListener mPictureDateListener = new PopupDialog.OnDialogListener() {
		@Override
		public void OnFinishDialog(DialogInterface dlg, int button) {
			if (dlg != null) {
				dlg.dismiss();
			}
			if (button == PopupDialog.BUTTON_SECOND) {
				int year = mDialog.getYearFromDatePicker();
				int month = mDialog.getMonthFromDatePicker();
				int day = mDialog.getDayFromDatePicker();
				
				mYear = String.valueOf(year);
				mMonth = String.valueOf(month);
				mDay = String.valueOf(day);
				
				mPictureDate.setText(DateUtil.getDateString(mContext, year, month, day));
			}
			mDialog = null;
		}
	};
	
	/**
	 * Folder is the app directory plus name and phone joined with no separator; name "Kim" with
	 * phone "0101234" gives <appDir>/Kim0101234/. The video goes into a "video" subfolder and the
	 * image into the folder itself, and each variable is replaced by the path returned from
	 * copyAndRenameToCalendar. When both are null after this, a short notice is shown, but the
	 * record is still inserted with null paths and the screen closes.
	 */
	public void savePrescription(){
		String savePath = Common.getAppDir(mContext) + File.separator + mCustomerInfo.getName()
				+ mCustomerInfo.getPhone() + File.separator;
		String captureVideo = getIntent().getStringExtra(INTENT_CAPTURE_MOVIEPATH);
		if(captureVideo!=null){
			FilePresenter filePresenter = new FilePresenter();
			captureVideo = filePresenter.copyAndRenameToCalendar(captureVideo, savePath + "/video");
		}
		
		String captureImage = getIntent().getStringExtra(INTENT_CAPTURE_IMAGEPATH);
		if(captureImage!=null){
			FilePresenter filePresenter = new FilePresenter();
			captureImage = filePresenter.copyAndRenameToCalendar(captureImage, savePath);
		}
		if(captureVideo == null && captureImage == null){
			Toast.makeText(getApplicationContext(), "save fail", Toast.LENGTH_SHORT).show();
		}
		String diagnosisPart = p_diagnosis_part.getText().toString();
		String diagnosisContent = p_diagnosis_content.getText().toString();
		String prescriptionContent = p_prescription_content.getText().toString();

		CustomerPreItem customerPreInfo = new CustomerPreItem();
		customerPreInfo.setName(mCustomerInfo.getName());
		customerPreInfo.setPhone(mCustomerInfo.getPhone());
		customerPreInfo.setDiagnosisPart(diagnosisPart);
		customerPreInfo.setDiagnosisContent(diagnosisContent);
		customerPreInfo.setPrescriptionContent(prescriptionContent);
		// Stores the date parts exactly as held in the string fields.
		customerPreInfo.setDiagnosisYear(mYear);
		customerPreInfo.setDiagnosisMonth(mMonth);
		customerPreInfo.setDiagnosisDay(mDay);
		customerPreInfo.setImagePath(captureImage);
		customerPreInfo.setVideoPath(captureVideo);
		customerPreInfo.setPrescriptionPhoto1(s_prescription_photo1);
		customerPreInfo.setPrescriptionPhoto2(s_prescription_photo2);
		customerPreInfo.setPrescriptionPhoto3(s_prescription_photo3);
		customerPreInfo.setPrescriptionPhoto4(s_prescription_photo4);
		customerPreInfo.setPrescriptionPhoto5(s_prescription_photo5);

		mCustomerPresenter.insertCustomerPre(customerPreInfo);
		GoogleAnalyticsUtil.trackEvent(this, "PrescriptionActivity", "PressButton", "Save");
		Toast.makeText(mContext, mContext.getString(R.string.str_saved), Toast.LENGTH_SHORT).show();

		finish();
	}

	/**
	 * Confirming closes the form without saving; the first button only dismisses the dialog.
	 */
	private final PopupDialog.OnDialogListener cancelDialogListener = new PopupDialog.OnDialogListener() {
		@Override
		public void OnFinishDialog(DialogInterface dlg, int which) {
			if (dlg != null) {
				dlg.dismiss();
			}
			
			if (which == PopupDialog.BUTTON_SECOND) {
				// Prescriptionキャンセル
				finish();
			}
		}
	};

	private void showCancelDialog() {
		PopupDialog dlg = null;
		
		dlg = new PopupDialog(mContext, cancelDialogListener);
		dlg.setFirstBtn(mContext.getString(R.string.str_cancel));
		dlg.setSecondBtn(mContext.getString(R.string.str_confirm));
		dlg.setCancelableDlg(true);
		dlg.showDialog(mContext.getString(R.string.str_prescription), mContext.getString(R.string.str_canceled));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Same toggle as when the picker opens, so a keyboard that is showing is flipped when the
		// screen pauses.
		if (mHasSoftKeyboard) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the presenter and nulls the field so a second pass skips the close; bitmaps are
		// released before super.onDestroy.
		if (mCustomerPresenter != null) {
			mCustomerPresenter.close(mContext);
			mCustomerPresenter = null;
		}
		Utility.recycleBitmap(s_prescription_photo1);
		Utility.recycleBitmap(s_prescription_photo2);
		Utility.recycleBitmap(s_prescription_photo3);
		Utility.recycleBitmap(s_prescription_photo4);
		Utility.recycleBitmap(s_prescription_photo5);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			savePrescription();
			break;
		case R.id.btn_cancel:
			showCancelDialog();
			break;
		case R.id.edit_datetime:
			showPictureDatePicker();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adds the save item that onOptionsItemSelected routes to savePrescription.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	/**
	 * Up asks for cancel confirmation and the save item saves at once; every item, known or not,
	 * is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			showCancelDialog();
			break;
		case R.id.menu_save:
			savePrescription();
			break;
		
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Adds the detector as a full-size overlay on top of the content so it can report keyboard
	 * show and hide events into mHasSoftKeyboard.
	 */
	private void setSoftKeyboardDectector() {
		SoftKeyboardDectectorView softKeyboardDectectorView = new SoftKeyboardDectectorView(this);
		addContentView(softKeyboardDectectorView, 
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		softKeyboardDectectorView.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
			@Override
			public void onShowSoftKeyboard() {
				mHasSoftKeyboard = true;
			}
		});
		
		softKeyboardDectectorView.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
			@Override
			public void onHiddenSoftKeyboard() {
				mHasSoftKeyboard = false;
			}
		});
	}
}
