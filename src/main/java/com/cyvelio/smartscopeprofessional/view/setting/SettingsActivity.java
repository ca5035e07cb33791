/*
 * Settings screen that backs up and restores the app's data to a removable SD card as a zip
 * archive, switches a stored camera resolution between "HD" and "VGA", and opens the language,
 * help, version and equipment screens. Export copies the database and app-files directories into a
 * temporary "backup" folder under the external dir, zips that folder to the card and deletes it;
 * import unzips the archive into the same folder, copies its two subfolders back over the app's
 * directories and deletes it. Each task sets the shared isWorkingThread flag in onPreExecute and
 * clears it in onPostExecute; while it is set, clicks, the up button and the back key do nothing.
 * The card is located with getExternalFilesDirs on KitKat and later, or earlier by cross-checking
 * /proc/mounts against vold.fstab.
 */
package com.cyvelio.smartscopeprofessional.view.setting;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.SharedPrefs;
import com.cyvelio.smartscopeprofessional.model.util.Utility;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.view.callback.CallbackEvent;
import com.cyvelio.smartscopeprofessional.view.dialog.AvailableEquipmentDialog;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;
import com.cyvelio.smartscopeprofessional.view.dialog.ProgressBarDialog;
import com.cyvelio.smartscopeprofessional.view.help.HelperActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * @FileName : SettingsActivity.java
 * @Project : SmartScopeProfessional
 * 
 * @Description : 데이터 Import/Export
 */

public class SettingsActivity extends Activity implements View.OnClickListener {
	
	private final String TAG = SettingsActivity.class.getSimpleName();
	
	private Context mContext = null;
	private TextView txtDataOutput = null;
	private TextView txtDataInput = null;
	private TextView txtLanguage = null;
	private TextView txtFaq = null;
	private TextView txtHelp = null;
	private TextView txtVersionInfo = null;
	private TextView txtHomePage = null;
	private TextView txtAvailableEquipment = null; //사용가능한 장비
	
	private TextView txtCameraSetting = null;
	
	private AlertDialog mDialog = null;
	/**
	 * The running tasks are kept so onDestroy can dismiss their progress dialogs.
	 */
	private ExportTask mExportTask = null;
	private ImportTask mImportTask = null;
	
	/**
	 * Set in a task's onPreExecute and cleared in its onPostExecute, both on the UI thread;
	 * onClick, onOptionsItemSelected and onKeyDown all check it. ImportTask sets it even when no
	 * archive exists.
	 */
	private boolean isWorkingThread;
	/**
	 * Starts true so no toast or progress dialog is shown before the first onResume.
	 */
	private boolean isPaused = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mContext = this; 

		// Shows the up affordance on a fixed green bar and hides the icon and logo.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7A9800")));
		
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		
		txtDataOutput = (TextView) findViewById(R.id.data_export);
		txtDataOutput.setOnClickListener(this);
		
		txtDataInput = (TextView) findViewById(R.id.data_import);
		txtDataInput.setOnClickListener(this);
		
		txtLanguage = (TextView) findViewById(R.id.language);
		txtLanguage.setOnClickListener(this);
		
		txtFaq = (TextView) findViewById(R.id.faq);
		txtFaq.setOnClickListener(this);
		
		txtHelp = (TextView) findViewById(R.id.help);
		txtHelp.setOnClickListener(this);
		
		txtVersionInfo = (TextView) findViewById(R.id.versionInfo);
		txtVersionInfo.setOnClickListener(this);
		
		txtHomePage = (TextView) findViewById(R.id.smartscopeproHome);
		txtHomePage.setOnClickListener(this);
		
		txtAvailableEquipment = (TextView) findViewById(R.id.tv_available_equipment);
		txtAvailableEquipment.setOnClickListener(this);

		txtCameraSetting  = (TextView) findViewById(R.id.tv_camera_setting);
		txtCameraSetting.setOnClickListener(this);
		
		// Runs after txtCameraSetting is bound, so the label shows the stored value when the
		// screen first appears.
		inputCameraSettingTitle();
		
		// Paired with the start and stop calls in onStart and onStop.
		GoogleAnalyticsUtil.init(this, "SettingsActivity");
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
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including up, finishes the screen unless a backup or restore is
		// running; true is returned in both cases, so the event is always consumed.
		if(!isWorkingThread) {
			finish();
		}
		
		return true;
	}
	
	@Override
	protected void onResume() {
		isPaused = false;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		
		// Dialogs still showing are dismissed before the activity's window goes away.
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		
		// Only the tasks' progress dialogs are dismissed; the tasks themselves are not cancelled
		// and keep running.
		if(mExportTask != null) {
			mExportTask.dismissDialog();
		}
		
		if(mImportTask != null) {
			mImportTask.dismissDialog();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// While a task runs, every click on this screen is ignored.
		if(!isWorkingThread) {
			switch (v.getId()) {
				case R.id.data_export:
					
					GoogleAnalyticsUtil.trackEvent(this, "SettingsActivity", "PressButton", "DataExport");
					
					// Export and import run the same check: on KitKat and later a secondary app
					// files dir must exist, earlier exactly one qualifying card must be found;
					// otherwise only a "no SD card" toast appears.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						if(getMicroSDCardDirectory_Kitkat(false) != null) {
							showWarningDialog(getString(R.string.kitkay_warning)+"  "+getString(R.string.export_message), true);
						} else {
							dialogMessage(getString(R.string.str_data_output), getString(R.string.no_sdcard));
						}
					} else {
						if(getMicroSDCardDirectory() != null) {
							showWarningDialog(getString(R.string.export_message), true);
						} else {
							dialogMessage(getString(R.string.str_data_output), getString(R.string.no_sdcard));
						}
					}
					
					break;
	
				case R.id.data_import:
					
					GoogleAnalyticsUtil.trackEvent(this, "SettingsActivity", "PressButton", "DataImport");
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						if(getMicroSDCardDirectory_Kitkat(false) != null) {
							showWarningDialog(getString(R.string.kitkay_warning)+"  "+getString(R.string.import_message), false);
						} else {
							dialogMessage(getString(R.string.str_data_input), getString(R.string.no_sdcard));
						}
					} else {
						if(getMicroSDCardDirectory() != null) {
							showWarningDialog(getString(R.string.import_message), false);
						} else {
							dialogMessage(getString(R.string.str_data_input), getString(R.string.no_sdcard));
						}
					}
					
					break;
	
				case R.id.language:
					GoogleAnalyticsUtil.trackEvent(this, "SettingsActivity", "PressButton", "LanguageSelection");
					
					// Opens the system language settings by explicit component name; if that
					// activity is absent, a "not supported" toast is shown.
					Intent mIntentLanguage = new Intent(Intent.ACTION_MAIN);
					mIntentLanguage.setClassName("com.android.settings", "com.android.settings.LanguageSettings");
					try {
						startActivity(mIntentLanguage);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(mContext, mContext.getString(R.string.str_not_support), Toast.LENGTH_SHORT).show();
					}
					
					break;
				
				case R.id.tv_available_equipment:
					GoogleAnalyticsUtil.trackEvent(this, "SettingsActivity", "PressButton", "AvailableEquipment");
					
					showAvailableEquipmentDialog();
					
					break;
				
				case R.id.faq:
					// FAQ only shows the "not supported" toast.
					Toast.makeText(mContext, mContext.getString(R.string.str_not_support), Toast.LENGTH_SHORT).show();
					break;
					
				case R.id.help:
					GoogleAnalyticsUtil.trackEvent(this, "SettingsActivity", "PressButton", "Help");
					
					Intent mIntentHelp = new Intent(this, HelperActivity.class);
					startActivity(mIntentHelp);
					break;
					
				case R.id.versionInfo:
					GoogleAnalyticsUtil.trackEvent(this, "SettingsActivity", "PressButton", "VersionInfo");
					
					showVersionInfoDialog();
					break;
					
				case R.id.smartscopeproHome:
					GoogleAnalyticsUtil.trackEvent(this, "SettingsActivity", "PressButton", "HomePage");
					
					String strUrl = "http://www.vendor-home.example"; //휴대폰 인터넷
					// Opens the home page with whatever app handles ACTION_VIEW for the URI.
					Intent mIntentUrl = new Intent(Intent.ACTION_VIEW);
					mIntentUrl.setData(Uri.parse(strUrl));
					startActivity(mIntentUrl);
					break;
				
				case R.id.tv_camera_setting:
					GoogleAnalyticsUtil.trackEvent(this, "SettingsActivity", "PressButton", "CameraSetting");
					
					// Toggle first, then relabel, because the label reads the value just stored.
					toggleCameraSetting();
					inputCameraSettingTitle();
					break;
					
				default:
					break;
			}
		}
	}
	
	/**
	 * getMicroSDCardDirectory_Kitkat(boolean excludeApplication) : 키켓용 SD카드 경로 알려주는 메서드
	 * excludeApplicaion == true(어플 명 аа.bbb.ccc 포함안할때)
	 * excludeApplication == false(어플 명 а.bbb.ccc 포함할때)
	 * @return String
	 * 
	 * @throws 
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String getMicroSDCardDirectory_Kitkat(boolean excludeApplication){
    	// With false, returns the full app files path on the second storage volume; every caller
    	// in this class passes false.
    	String sdCardDirectory = null;
    	
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
	    	try{
		        // 두 번째 외부 저장소(SD카드)의 앱 디렉토리, 없으면 예외로 null 반환
		        sdCardDirectory = getExternalFilesDirs(null)[1].getPath();
		        
		        //SD카드 패스 찾는 부분
		        String[] foundPath = sdCardDirectory.split("/");
		        // Cuts the path down to the volume root. Example:
		        // "/storage/sdcard1/Android/data/pkg/files" splits to "", "storage", "sdcard1",
		        // "Android", "data", ...; at i=3 the inner loop builds "/" then "/storage/" then
		        // "/storage/sdcard1/", keeping a trailing slash.
		        if (excludeApplication) {
		        	sdCardDirectory = null;
		        	for(int i=0; i<foundPath.length; i++){
			        	if(foundPath[i].equals("Android") && foundPath[i+1].equals("data")){
			        		for(int j=0; j<i; j++){
			        			if(sdCardDirectory==null)
			        				sdCardDirectory = foundPath[j]+"/";
			        			else
			        				sdCardDirectory += foundPath[j]+"/";
			        		}
			        	}
		        	}
		        }
	    	}catch (Exception e) {
				e.printStackTrace();
				Log.e(toString(), e.toString());
				// Any failure makes the card count as absent.
				return null;
	    	}
    	}
    	// Below KitKat this stays null.
    	return sdCardDirectory;
    }
	
	/**
	 * getMicroSDCardDirectory() : micro SDCard의 Directory를 가져오는 메서드
	 * @return String
	 * 
	 * @throws 
	 */
	private String getMicroSDCardDirectory() {
		// Candidates are vold-backed mount points from /proc/mounts; each must also be listed in
		// vold.fstab, exist as a directory, not be a system path or the primary external storage,
		// and hold at least 1,000,000 bytes.
		List<String> listMicroSDCardPath = readMountsFile();
		List<String> listVoldFile = readVoldFile();
		
		// After a removal, i-- and the i++ below cancel out, so the element that shifted into slot
		// i is examined next instead of being skipped.
		for(int i = 0; i < listMicroSDCardPath.size(); ) {
			String strMicroSDCardPath = listMicroSDCardPath.get(i);
			
			if(!listVoldFile.contains(strMicroSDCardPath)) {
				listMicroSDCardPath.remove(i);
				i--;
			} else {
				File mFile = new File(strMicroSDCardPath);
				
				if(mFile.exists() && mFile.isDirectory()) {
					if(!isAvailableFileSystem(strMicroSDCardPath)) {
						listMicroSDCardPath.remove(i);
						i--;
					} else {
						if(!checkMicroSDCard(strMicroSDCardPath)) {
							listMicroSDCardPath.remove(i);
							i--;
						}
					}
				} else {
					listMicroSDCardPath.remove(i);
					i--;
				}
			}
			
			i++;
		}
		
		// Only a single surviving candidate is accepted; none or several both give null, so the
		// card is treated as missing when it is ambiguous.
		if(listMicroSDCardPath.size() == 1) {
			return listMicroSDCardPath.get(0);
		}

		return null;
	}
	
	/**
	 * readMountsFile() : mount 파일에서 MicroSDCard 파일의 옵션부분을 뺀 Unique Path를 가져오는 메서드
	 * @return List<String> 
	 * 
	 * @throws 
	 */
	private static List<String> readMountsFile() {
		/**
		 * Returns a list of all mount points that includes the 'sdcard'
		 * directry.
		 * 
		 * @return A list of all mount points.
		 */
		List<String> mList = new ArrayList<String>();
		
		try {
			// Keeps lines whose device begins with /dev/block/vold/ and takes the second
			// whitespace-separated field. Example: "/dev/block/vold/x /mnt/ext vfat rw 0 0" yields
			// "/mnt/ext".
			Scanner mScanner = new Scanner(new File("/proc/mounts"));
			while (mScanner.hasNext()) {
				String strLine = mScanner.nextLine();
				
				if (strLine.startsWith("/dev/block/vold/")) {
					String[] strArray = strLine.split("[ \t]+");
					String mountPoint = strArray[1];
					mList.add(mountPoint);
				}
			}
			mScanner.close();
		} catch (Exception e) {
			// A missing or unreadable file gives an empty list or a partial one; it is never an
			// error.
			e.printStackTrace();
		} 
		return mList;
	}

	/**
	 * readVoldFile() : /system/etc/vold.fstab 파일에서 MicroSDCard 파일의 Path와 일치하는 부분을 읽어와 리스트 형태로 저장하는 메서드
	 * @return List<String> 
	 * 
	 * @throws 
	 */
	private static List<String> readVoldFile() {
		/**
		 * Scan the /system/etc/vold.fstab file and return the list of
		 * 'secondary storage' mount points.
		 * 
		 * @return A list of secondary storage mount points.
		 */
		List<String> mList = new ArrayList<String>();
		
		try {
			// Keeps lines starting with "dev_mount", takes the third field and drops everything
			// from the first colon on. Example: "dev_mount sd /mnt/ext:x auto" yields "/mnt/ext".
			Scanner mScanner = new Scanner(new File("/system/etc/vold.fstab"));
			while (mScanner.hasNext()) {
				String strLine = mScanner.nextLine();
				
				if (strLine.startsWith("dev_mount")) {
					String[] strArray = strLine.split("[ \t]+");
					String mountPoint = strArray[2];

					if (mountPoint.contains(":")) {
						mountPoint = mountPoint.substring(0,
								mountPoint.indexOf(":"));

					}
					mList.add(mountPoint);
				}
			}
			mScanner.close();
		} catch (Exception e) {
			// If the file is missing the list is empty, so getMicroSDCardDirectory filters out
			// every mount point and returns null.
			e.printStackTrace();
		} 
		return mList;
	}
	
	/**
	 * showProgressbarDialog(Context context) : 백업과 복구 작업의 진행률 표시하는 Dialog 메서드
	 * @param context
	 * @return ProgressBarDialog
	 * 
	 * @throws 
	 */
	private ProgressBarDialog showProgressbarDialog(Context context) {
		// Returns null while paused; every caller null-checks the result before updating or
		// dismissing it.
		if(isPaused)
			return null;
		
		ProgressBarDialog mProgressBarDialog = new ProgressBarDialog(context);
		// The dialog is shown before title and progress are set; it cannot be cancelled, so back
		// cannot close it mid-task.
		mProgressBarDialog.show();
		mProgressBarDialog.setTitle(context.getString(R.string.str_wait_dot_dot_dot));
		mProgressBarDialog.setProgress(0);
		mProgressBarDialog.setCancelable(false);
		return mProgressBarDialog;
	}
	
	/**
	 * checkMicroSDCard(String strPath) : 디렉토리 상에 micro SDCard가 있는지 감지하는 메서드
	 * @param strPath
	 * @return boolean
	 * 
	 * @throws 
	 */
	private static boolean checkMicroSDCard(String strPath) {
		// Capacity is the block size times the block count, in bytes. Because both are held as
		// long, the product cannot overflow int. Example: 4096 × 200 = 819,200, below 1,000,000,
		// so the path is rejected.
		StatFs mStatFs = new StatFs(strPath);
		long blockSize = mStatFs.getBlockSize();
		long numBlocks = mStatFs.getBlockCount();

		if(blockSize * numBlocks < 1000000) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * isAvailableFileSystem(String strPath) : MicroSDCard|SDCard 경로를 찾는 메서드
	 * @param strPath
	 * @return boolean
	 * 
	 * @throws 
	 */
	private static boolean isAvailableFileSystem(String strPath) {
		
		/**
		 * MicroSDCard Unique Path 규칙.
		 */
		String[] EXCLUDE = { "/dev", "/mnt/asec", "/mnt/obb", "/system",
				"/data", "/cache", "/efs", "/firmware" };

		// Matches on substring anywhere in the path, not as a prefix: "/mnt/data_sd" contains
		// "/data" and is rejected.
		for (String string : EXCLUDE) {
			if (strPath.contains(string)) {
				return false;
			}
		}

		// The primary external storage is excluded so only a secondary card can qualify.
		String strSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(strSDCardPath.equals(strPath)) {
			return false;
		}

		return true;
	}
	
	/**
	 * dialogMessage(String strTitle, String strMessage) : Toast 메세지
	 * @param strTitle, strMessage
	 * @return void, Toast 메세지 반환
	 * 
	 * @throws 
	 */
	public void dialogMessage(String strTitle, String strMessage) {
		// The title argument is not used; only the message is toasted. A task that finishes while
		// the screen is paused shows no result toast.
		if(isPaused)
			return;
		
		Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Starts a new ExportTask only on the second (confirm) button; cancel just closes the dialog.
	 * A fresh instance is needed each time because an AsyncTask can execute only once.
	 */
	private final PopupDialog.OnDialogListener exportListener = new PopupDialog.OnDialogListener() {
		
		@Override
		public void OnFinishDialog(DialogInterface dialog, int whichButton) {
			if(dialog != null) {
				dialog.dismiss();
			}
			
			if(whichButton == PopupDialog.BUTTON_SECOND) {
				mExportTask = new ExportTask(mContext);
				mExportTask.execute();
			}
		}
	};
	
	/**
	 * Same flow as exportListener, but for restore; ImportTask reads the activity's mContext
	 * directly.
	 */
	private final PopupDialog.OnDialogListener importListener = new PopupDialog.OnDialogListener() {
		
		@Override
		public void OnFinishDialog(DialogInterface dialog, int whichButton) {
			if(dialog != null) {
				dialog.dismiss();
			}
			
			if(whichButton == PopupDialog.BUTTON_SECOND) {
				mImportTask = new ImportTask();
				mImportTask.execute();
			}
		}
	};
	
	/**
	 * The first button is cancel and the second is confirm; the listeners depend on this order,
	 * since they act only on BUTTON_SECOND.
	 */
	private void showWarningDialog(String strMessage, boolean isExport) {
		PopupDialog pDialog = null;
		if(isExport) {
			pDialog = new PopupDialog(mContext, exportListener);
		} else {
			pDialog = new PopupDialog(mContext, importListener);
		}
		
		pDialog.setFirstBtn(mContext.getString(R.string.str_cancel));
		pDialog.setSecondBtn(mContext.getString(R.string.str_confirm));
		pDialog.setCancelableDlg(true);
		
		if(isExport) {
			pDialog.showDialog(mContext.getString(R.string.str_data_output), strMessage);
		} else {
			pDialog.showDialog(mContext.getString(R.string.str_data_input), strMessage);
		}
	}
	
	private void showVersionInfoDialog() {
		PopupDialog.OnDialogListener vListener = new PopupDialog.OnDialogListener() {
			
			@Override
			public void OnFinishDialog(DialogInterface dialog, int whichButton) {
				if(dialog != null) {
					dialog.dismiss();
				}
			}
		};
		
		PopupDialog pDialog = new PopupDialog(mContext, vListener);
		pDialog.setFirstBtn(mContext.getString(R.string.str_confirm));
		pDialog.setCancelableDlg(true);
		// Reads the installed versionName, or the fallback text if the package cannot be found.
		String strVersion = "Version" + " " + getVersionName(getBaseContext());
		
		pDialog.showDialog(mContext.getString(R.string.str_versioninfo), strVersion);
	}

	private void showAvailableEquipmentDialog() {
		AvailableEquipmentDialog.OnDialogListener vListener = new AvailableEquipmentDialog.OnDialogListener() {

			@Override
			public void OnFinishDialog(DialogInterface dialog, int whichButton) {
				if(dialog != null) {
					dialog.dismiss();
				}
			}
		};

		AvailableEquipmentDialog fDialog = new AvailableEquipmentDialog(mContext, vListener);
		fDialog.setFirstBtn(mContext.getString(R.string.str_confirm));

		fDialog.showDialog(mContext.getString(R.string.string_available_equipment));
	}

	private String getCameraSetting() {
		SharedPrefs sharedPrefs = new SharedPrefs(mContext);

		// Defaults to "VGA" when nothing has been saved yet.
		return sharedPrefs.getStringPrefsValue("CAMERA_SETTING", "VGA");
	}

	private void setCameraSetting(String cameraSetting) {
		SharedPrefs sharedPrefs = new SharedPrefs(mContext);
		sharedPrefs.saveStringPrefsValue("CAMERA_SETTING", cameraSetting);
	}

	private void inputCameraSettingTitle() {
		if (txtCameraSetting != null) {
			String settingValue = getCameraSetting();
			txtCameraSetting.setText(getResources().getString(R.string.string_camera_setting) + " : " + settingValue);
		}
	}

	private void toggleCameraSetting() {
		String settingValue = getCameraSetting();

		// "HD" becomes "VGA"; any other value, including the default, becomes "HD".
		if (settingValue.equals("HD")) {
			setCameraSetting("VGA");
		} else {
			setCameraSetting("HD");
		}
	}


	/**
	 * Returns the fixed text "Not Read VersionName" when the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			return "Not Read VersionName";
		}

	}
	
	/**
	 * ImportTask extends AsyncTask<Void, String, Void> : Import 하기 위한 스레드
	 */
	class ImportTask extends AsyncTask<Void, String, Void> implements CallbackEvent {
		
		/**
		 * Full path of the backup archive on the card, used both to check that it exists and to
		 * unzip it.
		 */
		private String sdCardPath = null;
		/**
		 * Denominator for the progress percentage; set before unzipping starts so callbackMethod
		 * has it.
		 */
		private int totalFileCount = 0;
		private int fileCount = 0;
		/**
		 * Decides whether doInBackground does any work and whether onPostExecute shows a result
		 * toast and reopens the presenter.
		 */
		boolean isExists;
		boolean isFailed;
		
		private ProgressBarDialog mProgressBarDialog = null;
		
		public ImportTask() {
			
		}
		
		@Override
		protected void onPreExecute() {
			// Closes the presenter's database before its files are overwritten by the restore.
			CustomerPresenter.getInstance(mContext).forceClose();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// On KitKat and later the directory already ends in the app files dir; before
				// that, the same location is built from the card root.
				sdCardPath = getMicroSDCardDirectory_Kitkat(false)+"/SmartScopePro_BackUp";
			} else {
				File mFile = new File(getMicroSDCardDirectory()+"/Android/data/com.cyvelio.smartscopeprofessional/files/SmartScopePro_BackUp");
				sdCardPath = mFile.getPath();
			}
			
			File mZipFile = new File(sdCardPath);
			// The progress dialog is shown only when an archive exists; otherwise a "no file"
			// toast appears and the task ends without doing any work.
			if(mZipFile.exists()) {
				mProgressBarDialog = showProgressbarDialog(mContext);
				isExists = true;
			} else {
				dialogMessage(getString(R.string.str_data_input), getString(R.string.no_file));
				isExists = false;
			}
			
			isWorkingThread = true;
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(isExists) {
				// Registers this task as the progress callback so callbackMethod receives per-file
				// updates during unzip.
				ZipUtils.setMyEventListener(this);//압축관련 LIB
				
				File mDbDir = new File(Common.getDatabaseDir(mContext));
				File mAppDir = new File(Common.getAppDir(mContext));
				
				String strDirName = Common.getExternalDir() + File.separator + "backup";
				
				File mTempDir = new File(strDirName);
				if(!mTempDir.exists()) {
					mTempDir.mkdirs();
				}
				
				File mTempDirDbDir = new File(strDirName + File.separator + "databases");
//				File.separator : / -> 어떤OS던 어떤기계던 호환이 가능한 경로값을 리턴 해주는 값
				
				File mTempDirAppDir = new File(strDirName + File.separator + "files");
				
				try {
					// Entries are counted before unzipping so each progress update has a total.
					totalFileCount = getFileCount(sdCardPath);
					ZipUtils.unzip(sdCardPath, strDirName, false);
					
					// The databases and files subfolders extracted from the archive are copied
					// over the app's own directories.
					Utility.copyDirectory(mTempDirDbDir, mDbDir);
				    Utility.copyDirectory(mTempDirAppDir, mAppDir);
				    
				    if(mTempDir.exists()) {
						DeleteDir(strDirName);//DB import후에 backup폴더 없애기
					}
				} catch (Exception e) {
					Log.e(toString(), e.toString());
					isFailed = true;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			// values holds the file name, an "n/total" count and a percentage; a null or empty
			// slot leaves that part of the dialog unchanged.
			if(mProgressBarDialog != null) {
				if(values[0] != null && values[0].length() > 0) {
					mProgressBarDialog.setMessage(values[0]);
				}
				
				if(values[1] != null && values[1].length() > 0) {
					mProgressBarDialog.setProgressCount(values[1]);
				}
				
				if(values[2] != null && values[2].length() > 0) {
					mProgressBarDialog.setProgress(Integer.parseInt(values[2]));
				}
			}
		}
		
		/**
		 * Called from onDestroy; the dialog may be null if the activity was paused when the task
		 * started.
		 */
		public void dismissDialog() {
			if(mProgressBarDialog != null) {
				mProgressBarDialog.dismiss();
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(mProgressBarDialog != null) {
				mProgressBarDialog.dismiss();
			}
			
			totalFileCount = 0;
			fileCount = 0;
			
			isWorkingThread = false;
			
			if(isExists) {
				dialogMessage(getString(R.string.str_data_input), getString(isFailed ? R.string.str_failed : R.string.import_data));
				//onPreExecute에서 db close가 되어있음으로 getInstance를 호출해준다.
				CustomerPresenter.getInstance(mContext);
			}
		}

		@Override
		public void callbackMethod(String strFileName, int nNowCount) {
			// Float division avoids integer truncation: 3 of 12 files gives 0.25 × 100 = 25, where
			// int division would give 0.
			int nProgress = (int)(((float)nNowCount / (float)totalFileCount) * 100);
			publishProgress(strFileName, String.format("%d/%d", nNowCount, totalFileCount), String.format("%d", nProgress));
		}
		
		/**
		 * Counts non-directory entries by reading through the whole archive once. The count
		 * accumulates in the fileCount field, and any I/O error propagates to doInBackground's
		 * catch.
		 */
		private int getFileCount(String strZipPath) throws Exception {

			ZipInputStream mZipStream = null;
			FileInputStream mFileStream = null;
			try {
				mFileStream = new FileInputStream(strZipPath);
				mZipStream = new ZipInputStream(mFileStream);

				ZipEntry entry = null;
				while((entry = mZipStream.getNextEntry()) != null) {
					if(!entry.isDirectory()) {
						fileCount++;
					}
				}
			} finally {
				if(mZipStream != null)
					mZipStream.close();
				
				if(mFileStream != null)
					mFileStream.close();
			}
			
			return fileCount;
		}
	}
	
	/**
	 * ExportTask extends AsyncTask<Void, String, Void> : Backup 하기 위한 스레드
	 */
	class ExportTask extends AsyncTask<Void, String, Void> implements CallbackEvent {
		
		/**
		 * Shadows the activity's mContext; it is set from that same field in exportListener.
		 */
		private Context mContext = null;
		
		private int totalFileCount = 0;
		private int fileCount = 0;
		private boolean isFailed = false;
		
		private ProgressBarDialog mProgressBarDialog = null;
		
		public ExportTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog may be null when the task starts while the screen is paused.
			mProgressBarDialog = showProgressbarDialog(mContext);
			isWorkingThread = true;
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ZipUtils.setMyEventListener(this);
			
			File mDbDir = new File(Common.getDatabaseDir(mContext));
			File mAppDir = new File(Common.getAppDir(mContext));
			
			String strDirName = Common.getExternalDir() + File.separator + "backup";
			//File.separator : / -> 어떤OS던 어떤기계던 호환이 가능한 경로값을 리턴 해주는 값
			
			File mTempDir = new File(strDirName);
			File mTempDirDbDir = new File(strDirName + File.separator + "databases");
			File mTempDirAppDir = new File(strDirName + File.separator + "files");
			try {
				// The temporary tree is backup/databases and backup/files, the same layout
				// ImportTask expects inside the archive.
				if(!mTempDir.exists()) {
					mTempDir.mkdirs();
				}
				
				if(!mTempDirDbDir.exists()) {
					mTempDirDbDir.mkdirs();
				}
				
				if(!mTempDirAppDir.exists()) {
					mTempDirAppDir.mkdirs();
				}
				
				// Copies the app's live data into the temporary tree before it is zipped.
				Utility.copyDirectory(mDbDir, mTempDirDbDir);
				Utility.copyDirectory(mAppDir, mTempDirAppDir);
				
				// 백업 폴더에 "4" 표시 파일 생성
				File markerFile = new File(mTempDir + File.separator + Integer.toString(4));
				
				if(!markerFile.exists()){
					markerFile.createNewFile();
				}
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					String ext_path = getMicroSDCardDirectory_Kitkat(false);
					// The count is taken after all files are placed, so the marker file is
					// included in the total.
					totalFileCount = getFileCount(mTempDir);
					ZipUtils.zip(strDirName, ext_path+ "/SmartScopePro_BackUp");
				} else {

					// Before KitKat the app dir on the card is built by hand and may not exist, so
					// it is created before zipping into it.
					File mExternalFileDir = new File(getMicroSDCardDirectory()+"/Android/data/com.cyvelio.smartscopeprofessional/files");

					if(!mExternalFileDir.exists()) {
						mExternalFileDir.mkdirs();
					}

					totalFileCount = getFileCount(mTempDir);
					ZipUtils.zip(strDirName, getMicroSDCardDirectory()+"/Android/data/com.cyvelio.smartscopeprofessional/files/SmartScopePro_BackUp");
				}
				
				// The temporary folder is removed only after a successful zip; the catch below
				// skips this step.
				if(mTempDir.exists()) {
					DeleteDir(strDirName);
				}
			} catch (Exception e) {
				e.printStackTrace();
				isFailed = true;
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			if(mProgressBarDialog != null) {
				if(values[0] != null && values[0].length() > 0) {
					mProgressBarDialog.setMessage(values[0]);
				}
				
				if(values[1] != null && values[1].length() > 0) {
					mProgressBarDialog.setProgressCount(values[1]);
				}
				
				if(values[2] != null && values[2].length() > 0) {
					mProgressBarDialog.setProgress(Integer.parseInt(values[2]));
				}
			}
		}
		
		public void dismissDialog() {
			if(mProgressBarDialog != null) {
				mProgressBarDialog.dismiss();
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(mProgressBarDialog != null) {
				mProgressBarDialog.dismiss();
			}
			
			// The result toast appears whether the export succeeded or failed, unless the screen
			// is paused.
			dialogMessage(getString(R.string.str_data_output), getString(isFailed ? R.string.str_failed : R.string.export_data));
			
			totalFileCount = 0;
			fileCount = 0;
			
			isWorkingThread = false;
		}

		@Override
		public void callbackMethod(String strFileName, int nNowCount) {
			int nProgress = (int)(((float)nNowCount / (float)totalFileCount) * 100);
			publishProgress(strFileName, String.format("%d/%d", nNowCount, totalFileCount), String.format("%d", nProgress));
		}
		
		/**
		 * Walks the tree recursively; each regular file adds one to the fileCount field and
		 * directories add nothing. The recursive calls' return values are ignored because the
		 * total lives in the field. Example: databases/a.db, files/x.jpg and the marker give 3.
		 */
		private int getFileCount(File mDir) {
			if(mDir.isDirectory()) {
				File[] arFiles = mDir.listFiles();
				for(int i = 0; i < arFiles.length; i++) {
					getFileCount(arFiles[i]);
				}
			} else {
				fileCount++;
			}
			
			return fileCount;
		}
	}
	
	/**
	 * Deletes depth-first, files and subfolders before the folder itself, because File.delete does
	 * not remove a directory that still has contents.
	 */
	void DeleteDir(String filePath) { //폴더에있는 모든 파일 삭제
		File file = new File(filePath);
		
		File[] childFileList = file.listFiles();
		for(File childFile : childFileList)
		{
			if(childFile.isDirectory()) {
				DeleteDir(childFile.getAbsolutePath()); //재귀호출로 하위폴더 및 파일 검색
			}
			else {
				childFile.delete(); //파일 삭제
			}
		}
		file.delete(); //폴더 삭제
	}
	
	/**
	 * onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen only when no task is running. Every key code returns true, so
		// the default key handling never runs on this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!isWorkingThread) {
				Log.i(TAG, "onKeyDown::finish");
				finish();
			}
		}
		
		return true;
	}
}
