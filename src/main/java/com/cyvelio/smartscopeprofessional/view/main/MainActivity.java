/*
 * Home screen that first makes sure every entry in PERMISSIONS is granted. It then registers a
 * battery receiver, loads the serial-check state, prepares the customer presenter and wires the
 * menu buttons, and may show an equipment notice. Button clicks open the album, diagnosis,
 * customer list, sample-picture or settings screens. Clicks are ignored while this activity is not
 * on top of its task, or after a diagnosis launch until the next onResume. Touches only swap the
 * background images of three buttons for a pressed look. On API 23 and up, setup waits for
 * onRequestPermissionsResult when anything is still denied.
 */
package com.cyvelio.smartscopeprofessional.view.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.SharedPrefs;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.view.album.AlbumMainActivity;
import com.cyvelio.smartscopeprofessional.view.battery.BatteryReceiver;
import com.cyvelio.smartscopeprofessional.view.customerinformation.CustomerInformationList;
import com.cyvelio.smartscopeprofessional.view.dialog.AvailableEquipmentDialog;
import com.cyvelio.smartscopeprofessional.view.samplepicture.SamplePictureCategoryActivity;
import com.cyvelio.smartscopeprofessional.view.setting.SettingsActivity;

import java.io.File;

public class MainActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
	private static final String TAG = "DoopiCheck";

	/**
	 * Assigned in preInit; the preference helpers and the equipment dialog dereference it, so they
	 * are only reached after preInit.
	 */
	private Context mContext = null;

	private ImageButton btnDiagnosis = null;
	private ImageView bgManageSample = null;
	private Button btnManage = null;
	private ImageView bgAlbum;
	private ImageView bgManage;
	private Button btnAlbum = null;
	private Button btnManageSample = null;
	private TextView btnSetting = null;

	private static final int SERIALNUMBER_FAIL = 1;
	private static final int SERIALNUMBER_SUCCESS = 2;
	private AlertDialog mDialog = null;
	/**
	 * Loaded from SharedPrefs in preInit and overwritten by onActivityResult.
	 */
	private int mSerialCheck = 0;
	/**
	 * Static, so it is shared by every instance; onDestroy nulls it, which is why onActivityResult
	 * checks for null before saving.
	 */
	private static SharedPrefs mSharePref = null;
	private final boolean mSerialCheckSetting = false;
	/**
	 * Set from Common.startDiagnosis's return value and cleared in onResume; while it is true,
	 * onClick ignores every button.
	 */
	private boolean cameraActivityRunning = false;
	static final int PERMISSIONS_REQUEST_CODE = 1000;
	/**
	 * Requested as one batch: hasPermissions needs all of them, and a single denial brings up the
	 * retry dialog.
	 */
	String[] PERMISSIONS = { 	"android.permission.READ_EXTERNAL_STORAGE",
								"android.permission.WRITE_EXTERNAL_STORAGE",
								"android.permission.ACCESS_NETWORK_STATE",
								"android.permission.INTERNET",
								"android.permission.CAMERA",
								"android.permission.CALL_PHONE"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Below API 23 permissions are granted at install, so setup runs at once. On 23 and up it
		// runs here only if all are already granted, otherwise from onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT >= 23) {
			if (!hasPermissions(PERMISSIONS)) {
				requestPermissions(PERMISSIONS, PERMISSIONS_REQUEST_CODE);
			} else {
				preInit();
			}
		}
		else
			preInit();
	}
	/**
	 * Setup that touches views, mContext and mSharePref; the click, touch and preference code
	 * depends on it having run.
	 */
	private void preInit()
	{
		mContext = this;

		Common.initUSBID(getResources());

		mSharePref = new SharedPrefs(this);
		mSerialCheck = mSharePref.getSerialNumberCheck("SerialCheck");

		// Kept in a field so onDestroy can unregister it; it stays null when preInit never ran,
		// for example after the user refuses permissions and quits.
		mBatteryReceiver = new BatteryReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
		intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);

		registerReceiver(mBatteryReceiver, intentFilter);

		bgManageSample = (ImageView)findViewById(R.id.btn_manage_sample_dummy);
		bgAlbum = (ImageView)findViewById(R.id.btn_album_dummy);
		bgManage = (ImageView)findViewById(R.id.btn_manage_dummy);
		btnDiagnosis = (ImageButton) findViewById(R.id.btn_diagnosis);
		btnDiagnosis.setOnClickListener(this);
		btnDiagnosis.setOnTouchListener(this);
		btnManage = (Button) findViewById(R.id.btn_manage);
		btnManage.setOnClickListener(this);
		btnManage.setOnTouchListener(this);
		btnAlbum = (Button) findViewById(R.id.btn_album);
		btnAlbum.setOnClickListener(this);
		btnAlbum.setOnTouchListener(this);
		btnManageSample = (Button) findViewById(R.id.btn_manage_sample);
		btnManageSample.setOnClickListener(this);
		btnManageSample.setOnTouchListener(this);
		btnSetting = (TextView) findViewById(R.id.icon_setting);
		btnSetting.setOnClickListener(this);

		// init calls CustomerPresenter.getInstance, and onDestroy calls forceClose through the
		// same accessor.
		init();

		// Shown on each setup unless the user earlier ticked the do-not-show-again box.
		showAvailableEquipmentDialog();

		GoogleAnalyticsUtil.init(this, "MainActivity");


		// Logs each entry under /dev/bus/usb when that directory exists; nothing is stored.
		File dev = new File("/dev/bus/usb");
		if(dev.isDirectory()) {
			File[] usbList = dev.listFiles();
			// listFiles() returns null when the directory can't be read
			if (usbList != null) {
				for (File u : usbList)
					Log.d("USB", "path : " + u.getPath());
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalyticsUtil.start(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalyticsUtil.stop(this);
	}

	/**
	 * Reads isEnabled from the private SmartScopeProPref file, defaulting to true so the equipment
	 * dialog appears until it is turned off.
	 */
	private boolean getIsConvertingPopup()
	{
		boolean isEnabled = true;
		SharedPreferences appPreferences = mContext.getSharedPreferences("SmartScopeProPref", Context.MODE_PRIVATE);
		isEnabled = appPreferences.getBoolean("isEnabled", true);
		return isEnabled;
	}

	private void setIsConvertingPopup(boolean isEnabled)
	{
		SharedPreferences appPreferences = mContext.getSharedPreferences("SmartScopeProPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = appPreferences.edit();
		prefsPrivateEditor.putBoolean("isEnabled", isEnabled);
		// commit() writes synchronously; its success result is not checked here.
		prefsPrivateEditor.commit();
	}

	private void showAvailableEquipmentDialog()
	{
		if(getIsConvertingPopup())
		{
			AvailableEquipmentDialog.OnDialogListener dialogListener = new AvailableEquipmentDialog.OnDialogListener()
			{
				@Override
				public void OnFinishDialog(DialogInterface dialog, int which)
				{
					if (dialog != null)
					{
						// Only a checked do-not-show-again result turns off future popups; the
						// dialog is dismissed either way.
						if(which == AvailableEquipmentDialog.CHECKBOX_CHECKED)
						{
							setIsConvertingPopup(false);
						}
						dialog.dismiss();
					}
				}
			};
			AvailableEquipmentDialog equipmentDialog = new AvailableEquipmentDialog(mContext, dialogListener);
			equipmentDialog.setShowAgainCheckBox(mContext.getString(R.string.string_do_not_show_again));
			equipmentDialog.setFirstBtn(mContext.getString(R.string.str_confirm));
			equipmentDialog.showDialog(mContext.getString(R.string.string_available_equipment));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen lifts the diagnosis guard so the buttons work again.
		cameraActivityRunning = false;
	}

	@Override
	protected void onDestroy() {
		mSharePref = null;
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}

		CustomerPresenter.getInstance(this).forceClose();
		// Null when preInit never ran; unregistering a receiver that was never registered would
		// throw IllegalArgumentException.
		if(mBatteryReceiver != null) {
			unregisterReceiver(mBatteryReceiver);
		}
		super.onDestroy();
	}

	BatteryReceiver mBatteryReceiver;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode alone: 1 finishes this activity, and 2 stores the fixed value
		// 98741 under the same key preInit reads. Any other code is ignored.
		switch (resultCode) {
			case SERIALNUMBER_FAIL:
				mSerialCheck = SERIALNUMBER_FAIL;
				finish();
				break;
			case SERIALNUMBER_SUCCESS:
				mSerialCheck = 98741;
				if (mSharePref != null) {
					mSharePref.saveSerialNumberCheck("SerialCheck", mSerialCheck);
				}

				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Top Activity 값을 확인한다.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// The front task's top activity must be MainActivity, or the click is dropped. This drops
		// clicks that arrive once another activity has come to the front.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		Log.d(TAG, "onClick() Top Activity =" + cn.getClassName());
		String classPath = cn.getClassName();
		if (classPath.compareTo(MainActivity.class.getName()) != 0 || cameraActivityRunning) {
			Log.e(TAG, "onClick() Ignore");
			return;
		}

		switch (v.getId()) {
			case R.id.btn_album:
				GoogleAnalyticsUtil.trackEvent(this, "MainActivity", "PressButton", "CustomerAlbum");
				startActivity(new Intent(this, AlbumMainActivity.class));
				break;
			case R.id.btn_diagnosis:
				GoogleAnalyticsUtil.trackEvent(this, "MainActivity", "PressButton", "Scope");
				// The boolean result becomes the guard, so a true result blocks further clicks
				// until onResume.
				cameraActivityRunning = Common.startDiagnosis(this, null);
				break;
			case R.id.btn_manage:
				GoogleAnalyticsUtil.trackEvent(this, "MainActivity", "PressButton", "CustomerManagement");
				startActivity(new Intent(this, CustomerInformationList.class));
				break;
			case R.id.btn_manage_sample:
				GoogleAnalyticsUtil.trackEvent(this, "MainActivity", "PressButton", "SamplePicture");
				startActivity(new Intent(this, SamplePictureCategoryActivity.class));
				break;
			case R.id.icon_setting:
				GoogleAnalyticsUtil.trackEvent(this, "MainActivity", "PressButton", "Settings");
				startActivity(new Intent(this, SettingsActivity.class));
				break;
		}
	}

	private void init() {
		Log.d(TAG, "MainActivity::init");

		CustomerPresenter.getInstance(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView selectedBg = null;
		int imgResId = 0;
		int imgPressResId = 0;
		int eventAction = event.getAction();
		// Only the three Button views have dummy backgrounds; the diagnosis ImageButton and the
		// settings text leave selectedBg null.
		switch (v.getId()) {
			case R.id.btn_album:
				selectedBg = bgAlbum;
				imgPressResId = R.drawable.main_btn_02_press;
				imgResId = R.drawable.main_btn_02;
				break;
			case R.id.btn_manage:
				selectedBg = bgManage;
				imgPressResId = R.drawable.main_btn_01_press;
				imgResId = R.drawable.main_btn_01;
				break;
			case R.id.btn_manage_sample:
				selectedBg = bgManageSample;
				imgPressResId = R.drawable.main_btn_03_press;
				imgResId = R.drawable.main_btn_03;
				break;
		}
		if (selectedBg == null)
			return false;
		switch (eventAction) {
			case MotionEvent.ACTION_DOWN:
				selectedBg.setImageResource(imgPressResId);
				break;
			// Up, cancel and outside all restore the normal image, so sliding off the button does
			// not leave it looking pressed; move events change nothing.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				selectedBg.setImageResource(imgResId);
				break;
		}
		// Returning false in every path leaves the event unconsumed, so the view's own click
		// handling still fires onClick.
		return false;
	}

	/**
	 * Returns false at the first denied permission; an empty array yields true.
	 */
	private boolean hasPermissions(String[] permissions) {
		for (String perm : permissions) {
			if (ContextCompat.checkSelfPermission(this, perm)
					== PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
	@Override
	public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);

		switch (permsRequestCode) {
			case PERMISSIONS_REQUEST_CODE:
				// An empty result array means the request was cancelled; then neither setup nor
				// the dialog runs.
				if (grantResults.length > 0) {
					boolean permissionsAccepted = true;
					for (int grantResult : grantResults)
						permissionsAccepted &= grantResult == PackageManager.PERMISSION_GRANTED;
					if (!permissionsAccepted) {
						showDialogForPermission("앱을 실행하려면 퍼미션을 허가하셔야합니다.");
					} else {
						preInit();
					}
				}
				break;
		}
	}
	@TargetApi(Build.VERSION_CODES.M)
	private void showDialogForPermission(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("알림");
		builder.setMessage(msg);
		// The dialog cannot be cancelled, so the user must pick a button. The positive one
		// re-requests the same permissions and leads back to onRequestPermissionsResult; the
		// negative one finishes the activity.
		builder.setCancelable(false);
		builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestPermissions( PERMISSIONS, PERMISSIONS_REQUEST_CODE);
			}
		});
		builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}
}
