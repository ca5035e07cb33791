/*
 * Shows every stored customer as a grid cell carrying the image path, video path and count from
 * that customer's last pre item, and lets the user narrow the grid by a substring of name or
 * phone. mCustomerList holds the full set read from CustomerPresenter, and mItemList is the
 * filtered view the adapter draws. initListItem rebuilds mItemList in place, while search edits
 * and closing the search bar rebuild it through runnables posted to the main looper that swap in a
 * new adapter. isSearching gates those runnables, so a new keystroke or onDestroy makes an older
 * pending rebuild return without touching the grid. Tapping a cell opens AlbumGalleryActivity for
 * that customer, first routing through a sign-only agreement screen when the customer has no .png
 * signature on record.
 */
package com.cyvelio.smartscopeprofessional.view.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.database.CustomerPreItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.IDBCustomerPresent;
import com.cyvelio.smartscopeprofessional.presenter.file.FilePresenter;
import com.cyvelio.smartscopeprofessional.view.customerinformation.PersonalInformationCollectionAgreement;

import java.util.ArrayList;

/**
 * Serves as its own grid click listener and as the IDBCustomerPresent callback target; both
 * callbacks reload the grid using whatever text is currently in the search box.
 */
public class AlbumMainActivity extends Activity implements AdapterView.OnItemClickListener, IDBCustomerPresent
{
	private static final String TAG = AlbumMainActivity.class.getSimpleName();

	private Context mContext = null;

	private LinearLayout mSearchLayout;
	private TextView txtCount;
	private GridView listView;
	private EditText editSearch;
	private TextView txtEmpty;
	private CustomerPresenter mCustomerPresenter = null;
	/**
	 * Filtered rows the current adapter draws; onItemClick indexes it by grid position, so it must
	 * match what is on screen.
	 */
	private ArrayList<AlbumMainItem> mItemList;
	/**
	 * Full customer set from the presenter, the source every rebuild filters and the table
	 * onItemClick searches by phone.
	 */
	private ArrayList<CustomerInfoItem> mCustomerList;
	private AlbumMainAdapter mListAdapter;
	private final Handler mHandler = new Handler();
	/**
	 * Cancel flag for posted rebuilds: set false by each text change and by onDestroy, set true
	 * when a text-change rebuild starts, and never reset after a rebuild finishes.
	 */
	private boolean isSearching = false;

	/**
	 * Customer waiting for a signature between onItemClick and onActivityResult; cleared once the
	 * signature is saved.
	 */
	private CustomerInfoItem mSelectedItem;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_main);
		mContext = this;

		Common.setActionbar(getActionBar());

		mSearchLayout = (LinearLayout) findViewById(R.id.layout_search);
		txtCount = (TextView) findViewById(R.id.txtCustomerCount);
		listView = (GridView) findViewById(R.id.listview_customer);
		editSearch = (EditText) findViewById(R.id.edit_search);
		editSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i(TAG, "onTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.i(TAG, "beforeTextChanged");
			}

			@Override
			public void afterTextChanged(final Editable s) {

				/*
				 * 1. 연속으로 3번 입력 된 경우 1,2번 요청은 제거 한다.
				 * 2. 아직 로직이 수행중에 신규 요청 인 경우 현재 진행중인
				 *    로직의 수행을 멈추게 한다.
				 * 3. UI 조작은 Handler 로 접근하도록 한다.
				 */
				mHandler.removeCallbacksAndMessages(null);
				// Clearing the flag makes a rebuild queued earlier through another Handler return
				// when it runs, since the rebuild posted next will redraw the grid after it.
				isSearching = false;
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						isSearching = true;

						String str = s.toString();
						ArrayList<AlbumMainItem> list = new ArrayList<AlbumMainItem>();

						// Empty text lists every customer; otherwise a customer is kept when its
						// name or phone contains the text as a case-sensitive substring, e.g. text
						// 12 keeps phone 0101234.
						if((str == null) || (str.isEmpty())){

							for(CustomerInfoItem item: mCustomerList){

								if(isSearching){

									CustomerPreItem preItem = mCustomerPresenter.getCustomerLastPreItem(item.getPhone());

										if(preItem != null)
											list.add(new AlbumMainItem(item, item.getName(), item.getPhone(), preItem.getImagePath(), preItem.getVideoPath(), preItem.getmCount()));
										else
										   list.add(new AlbumMainItem(item, item.getName(), item.getPhone(), null, null, 0));

								}
								else{

									// Returning here leaves mItemList and the adapter untouched,
									// so the grid keeps showing the last completed result.
									Log.e(TAG, "cancel");
									return;
								}
							}
						}
						else{

							for(CustomerInfoItem item: mCustomerList){

								if(isSearching){

								   if((item.getName().contains(str) == true)||(item.getPhone().contains(str) == true)){

								      CustomerPreItem preItem = mCustomerPresenter.getCustomerLastPreItem(item.getPhone());

									  if(preItem != null)
									     list.add(new AlbumMainItem(item, item.getName(), item.getPhone(), preItem.getImagePath(), preItem.getVideoPath(), preItem.getmCount()));
									  else
										  list.add(new AlbumMainItem(item, item.getName(), item.getPhone(), null, null, 0));
								   }
								}
								else{

									Log.e(TAG, "cancel");
									return;
								}
							}
						}

						// The new rows are copied into the shared list, bitmaps held by the old
						// adapter are released, and a fresh adapter is bound over the same list
						// object.
						mItemList.clear();
						mItemList.addAll(list);
						mListAdapter.clearBitmapList();
						mListAdapter = new AlbumMainAdapter(getApplicationContext(), mItemList);
						listView.setAdapter(mListAdapter);

						// The row count is formatted into the album count string, and the empty
						// label shows only when no row matched.
						txtCount.setText(String.format(getString(R.string.str_album_count), mItemList.size()));

						if(mItemList.size() == 0)
							txtEmpty.setVisibility(View.VISIBLE);
						else
							txtEmpty.setVisibility(View.GONE);
					}
				});
			}
		});

		// Must be looked up before initListItem below, which sets its visibility.
		txtEmpty = (TextView) findViewById(R.id.txtEmpty);

		mCustomerPresenter = CustomerPresenter.getInstance(mContext);
		mCustomerList = new ArrayList<CustomerInfoItem>();
		mItemList = new ArrayList<AlbumMainItem>();
		mListAdapter = new AlbumMainAdapter(getApplicationContext(), mItemList);
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(this);

		// Loaded once here; later changes arrive through updateCustomerInfo.
		CustomerInfoItem[] list = mCustomerPresenter.getAllCustomerInfo();

		for(CustomerInfoItem item: list)
			mCustomerList.add(item);

		// Builds the first grid synchronously with no filter, without going through the text
		// watcher.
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

	/**
	 * Rebuilds mItemList in place using the same name-or-phone substring rule as the text watcher;
	 * a null or empty search lists every customer, and a customer with no pre item gets null paths
	 * and a count of 0.
	 */
	private void initListItem(String search){

		mItemList.clear();

		if((search == null) || search.isEmpty()){

			for(CustomerInfoItem item: mCustomerList){

				CustomerPreItem preItem = mCustomerPresenter.getCustomerLastPreItem(item.getPhone());

				if(preItem != null)
					mItemList.add(new AlbumMainItem(item, item.getName(), item.getPhone(), preItem.getImagePath(), preItem.getVideoPath(), preItem.getmCount()));
				else
					mItemList.add(new AlbumMainItem(item, item.getName(), item.getPhone(), null, null, 0));
			}
		}
		else{

			for(CustomerInfoItem item: mCustomerList){

				 if((item.getName().contains(search) == true)||(item .getPhone().contains(search) == true)){

				     // Matches take the last pre item, as unfiltered entries and the text-watcher
				     // rebuild do.
				     CustomerPreItem preItem = mCustomerPresenter.getCustomerLastPreItem(item.getPhone());

				     if(preItem != null)
					    mItemList.add(new AlbumMainItem(item, item.getName(), item.getPhone(), preItem.getImagePath(), preItem.getVideoPath(), preItem.getmCount()));
				     else
				        mItemList.add(new AlbumMainItem(item, item.getName(), item.getPhone(), null, null, 0));
				 }
			}
		}

		// mItemList is the list the current adapter was built with, so notifying it redraws the
		// in-place rebuild without creating a new adapter.
		mListAdapter.notifyDataSetChanged();
		txtCount.setText(String.format(getString(R.string.str_album_count), mItemList.size()));

		if(mItemList.size() == 0)
			txtEmpty.setVisibility(View.VISIBLE);
		else
			txtEmpty.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled signature screen opens nothing and leaves mSelectedItem set.
		if(resultCode == RESULT_CANCELED)
			return;

		// The sign-only request is started from onItemClick, which set mSelectedItem just
		// before.
		if(requestCode == PersonalInformationCollectionAgreement.REQUEST_AGREE_SIGN_ONLY){

			// The drawn signature file is renamed into the customer sign directory under name
			// followed by phone, e.g. name ab and phone 0101234 give ab0101234, and the returned
			// path is stored on the customer before saving.
			String drawnSignPath = data.getStringExtra(PersonalInformationCollectionAgreement.KEY_SIGN_IMAGE_PATH);
			String path = Common.getCustomerSignDir(this);
			FilePresenter fp = new FilePresenter();
			String signFileName = mSelectedItem.getName() + mSelectedItem.getPhone();
			String signFilePath = fp.renameFile(drawnSignPath, path, signFileName);

			mSelectedItem.setSingImagePath(signFilePath);

			mCustomerPresenter.updateCustomerInfo(mSelectedItem);
			// After the record is saved the gallery opens, completing the tap that started the
			// signing.
			showCustomerDiagnosisAlbum(mSelectedItem);

			mSelectedItem = null;
		}
	}
	
	/**
	 * Closes the presenter, then clears isSearching and drops mHandler's pending work so no
	 * text-change rebuild runs; rebuilds posted through other Handlers still run but see
	 * isSearching false and return at their first customer.
	 */
	@Override
	protected void onDestroy()
	{
		if(mCustomerPresenter != null){
			
        	mCustomerPresenter.close(mContext);
        	mCustomerPresenter = null;
        }

		isSearching = false;
		mHandler.removeCallbacksAndMessages(null);
		mListAdapter.clearBitmapList();

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_album_main, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item id, handled or not, returns true.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.id.album_diagnosis:
			GoogleAnalyticsUtil.trackEvent(this, TAG, "PressButton", "Scope");
			Common.startDiagnosis(this, null);
			break;
		// The search item toggles the search bar between shown and hidden.
		case R.id.album_search:
			if(mSearchLayout.isShown()){
				
				mSearchLayout.setVisibility(View.GONE);
				// Clearing the text fires the text watcher, which queues an unfiltered rebuild on
				// mHandler ahead of the runnable below.
				editSearch.setText("");
			
				// Posted on a separate Handler, so removeCallbacksAndMessages on mHandler does not
				// cancel it; it hides the keyboard and rebuilds the full list again, proceeding
				// only if isSearching is true when it runs.
				new Handler().post(new Runnable() {
			
					@Override
					public void run() {

						final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

						ArrayList<AlbumMainItem> list = new ArrayList<AlbumMainItem>();

						for(CustomerInfoItem item: mCustomerList){

							if(isSearching){

								CustomerPreItem preItem = mCustomerPresenter.getCustomerLastPreItem(item.getPhone());

								if(preItem != null)
									list.add(new AlbumMainItem(item, item.getName(), item.getPhone(), preItem.getImagePath(), preItem.getVideoPath(), preItem.getmCount()));
								else
									list.add(new AlbumMainItem(item, item.getName(), item.getPhone(), null, null, 0));
							}
							else{

								Log.e(TAG, "cancel");
								return;
							}
						}

						mItemList.clear();
						mItemList.addAll(list);
						mListAdapter.clearBitmapList();
						mListAdapter = new AlbumMainAdapter(getApplicationContext(), mItemList);
						listView.setAdapter(mListAdapter);

						txtCount.setText(String.format(getString(R.string.str_album_count), mItemList.size()));

						if(mItemList.size() == 0)
							txtEmpty.setVisibility(View.VISIBLE);
						else
							txtEmpty.setVisibility(View.GONE);
					}
				});
			}
			else{

				GoogleAnalyticsUtil.trackEvent(this, TAG, "PressButton", "Search");
				mSearchLayout.setVisibility(View.VISIBLE);

				// Focus and the keyboard request are posted to run after this menu callback
				// returns.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {

						editSearch.requestFocus();

						final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editSearch, 0);
					}
				});
			}
			break;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes the filtered list shown in the grid; the customer is then found in the
		// full list by phone, and the first customer with an equal phone wins.
		AlbumMainItem item = mItemList.get(position);
		CustomerInfoItem customerInfo = null;

		for(CustomerInfoItem temp: mCustomerList){
			if(temp.getPhone().equals(item.getPhone())){
				customerInfo = temp;
				break;
			}
		}

		if(customerInfo != null){

			// A sign image path without .png is treated as unsigned, so the agreement screen opens
			// in sign-only mode and the gallery waits for onActivityResult.
			if(customerInfo.getSignImagePath().contains(".png") == false){

				mSelectedItem = customerInfo;

				Intent intent = new Intent(this, PersonalInformationCollectionAgreement.class);
				intent.putExtra(PersonalInformationCollectionAgreement.KEY_AGREE_SIGN_ONLY, true);
				startActivityForResult(intent, PersonalInformationCollectionAgreement.REQUEST_AGREE_SIGN_ONLY);
			}
			else
				showCustomerDiagnosisAlbum(customerInfo);
		}
	}

	/**
	 * Closes the search bar if shown, restoring the full list the same way the menu toggle does,
	 * then starts AlbumGalleryActivity with the customer under INTENT_CUSTOMER_INFO; the gallery
	 * starts at once while the rebuild is still queued.
	 */
	private void showCustomerDiagnosisAlbum(final CustomerInfoItem customerInfo){

		if(mSearchLayout.isShown()){

			mSearchLayout.setVisibility(View.GONE);
			editSearch.setText("");

			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

			new Handler().post(new Runnable() {

				@Override
				public void run() {

					ArrayList<AlbumMainItem> list = new ArrayList<AlbumMainItem>();

					for(CustomerInfoItem item: mCustomerList){

						if(isSearching){

							CustomerPreItem preItem = mCustomerPresenter.getCustomerLastPreItem(item.getPhone());

							if(preItem != null)
								list.add(new AlbumMainItem(item, item.getName(), item.getPhone(), preItem.getImagePath(), preItem.getVideoPath(), preItem.getmCount()));
							else
								list.add(new AlbumMainItem(item, item.getName(), item.getPhone(), null, null, 0));
						}
						else{

							Log.e(TAG, "cancel");
							return;
						}
					}

					mItemList.clear();
					mItemList.addAll(list);
					mListAdapter.clearBitmapList();
					mListAdapter = new AlbumMainAdapter(getApplicationContext(), mItemList);
					listView.setAdapter(mListAdapter);

					txtCount.setText(String.format(getString(R.string.str_album_count), mItemList.size()));

					if(mItemList.size() == 0)
						txtEmpty.setVisibility(View.VISIBLE);
					else
						txtEmpty.setVisibility(View.GONE);
				}
			});

		}

		Intent intent = new Intent(this, AlbumGalleryActivity.class);
		intent.putExtra("INTENT_CUSTOMER_INFO", customerInfo);
		startActivity(intent);
	}

	/**
	 * Reloads the full customer set from the presenter and reapplies the current search text in
	 * place.
	 */
	@Override
	public void updateCustomerInfo() {

		mCustomerList.clear();

		CustomerInfoItem[] list = mCustomerPresenter.getAllCustomerInfo();

		for(CustomerInfoItem item: list)
			mCustomerList.add(item);

		initListItem(editSearch.getText().toString());
	}

	/**
	 * The cached customer list is kept and only the rows are rebuilt, so each customer picks up
	 * its newest last pre item.
	 */
	@Override
	public void updateCustomerPreInfo() {

		initListItem(editSearch.getText().toString());
	}
}
