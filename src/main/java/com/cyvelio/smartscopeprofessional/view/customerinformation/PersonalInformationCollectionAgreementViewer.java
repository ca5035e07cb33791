/*
 * Displays a stored signature image read-only: the file path arrives in the SIGN_PATH extra, is
 * decoded once during layout setup and shown in an ImageView, and any options item closes the
 * screen.
 */
package com.cyvelio.smartscopeprofessional.view.customerinformation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.util.Common;

public class PersonalInformationCollectionAgreementViewer extends Activity {
	private Context mContext = null;
	private ImageView mSignPaper = null;
	private String mSignPath = null;
	
	/**
	 * Extra key the caller uses to pass the signature file path.
	 */
	public static String SIGN_PATH = "sign_path";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initData();
		initLayout();
		
		GoogleAnalyticsUtil.init(this, "PersonalInformationCollectionAgreementViewer");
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
		mSignPath = getIntent().getStringExtra(SIGN_PATH);
	}
	
	private void initLayout() {
		setContentView(R.layout.personal_information_collection_agreement_viewer);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Common.setActionbar(getActionBar());
		mSignPaper = (ImageView) findViewById(R.id.v_sign_paper);
		// decodeFile returns null when the file cannot be decoded, and the image view then keeps
		// whatever the layout gives it.
		Bitmap bm = BitmapFactory.decodeFile(mSignPath);
		if (bm != null) {
			mSignPaper.setImageBitmap(bm);
		}
	}
	
	/**
	 * Any item, including the up arrow, closes the viewer.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
}
