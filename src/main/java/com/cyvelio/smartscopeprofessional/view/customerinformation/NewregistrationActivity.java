/*
 * Collects a new customer record from a form, validates it, stores it through CustomerPresenter,
 * and then decides where the user goes next. Save can be triggered from the menu or the save
 * button. The flow checks the name, the phone number, duplicate phones and the birthday, builds a
 * CustomerInfoItem, and renames the signature image to match the customer. If the caller was a
 * camera screen, the record is forwarded to PrescriptionActivity; otherwise it may offer to start
 * diagnosis, or it just finishes. Both dates are held as year/month/day string triples and edited
 * through PopupDialog date pickers that share mDialog. A keyboard-detector overlay tracks soft
 * keyboard visibility for those dialogs and for onPause.
 */
package com.cyvelio.smartscopeprofessional.view.customerinformation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.presenter.file.FilePresenter;
import com.cyvelio.smartscopeprofessional.view.battery.BatteryReceiver;
import com.cyvelio.smartscopeprofessional.view.camera.capture.CameraActivity;
import com.cyvelio.smartscopeprofessional.view.camera.capture.ImageCaptureFragment;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;
import com.cyvelio.smartscopeprofessional.view.extandview.SoftKeyboardDectectorView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 고객정보등록
 */
public class NewregistrationActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extra keys; the capture keys are both read from the incoming intent and written to
	 * the PrescriptionActivity intent. The video key's string value is "INTENT_CAPTURE_MOVIE", so
	 * senders must use the constant rather than its name.
	 */
	public static final String INTENT_CALLER_ACTIVITY = "INTENT_CALLER_ACTIVITY";
	public static final String INTENT_CAPTURE_IMAGE = "INTENT_CAPTURE_IMAGE";
	public static final String INTENT_CAPTURE_VIDEO = "INTENT_CAPTURE_MOVIE";

	/**
	 * Holds a Class.toString() value such as "class ...CameraActivity"; save compares it against
	 * the two camera classes to choose the next screen.
	 */
	private String mCallerActivity;

	private Context mContext = null;
	/**
	 * Set and cleared only by the detector overlay's callbacks; read before toggling the keyboard
	 * in showDatePickerDialog and onPause.
	 */
	private boolean mHasSoftKeyboard = false;
	private EditText customername = null;
	private EditText customer_phonenumber = null;
	private EditText email = null;
	private EditText address = null;
	private EditText counselor = null;
	private EditText mCustomercheck = null;
	private EditText mEtBirthday = null;
	private EditText mEtRegisterday = null;
	private Spinner url = null;
	private EditText url_edit = null;

	private Button mBtnNewRegistration = null;	

	private Button mBtnRegistrationcancel = null;
	private RadioGroup mRadioSex = null;
	private RadioGroup mRadioMarry = null;
	/** 생년월일 */
	private String mBirthYear;
	/**
	 * Either all three are empty strings (no birthday) or all hold numbers from the picker;
	 * getDateString treats the month as 1-based.
	 */
	private String mBirthMonth;
	private String mBirthDay;

	/** 고객 등록일 */
	private String mRegisterYear;
	/**
	 * Start as today's zero-padded parts, for example "2024", "03", "07"; Integer.parseInt("07")
	 * gives 7, so the padded form still reads back correctly.
	 */
	private String mRegisterMonth;
	private String mRegisterDay;
	private ArrayAdapter<CharSequence> adapter = null;

	private InputMethodManager imm;
	private CustomerPresenter mCustomerPresenter = null;
	private CustomerInfoItem mCurrentInfo;
	/**
	 * False until the spinner's first selection callback, which fires when the adapter is attached
	 * and is skipped so the email domain field is left untouched at start.
	 */
	private boolean mSetSpURLInit = false;

	/**
	 * Starts as the path passed in by the agreement screen and is replaced by the renamed path at
	 * save time.
	 */
	private String mSignImageFile = null;
	private String mSignSavePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initData must run first, because initLayout formats today's registration date with
		// DateFormat.getDateFormat(mContext).
		initData();
		initLayout();
		GoogleAnalyticsUtil.init(this, "NewregistrationActivity");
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    // Home, back and the cancel button all lead to the same confirmation dialog, so the form
	    // is never left without confirming; every item returns true.
	    case android.R.id.home:
	    	showCancelDialog();
	        break;
	    case R.id.menu_save:
	    	saveCustomerInformation();
	        break;
	    default:
	    }
	    return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	@Override
	public void onClick(View v) {
		// The date fields also open their pickers on focus; the click cases cover taps on a field
		// that already has focus.
		switch (v.getId()) {
		case R.id.btn_Save: {			
			saveCustomerInformation();
			break;
		}
		case R.id.btn_cancel:{
			showCancelDialog();
			break;
		}
		case R.id.et_date_of_birth:{
			showBirthdayDatePicker();
			break;
		}
		case R.id.et_date_of_registration:{
			showRegisterDayDatePicker();
			break;
		}
		default:
			break;
		}
	}

	/**
	 *
	 * @name : initData
	 * @desc : 데이터 초기화
	 * @return : void
	 */
	private void initData() {
		mContext = this;
		mCustomerPresenter = CustomerPresenter.getInstance(this);
		mSignSavePath = Common.getCustomerSignDir(mContext);
		mSignImageFile = getIntent().getStringExtra(PersonalInformationCollectionAgreement.KEY_SIGN_IMAGE_PATH);
		mCallerActivity = getIntent().getStringExtra(INTENT_CALLER_ACTIVITY);
	}

	/**
	 *
	 * @name : initLayout
	 * @desc : 레이아웃 초기화
	 * @return : void
	 */
	private void initLayout() {
		setContentView(R.layout.activity_informationchange);
		/* 액션바 설정 (상단 바 설정) */
		Common.setActionbar(getActionBar());
		setSoftKeyboardDectector();

		mBtnNewRegistration = (Button) findViewById(R.id.btn_Save);
		mBtnNewRegistration.setText(getString(R.string.str_registrator));
		mBtnNewRegistration.setOnClickListener(this);
		mBtnRegistrationcancel = (Button) findViewById(R.id.btn_cancel);
		mBtnRegistrationcancel.setOnClickListener(this);

		customername = (EditText) findViewById(R.id.editcustomername);	

		// The name field gets focus first and the soft input is toggled so typing can start at
		// once.
		customername.requestFocus();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

		customer_phonenumber = (EditText) findViewById(R.id.customer_mphonenumber);

		// 생년월일
		mBirthYear = "";
		mBirthMonth = "";
		mBirthDay = "";
		mEtBirthday = (EditText) findViewById(R.id.et_date_of_birth);
		mEtBirthday.setText(getDateString(mBirthYear, mBirthMonth, mBirthDay));
		mEtBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showBirthdayDatePicker();
				}
			}
		});
		mEtBirthday.setOnClickListener(this);
		mCustomercheck = (EditText) findViewById(R.id.customercheck);
		// Today's date in the device's default time zone becomes the default registration date.
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat y = new SimpleDateFormat("yyyy");
		SimpleDateFormat m = new SimpleDateFormat("MM");
		SimpleDateFormat d = new SimpleDateFormat("dd");
		mRegisterYear = y.format(date);
		mRegisterMonth = m.format(date);
		mRegisterDay = d.format(date);

		// 고객 등록 날짜
		mEtRegisterday = (EditText) findViewById(R.id.et_date_of_registration);
		mEtRegisterday.setText(getDateString(mRegisterYear, mRegisterMonth,
				mRegisterDay));
		mEtRegisterday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showRegisterDayDatePicker();
				}
			}
		});
		mEtRegisterday.setOnClickListener(this);

		mRadioSex = (RadioGroup) findViewById(R.id.radioSex); // 성별

		mRadioMarry = (RadioGroup) findViewById(R.id.radioMarry); // 결혼유무

		email = (EditText) findViewById(R.id.editeamil); // 이메일 @ 앞주소 부분
		url = (Spinner) findViewById(R.id.url); // 스피너가 바인드된 이메일 @뒷주소 부분
		url_edit = (EditText) findViewById(R.id.url_edit); // 직접입력일경우 에디트텍스트
		adapter = ArrayAdapter.createFromResource(this, R.array.m_url,
				R.layout.spinner_normal_email_layout);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		url.setAdapter(adapter); 
		url_edit.setText("");
		url.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Skips the initial programmatic selection only; each later pick either enables
				// free input or copies the chosen domain.
				if (mSetSpURLInit) {
					String direct = getString(R.string.str_direct_input);
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The "direct input" entry is matched against the localized string, ignoring
					// case, so the array and the string resource must agree.
					if (url.getItemAtPosition(position).toString()
							.equalsIgnoreCase(direct)) {

						url_edit.setEnabled(true);
						url_edit.requestFocus();
						url_edit.setSelection(url_edit.length());
						imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,
								InputMethodManager.SHOW_IMPLICIT);

					} else {
						// A fixed domain is copied into url_edit and the field is locked, so the
						// edit text always mirrors the current choice.
						url_edit.setText(url.getItemAtPosition(position).toString());
						url_edit.setEnabled(false);
					}
				} else {
					// 최초 선택 이벤트는 무시
					mSetSpURLInit = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// 주소
		address = (EditText) findViewById(R.id.editaddress);

		// 상담자
		counselor = (EditText) findViewById(R.id.editcounselor);
	}

	/**
	 *
	 * @name : saveCustomerInformation
	 * @desc : 고객 정보 저장
	 * @return : void
	 */
	private void saveCustomerInformation() {
		// The checks run in this order: empty name, empty phone, a phone containing '-' or a
		// space, an existing phone, and a partial birthday. The first failure shows a toast and
		// nothing is saved.
		String custname = customername.getText().toString();
		String custphone = customer_phonenumber.getText().toString();
		
		if(custname.length() == 0){
			Toast.makeText(getApplicationContext(), "* " + getResources().getString(R.string.str_item_text),
					Toast.LENGTH_SHORT).show();
			customername.requestFocus();
		}
		else if(custphone.length() == 0){
			Toast.makeText(getApplicationContext(), "* " + getResources().getString(R.string.str_item_text),
					Toast.LENGTH_SHORT).show();
			customer_phonenumber.requestFocus();
		}
		else{
			if (spaceCheck(custphone) == false) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.space_check),
						Toast.LENGTH_SHORT).show();
				customer_phonenumber.requestFocus();
			} else {
				// A phone number already stored for another customer blocks the save, because the
				// phone is part of the signature file name.
				if(mCustomerPresenter.phoneNumberExist(custphone) == true){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_samenumber),
							Toast.LENGTH_SHORT).show();
				}else{					
					// 생년월일은 모두 비어 있거나 모두 입력되어 있어야 함
					if(((mBirthYear.equals("")) && (mBirthMonth.equals("")) && (mBirthDay.equals(""))) || 
							(!mBirthYear.equals("") && !mBirthMonth.equals("") && !mBirthDay.equals(""))){						
						
						CustomerInfoItem customerInfoItem = new CustomerInfoItem();
						customerInfoItem.setYear(mBirthYear);
						customerInfoItem.setMonth(mBirthMonth);
						customerInfoItem.setDay(mBirthDay);
						customerInfoItem.setVisitYear(mRegisterYear);
						customerInfoItem.setVisitMonth(mRegisterMonth);
						customerInfoItem.setVisitDay(mRegisterDay);					
						customerInfoItem.setName(custname);

						customerInfoItem.setPhone(custphone);
						customerInfoItem.setEmail(email.getText().toString());
						// The email domain is stored only when the local part is non-empty; its
						// source depends on whether url_edit is visible, not on whether it is
						// enabled.
						if (email.getText().length() > 0) {
							if (url_edit.getVisibility() == View.VISIBLE) {
								customerInfoItem
								.setEmailURL(url_edit.getText().toString());
							} else {
								customerInfoItem.setEmailURL(url
										.getSelectedItem().toString());
							}
						}
						customerInfoItem.setAddress(address.getText().toString());
						customerInfoItem.setCounselor(counselor.getText()
								.toString());

						// Renaming happens before the record is stored, so the saved path is the
						// new one. For name "A" and phone "0101234", the new base name is
						// "A0101234" in the signature directory.
						mSignImageFile = renameSignImage();
						customerInfoItem.setSingImagePath(mSignImageFile);

						// Any state other than radioFemale, including nothing checked, is saved as
						// "male"; the marital status field works the same way, defaulting to
						// "Married".
						if (mRadioSex.getCheckedRadioButtonId() == R.id.radioFemale) {
							customerInfoItem.setSex("female");
						} else {
							customerInfoItem.setSex("male");
						}
						if (mRadioMarry.getCheckedRadioButtonId() == R.id.radioMiss) {
							customerInfoItem.setMarry("Single");
						} else {
							customerInfoItem.setMarry("Married");
						}

						customerInfoItem.setCustomerCheck(mCustomercheck
								.getText().toString());
						// Kept in a field because the diagnosis dialog's listener runs later and
						// needs the saved record.
						mCurrentInfo = customerInfoItem;
						mCustomerPresenter.saveCustomerInformation(customerInfoItem);
						GoogleAnalyticsUtil.trackEvent(this, "NewregistrationActivity",
								"Add", "Customer");
						// When opened from a camera screen, the capture paths and the record are
						// forwarded to the prescription screen, and this activity names itself as
						// that screen's caller.
						if (mCallerActivity != null &&
								(mCallerActivity
								.equals(ImageCaptureFragment.class.toString()) ||
								mCallerActivity.equals(CameraActivity.class.toString()))) {
							// 이전화면이 카메라화면인 경우
							String capture_image = getIntent().getStringExtra(INTENT_CAPTURE_IMAGE);
							String capture_movie = getIntent().getStringExtra(INTENT_CAPTURE_VIDEO);

							/* 처방전화면으로 이동 */
							Intent intent = new Intent(this, PrescriptionActivity.class);
							intent.putExtra(INTENT_CAPTURE_IMAGE, capture_image);
							intent.putExtra(INTENT_CAPTURE_VIDEO, capture_movie);
							intent.putExtra("INTENT_CUSTOMER_INFO",
									mCurrentInfo);
							intent.putExtra(INTENT_CALLER_ACTIVITY,
									NewregistrationActivity.class.toString());
							startActivity(intent);
							finish();
						} else {
							// 직접 SmartScope로 갈 수 있게
							if (Common.getUseUvInterface()) {
								// SS 연결 여부와 배터리 잔량을 확인해서 처리
								if (Common.getConnected(mContext) != null
										&& BatteryReceiver.getRatio() > BatteryReceiver.MIN_BATTERY) {
									// 안내창을 보여주고 확인이 돼야 SS를 실행
									create_registration_ChooserDialog();
								} else {
									// 데이터 저장만 처리
									Toast.makeText(this, getResources()
											.getString(R.string.str_saved),
											Toast.LENGTH_SHORT).show();
									// 결과 반환
									setResult(Activity.RESULT_CANCELED,
											new Intent());
									finish();
								}
							} else {
								// Without the UV interface, only the connection decides whether
								// the diagnosis prompt is offered.
								if (Common.getConnected(mContext) != null) {
									create_registration_ChooserDialog();
								} else {
									// SS가 연결이 되지 않아서 데이터 저장만 처리
									Toast.makeText(this, getResources()
											.getString(R.string.str_saved),
											Toast.LENGTH_SHORT).show();
									// 결과 반환
									setResult(Activity.RESULT_CANCELED,
											new Intent());
									finish();
								}
							}
						}
						
					}else {
						Toast.makeText(getApplicationContext(), getString(R.string.birth_check), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Delegates to FilePresenter.renameFile with the current image path, the signature directory,
	 * and name plus phone as the new base name, and returns whatever path it gives back.
	 */
	private String renameSignImage() {
		String username = this.customername.getText().toString();
		String phoneNumber = this.customer_phonenumber.getText().toString();
		String newFilePath = null;

		FilePresenter presenter = new FilePresenter();
		newFilePath = presenter.renameFile(mSignImageFile,
				mSignSavePath, username + phoneNumber);

		return newFilePath;
	}

	/**
	 * 핸드폰 번호의 하이픈 및 공백 체크 메소드
	 *
	 * @param string 검사할 번호
	 * @return : 하이픈 또는 공백이 있을 경우 false 반환
	 */
	private boolean spaceCheck(String string) {
		// Scans every character, so a hyphen or space anywhere rejects the number; for example,
		// "010-1234" gives false. An empty string gives true, but the caller has already rejected
		// an empty phone.
		boolean result = true;

		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) == '-' || string.charAt(i) == ' ') {
				result = false;
			}
		}
		return result;
	}

	/**
	 *
	 * @name : create_registration_ChooserDialog
	 * @desc : 등록 후 진단 시작 여부 확인 팝업
	 * @return : void
	 */
	private void create_registration_ChooserDialog() {
		// Offered only after the record is saved, so cancelling here still keeps the new customer.
		PopupDialog popup = new PopupDialog(mContext, dialogListener);

		// 버튼 text 변경
		popup.setFirstBtn(mContext.getString(R.string.str_cancel));
		popup.setSecondBtn(mContext.getString(R.string.str_confirm));

		// 백버튼으로 팝업창 닫기 허용
		popup.setCancelableDlg(true);

		popup.showDialog(mContext.getString(R.string.str_registration), mContext
				.getString(R.string.str_registration_start));
	}

	/**
	 * Confirm starts diagnosis only if this activity is still on top; the first button or a dialog
	 * cancel just finishes. Any other result leaves the screen open.
	 */
	private final PopupDialog.OnDialogListener dialogListener = new PopupDialog.OnDialogListener() {
		@Override
		public void OnFinishDialog(DialogInterface dlg, int res) {
			if (dlg != null)
				dlg.dismiss();

			if (res == PopupDialog.BUTTON_SECOND) {
				ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
				// getRunningTasks(1) returns the most recent task, and its top activity's class
				// name is compared with this one to ignore taps made during a screen change.
				ActivityManager.RunningTaskInfo topTask = am.getRunningTasks(1).get(0);
				
				// 취소가 아니라도 화면 전환 중이면 무시함  
				if(topTask.topActivity.getClassName().compareTo(NewregistrationActivity.this.getComponentName().getClassName()) == 0)
				{
					Common.startDiagnosis(
					NewregistrationActivity.this, mCurrentInfo);
					finish();
				}
				else
				{
					// Shows a fixed literal message rather than a string resource.
					Toast.makeText(getApplicationContext(), "onClick(, duration) Ignore", Toast.LENGTH_LONG).show();
				}				
			} else if (res == PopupDialog.BUTTON_FIRST || res == PopupDialog.DIALOG_CANCEL) {
				finish();
			}
		}
	};

	/**
	 * Shared by the date pickers and the cancel dialog. The date listeners read picked values from
	 * it, and each listener clears it when its dialog closes.
	 */
	private PopupDialog mDialog = null;
	private PopupDialog.OnDialogListener mDialogListener = null;

	/**
	 * If any birthday part is empty, -1 is passed for all three and PopupDialog decides the
	 * initial date; otherwise the stored parts are parsed.
	 */
	private void showBirthdayDatePicker() {
		if ( mBirthYear == null || mBirthYear.length() < 1
				|| mBirthMonth == null || mBirthMonth.length() < 1
				|| mBirthDay == null || mBirthDay.length() < 1) {

			showDatePickerDialog(mContext.getString(R.string.str_customer_3),
					-1, -1, -1,	mBirthdayListener
					);
		} else {
			showDatePickerDialog(mContext.getString(R.string.str_customer_3),
					Integer.parseInt(mBirthYear),
					Integer.parseInt(mBirthMonth),
					Integer.parseInt(mBirthDay),
					mBirthdayListener
					);
		}
	}

	private final PopupDialog.OnDialogListener mBirthdayListener = new PopupDialog.OnDialogListener() {
		@Override
		public void OnFinishDialog(DialogInterface dlg, int res) {
			if (dlg != null)
				dlg.dismiss();

			if (res == PopupDialog.BUTTON_SECOND) {
				// Reads from mDialog, which must still be the picker created by
				// showDatePickerDialog; it is nulled only after these reads.
				int year = mDialog.getYearFromDatePicker();
				int month = mDialog.getMonthFromDatePicker();
				int day = mDialog.getDayFromDatePicker();

				// Stored without zero padding, for example 3 becomes "3", unlike the padded
				// initial registration parts; both parse to the same number.
				mBirthYear = String.valueOf(year);
				mBirthMonth = String.valueOf(month);
				mBirthDay = String.valueOf(day);
				mEtBirthday.setText(NewregistrationActivity.this.getDateString(
						year, month, day));
			}
			mDialog = null;
		}
	};

	/**
	 * Same as the birthday picker, but for the registration date, which starts filled with today's
	 * date.
	 */
	private void showRegisterDayDatePicker() {
		if ( mRegisterYear == null || mRegisterYear.length() < 1
				|| mRegisterMonth == null || mRegisterMonth.length() < 1
				|| mRegisterDay == null || mRegisterDay.length() < 1) {

			showDatePickerDialog(mContext
					.getString(R.string.str_customer_5), -1, -1, -1,
					mRegisterListener);
		} else {
			showDatePickerDialog(mContext
					.getString(R.string.str_customer_5),
					Integer.parseInt(mRegisterYear),
					Integer.parseInt(mRegisterMonth),
					Integer.parseInt(mRegisterDay),
					mRegisterListener);
		}
	}

	private final PopupDialog.OnDialogListener mRegisterListener = new PopupDialog.OnDialogListener() {
		@Override
		public void OnFinishDialog(DialogInterface dlg, int res) {
			if (dlg != null)
				dlg.dismiss();

			if (res == PopupDialog.BUTTON_SECOND) {
				int year = mDialog.getYearFromDatePicker();
				int month = mDialog.getMonthFromDatePicker();
				int day = mDialog.getDayFromDatePicker();

				mRegisterYear = String.valueOf(year);
				mRegisterMonth = String.valueOf(month);
				mRegisterDay = String.valueOf(day);

				mEtRegisterday.setText(NewregistrationActivity.this.getDateString(
						year, month, day));
			}
			mDialog = null;
		}
	};

	private void showDatePickerDialog(String title, int initialYear,
			int initialMonth, int initialDay,
			PopupDialog.OnDialogListener listener) {
		// Overwrites mDialog so the matching listener can read the picked date from it when the
		// dialog closes.
		mDialog = new PopupDialog(mContext, listener);
		mDialog.setDatePicker(true, initialYear, initialMonth, initialDay);
		mDialog.setFirstBtn(mContext.getString(R.string.str_cancel));
		mDialog.setSecondBtn(mContext.getString(R.string.str_confirm));
		mDialog.setCancelableDlg(true);
		mDialog.showDialog(title, null);
		// toggleSoftInput flips the keyboard, so when the overlay reports it visible this hides it
		// behind the date dialog.
		if ( mHasSoftKeyboard ) {
			imm.toggleSoftInput(
					InputMethodManager.SHOW_IMPLICIT,
					0);
		}
	}

	private void showCancelDialog() {
		// A new listener is built on each call; only the second (confirm) button leaves without
		// saving, and both dialog fields are cleared afterwards.
		mDialogListener = new PopupDialog.OnDialogListener() {
			@Override
			public void OnFinishDialog(DialogInterface dlg, int res) {
				if (dlg != null)
					dlg.dismiss();

				if (res == PopupDialog.BUTTON_SECOND) {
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
		mDialog.showDialog(mContext.getString(R.string.str_info_change),
				mContext.getString(R.string.str_to_cancel));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The same toggle as in showDatePickerDialog, so a visible keyboard is switched off when
		// the activity pauses.
		if ( mHasSoftKeyboard ) {
			imm.toggleSoftInput(
					InputMethodManager.SHOW_IMPLICIT,
					0);
		}
	}

	@Override
	protected void onDestroy() {
		// The null check and reset keep close from running twice on the presenter obtained in
		// initData.
		if ( mCustomerPresenter != null ) {
			mCustomerPresenter.close(mContext);
			mCustomerPresenter = null;
		}
		super.onDestroy();
	}

	private String getDateString(String year, String month, String day) {
		// Any missing part yields an empty string, which is how an unset birthday shows in its
		// field.
		if ( year == null || year.length() < 1 || month == null || month.length() < 1 || day == null || day.length() < 1 ) {
			return "";
		} else {
			return getDateString(Integer.parseInt(year), Integer.parseInt(month),
					Integer.parseInt(day));
		}
	}

	private String getDateString(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// Calendar months are 0-based, so the stored 1-based month is reduced by one: (2024, 3, 7)
		// becomes March 7. It is then formatted in the device's short date format.
		cal.set(year, month - 1, day);

		return DateFormat.getDateFormat(mContext).format(cal.getTime());
	}

	private void setSoftKeyboardDectector() {
		// Added as a full-size overlay with addContentView on top of the layout; its show and hide
		// callbacks keep mHasSoftKeyboard current.
		SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(this);
		addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		softKeyboardDecector
		.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
			@Override
			public void onShowSoftKeyboard() {
				mHasSoftKeyboard = true;
			}
		});

		softKeyboardDecector
		.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
			@Override
			public void onHiddenSoftKeyboard() {
				mHasSoftKeyboard = false;
			}
		});
	}
}
