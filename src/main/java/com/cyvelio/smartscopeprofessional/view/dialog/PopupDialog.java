/*
 * Builds a themed AlertDialog from one layout that can show a title, content text, an edit box, a
 * date picker, a list view and up to three buttons. Callers first call the setters to record what
 * they want, then call showDialog, which reads those flags, fills the requested views and hides
 * the rest. Button clicks and cancellation both go through sendResponse, which hides the soft
 * keyboard and passes the dialog handle and a code (DIALOG_CANCEL or BUTTON_FIRST to BUTTON_THIRD)
 * to the listener. The getters read the live widgets, so they only give results after showDialog.
 */
package com.cyvelio.smartscopeprofessional.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;

import java.util.Calendar;

/**
 * 출력 다이얼로그 클래스
 */
public class PopupDialog implements DialogInterface.OnCancelListener, View.OnClickListener {
	private final String TAG = PopupDialog.class.getSimpleName();
	
	/**
	 * Null until showDialog and again after dismiss; whatever it holds at that moment is what the
	 * listener receives as popupDlg.
	 */
	private DialogInterface mPopupDlg = null;
	
	private final Context mContext;
	private final OnDialogListener mListener;
	
	private boolean mbCancelableDlg = false;
	private TextView mTitleText = null;
	private TextView mContentText = null;
	
	private boolean mbHasEditText = false;
	private EditText mEtEditText = null;
	private String mHintEditText = null;
	private String mStrEditText = null;
	/**
	 * Line count for the edit box: 1 means single-line mode, and setEditText only overwrites it
	 * with a positive value, so 0 or a negative count keeps the previous one.
	 */
	private int mLineCount = 1;
	
	private boolean mbHasListView = false;
	private ListView mListView = null;
	
	private boolean mbHasDatePicker = false;
	private DatePicker mDatePicker = null;
	/**
	 * -1 means "not given"; the month is kept 1-based (1 to 12) and is converted to the picker's
	 * 0-based month only at init.
	 */
	private int mDatePickerYear = -1;
	private int mDatePickerMonth = -1;
	private int mDatePickerDay = -1;
	
	private boolean mbHasFirstBtn = false;
	private Button mFirstBtn = null;
	private String mFirstBtnText = null;
	private boolean mbHasSecondBtn = false;
	private Button mSecondBtn = null;
	private String mSecondBtnText = null;
	private boolean mbHasThirdBtn = false;
	private Button mThirdBtn = null;
	private String mThirdBtnText = null;
	
	/**
	 * Values passed as `which` to OnFinishDialog, telling the listener whether the dialog was
	 * cancelled or which button was pressed.
	 */
	public static final int DIALOG_CANCEL = 240;
	public static final int BUTTON_FIRST = 241;
	public static final int BUTTON_SECOND = 242;
	public static final int BUTTON_THIRD = 243;
	
	/**
	 * 생성자
	 * @param context
	 * @param listener
	 */
	public PopupDialog(Context context, OnDialogListener listener) {
		// Both the builder and the inflater use this wrapped context, so the inflated views pick
		// up CustomTheme.
		mContext = new ContextThemeWrapper(context, R.style.CustomTheme);
		mListener = listener;
	}
	
	/**
	 * Only records the settings; the hint and initial text are applied in showDialog and only when
	 * non-empty.
	 */
	public void setEditText(String hintText, String strText, int lineCount) {
		mbHasEditText = true;
		mHintEditText = hintText;
		mStrEditText = strText;
		if(lineCount > 0) {
			mLineCount = lineCount;
		}
	}
	
	public String getEditText() {
		// Returns null for an empty box, for a dialog without an edit box, and before showDialog,
		// so callers cannot tell these cases apart.
		if(mbHasEditText && mEtEditText != null && mEtEditText.getText().toString().length() >0) {
			return mEtEditText.getText().toString();
		}
		return null;
	}
	
	public void setListView() {
		mbHasListView = true;
	}
	
	/**
	 * Null before showDialog; the caller sets the adapter on it after the dialog is shown.
	 */
	public ListView getListView() {
		return mListView;
	}
	
	/**
	 * Expects a 1-based month, e.g. March as 3, which becomes the picker's 2 in showDialog.
	 */
	public void setDatePicker(boolean bHasDatePicker, int year, int month, int day) {
		mbHasDatePicker = bHasDatePicker;
		mDatePickerYear = year;
		mDatePickerMonth = month;
		mDatePickerDay = day;
	}
	
	/**
	 * These getters read the picker widget, so they need showDialog to have run first; they return
	 * 0 when no picker was requested.
	 */
	public int getYearFromDatePicker() {
		if(mbHasDatePicker) {
			return mDatePicker.getYear();
		}
		return 0;
	}

	public int getMonthFromDatePicker() {
		if(mbHasDatePicker) {
			// DatePicker's initial month start 0,
			// so it needs a + 1.
			return mDatePicker.getMonth() + 1;
		}
		return 0;
	}
	
	public int getDayFromDatePicker() {
		if(mbHasDatePicker) {
			return mDatePicker.getDayOfMonth();
		}
		return 0;
	}
	
	public void setFirstBtn(String text) {
		mbHasFirstBtn = true;
		mFirstBtnText = text;
	}
	
	public void setSecondBtn(String text) {
		mbHasSecondBtn = true;
		mSecondBtnText = text;
	}
	
	public void setThirdBtn(String text) {
		mbHasThirdBtn = true;
		mThirdBtnText = text;
	}
	
	public void setCancelableDlg(boolean cancelable) {
		mbCancelableDlg = cancelable;
	}

	/**
	 * 다이얼로그 노출(show)
	 * @param strTitle
	 * @param strContents
	 */
	public void showDialog(String strTitle, String strContents) {
		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflater.inflate(R.layout.dialog_popup, null);
		ad.setView(dialogView);

		// 메인 제목 설정
		mTitleText = (TextView) dialogView.findViewById(R.id.main_title);
		if(strTitle != null && strTitle.length()>0) {
			mTitleText.setText(strTitle);
		} else {
			mTitleText.setVisibility(View.GONE);
		}
		
		// 내용(contents) 설정
		mContentText = (TextView) dialogView.findViewById(R.id.text_contents);
		if(strContents != null && strContents.length()>0) {
			mContentText.setText(strContents);
		} else {
			mContentText.setVisibility(View.GONE);
		}
		
		mEtEditText = (EditText) dialogView.findViewById(R.id.et_edit_text);
		if(mbHasEditText) {
			if(mHintEditText != null && mHintEditText.length() > 0) {
				mEtEditText.setHint(mHintEditText);
			}
			
			// For example, a count of 4 turns single-line mode off and fixes the box at 4 lines.
			if(mLineCount == 1) {
				mEtEditText.setSingleLine(true);
			} else {
				mEtEditText.setSingleLine(false);
				mEtEditText.setLines(mLineCount);
			}
			
			if(mStrEditText != null && mStrEditText.length() > 0) {
				mEtEditText.setText(mStrEditText);
				// Puts the cursor after the prefilled text so typing appends to it.
				mEtEditText.setSelection(mStrEditText.length());
			}
			// Opening and closing the keyboard follows the focus of the edit box.
			mEtEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					setEditTextSoftInput(hasFocus);
				}
			});
		} else {
			mEtEditText.setVisibility(View.GONE);
		}
		
		// DatePicker
		mDatePicker = (DatePicker) dialogView.findViewById(R.id.datepicker);
		if(mbHasDatePicker) {
			// If any one part is -1, all three are replaced, so a given year and day are dropped
			// when only the month is missing.
			if(mDatePickerYear == -1 || mDatePickerMonth == -1 || mDatePickerDay == -1) {
				// get the current date
				Calendar cal = Calendar.getInstance();

				mDatePickerYear = cal.get(Calendar.YEAR);
				// Calendar month starts 0,
				// so it needs a + 1.
				mDatePickerMonth = cal.get(Calendar.MONTH)+1;
				mDatePickerDay = cal.get(Calendar.DAY_OF_MONTH);
			}
			// Subtracting 1 turns the stored 1-based month into DatePicker's 0-based month.
			mDatePicker.init(mDatePickerYear, mDatePickerMonth-1, mDatePickerDay, new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					
				}
			});
		} else {
			mDatePicker.setVisibility(View.GONE);
		}
		
		// ListView
		mListView = (ListView)dialogView.findViewById(R.id.lv_listview);
		
		// In list mode the contents and button layouts are hidden, so buttons set through the
		// setters are not seen; the list is the only content.
		if(mbHasListView) {
			LinearLayout llContentsLayout = (LinearLayout)dialogView.findViewById(R.id.ll_contents_layout);
			llContentsLayout.setVisibility(View.GONE);
			LinearLayout llButtonLayout = (LinearLayout)dialogView.findViewById(R.id.button);
			llButtonLayout.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
		}
		
		// 첫번째 버튼
		mFirstBtn = (Button)dialogView.findViewById(R.id.btn_first);
		// A button is shown and wired to onClick only when its setter was called with non-empty
		// text; null or "" hides it.
		if(mbHasFirstBtn && mFirstBtnText != null && mFirstBtnText.length() > 0) {
			mFirstBtn.setText(mFirstBtnText);
			mFirstBtn.setOnClickListener(this);
		} else {
			mFirstBtn.setVisibility(View.GONE);
		}
		
		// 두번째 버튼
		mSecondBtn = (Button)dialogView.findViewById(R.id.btn_second);
		if(mbHasSecondBtn && mSecondBtnText != null && mSecondBtnText.length() > 0) {
			mSecondBtn.setText(mSecondBtnText);
			mSecondBtn.setOnClickListener(this);
		} else {
			mSecondBtn.setVisibility(View.GONE);
		}
		
		// 세번째 버튼
		mThirdBtn = (Button)dialogView.findViewById(R.id.btn_third);
		if(mbHasThirdBtn && mThirdBtnText != null && mThirdBtnText.length() > 0) {
			mThirdBtn.setText(mThirdBtnText);
			mThirdBtn.setOnClickListener(this);
		} else {
			mThirdBtn.setVisibility(View.GONE);
		}
		
		// The cancel listener is registered only for cancelable dialogs, so DIALOG_CANCEL can
		// reach the listener only when cancelling is allowed.
		ad.setCancelable(mbCancelableDlg);
		if(mbCancelableDlg) {
			ad.setOnCancelListener(this);
		}
		mPopupDlg = ad.show();
	}
	
	/**
	 * 다이얼로그 닫기(dismiss)
	 */
	public void dismiss() {
		// Clearing the handle makes a second call do nothing.
		if(mPopupDlg != null) {
			mPopupDlg.dismiss();
			mPopupDlg = null;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		sendResponse(DIALOG_CANCEL);
	}
	
	@Override
	public void onClick(View v) {
		// Only the visible buttons had this listener set, so clicks arrive here only from buttons
		// that were given text.
		switch(v.getId()) {
			case R.id.btn_first:
				sendResponse(BUTTON_FIRST);
				break;

			case R.id.btn_second:
				sendResponse(BUTTON_SECOND);
				break;

			case R.id.btn_third:
				sendResponse(BUTTON_THIRD);
				break;
				
			default:
				Log.e(TAG, "Wrong click id in Dialog. v.getId():"+v.getId());
				break;
		}
	}
	
	/**
	 * The dialog itself is not closed here; the listener must call dismiss if it wants the dialog
	 * to go away.
	 */
	private void sendResponse(int which) {
		setEditTextSoftInput(false);
		if (mListener != null)
			mListener.OnFinishDialog(mPopupDlg, which);
	}
	
	/**
	 * Does nothing when no edit box was requested, so the hide call in sendResponse has no effect
	 * on plain dialogs.
	 */
	private void setEditTextSoftInput(boolean bOpenKeyboard) {
        if(mbHasEditText) {
	        // show or hide the soft keyboard for the edit text
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(bOpenKeyboard) {
				imm.showSoftInput(mEtEditText, InputMethodManager.SHOW_FORCED);
			} else {
				imm.hideSoftInputFromWindow(mEtEditText.getWindowToken(), 0);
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
