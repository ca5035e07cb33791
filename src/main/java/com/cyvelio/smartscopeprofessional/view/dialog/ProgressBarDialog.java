/*
 * Shows a non-cancelable, untitled, transparent-backed dialog with a progress bar, an "n/max"
 * count, a percentage, a title and a message. The views only exist after onCreate, so every setter
 * stores its value in a field. init then replays the stored values once the views are found, which
 * lets callers configure the dialog before show.
 */
package com.cyvelio.smartscopeprofessional.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;

/**
 * 진행상태 다이얼로그 클래스
 */
public class ProgressBarDialog extends Dialog {
	private ProgressBar mProgressBar = null;
	private TextView mTitleView = null;
	private TextView mCountText = null;
	private TextView mPercentText = null;
	private TextView mContentsText = null;
	
	private String mTitle = null;
	private String mMessage = null;
	/**
	 * Divisor for the percentage in setProgressB; the default of 100 makes the percent equal to
	 * the progress.
	 */
	private int mMax = 100;
	private int mProgress = 0;
	
	/**
	 * 생성자
	 * @param context
	 */
	public ProgressBarDialog(Context context) {
		super(context);
		// Window features must be requested before content is set, which happens later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		
		mTitleView = (TextView) findViewById(R.id.main_title);
		mContentsText = (TextView) findViewById(R.id.text_contents);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		
		mCountText = (TextView) findViewById(R.id.text_file_count);
		mPercentText = (TextView) findViewById(R.id.text_percent);
		
		// Applies the title, message, max and progress stored by setters that were called before
		// the views existed.
		init();
		
	}

	private void init() {
		setTitle(mTitle);
		setMessage(mMessage);
		setMaxB(mMax);
		setProgressB(mProgress);
	}
	
	/**
	 * 다이얼로그 제목 셋팅
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		if (mTitleView != null)
			mTitleView.setText(title);
		mTitle = title;
	}
	
	/**
	 * 다이얼로그 메세지 셋팅
	 * @param message
	 */
	public void setMessage(String message) {
		if (mContentsText != null)
			mContentsText.setText(message);
		mMessage = message;
	}
	
	/**
	 * 진행한 파일수 셋팅
	 * @param progressCount
	 */
	public void setProgressCount(String progressCount) {
		if (mCountText != null)
			mCountText.setText(progressCount);
	}
	
	/**
	 * 프로그래스 바 셋팅
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Writes the raw value followed by "%" without dividing by mMax, and leaves the count text
		// unchanged.
		mProgress = progress;
		if (mProgressBar == null)
			return;
		mProgressBar.setProgress(progress);
		mPercentText.setText(progress+"%");
	}
	
	/**
	 * 프로그래스 최대값을 받아서 셋팅
	 * @param max
	 */
	public void setMaxB(int max) {
		if (mProgressBar != null) {
			mProgressBar.setMax(max);
		}
		mMax = max;
	}
	
	/**
	 * 프로그래스 바 셋팅
	 * @param progress
	 */
	public void setProgressB(int progress) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
			mCountText.setText(progress +"/"+ mMax);	
			// For example, progress 30 with max 120 shows the count "30/120", and 30/120*100 = 25
			// gives "25%"; the float division keeps the fraction, which an int division would
			// truncate to 0.
			mPercentText.setText(((int) ((float)progress/mMax*100))+"%");
		}
		mProgress = progress;
	}

	/**
	 * 프로그래스 바에 가변적으로 셋팅(진행된 만큼 값을 받음) 
	 * @param diff
	 */
	public void incrementProgressByB(int diff) {
		// Adds the difference to the stored progress, so it builds on values set before the views
		// existed.
		mProgress += diff;
		setProgressB(mProgress);
	}
}
