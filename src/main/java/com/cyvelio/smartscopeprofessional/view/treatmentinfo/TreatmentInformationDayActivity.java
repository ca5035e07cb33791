/*
 * Shows and edits one stored treatment record, chosen by the integer id in the launching intent;
 * with no id the screen closes at once. onCreate loads the record and its customer through the
 * presenter, fills three editable text sections, and shows either a video thumbnail or five photo
 * views, depending on whether the record has a video path. Tapping a section opens an edit dialog
 * whose confirm button writes the text into the held record and saves it through the presenter.
 * The options menu deletes the record, starts a diagnosis, opens two- or four-way viewers, or
 * shares. onDestroy closes the presenter and releases the photo bitmaps.
 */
package com.cyvelio.smartscopeprofessional.view.treatmentinfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.database.CustomerPreItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.DateUtil;
import com.cyvelio.smartscopeprofessional.model.util.ShareVia;
import com.cyvelio.smartscopeprofessional.model.util.Utility;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.DivisionFourActivity;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.DivisionTwoActivity;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TreatmentInformationDayActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent key for the integer record id. It is read here and also passed to the division
	 * viewers and the image viewer under the same key.
	 */
	public static final String INTENT_CUSTOMER_PREID = "INTENT_CUSTOMER_PREID";

	private Context mContext = null;

	private LinearLayout mLlDiagnosisPartLayout = null;
	private LinearLayout mLlDiagnosisDetailsLayout = null;
	private LinearLayout mLlPrescriptionDetailsLayout = null;

	private TextView mDiagnosis_part = null;
	private TextView mDiagnosis_content = null;
	private TextView mPrescription_content = null;
	private ImageView mPrescription_photo1 = null;
	private ImageView mPrescription_photo2 = null;
	private ImageView mPrescription_photo3 = null;
	private ImageView mPrescription_photo4 = null;
	private ImageView mPrescription_photo5 = null;

	private CustomerPresenter mCustomerPresenter = null;
	private CustomerPreItem mPreInfoClass;
	private CustomerInfoItem mCustomerInfo;

	private ImageView mImageViewVideo;
	private ImageView mImageViewVideoCover;

	/**
	 * Set in onCreate from the record's video path; onPrepareOptionsMenu reads it to hide menu
	 * entries that work on images.
	 */
	boolean isVideoContents = false;
	/**
	 * Dialog
	 */
	private PopupDialog mPopupDialog = null;
	/**
	 * Replaced each time an edit or delete dialog is shown, so it only ever refers to the listener
	 * of the latest dialog.
	 */
	private PopupDialog.OnDialogListener mDialogListener = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_treatment_day_info);

		mContext = this;
		Common.setActionbar(getActionBar());

		mLlDiagnosisPartLayout = (LinearLayout) findViewById(R.id.ll_diagnosis_part_layout);
		// The top and bottom padding come from the layout, and left and right are replaced with 20
		// pixels.
		int paddingTop = mLlDiagnosisPartLayout.getPaddingTop();
		int paddingBottom = mLlDiagnosisPartLayout.getPaddingBottom();
		mLlDiagnosisPartLayout.setPadding(20,paddingTop, 20, paddingBottom);
		mLlDiagnosisPartLayout.setClickable(true);
		mLlDiagnosisPartLayout.setOnClickListener(this);

		// Same padding treatment as above: the layout keeps its vertical padding and the
		// horizontal padding becomes 20 pixels.
		mLlDiagnosisDetailsLayout = (LinearLayout) findViewById(R.id.ll_diagnosis_info_layout);
		paddingTop = mLlDiagnosisDetailsLayout.getPaddingTop();
		paddingBottom = mLlDiagnosisDetailsLayout.getPaddingBottom();
		mLlDiagnosisDetailsLayout.setPadding(20, paddingTop, 20, paddingBottom);
		mLlDiagnosisDetailsLayout.setClickable(true);
		mLlDiagnosisDetailsLayout.setOnClickListener(this);

		mLlPrescriptionDetailsLayout = (LinearLayout) findViewById(R.id.ll_prescription_info_layout);
		paddingTop = mLlPrescriptionDetailsLayout.getPaddingTop();
		paddingBottom = mLlPrescriptionDetailsLayout.getPaddingBottom();
		mLlPrescriptionDetailsLayout.setPadding(20, paddingTop, 20, paddingBottom);
		mLlPrescriptionDetailsLayout.setClickable(true);
		mLlPrescriptionDetailsLayout.setOnClickListener(this);

		mDiagnosis_part = (TextView) findViewById(R.id.tdiagnosis_part);
		mDiagnosis_content = (TextView) findViewById(R.id.tdiagnosis_content);
		mPrescription_content = (TextView) findViewById(R.id.tprescription_content);
		mImageViewVideoCover = (ImageView) findViewById(R.id.imageview_video_cover);
		// Only mImageViewVideo gets listeners below; the cover is made non-clickable.
		mImageViewVideoCover.setClickable(false);

		mImageViewVideo = (ImageView) findViewById(R.id.imageview_video);
		mImageViewVideo.setOnClickListener(this);

		// Long click copies the video file into the public DCIM directory
		mImageViewVideo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if( mPreInfoClass != null){
					String videoPath = mPreInfoClass.getVideoPath();
					if( videoPath != null) {
						File videoFile = new File(videoPath);
						if( videoFile.exists() == true){

							// The copy keeps the video's file name in the public DCIM directory.
							// FileOutputStream opens in non-append mode, so an existing file of
							// that name is overwritten.
							File backupFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +"/"+ videoFile.getName());

							// read stays 0 until the loop runs and becomes -1 only when the end of
							// the input is reached. If opening or reading throws, read keeps its
							// last value, so the toast below reports failure. Example: a 2500-byte
							// file reads 1024, 1024 and 452 bytes, then -1, and the toast shows
							// "copy".
							int read = 0;
							FileInputStream input = null;
							FileOutputStream output = null;

							byte[] writeBuffer = new byte[1024];

							try{
								input = new FileInputStream(videoFile);
								output = new FileOutputStream(backupFile);

								while( (read = input.read(writeBuffer, 0, 1024)) != -1){
									output.write(writeBuffer, 0, read);
								}

							}catch( IOException e){
								e.printStackTrace();
							}finally{
								// The toast is shown in finally, before the streams are closed, so
								// it appears on both success and failure.
								Toast.makeText(getApplicationContext(), read == -1 ? "copy" : getString(R.string.str_failed), Toast.LENGTH_SHORT).show();
								if( input != null){
									try {
										input.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								if( output != null){
									try {
										output.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							Toast.makeText(getApplicationContext(),getString(R.string.string_not_found_media), Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getApplicationContext(),getString(R.string.string_not_found_media), Toast.LENGTH_SHORT).show();
					}
				}

				// Returning false reports the long click as not consumed.
				return false;
			}
		});

		mPrescription_photo1 = (ImageView) findViewById(R.id.photo1);
		mPrescription_photo2 = (ImageView) findViewById(R.id.photo2);
		mPrescription_photo3 = (ImageView) findViewById(R.id.photo3);
		mPrescription_photo4 = (ImageView) findViewById(R.id.photo4);
		mPrescription_photo5 = (ImageView) findViewById(R.id.photo5);
		// Only the first photo view opens the image viewer; the other four photo views get no
		// click listener.
		mPrescription_photo1.setOnClickListener(this);

		mCustomerPresenter = CustomerPresenter.getInstance(this);
		// -1 is the default when the extra is missing. Finishing and returning stops onCreate
		// before the record is read.
		int customerPreID = getIntent().getIntExtra(INTENT_CUSTOMER_PREID, -1);


		if(customerPreID == -1){
			finish();
			return;
		}
		mPreInfoClass = mCustomerPresenter.getCustomerPreItem(customerPreID);
		// The customer is looked up by the record's name and phone. It is used only when the
		// diagnosis menu entry is chosen.
		mCustomerInfo = mCustomerPresenter.getCustomerInfo(mPreInfoClass.getName(), mPreInfoClass.getPhone());

		mDiagnosis_part.setText(mPreInfoClass.getDiagnosisPart());
		mDiagnosis_content.setText(mPreInfoClass.getDiagnosisContent());
		mPrescription_content.setText(mPreInfoClass.getPrescriptionContent());

		String imagePath = mPreInfoClass.getImagePath();
		String videoPath = mPreInfoClass.getVideoPath();

		// A non-empty video path selects video mode. A null or empty path falls back to showing
		// the photos.
		if (videoPath != null && videoPath.length() != 0) {
			isVideoContents = true;

			// MINI_KIND asks ThumbnailUtils for a small thumbnail taken from a frame of the video
			// file.
			mImageViewVideo.setImageBitmap(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND));

			mImageViewVideoCover.setVisibility(View.VISIBLE);

			mPrescription_photo1.setVisibility(View.GONE);
			mPrescription_photo2.setVisibility(View.GONE);
			mPrescription_photo3.setVisibility(View.GONE);
			mPrescription_photo4.setVisibility(View.GONE);
			mPrescription_photo5.setVisibility(View.GONE);
		} else {
			mImageViewVideo.setVisibility(View.GONE);
			mImageViewVideoCover.setVisibility(View.GONE);

			isVideoContents = false;

			// The first photo is decoded from the record's image path. Photos 2 to 5 come from the
			// record's stored values through Utility.getPhoto.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			mPrescription_photo1.setImageBitmap(bitmap);
			mPrescription_photo2.setImageBitmap(Utility.getPhoto(mPreInfoClass.getPrescriptionPhoto2()));
			mPrescription_photo3.setImageBitmap(Utility.getPhoto(mPreInfoClass.getPrescriptionPhoto3()));
			mPrescription_photo4.setImageBitmap(Utility.getPhoto(mPreInfoClass.getPrescriptionPhoto4()));
			mPrescription_photo5.setImageBitmap(Utility.getPhoto(mPreInfoClass.getPrescriptionPhoto5()));
		}

		// The title is built from the record's diagnosis year, month and day.
		setTitle(DateUtil.getDateStringWithToday(this, mPreInfoClass.getDiagnosisYear(), mPreInfoClass.getDiagnosisMonth(),mPreInfoClass.getDiagnosisDay()));

		//Google Analytics
		GoogleAnalyticsUtil.init(this, "TreatmentInformationDayActivity");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with GoogleAnalyticsUtil.stop in onStop, so tracking follows the visible lifetime
		// of the screen.
		GoogleAnalyticsUtil.start(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalyticsUtil.stop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu Creator 
		getMenuInflater().inflate(R.menu.menu_treatmentday_activity, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// For video records the share entry and the division entry are both hidden. The division
		// viewers and sharing take the record id or its image path.
		if( isVideoContents){
			MenuItem shared = menu.findItem(R.id.treatment_shared);
			shared.setVisible(false);

			MenuItem division = menu.findItem(R.id.treatment_division);
			division.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu Listener 
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.treatment_delete:
			showDeleteDialog();
			break;


		case R.id.treatment_diagnosis:
			GoogleAnalyticsUtil.trackEvent(this, "TreatmentInformationDayActivity", "PressButton", "Scope");
			Common.startDiagnosis(this, mCustomerInfo);
			break;

		case R.id.treatment_division2:
			GoogleAnalyticsUtil.trackEvent(this, "TreatmentInformationDayActivity", "PressButton", "TowDivision");
			Intent intent2 = new Intent(this, DivisionTwoActivity.class);
			// The viewer gets the same record id under the same key this screen was started with.
			intent2.putExtra(INTENT_CUSTOMER_PREID, mPreInfoClass.getID());
			startActivity(intent2);
			break;

		case R.id.treatment_division4:
			GoogleAnalyticsUtil.trackEvent(this, "TreatmentInformationDayActivity", "PressButton", "FourDivision");
			Intent intent4 = new Intent(this, DivisionFourActivity.class);
			intent4.putExtra(INTENT_CUSTOMER_PREID, mPreInfoClass.getID());
			startActivity(intent4);
			break;

		case R.id.treatment_shared:
			GoogleAnalyticsUtil.trackEvent(this, "TreatmentInformationDayActivity", "PressButton", "ShareVia");
			shareVia();
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ll_diagnosis_part_layout:
			showEditDialog(mContext.getString(R.string.str_diagnosis), mDiagnosis_part);
			break;

		case R.id.ll_diagnosis_info_layout:
			showEditDialog(mContext.getString(R.string.str_diagnosis_info), mDiagnosis_content);
			break;

		case R.id.ll_prescription_info_layout:
			showEditDialog(mContext.getString(R.string.prescription_info), mPrescription_content);
			break;

		// Plays the record's video in VideoPlayerActivity using its absolute path. A null path or
		// a missing file shows a toast, and a null record does nothing.
		case R.id.imageview_video:
			if( mPreInfoClass != null){
				String videoPath = mPreInfoClass.getVideoPath();
				if( videoPath != null) {
					File videoFile = new File(videoPath);
					if( videoFile.exists()) {
						Intent intent = new Intent(this, VideoPlayerActivity.class);
						intent.putExtra("INTENT_VIDEO_PATH", videoFile.getAbsolutePath());
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.string_not_found_media), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.string_not_found_media), Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.photo1:
			GoogleAnalyticsUtil.trackEvent(this, "TreatmentInformationDayActivity", "PressButton", "Picture");
			Intent intent = new Intent(this, TreatmentImageViewerActivity.class);
			// The viewer gets the type string "database" together with the record id.
			intent.putExtra("INTENT_IMAGE_TYPE","database");
			intent.putExtra(INTENT_CUSTOMER_PREID, mPreInfoClass.getID());
			startActivity(intent);
			break;
		}
	}

		/**
		 * EditDialog 
		 * @param title 
		 * @param textView  
		 */
		private void showEditDialog(final String title, final TextView textView) {

			mDialogListener = new PopupDialog.OnDialogListener() {

				@Override
				public void OnFinishDialog(DialogInterface dialog, int whichButton) {

					// Only the second button, labelled confirm, saves the text. The cancel button
					// only reaches the dismissal below.
					if(whichButton == PopupDialog.BUTTON_SECOND) {

						String editStr = mPopupDialog.getEditText();
						if(editStr == null) {
							editStr = "";
						}

						textView.setText(editStr);
						// The field to update is chosen by comparing the dialog title with the
						// same string resources that onClick passed in. Example: a title equal to
						// str_diagnosis_info updates the diagnosis content. If no title matches,
						// the record is still saved unchanged.
						if(title.equals(mContext.getString(R.string.str_diagnosis))){
							GoogleAnalyticsUtil.trackEvent((Activity)mContext, "TreatmentInformationDayActivity", "Modify", "Diagnosis");
							mPreInfoClass.setDiagnosisPart(editStr);
						}else if(title.equals(mContext.getString(R.string.str_diagnosis_info))){
							GoogleAnalyticsUtil.trackEvent((Activity)mContext, "TreatmentInformationDayActivity", "Modify", "DiagnosisInfo");
							mPreInfoClass.setDiagnosisContent(editStr);
						}else if(title.equals(mContext.getString(R.string.prescription_info))){
							GoogleAnalyticsUtil.trackEvent((Activity)mContext, "TreatmentInformationDayActivity", "Modify", "PrescriptionInfo");
							mPreInfoClass.setPrescriptionContent(editStr);
						}

						// Saves the whole held record through the presenter after the field has
						// changed.
						mCustomerPresenter.updateCustomerInfo(mPreInfoClass);
					}

					if(dialog != null) {
						dialog.dismiss();
						mPopupDialog = null;
					}
				}
			};

			mPopupDialog = new PopupDialog(mContext, mDialogListener);
			// The edit box starts with the text view's current content, so confirming without
			// edits saves the same text again.
			mPopupDialog.setEditText(null, textView.getText().toString(), 3);
			mPopupDialog.setFirstBtn(mContext.getString(R.string.str_cancel));
			mPopupDialog.setSecondBtn(mContext.getString(R.string.str_confirm));
			mPopupDialog.setCancelableDlg(true);
			mPopupDialog.showDialog(title, null);
		}



		private void showDeleteDialog() {
			mDialogListener = new PopupDialog.OnDialogListener() {
				@Override
				public void OnFinishDialog(DialogInterface dialog, int whichButton) {
					if(whichButton == PopupDialog.BUTTON_SECOND) {
						//Google Analytics
						GoogleAnalyticsUtil.trackEvent((Activity)mContext, "TreatmentInformationDayActivity", "Delete", "Picture");

						// Deletes by the record id, then closes the screen, because the record it
						// shows no longer exists.
						mCustomerPresenter.deleteCustomerPre(mPreInfoClass.getID());

						finish();
					}

					if(dialog != null) {
						dialog.dismiss();
						mPopupDialog = null;
					}

				}
			};

			// The delete dialog is kept in a local variable, not in mPopupDialog, because it has
			// no edit text to read back.
			PopupDialog deleteDialog = new PopupDialog(mContext, mDialogListener);

			deleteDialog.setFirstBtn(mContext.getString(R.string.str_cancel));
			deleteDialog.setSecondBtn(mContext.getString(R.string.str_confirm));
			deleteDialog.setCancelableDlg(true);
			deleteDialog.showDialog(mContext.getString(R.string.str_delete),mContext.getString(R.string.delete_information));
		}

		//Unified contents Sharing
		private void shareVia() {
			ArrayList<String> imageArray = new ArrayList<String>();
			// Shares only the first photo's image path. The share entry is hidden for video
			// records.
			imageArray.add(mPreInfoClass.getImagePath());

			ShareVia shareVia = new ShareVia(mContext);
			shareVia.sendShareVia(imageArray);

		}


		@Override
		protected void onDestroy() {

			// The null check lets the presenter be closed once; it is then cleared.
			if( mCustomerPresenter != null ) {
				mCustomerPresenter.close(mContext);
				mCustomerPresenter = null;
			}
			// Releases the bitmaps held by the five photo views after the presenter is closed and
			// before the superclass teardown.
			Utility.recycleBitmap(mPrescription_photo1);
			Utility.recycleBitmap(mPrescription_photo2);
			Utility.recycleBitmap(mPrescription_photo3);
			Utility.recycleBitmap(mPrescription_photo4);
			Utility.recycleBitmap(mPrescription_photo5);
			super.onDestroy();
		}

}
