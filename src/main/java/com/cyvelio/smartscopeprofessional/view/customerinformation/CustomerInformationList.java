/*
 * Lists customers from CustomerPresenter in a ListView, refilters on every edit of the search box,
 * and shows a total count and an empty message. The presenter is taken in onCreate with this
 * activity as its IDBCustomerPresent and is closed in onDestroy. When the data changes,
 * updateCustomerInfo reloads using the current search text. mMode is fixed at creation from the
 * intent extras; it is handed to the adapter and decides where a tap leads.
 */
package com.cyvelio.smartscopeprofessional.view.customerinformation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.Const;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.IDBCustomerPresent;
import com.cyvelio.smartscopeprofessional.view.album.AlbumMainItem;

import java.util.ArrayList;

/**
 * Customer management list. Started with no extras it lists, searches and opens customers. Started
 * with a capture (INTENT_CAPTURE_IMAGE_PATH or INTENT_CAPTURE_VIDEO_PATH) it is a picker: the
 * tapped customer and the capture go on to PrescriptionActivity.
 */
public class CustomerInformationList extends Activity implements AdapterView.OnItemClickListener, IDBCustomerPresent {

	/**
	 * Used as the screen name and event category for analytics.
	 */
	private static final String TAG = CustomerInformationList.class.getSimpleName();

	private LinearLayout mSearchLayout;
	private EditText mEditSearch;
	private TextView mTxtCount;
	private TextView mTxtEmpty;
	private CustomerPresenter mCustomerPresenter = null;
	/**
	 * Shared by reference with the adapter, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private final ArrayList<AlbumMainItem> mItemList = new ArrayList<AlbumMainItem>();
	private CustomerInformationListAdapter mListAdapter;
	private Const.CustomerInformationMode mMode = Const.CustomerInformationMode.MODE_INFORMATION;
	private String mCaptureImage;
	private String mCaptureVideo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_information);
		Common.setActionbar(getActionBar());

		mCaptureImage = getIntent().getStringExtra(Const.INTENT_CAPTURE_IMAGE_PATH);
		mCaptureVideo = getIntent().getStringExtra(Const.INTENT_CAPTURE_VIDEO_PATH);
		// Either capture path on its own switches to picker mode.
		if (mCaptureImage != null || mCaptureVideo != null)
			mMode = Const.CustomerInformationMode.MODE_FROM_DIAGNOSIS;

		mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mEditSearch = (EditText) findViewById(R.id.et_search);
		mTxtCount = (TextView) findViewById(R.id.tv_customer_count);
		mTxtEmpty = (TextView) findViewById(R.id.tv_empty);
		ListView listView = (ListView) findViewById(R.id.lv_customer);

		// The presenter must exist before the first initListItem below, which queries it.
		mCustomerPresenter = CustomerPresenter.getInstance(this);
		// The mode is given at construction, so it must be settled before this line.
		mListAdapter = new CustomerInformationListAdapter(this, mItemList, mMode);
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(this);

		mEditSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every keystroke runs a new query; deleting all text lists everyone again.
				initListItem(s.toString());
			}
		});

		initListItem(null);

		GoogleAnalyticsUtil.init(this, TAG);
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
	protected void onDestroy() {
		// The null check keeps close to a single call.
		if (mCustomerPresenter != null) {
			mCustomerPresenter.close(this);
			mCustomerPresenter = null;
		}
		super.onDestroy();
	}

	/**
	 * Digits only search the phone numbers (substring); anything else searches the names, where
	 * Korean initial consonants match their syllables. A null or empty search lists everyone.
	 */
	private void initListItem(String search) {
		CustomerInfoItem[] list;
		if (search == null || search.isEmpty())
			list = mCustomerPresenter.getAllCustomerInfo();
		else if (search.matches("[0-9]+"))
			list = mCustomerPresenter.getCustomerSearch(null, search, "");
		else
			list = mCustomerPresenter.getCustomerSearch(search, "", "");

		// Refilled in place, then the adapter is notified so the rows follow the new list.
		mItemList.clear();
		for (CustomerInfoItem item : list)
			mItemList.add(new AlbumMainItem(item, item.getName(), item.getPhone(), null, null, 0));
		mListAdapter.notifyDataSetChanged();

		// The count comes from getCustomerCount and does not depend on the search, so a search
		// showing 2 of 5 still prints 5.
		int total = mCustomerPresenter.getCustomerCount();
		mTxtCount.setText(String.format(getString(R.string.str_all_customer_list), total));
		// A total of zero means there are no customers at all; otherwise an empty list means
		// nothing matched the search.
		mTxtEmpty.setText(total == 0 ? R.string.str_empty_list : R.string.str_no_search);
		mTxtEmpty.setVisibility(mItemList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_customer_information, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.add_customer:
			GoogleAnalyticsUtil.trackEvent(this, TAG, "PressButton", "NewCustomer");
			Common.startNewRegistration(this, null, null);
			break;
		case R.id.search:
			// Closing the search clears it, which lists everyone again.
			if (mSearchLayout.isShown()) {
				mSearchLayout.setVisibility(View.GONE);
				mEditSearch.setText("");
			} else {
				mSearchLayout.setVisibility(View.VISIBLE);
				mEditSearch.requestFocus();
			}
			break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mItemList directly, in the same order the adapter shows it.
		CustomerInfoItem customer = mItemList.get(position).getCustomer();
		if (mMode == Const.CustomerInformationMode.MODE_FROM_DIAGNOSIS) {
			Intent intent = new Intent(this, PrescriptionActivity.class);
			intent.putExtra(PrescriptionActivity.INTENT_CUSTOMER_INFO, customer);
			// Only one of the two capture paths may be set; both are passed as they are, null
			// included.
			intent.putExtra(PrescriptionActivity.INTENT_CAPTURE_IMAGEPATH, mCaptureImage);
			intent.putExtra(PrescriptionActivity.INTENT_CAPTURE_MOVIEPATH, mCaptureVideo);
			startActivity(intent);
			// The picker closes itself, so Back from the prescription screen does not return to
			// it.
			finish();
		} else {
			Intent intent = new Intent(this, CustomerDetailInformation.class);
			intent.putExtra(Const.INTENT_CUSTOMER_DETAIL_INFORMATION, customer);
			startActivity(intent);
		}
	}

	@Override
	public void updateCustomerInfo() {
		// Reloads with the current search, so an open filter stays applied.
		initListItem(mEditSearch.getText().toString());
	}

	@Override
	public void updateCustomerPreInfo() {
	}
}
