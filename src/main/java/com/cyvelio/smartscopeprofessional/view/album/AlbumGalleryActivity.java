/*
 * Shows one customer's saved records, grouped by diagnosis date with the newest date first, in an
 * expandable grid, and lets the user select records to delete or share. onCreate reads the
 * customer from the intent and fills mListListItem through makeListListItem, while the adapter is
 * only built in onWindowFocusChanged, once the list has a width to split into columns. Selection
 * is kept twice, in mListSelectedItem and in each item's checked flag, and mMode decides whether a
 * tap opens the day's detail screen or toggles selection. Deleting or sharing works on
 * mListSelectedItem, and updateCustomerPreInfo rebuilds the groups in place and redraws.
 */
package com.cyvelio.smartscopeprofessional.view.album;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.database.CustomerPreItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.Utility;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.IDBCustomerPresent;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.TreatmentInformationDayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class AlbumGalleryActivity extends Activity implements IDBCustomerPresent {
	private Context mContext = null;
	private CustomerPresenter mCustomerPresenter = null;
	private CustomerInfoItem mCurrentInfo;

	/**
	 * Key of the Parcelable CustomerInfoItem extra; makeListListItem and setActionBarTitle use
	 * mCurrentInfo with no null check, so a caller starting this screen must supply it.
	 */
	static public final String INTENT_CUSTOMER_INFO = "INTENT_CUSTOMER_INFO";

	private TextView txtEmpty = null;

	private ExpandableListView mListView;
	static public int count = 0;

	private AlbumGalleryExpandAdapter mAdapter;

	public static final int MODE_NORMAL = 0;
	public static final int MODE_SELECT = 1;

	/**
	 * In MODE_NORMAL a tap opens the record; in MODE_SELECT taps and long taps toggle selection,
	 * and the menu shows share and delete.
	 */
	private int mMode = MODE_NORMAL;

	/**
	 * The adapter is handed this same list object, so makeListListItem clears and refills it in
	 * place rather than replacing it, which keeps notifyDataSetChanged working on the shown data.
	 */
	private final ArrayList<ArrayList<AlbumGalleryItem>> mListListItem = new ArrayList<>(); //ListOf(dategroup(customer image/video))
	/**
	 * Holds the selected items in the order picked; in select mode, emptying it sends the screen
	 * back to MODE_NORMAL.
	 */
	private final ArrayList<AlbumGalleryItem> mListSelectedItem = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_gallery);
		mContext = this;
		Common.setActionbar(getActionBar());
		mCustomerPresenter = CustomerPresenter.getInstance(mContext);
		
		mCurrentInfo = (CustomerInfoItem) getIntent().getParcelableExtra(INTENT_CUSTOMER_INFO);
		
		txtEmpty = (TextView) findViewById(R.id.txtEmpty);

		mListView = (ExpandableListView) findViewById(R.id.expand_listview);
		//To Gen all Picture/Videos
		makeListListItem();
		

		// This runs before any adapter exists; it only needs the item counts already built above.
		setNoImage();
		setActionBarTitle();

		GoogleAnalyticsUtil.init(this,"AlbumGalleryActivity");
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
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// getWidth is 0 before layout, so the adapter waits for the first focus gain and is built
		// only once. Columns are the width divided by the item size, rounded up: a 1080px list
		// with a 300px item size gives 3.6, so 4 columns.
		if (hasFocus && mAdapter == null) {
			int columnCount = (int) Math.ceil(mListView.getWidth()
					/ (getResources().getDimension(R.dimen.album_item_height)));
			mAdapter = new AlbumGalleryExpandAdapter(mContext, mListListItem, columnCount);
			mAdapter.setListener(new AlbumGalleryExpandAdapter.IAlbumGalleryExpandAdapter() {

				@Override
				public boolean onItemLongClick(View v, ImageView imgCheck, int groupPosition, int childPosition) {
					AlbumGalleryItem item = mListListItem.get(groupPosition).get(childPosition);
					// modeChange clears the selection, so it has to run before setSelectImage or
					// the first pick would be wiped at once.
					if (mMode == MODE_NORMAL) {
						modeChange(MODE_SELECT);
						setSelectImage(item);
						imgCheck.setVisibility(View.VISIBLE);
						setActionBarTitle();
					} else if (mMode == MODE_SELECT) {
						if (getSelectedImage(item)) {
							setUnselectImage(item);
							imgCheck.setVisibility(View.GONE);
						} else {
							setSelectImage(item);
							imgCheck.setVisibility(View.VISIBLE);
						}
						// Unselecting the last item leaves select mode, which also hides share and
						// delete.
						if (mListSelectedItem.size() == 0) {
							modeChange(MODE_NORMAL);
						}

						setActionBarTitle();
						invalidateOptionsMenu();

					}

					return true;
				}

				@Override
				public void onItemClick(View v, ImageView imgCheck, int groupPosition, int childPosition) {
					AlbumGalleryItem item = mListListItem.get(groupPosition).get(childPosition);
					// In normal mode the tap opens the treatment detail screen for this record's
					// ID.
					if (mMode == MODE_SELECT) {
						if (getSelectedImage(item)) {
							setUnselectImage(item);
							imgCheck.setVisibility(View.GONE);
						} else {
							setSelectImage(item);
							imgCheck.setVisibility(View.VISIBLE);
						}

						if (mListSelectedItem.size() == 0) {
							modeChange(MODE_NORMAL);
						}

						setActionBarTitle();
						invalidateOptionsMenu();

					} else {
						Intent intentUserInfo = new Intent(AlbumGalleryActivity.this, TreatmentInformationDayActivity.class);
						intentUserInfo.putExtra("INTENT_CUSTOMER_PREID", item.getID());
						startActivity(intentUserInfo);
					}
				}
			});
			
			mListView.setAdapter(mAdapter);
			// Every date group starts expanded, so all records are visible without tapping the
			// headers.
			for(int cnt = 0; cnt < mListListItem.size(); cnt++){
				mListView.expandGroup(cnt);
			}
		}
	}

	/**
	 * Orders date groups newest first by reading the date of each group's first item; it never
	 * returns 0, and a group with no items would make get(0) throw.
	 */
	private final Comparator<ArrayList<AlbumGalleryItem>> dateComparator = new Comparator<ArrayList<AlbumGalleryItem>>() {
		
		@Override
		public int compare(ArrayList<AlbumGalleryItem> arg1, ArrayList<AlbumGalleryItem> arg2) {
			Calendar date1 = Calendar.getInstance();
			// Calendar months count from 0, hence the minus one (month "3" becomes 2, i.e. March);
			// a non-numeric field makes parseInt throw NumberFormatException.
			date1.set(Integer.parseInt(arg1.get(0).getYear()), Integer.parseInt(arg1.get(0).getMonth()) - 1, Integer.parseInt(arg1.get(0).getDay()));
			Calendar date2 = Calendar.getInstance();
			date2.set(Integer.parseInt(arg2.get(0).getYear()), Integer.parseInt(arg2.get(0).getMonth()) - 1, Integer.parseInt(arg2.get(0).getDay()));
			if (date1.before(date2))
				return 1;
			else
				return -1;
		}
	};
	
	private void makeListListItem(){
		// Builds the groups in two passes: first one representative record per distinct date from
		// all of this customer's records, then a fresh query per date for that date's records.
		ArrayList<CustomerPreItem> customerPreItems = new ArrayList<>(Arrays.asList(mCustomerPresenter.getCustomerPreItems(mCurrentInfo.getPhone())) ); //All CusPre of current customer
		ArrayList<String> tempStringList = new ArrayList<>();
		ArrayList<CustomerPreItem> dateRepresentatives = new ArrayList<>();//the first record of each date
		for (int cnt1 = 0; cnt1 < customerPreItems.size(); cnt1++) {
			// This key joins year, month and day with separators, so 2016/1/11 and 2016/11/1 stay
			// apart. Only the first record seen for each key is kept, and it serves as the
			// representative for the per-date query below.
			String calculated_year_month_day = ""; 
			calculated_year_month_day += customerPreItems.get(cnt1).getDiagnosisYear();
			calculated_year_month_day += "/" + customerPreItems.get(cnt1).getDiagnosisMonth();
			calculated_year_month_day += "/" + customerPreItems.get(cnt1).getDiagnosisDay();            
		    if(!tempStringList.contains(calculated_year_month_day)){
		    	tempStringList.add(calculated_year_month_day);
		    	dateRepresentatives.add(customerPreItems.get(cnt1));
		    }
		}

		mListListItem.clear();

		for (int cnt = 0; cnt < dateRepresentatives.size(); cnt++) {
			// The representative's phone and date parts are the query keys, so each group holds
			// every record of that customer on that day.
			ArrayList<CustomerPreItem> itemsOfDate = mCustomerPresenter.getCustomerPreItemsFromDate(dateRepresentatives.get(cnt).getPhone(),dateRepresentatives.get(cnt).getDiagnosisYear(),
					dateRepresentatives.get(cnt).getDiagnosisMonth(), dateRepresentatives.get(cnt).getDiagnosisDay());
			ArrayList<AlbumGalleryItem> listTempItem = new ArrayList<>(); // List of (customer image/video)

			for (CustomerPreItem item : itemsOfDate) {
				listTempItem.add(new AlbumGalleryItem(item.getID(), item.getDiagnosisYear(), item.getDiagnosisMonth(),
						item.getDiagnosisDay(), item.getImagePath(), item.getVideoPath()));
			}
			mListListItem.add(listTempItem);
		}
		//Sort the listItems by date
		Collections.sort(mListListItem, dateComparator);
	}

	@Override
	protected void onDestroy() {
		// The presenter is closed before the superclass teardown, and the adapter's cache is
		// released after it.
		if (mCustomerPresenter != null) {
			mCustomerPresenter.close(mContext);
			mCustomerPresenter = null;
		}
		super.onDestroy();
		if (mAdapter != null) mAdapter.recycleCache();
		mAdapter = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new width is not known yet when this runs, so the column count is recomputed on the
		// next global layout. The listener then removes itself so it fires just once per change.
		ViewTreeObserver observer = mListView.getViewTreeObserver();
		// removeGlobalOnLayoutListener is the deprecated name used below, hence the suppression.
		@SuppressWarnings("deprecation")
		ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (mAdapter != null) {
					int columnCount = (int) Math.ceil(mListView.getWidth()
							/ (getResources().getDimension(R.dimen.album_item_height)));
					mAdapter.setColumnCount(columnCount);
				}
				ViewTreeObserver obs = mListView.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
			}
		};
		observer.addOnGlobalLayoutListener(layoutListener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back in select mode clears every checked flag and returns to normal mode instead of
		// leaving the screen.
		if (mMode == MODE_SELECT) {
			setAllSelectImage(false);
			modeChange(MODE_NORMAL);
			setActionBarTitle();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Empties mListSelectedItem but leaves each item's checked flag as it is; needs mAdapter
	 * built, which holds for the clicks and menu actions that call it.
	 */
	private void modeChange(int mode) {
		mMode = mode;
		mListSelectedItem.clear();
		mAdapter.setMode(mode);
		invalidateOptionsMenu();
	}

	private void setActionBarTitle() {
		if (mMode == MODE_NORMAL) {
			// Normal mode shows the customer name with the total record count, for example
			// "name(12)"; select mode shows the selected count through a string resource.
			getActionBar().setTitle(mCurrentInfo.getName() + "(" + getTotalItemCount() + ")");
		} else {
			getActionBar().setTitle(getString(R.string.string_pd_selected, mListSelectedItem.size()));
		}
	}

	/**
	 * Sums the sizes of all date groups; this is the number compared with the selection size to
	 * decide whether "select all" is still offered.
	 */
	private int getTotalItemCount() {
		int totalItemCount = 0;
		
		for (ArrayList<AlbumGalleryItem> AlbumGalleryItemList : mListListItem) {
			totalItemCount += AlbumGalleryItemList.size();
		}
		return totalItemCount;
	}

	private void setNoImage() {
		if (getTotalItemCount() == 0) {
			mListView.setVisibility(View.GONE);
			txtEmpty.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			txtEmpty.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_album_gallery, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// With 3 of 5 records selected, both "select all" and "unselect all" show; at 5 of 5, only
		// "unselect all".
		if (mMode == MODE_SELECT) {
			menu.findItem(R.id.album_shared).setVisible(true);
			menu.findItem(R.id.album_delete).setVisible(true);
			menu.findItem(R.id.album_diagnosis).setVisible(false);
			menu.findItem(R.id.menu_list).setVisible(true);
			if (mListSelectedItem.size() > 0) {
				menu.findItem(R.id.unselect_all).setVisible(true);
			} else {
				menu.findItem(R.id.unselect_all).setVisible(false);
			}

			if (mListSelectedItem.size() < getTotalItemCount()) {
				menu.findItem(R.id.select_all).setVisible(true);
			} else {
				menu.findItem(R.id.select_all).setVisible(false);
			}

		} else {

			menu.findItem(R.id.album_shared).setVisible(false);
			menu.findItem(R.id.album_delete).setVisible(false);
			menu.findItem(R.id.album_diagnosis).setVisible(true);
			menu.findItem(R.id.menu_list).setVisible(false);
			menu.findItem(R.id.select_all).setVisible(false);
			menu.findItem(R.id.unselect_all).setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.album_delete:
			showDeleteDialog();
			break;

		case R.id.album_shared:
 			GoogleAnalyticsUtil.trackEvent(this,"AlbumGalleryActivity","PressButton","ShareVia");
			sendShareVia();
			break;
		case R.id.album_diagnosis:
			GoogleAnalyticsUtil.trackEvent(this,"AlbumGalleryActivity","PressButton","Scope");
			Common.startDiagnosis(AlbumGalleryActivity.this, mCurrentInfo);
			break;
		case R.id.select_all:
			setAllSelectImage(true);
			setActionBarTitle();
			break;
		case R.id.unselect_all:
			setAllSelectImage(false);
			// setAllSelectImage(false) always leaves the list empty, so this branch always returns
			// to normal mode.
			if (mListSelectedItem.size() == 0) {
				modeChange(MODE_NORMAL);
			}
			setActionBarTitle();
			invalidateOptionsMenu();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The dialog is built before the check below, but nothing is shown when no record is selected.
	 */
	private void showDeleteDialog() {
		PopupDialog.OnDialogListener onDeleteDialogListener = new PopupDialog.OnDialogListener() {

			@Override
			public void OnFinishDialog(DialogInterface dialog, int buttonNum) {
				if (dialog != null) {
					dialog.dismiss();
				}
				
				// The second button is the confirm button set below; deletion goes through the
				// presenter by record ID, then modeChange drops the now-stale selection.
				if (buttonNum == PopupDialog.BUTTON_SECOND) { // OK
					GoogleAnalyticsUtil.trackEvent((Activity)mContext,"AlbumGalleryActivity","Delete","Picture");
					if (mMode == MODE_SELECT) {
						removeSelectedImage();
						modeChange(MODE_NORMAL);
						setActionBarTitle();
					}
					
					setNoImage();
				}
			}
		};

		PopupDialog dialog = new PopupDialog(mContext, onDeleteDialogListener);
		dialog.setFirstBtn(mContext.getString(R.string.str_cancel));
		dialog.setSecondBtn(mContext.getString(R.string.str_confirm));
		dialog.setCancelableDlg(true);

		if (mListSelectedItem.size() == 0) {
			return;
		}

		// The message is formatted with the number of selected records.
		dialog.showDialog(mContext.getString(R.string.str_delete), String.format((mContext.getString(R.string.string_pd_items_will_be_deleted)), mListSelectedItem.size()));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cyvelio.smartscopeprofessional.presenter.customerinformation.IDBCustomerPresent
	 * #updateCustomerInfo()
	 */
	@Override
	public void updateCustomerInfo() {
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cyvelio.smartscopeprofessional.presenter.customerinformation.
	 * IDBCustomerPresent#updateCustomerPreInfo()
	 */
	@Override
	public void updateCustomerPreInfo() {
		// The presenter interface hook for record changes; it rebuilds the groups and redraws.
		refresh();
	}

	/**
	 * Rebuilds mListListItem in place, then tells the adapter, re-expands every group, and updates
	 * the title, the empty view and the menu.
	 */
	private void refresh() {
		makeListListItem();
		mAdapter.notifyDataSetChanged();
		for(int cnt = 0; cnt < mListListItem.size(); cnt++){
			mListView.expandGroup(cnt);
		}
		setActionBarTitle();
		setNoImage();
		invalidateOptionsMenu();
	}

	/**
	 * Each selected record is deleted by its ID, one call per item.
	 */
	private void removeSelectedImage() {
		if (mListSelectedItem.size() > 0) {
			for (int i = 0; i < mListSelectedItem.size(); i++) {
				mCustomerPresenter.deleteCustomerPre(mListSelectedItem.get(i).getID());
			}
			mListSelectedItem.clear();
		}
	}

	/**
	 * Clearing first means selecting all cannot add an item twice; every item's flag is set either
	 * way, and the adapter is notified so visible cells redraw their checks.
	 */
	private void setAllSelectImage(boolean isSelect) {
		mListSelectedItem.clear();
		for (ArrayList<AlbumGalleryItem> AlbumGalleryItemList : mListListItem) {
			for (AlbumGalleryItem item : AlbumGalleryItemList) {
				item.setCheckedState(isSelect);
				if (isSelect) {
					mListSelectedItem.add(item);
				}
			}
		}
		mAdapter.notifyDataSetChanged();

		invalidateOptionsMenu();
	}

	// The item's own mark is kept in step, because a redrawn cell shows getCheckedState.
	private void setSelectImage(AlbumGalleryItem item) {
		// No duplicate check here; click handlers call getSelectedImage first, and the long-click
		// path in normal mode starts from a list just cleared by modeChange.
		mListSelectedItem.add(item);
		item.setCheckedState(true);
	}

	private void setUnselectImage(AlbumGalleryItem item) {
		mListSelectedItem.remove(item);
		item.setCheckedState(false);
	}

	private boolean getSelectedImage(AlbumGalleryItem item) {
		return mListSelectedItem.contains(item);
	}
	/**
	 * Does nothing outside select mode. One record is sent with ACTION_SEND and several with
	 * ACTION_SEND_MULTIPLE; each image goes through Utility.makeExportFile, and a null result
	 * skips that image.
	 */
	private void sendShareVia() {
		if (mMode == MODE_SELECT) {
			if (mListSelectedItem.size() == 1) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				File file;
				String strSendFileName = Utility.makeExportFile(mListSelectedItem.get(0).getImagePath());
				if (strSendFileName != null) {
					file = new File(strSendFileName);
					Uri contentUri;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						contentUri = FileProvider.getUriForFile(this, "com.cyvelio.smartscopeprofessional.fileprovider", file);
					} else {
						contentUri = Uri.fromFile(file);
					}
					if (contentUri != null) {
						intent.putExtra(Intent.EXTRA_STREAM, contentUri);
						String title = "Share Image";
						final Intent chooser = Intent.createChooser(intent, title);
						startActivity(chooser);
					}
				}

			} else if (mListSelectedItem.size() > 1) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
				intent.setType("image/*");

				ArrayList<Uri> fileUris = new ArrayList<>();
				for (AlbumGalleryItem item : mListSelectedItem) {
					File file;
					String strSendFileName = Utility.makeExportFile(item.getImagePath());
					if (strSendFileName != null) {
						file = new File(strSendFileName);

						Uri contentUri;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							contentUri = FileProvider.getUriForFile(this, "com.cyvelio.smartscopeprofessional.fileprovider",file);
						} else {
							contentUri = Uri.fromFile(file);
						}
						fileUris.add(contentUri);
					}
				}
				// If every export failed, no chooser is started.
				if (fileUris.size() > 0) {
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
					String title = "Share Image";
					final Intent chooser = Intent.createChooser(intent, title);
					startActivity(chooser);
				}
			}
		}
	}
}
