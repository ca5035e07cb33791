/*
 * Collects a customer's consent to personal information collection as a ticked checkbox plus a
 * handwritten signature on a SignPaper view. The Agree button starts disabled and is enabled only
 * while the box is ticked and the pad already has a stroke. Agreeing renders the pad to a JPEG
 * file in the customer signature directory. In sign-only mode the file path goes back to the
 * caller as the activity result; otherwise the screen opens NewregistrationActivity with that path
 * and any caller and capture extras it received. The back key, any options item and the left
 * button all ask for confirmation before cancelling.
 */
package com.cyvelio.smartscopeprofessional.view.customerinformation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.presenter.file.FilePresenter;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;

public class PersonalInformationCollectionAgreement extends Activity implements View.OnClickListener{
	private Context mContext = null;
	private CheckBox mAgreeCheckBox = null;
	private Button mAgreeButton = null;
	private Button mCancelButton = null;
	
	private SignPaper mSignPaper = null;
	/**
	 * Directory returned by Common.getCustomerSignDir, where saveSign writes the signature image.
	 */
	private String mSignSavePath = null;
	private String mParentClassName = null;
	/**
	 * Capture paths read from the incoming intent and passed on unchanged to the registration
	 * screen when they are not null.
	 */
	private String mCaptureImage = null;
	private String mCaptureVideo = null;
	
	/**
	 * Boolean extra key; when true, agreeing returns the signature path as a result instead of
	 * opening the registration screen.
	 */
	public static final String KEY_AGREE_SIGN_ONLY = "AGREE_SIGN_ONLY";
	public static final String KEY_SIGN_IMAGE_PATH = "SIGN_IMAGE_PATH";
	
	public static final int REQUEST_AGREE_SIGN_ONLY = 1000;
	
	private boolean isSignOnly = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initData must run first because initButton, reached through initLayout, calls
		// mContext.getString and would hit a null context otherwise.
		initData();
		initLayout();
		
		GoogleAnalyticsUtil.init(this, "PersonalInformationCollectionAgreement");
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
	
	private void initData() {
		mContext = this;
		mSignSavePath = Common.getCustomerSignDir(mContext);
		isSignOnly = getIntent().getBooleanExtra(KEY_AGREE_SIGN_ONLY, false);
		
		mParentClassName = getIntent().getStringExtra("INTENT_CALLER_ACTIVITY");
		mCaptureImage = getIntent().getStringExtra("INTENT_CAPTURE_IMAGE");
		mCaptureVideo = getIntent().getStringExtra("INTENT_CAPTURE_MOVIE");
	}
	
	private void initLayout() {
		setContentView(R.layout.personal_information_collection_agreement);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Common.setActionbar(getActionBar());
		initButton();
		initListener();
	}
	
	private void initButton() {
		mSignPaper = (SignPaper) findViewById(R.id.v_sign_paper);
		
		mAgreeCheckBox = (CheckBox) findViewById(R.id.agreementCheckbox);
		
		mCancelButton = (Button) findViewById(R.id.btn_left);
		mCancelButton.setText(mContext.getString(R.string.str_cancel));
		
		mAgreeButton = (Button) findViewById(R.id.btn_right);
		mAgreeButton.setText(mContext.getString(R.string.str_agree));
		// Starts disabled; the two listeners below re-evaluate it so that it is enabled only when
		// the box is checked and the pad is signed.
		mAgreeButton.setEnabled(false);
	}
	
	private void initListener() {
		mCancelButton.setOnClickListener(this);
		mAgreeButton.setOnClickListener(this);
		
		// Fires on every drawing move, when the pad is already marked signed, so only the checkbox
		// state decides here.
		mSignPaper.setOnSignedListener(new SignPaper.OnSignedListener() {
			@Override
			public void OnSignDraw() {
				if (mAgreeCheckBox.isChecked()) {
					mAgreeButton.setEnabled(true);
				} else {
					mAgreeButton.setEnabled(false);
				}
			}
		});
		
		// Needs both conditions: ticking the box before drawing keeps the button disabled until
		// the first stroke arrives through the sign listener.
		mAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && mSignPaper.isSigned()) {
					mAgreeButton.setEnabled(true);
				} else {
					mAgreeButton.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * Every item, including the up arrow, goes to the cancel confirmation; returning true consumes
	 * it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showCancelDialog();
		return true;
	}

	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			showCancelDialog();
			break;
		case R.id.btn_right:
			agreement(true);
			break;
		}
	}
	
	/**
	 * agreement(true) comes from the Agree button and agreement(false) only from a confirmed
	 * cancel. A cancel in sign-only mode reports RESULT_CANCELED, while a normal-mode cancel
	 * finishes without setting a result; each path ends in finish().
	 */
	private void agreement(boolean isAgree) {
		if (isAgree) {
			//私隠私条款取り同意
			String signImage = saveSign();
			if (isSignOnly) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra(KEY_SIGN_IMAGE_PATH, signImage);
				setResult(RESULT_OK, resultIntent);
			} else {
				Intent intent = new Intent(PersonalInformationCollectionAgreement.this, NewregistrationActivity.class);
				intent.putExtra(KEY_SIGN_IMAGE_PATH, signImage);
				if (mParentClassName != null) {
					intent.putExtra("INTENT_CALLER_ACTIVITY", mParentClassName);
				}
				if (mCaptureImage != null) {
					intent.putExtra("INTENT_CAPTURE_IMAGE", mCaptureImage);
				}
				if (mCaptureVideo != null) {
					intent.putExtra("INTENT_CAPTURE_MOVIE", mCaptureVideo);
				}
				startActivity(intent);
			}
		} else {
			if (isSignOnly) {
				setResult(RESULT_CANCELED);
			}
		}
		finish();
	}
	
	/**
	 * Draws the pad into a new ARGB_8888 bitmap of the view's current size, saves it as a .jpg
	 * named by FilePresenter, recycles the bitmap after the save and returns the path
	 * FilePresenter reports. The view has been laid out and drawn on by then, since Agree is
	 * enabled only after a move on the pad.
	 */
	private String saveSign() {
		mSignPaper.setDrawingCacheEnabled(true);
		Bitmap bmp = Bitmap.createBitmap(mSignPaper.getWidth(), mSignPaper.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		mSignPaper.draw(canvas);
		FilePresenter filePresenter = new FilePresenter();
		String saveFile = filePresenter.saveCalendarNamedImageFile(mSignSavePath, bmp, ".jpg");
		bmp.recycle();
		return saveFile;
	}
	
	/**
	 * Only the second (confirm) button leads to agreement(false); the first button just closes the
	 * dialog and leaves the screen open.
	 */
	private final PopupDialog.OnDialogListener cancelDialogListener = new PopupDialog.OnDialogListener() {
		@Override
		public void OnFinishDialog(DialogInterface dlg, int which) {
			if (dlg != null) {
				dlg.dismiss();
			}
			
			if (which == PopupDialog.BUTTON_SECOND) {
				agreement(false);
			}
		}
	};
	
	private void showCancelDialog() {
		PopupDialog dlg = null;
		
		dlg = new PopupDialog(mContext, cancelDialogListener);
		dlg.setFirstBtn(mContext.getString(R.string.str_cancel));
		dlg.setSecondBtn(mContext.getString(R.string.str_confirm));
		dlg.setCancelableDlg(true);
		dlg.showDialog(mContext.getString(R.string.str_personal_information_collection_agreement), mContext.getString(R.string.str_to_cancel));
	}
}
