package com.cyvelio.smartscopeprofessional.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;

/**
 * 출력 다이얼로그 클래스
 * Available Equipment - 사용가능 스마트폰/태블릿 조회 다이얼로그
 */
public class AvailableEquipmentDialog implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	
	private final Context mContext;
	private final OnDialogListener mListener;
	
	private DialogInterface mPopupDlg = null;
	
	private TextView mTitleText = null;
	
	private LinearLayout mLlContainer = null;
	
	private LinearLayout mLlCheckboxContainer = null;
	private CheckBox mCbShowAgain = null;
	private String mCheckBoxText = null;
	/**
	 * Result codes sent to OnFinishDialog when a checkbox text was set. They reuse 240 and 241,
	 * the same numbers as PopupDialog's DIALOG_CANCEL and BUTTON_FIRST, so a listener must know
	 * which dialog a result came from.
	 */
	public static int CHECKBOX_CHECKED = 240;
	public static int CHECKBOX_UNCHECKED = 241;
	
	private boolean mbHasFirstBtn = false;
	private Button mFirstBtn = null;
	private String mFirstBtnText = null;
	
	/**
	 * 생성자
	 * @param context
	 * @param listener
	 */
	public AvailableEquipmentDialog(Context context, OnDialogListener listener) {
		// The theme wrapper applies to the builder and to every view inflated through mContext,
		// including the rows added by addItem and addItemTitle.
		mContext = new ContextThemeWrapper(context, R.style.CustomTheme);
		mListener = listener;
	}
	
	public void setShowAgainCheckBox(String text) {
		mCheckBoxText = text;
	}
	
	public void setFirstBtn(String text) {
		mbHasFirstBtn = true;
		mFirstBtnText = text;
	}
	
	/**
	 * 다이얼로그 노출(show)
	 * @param strTitle
	 */
	public void showDialog(String strTitle) {
		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflater.inflate(R.layout.dialog_available_equipment, null);
		ad.setView(dialogView);

		// 메인 제목 설정
		mTitleText = (TextView) dialogView.findViewById(R.id.main_title);
		if(strTitle != null && strTitle.length() > 0) {
			mTitleText.setText(strTitle);
		} else {
			mTitleText.setVisibility(View.GONE);
		}
		
		// "show the noti again" checkbox
		mLlCheckboxContainer = (LinearLayout) dialogView.findViewById(R.id.ll_checkbox_container);
		mCbShowAgain = (CheckBox) dialogView.findViewById(R.id.cb_show_again);
		// Only a null text hides the checkbox row. An empty string still shows an unlabeled
		// checkbox, and sendResponse then reports checked or unchecked instead of 0.
		if(mCheckBoxText == null) {
			mLlCheckboxContainer.setVisibility(View.GONE);
		} else {
			mCbShowAgain.setText(mCheckBoxText);
		}
		
		// 첫번째 버튼
		mFirstBtn = (Button)dialogView.findViewById(R.id.btn_first);
		// The first button shows only when setFirstBtn was given non-empty text. Otherwise it is
		// hidden and never gets a click listener, so no button reaches the listener.
		if(mbHasFirstBtn && mFirstBtnText != null && mFirstBtnText.length() > 0) {
			mFirstBtn.setText(mFirstBtnText);
			// 첫번째 버튼의 OnClickListener 설정
			mFirstBtn.setOnClickListener(this);
		} else {
			mFirstBtn.setVisibility(View.GONE);
		}
		
		// The shared layout has three buttons; this dialog always hides the second and third.
		Button btnSecond = (Button)dialogView.findViewById(R.id.btn_second);
		btnSecond.setVisibility(View.GONE);
		
		Button btnThird = (Button)dialogView.findViewById(R.id.btn_third);
		btnThird.setVisibility(View.GONE);
		

		// container layout
		mLlContainer = (LinearLayout) dialogView.findViewById(R.id.ll_container);
		
		
		// mobile title item setting
		String text1 = mContext.getResources().getString(R.string.string_smart_phone);
		String text2 = mContext.getResources().getString(R.string.string_manufacturer);
		// Rows are appended in call order, so this sequence is the on-screen order: phone header,
		// three manufacturer rows, tablet header, then three more rows.
		addItemTitle(mLlContainer, text1, text2);
		
		// mobile samsung item list setting
		text1 = mContext.getResources().getString(R.string.samsung_list);
		text2 = mContext.getResources().getString(R.string.string_samsung);
		addItem(mLlContainer, text1, text2);
		
		// mobile lg item list setting
		text1 = mContext.getResources().getString(R.string.lg_list);
		text2 = mContext.getResources().getString(R.string.string_lge);
		addItem(mLlContainer, text1, text2);
		
		// mobile others item list setting
		text1 = mContext.getResources().getString(R.string.other_list);
		text2 = mContext.getResources().getString(R.string.string_other_mobile);
		addItem(mLlContainer, text1, text2);
		
		// tablet title item setting
		text1 = mContext.getResources().getString(R.string.string_tablet);
		text2 = mContext.getResources().getString(R.string.string_manufacturer);
		addItemTitle(mLlContainer, text1, text2);
		
		// tablet samsung item list setting
		text1 = mContext.getResources().getString(R.string.samsung_tablet_list);
		text2 = mContext.getResources().getString(R.string.string_samsung);
		addItem(mLlContainer, text1, text2);
		
		// tablet lg item list setting
		text1 = mContext.getResources().getString(R.string.lg_tablet_list);
		text2 = mContext.getResources().getString(R.string.string_lge);
		addItem(mLlContainer, text1, text2);
		
		// tablet others item list setting
		text1 = mContext.getResources().getString(R.string.other_tablet_list);
		text2 = mContext.getResources().getString(R.string.string_other_tablet);
		addItem(mLlContainer, text1, text2);
		
		
		// mPopupDlg stays null until show returns, so calling dismiss earlier does nothing.
		mPopupDlg = ad.show();
	}
	
	/**
	 * Available Equipment item title 추가
	 * @param llContainer
	 * @param text1
	 * @param text2
	 */
	public void addItemTitle(LinearLayout llContainer, String text1, String text2) {
		// item layout inflate to container
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// With a null parent, the item layout's own root layout parameters are dropped and addView
		// applies the container's defaults.
		View itemView = inflater.inflate(R.layout.dialog_available_equipment_item_title, null);
		
		// set item text
		TextView tvName1 = (TextView) itemView.findViewById(R.id.tv_text1);
		tvName1.setText(text1);
		TextView tvName2 = (TextView) itemView.findViewById(R.id.tv_text2);
		tvName2.setText(text2);
		
		llContainer.addView(itemView);
	}
	
	/**
	 * Available Equipment item 추가
	 * @param llContainer
	 * @param text1
	 * @param text2
	 */
	public void addItem(LinearLayout llContainer, String text1, String text2) {
		// item layout inflate to container
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View itemView = inflater.inflate(R.layout.dialog_available_equipment_item, null);
		
		// set item text
		TextView tvName1 = (TextView) itemView.findViewById(R.id.tv_text1);
		tvName1.setText(text1);
		TextView tvName2 = (TextView) itemView.findViewById(R.id.tv_text2);
		tvName2.setText(text2);
		
		llContainer.addView(itemView);
	}
	
	/**
	 * 다이얼로그 닫기(dismiss)
	 */
	public void dismiss() {
		// Clearing the reference makes repeated dismiss calls harmless.
		if(mPopupDlg != null) {
			mPopupDlg.dismiss();
			mPopupDlg = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_first:
				sendResponse();
				break;
	
			default:
				Log.e(TAG, "Wrong click id in Dialog. v.getId():"+v.getId());
				break;
		}
	}
	
	/**
	 * which is 0 when no checkbox text was set, otherwise CHECKBOX_CHECKED or CHECKBOX_UNCHECKED.
	 * The dialog is not dismissed here; the listener gets mPopupDlg and decides when to close it.
	 */
	private void sendResponse() {
		if (mListener != null) {
			// single button
			if(mCheckBoxText == null) {
				mListener.OnFinishDialog(mPopupDlg, 0);
			} else {
				// "show the noti again" button
				if(mCbShowAgain.isChecked()) {
					mListener.OnFinishDialog(mPopupDlg, CHECKBOX_CHECKED);
				} else {
					mListener.OnFinishDialog(mPopupDlg, CHECKBOX_UNCHECKED);
				}
			}
		}
	}
	
	/**
	 * 다이얼로그의 이벤트를 받기위한 listener 인터페이스
	 */
	public interface OnDialogListener {
		/**
		 * 인터페이스 콜백 함수
		 * @param popupDlg
		 * @param which
		 */
		public void OnFinishDialog(DialogInterface popupDlg, int which);
	}
}
