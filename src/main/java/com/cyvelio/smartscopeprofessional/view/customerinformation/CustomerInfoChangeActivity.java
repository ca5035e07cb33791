/*
 * Edits an existing customer record that arrives in the launching Intent. onCreate fills the form
 * from that record and keeps the birth and registration dates as separate year, month and day
 * strings, which change only through PopupDialog date pickers. A spinner feeds the email URL
 * field. Saving, from the button or the menu, validates the name and phone and rejects a changed
 * phone that CustomerPresenter reports as existing; it then builds a new item with the original ID
 * and sign image path, hands it to the presenter and finishes. Cancel, back and home all lead to a
 * confirmation dialog, and a keyboard detector view keeps mHasSoftKeyboard current for closing the
 * keyboard.
 */
package com.cyvelio.smartscopeprofessional.view.customerinformation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.DateUtil;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;
import com.cyvelio.smartscopeprofessional.view.extandview.SoftKeyboardDectectorView;

public class CustomerInfoChangeActivity extends Activity implements View.OnClickListener{
	private Context mContext = null;
	/**
	 * Kept current by the detector callbacks from setSoftKeyboardDectector. toggleSoftInput flips
	 * the keyboard state rather than setting it, so this flag decides whether toggling would close
	 * a visible keyboard or open a hidden one.
	 */
	private boolean mHasSoftKeyboard = false;

	/**
	 * The record received from the Intent. Its ID, sign image path and original name and phone are
	 * carried into the update, and it is replaced by the saved copy just before finish.
	 */
	private CustomerInfoItem mOriCustomerInfo;

	private EditText mEditName = null;
	private EditText mEditPhoneBody = null;

	private EditText mEtBirthday = null;
	private EditText mEditEmail = null;
	private EditText mEditAddress = null;
	private EditText mEtRegisterday = null;
	private EditText counselor = null, mCustomercheck = null;
	private Spinner spURL = null;
	/**
	 * False until the spinner's first onItemSelected call, which only sets it. That way the stored
	 * email URL written in spinnerInit is not overwritten by the initially selected item.
	 */
	private boolean mSetSpURLInit = false;
	private EditText mEditURL = null;

	private RadioButton mRadioFemale = null;
	private RadioButton mRadioMale = null;
	private RadioButton mMiss = null;
	private RadioButton mMiz = null;

	private Button mBtnSave = null;
	private Button mBtnCancel = null;

	private RadioGroup mRadioSex = null;

	private RadioGroup mRadioMarry = null;
	/**
	 * Held as strings exactly as the item stores them. If any part is null or empty, the picker
	 * opens with -1 for all three parts.
	 */
	private String mBirthYear, mBirthMonth, mBirthDay;
	private String mRegisterYear, mRegisterMonth, mRegisterDay;
	private ArrayAdapter<CharSequence> URLadapter = null;
	private InputMethodManager imm;

	/**
	 * One slot shared by the date pickers and the cancel dialog. The date listeners read the
	 * picked values from it before clearing it, so it must still hold the dialog that called them.
	 */
	private PopupDialog mDialog = null;
	private PopupDialog.OnDialogListener mDialogListener = null;

	private CustomerPresenter mCustomerPresenter = null;

	/**
	 * The caller must put a Parcelable CustomerInfoItem under this key; onCreate dereferences it
	 * right away.
	 */
	public static final String INTENT_CUSTOMER_INFO = "INTENT_CUSTOMER_INFO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informationchange);

		mContext = this;
		Common.setActionbar(getActionBar());

		// 系統軟鍵盤開關事件註冊
		setSoftKeyboardDectector();

		// get intent 
		Intent intent = getIntent();
		// Every later field fill reads from this record, so the extra must be present.
		mOriCustomerInfo = intent.getParcelableExtra(INTENT_CUSTOMER_INFO);

		mCustomerPresenter = CustomerPresenter.getInstance(mContext);

		// 顧客資料儲存Button
		mBtnSave = (Button) findViewById(R.id.btn_Save);
		mBtnSave.setOnClickListener(this);

		// cancel Button
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);

		// get data
		mEditName = (EditText) findViewById(R.id.editcustomername);
		mEditName.setText(mOriCustomerInfo.getName());
		// Focuses the name field and forces the keyboard open so typing can start at once.
		mEditName.requestFocus();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		mCustomercheck = (EditText) findViewById(R.id.customercheck);
		mCustomercheck.setText(mOriCustomerInfo.getCustomerCheck());

		// SEX RadioButton
		mRadioSex = (RadioGroup) findViewById(R.id.radioSex);
		mRadioFemale = (RadioButton) findViewById(R.id.radioFemale);
		mRadioMale = (RadioButton) findViewById(R.id.radiomale);

		// Any value other than "male" checks female. Saving writes back only "female" or "male".
		if (mOriCustomerInfo.getSex().equals("male")) {
			mRadioMale.setChecked(true);
		} else {
			mRadioFemale.setChecked(true);
		}

		// Marry RadioButton
		mRadioMarry = (RadioGroup) findViewById(R.id.radioMarry);
		mMiss = (RadioButton) findViewById(R.id.radioMiss);
		mMiz = (RadioButton) findViewById(R.id.radioMiz);

		// Any value other than "Single" checks the second option, which saving writes as
		// "Married".
		if (mOriCustomerInfo.getMarry().equals("Single")) {
			mMiss.setChecked(true);
		} else {
			mMiz.setChecked(true);
		}

		// Birthday EditText
		this.mBirthYear = mOriCustomerInfo.getYear();
		this.mBirthMonth = mOriCustomerInfo.getMonth();
		this.mBirthDay = mOriCustomerInfo.getDay();

		this.mEtBirthday = (EditText) findViewById(R.id.et_date_of_birth);
		this.mEtBirthday.setText(DateUtil.getDateString(mContext,mBirthYear,mBirthMonth,mBirthDay));
		// Gaining focus opens the picker, and the click listener below covers a tap on a field
		// that already has focus.
		this.mEtBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasfocus) {
				if (hasfocus) {
					showBirthdayDatePicker();
				}
			}
		});
		this.mEtBirthday.setOnClickListener(this);

		// Must be found before spinnerInit runs, because spinnerInit writes the stored email URL
		// into it.
		mEditURL = (EditText) findViewById(R.id.url_edit);

		mEditEmail = (EditText) findViewById(R.id.editeamil);
		mEditEmail.setText(mOriCustomerInfo.getEmail());

		mEditAddress = (EditText) findViewById(R.id.editaddress);
		mEditAddress.setText(mOriCustomerInfo.getAddress());

		// 登錄日期
		this.mRegisterYear = mOriCustomerInfo.getVisitYear();
		this.mRegisterMonth = mOriCustomerInfo.getVisitMonth();
		this.mRegisterDay = mOriCustomerInfo.getVisitDay();
		this.mEtRegisterday = (EditText) findViewById(R.id.et_date_of_registration);
		this.mEtRegisterday.setText(DateUtil.getDateString(mContext, mRegisterYear, mRegisterMonth, mRegisterDay));
		this.mEtRegisterday.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasfocus) {
				if (hasfocus) {
					showRegisterDayDatePicker();
				}
			}
		});
		this.mEtRegisterday.setOnClickListener(this);

		counselor = (EditText)  findViewById(R.id.editcounselor);
		counselor.setText(mOriCustomerInfo.getCounselor());

		mEditPhoneBody = (EditText)  findViewById(R.id.customer_mphonenumber);
		mEditPhoneBody.setText(mOriCustomerInfo.getPhone());

		// Runs after mEditURL and the record are set, since its last step fills the URL field.
		spinnerInit();
		
		GoogleAnalyticsUtil.init(this, "CustomerInfoChangeActivity");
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
	 * Returns true when the string has no hyphen or space. For example "0912345678" passes, while
	 * "0912 345678" and "0912-345678" fail. An empty string returns true, but saveCustomerInfo
	 * rejects an empty phone before calling this.
	 */
	private boolean spaceCheck(String str) {
		for(int i=0; i<str.length(); i++) {
			if(str.charAt(i) == '-' || str.charAt(i) == ' ') {
				return false;
			}
		}
		return true;
	}

	private void spinnerInit() {
		spURL = (Spinner) findViewById(R.id.url);

		spURL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				if (mSetSpURLInit) {
					String str = getString(R.string.str_direct_input);
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					// If the chosen item's text matches str_direct_input, ignoring case, manual
					// typing is enabled with the cursor at the end and the keyboard shown. Any
					// other item copies its text into the field and disables it.
					if (spURL.getItemAtPosition(position).toString().equalsIgnoreCase(str)) {
						mEditURL.setEnabled(true);
						mEditURL.requestFocus();

						mEditURL.setSelection(mEditURL.length());
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

					} else {
						mEditURL.setText(spURL.getItemAtPosition(position).toString());
						mEditURL.setEnabled(false);
					}
				} else {
					mSetSpURLInit = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Items come from the m_url array resource; dropdown rows use spinner_item.
		URLadapter = ArrayAdapter.createFromResource(this, R.array.m_url, R.layout.spinner_normal_email_layout);
		URLadapter.setDropDownViewResource(R.layout.spinner_item);
		spURL.setAdapter(URLadapter);
		mEditURL.setText(mOriCustomerInfo.getEmailURL());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so ids not listed here also count as handled.
		switch (item.getItemId()) {
			case android.R.id.home:
				showCancelDialog();
				break;
			case R.id.menu_save:
				saveCustomerInfo();

				break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	/**
	 * Registered in onCreate on both buttons and both date fields.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_Save: {
				saveCustomerInfo();
				break;
			}
			case R.id.btn_cancel: {
				showCancelDialog();
				break;
			}
			case R.id.et_date_of_birth: {
				showBirthdayDatePicker();
				break;
			}
			case R.id.et_date_of_registration: {
				showRegisterDayDatePicker();
				break;
			}
		}
	}

	/**
	 * Checks run in this order: empty name, empty phone, a phone containing a space or hyphen,
	 * then a duplicate phone. Each failure shows a Toast, focuses the field where one applies and
	 * returns without saving.
	 */
	private void saveCustomerInfo() {
		String name = mEditName.getText().toString();
		String phone = mEditPhoneBody.getText().toString();

		// 姓名未填提示
		if (name.length() == 0) {
			Toast.makeText(mContext, "* "+getResources().getString(R.string.str_item_text),
					Toast.LENGTH_SHORT).show();
			mEditName.requestFocus();
			return;
		}
	
		// 手機號碼未填提示  
		if (phone.length() == 0) {
			Toast.makeText(mContext, "* "+getResources().getString(R.string.str_item_text),
					Toast.LENGTH_SHORT).show();
			mEditPhoneBody.requestFocus();
			return;
		}
		
		if(spaceCheck(phone) == false ){
			Toast.makeText(mContext, getResources().getString(R.string.space_check),
					Toast.LENGTH_SHORT).show();
			mEditPhoneBody.requestFocus();
			return;
		}

		// The duplicate lookup runs only when the number changed, so keeping the same phone does
		// not collide with this customer's own entry.
		if (!mOriCustomerInfo.getPhone().equals(phone)) {
			//check phone number
			if (mCustomerPresenter.phoneNumberExist(phone)) {
				Toast.makeText(mContext, getResources().getString(R.string.str_samenumber), Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// 組成新的顧客資料
		CustomerInfoItem customer = new CustomerInfoItem();
		customer.setID(mOriCustomerInfo.getID());
		customer.setName(name);
		customer.setPhone(phone);
		customer.setYear(mBirthYear);
		customer.setMonth(mBirthMonth);
		customer.setDay(mBirthDay);
		customer.setEmail(mEditEmail.getText().toString());
		// Reads the edit field while it is visible; otherwise it falls back to the spinner's
		// selected item text.
		if (mEditURL.getVisibility() == View.VISIBLE) {
			customer.setEmailURL(mEditURL.getText().toString());
		} else {
			customer.setEmailURL(spURL.getSelectedItem().toString());
		}

		customer.setAddress(mEditAddress.getText().toString());
		customer.setCounselor(counselor.getText().toString());

		// 性別判斷
		if (mRadioSex.getCheckedRadioButtonId() == R.id.radioFemale) {
			customer.setSex("female");
		} else {
			customer.setSex("male");
		}

		// 婚姻狀態
		if (mRadioMarry.getCheckedRadioButtonId() == R.id.radioMiss) {
			customer.setMarry("Single");
		} else {
			customer.setMarry("Married");
		}

		customer.setCustomerCheck(mCustomercheck.getText().toString());
		customer.setVisitYear(mRegisterYear);
		customer.setVisitMonth(mRegisterMonth);
		customer.setVisitDay(mRegisterDay);
		// Copied from the original record, since this form has no control for it.
		customer.setSingImagePath(mOriCustomerInfo.getSignImagePath());
		// 更新顧客資料
		mCustomerPresenter.updateCustomerInfo(mOriCustomerInfo.getName(), mOriCustomerInfo.getPhone(), customer);

		// Keeps the field in step with what was just written, before finish.
		mOriCustomerInfo = customer;
		
		GoogleAnalyticsUtil.trackEvent(this, "CustomerInfoChangeActivity", "Modify", "Customer");
		Toast.makeText(mContext, mContext.getString(R.string.str_saved), Toast.LENGTH_SHORT).show();
		finish();
	}

	// 顯示生日選擇日期對話框
	private void showBirthdayDatePicker() {
		// All three parts must be non-empty to preselect the date. For example, year "1990", month
		// "" and day "5" opens with -1, -1, -1, and PopupDialog.setDatePicker decides what that
		// shows.
		if (mBirthYear != null && mBirthYear.length() >= 1 && mBirthMonth != null && mBirthMonth.length() >= 1
				&& mBirthDay != null && mBirthDay.length() >= 1) {
			this.showDatePickerDialog(mContext.getString(R.string.str_customer_3), Integer.parseInt(mBirthYear),
					Integer.parseInt(mBirthMonth), Integer.parseInt(mBirthDay), mBirthdayListener);

		} else {
			this.showDatePickerDialog(mContext.getString(R.string.str_customer_3), -1, -1, -1, mBirthdayListener);
		}
	}

	private final PopupDialog.OnDialogListener mBirthdayListener = new PopupDialog.OnDialogListener() {
		public void OnFinishDialog(DialogInterface dialog, int which) {
			if (dialog != null) {
				dialog.dismiss();
			}

			// The second button is the confirm button set in showDatePickerDialog. Any other
			// result leaves the stored date and the text unchanged.
			if (which == PopupDialog.BUTTON_SECOND) {
				int year = mDialog.getYearFromDatePicker();
				int month = mDialog.getMonthFromDatePicker();
				int day = mDialog.getDayFromDatePicker();

				// Stored as plain decimal strings, so 1990, 5, 7 become "1990", "5", "7" with no
				// padding; DateUtil builds the displayed text from the ints.
				mBirthYear = String.valueOf(year);
				mBirthMonth = String.valueOf(month);
				mBirthDay = String.valueOf(day);

				mEtBirthday.setText(DateUtil.getDateString(mContext, year, month, day));
			}

			// Cleared whichever button closed the dialog.
			mDialog = null;
		}
	};

	// 顯示登錄日期選擇對話框
	private void showRegisterDayDatePicker() {
		// Same rule as the birthday picker, applied to the registration date parts.
		if (mRegisterYear != null && mRegisterYear.length() >= 1 && mRegisterMonth != null
				&& mRegisterMonth.length() >= 1 && mRegisterDay != null && mRegisterDay.length() >= 1) {
			this.showDatePickerDialog(mContext.getString(R.string.str_customer_5), Integer.parseInt(mRegisterYear),
					Integer.parseInt(mRegisterMonth), Integer.parseInt(mRegisterDay), mRegisterListener);

		} else {
			this.showDatePickerDialog(mContext.getString(R.string.str_customer_5), -1, -1, -1, mRegisterListener);
		}
	}

	private final PopupDialog.OnDialogListener mRegisterListener = new PopupDialog.OnDialogListener() {
		public void OnFinishDialog(DialogInterface dialog, int which) {
			if (dialog != null) {
				dialog.dismiss();
			}

			// Only confirm copies the picked values; mDialog is read here before it is cleared
			// below.
			if (which == PopupDialog.BUTTON_SECOND) {
				int year = mDialog.getYearFromDatePicker();
				int month = mDialog.getMonthFromDatePicker();
				int day = mDialog.getDayFromDatePicker();

				mRegisterYear = String.valueOf(year);
				mRegisterMonth = String.valueOf(month);
				mRegisterDay = String.valueOf(day);

				mEtRegisterday.setText(DateUtil.getDateString(mContext, year, month, day));
			}

			mDialog = null;
		}
	};

	/* 顯示日期選擇對話框 */
	private void showDatePickerDialog(String title, int year, int month, int day,
			PopupDialog.OnDialogListener listener) {
		// Overwrites the shared mDialog slot, so the listener passed in reads this dialog's
		// picker.
		mDialog = new PopupDialog(mContext, listener);
		mDialog.setDatePicker(true, year, month, day);
		mDialog.setFirstBtn(mContext.getString(R.string.str_cancel));
		mDialog.setSecondBtn(mContext.getString(R.string.str_confirm));
		mDialog.setCancelableDlg(true);
		mDialog.showDialog(title, null);

		// 如果有系統軟鍵盤則關閉
		if (mHasSoftKeyboard) {
			// Toggles only when the detector reports a visible keyboard, so the keyboard is closed
			// behind the picker and never opened by it.
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}

	// 取消修改
	private void showCancelDialog() {
		// A new listener is made on each call. The second (confirm) button finishes without
		// saving, and both the listener and mDialog are cleared in every case.
		mDialogListener = new PopupDialog.OnDialogListener() {
			@Override
			public void OnFinishDialog(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (which == PopupDialog.BUTTON_SECOND) {
					finish();
				}
				
				mDialogListener = null;
				mDialog = null;
			}
		};
		mDialog = new PopupDialog(mContext, mDialogListener);
		mDialog.setFirstBtn(mContext.getString(R.string.str_cancel));
		mDialog.setSecondBtn(mContext.getString(R.string.str_confirm));
		mDialog.setCancelableDlg(true);
		mDialog.showDialog(mContext.getString(R.string.str_info_change), mContext.getString(R.string.str_to_cancel));
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 離開時如果有軟鍵盤則關閉
		if (mHasSoftKeyboard) {
			// Same toggle rule as in showDatePickerDialog, applied when the activity leaves the
			// foreground.
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}

	@Override
	protected void onDestroy() {
		// The presenter comes from getInstance in onCreate; nulling it after close keeps close
		// from being called twice.
		if (mCustomerPresenter != null) {
			mCustomerPresenter.close(mContext);
			mCustomerPresenter = null;
		}

		super.onDestroy();
	}

	private void setSoftKeyboardDectector() {
		// Added over the layout at full width and height. Its show and hide callbacks are the only
		// writers of mHasSoftKeyboard, which is why onCreate calls this before any keyboard
		// toggling.
		SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(this);
		addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		softKeyboardDecector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
			@Override
			public void onShowSoftKeyboard() {
				mHasSoftKeyboard = true;
			}
		});

		softKeyboardDecector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
			@Override
			public void onHiddenSoftKeyboard() {
				mHasSoftKeyboard = false;
			}
		});
	}
}
