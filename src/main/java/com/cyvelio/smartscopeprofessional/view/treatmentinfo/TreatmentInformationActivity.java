/*
 * Lists the treatment records stored for one customer, found by the phone number passed in
 * INTENT_CUSTOMER_PHONE. Each row shows a record's diagnosis date, part and a thumbnail. Records
 * from the presenter are kept in mPreInfoArray, and a parallel mList of ListItem rows in the same
 * order feeds PreListAdapter, so one list position indexes both. Tapping a row opens
 * TreatmentInformationDayActivity with the record id; a long press asks for confirmation, deletes
 * the record and reloads. initList rebuilds both lists and runs at start, after a confirmed
 * delete, and when the presenter reports changed records.
 */
package com.cyvelio.smartscopeprofessional.view.treatmentinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.database.CustomerPreItem;
import com.cyvelio.smartscopeprofessional.model.util.Utility;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.IDBCustomerPresent;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;

import java.util.ArrayList;

public class TreatmentInformationActivity  extends Activity implements View.OnClickListener, IDBCustomerPresent{

	public static final String INTENT_CUSTOMER_NAME = "INTENT_CUSTOMER_NAME";
	public static final String INTENT_CUSTOMER_PHONE = "INTENT_CUSTOMER_PHONE";
	private Context mContext = null;

	private CustomerPresenter mCustomerPresenter = null;
	private PopupDialog.OnDialogListener mDeleteDialogListener = null;
	/**
	 * The adapter holds this same mList instance, so initList changes the list in place instead of
	 * replacing it.
	 */
	private PreListAdapter mAdapter;
	/**
	 * Same size and order as mPreInfoArray, with rows built one-to-one from it.
	 */
	private ArrayList<ListItem> mList;
	private ArrayList<CustomerPreItem> mPreInfoArray;
	private String mTargetName;
	private String mTargetPhone;

	private TextView empty_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_customer_treatment_list_info);

		// The up arrow enabled here is handled by onOptionsItemSelected, which finishes the
		// activity.
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7A9800")));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);

		mCustomerPresenter = CustomerPresenter.getInstance(this);

		Intent intent = getIntent();
		mTargetName = intent.getStringExtra(INTENT_CUSTOMER_NAME);
		mTargetPhone = intent.getStringExtra(INTENT_CUSTOMER_PHONE);
		empty_list = (TextView)findViewById(R.id.no_list);
		mPreInfoArray = new ArrayList<CustomerPreItem>();
		mList = new ArrayList<ListItem>();
		mAdapter = new PreListAdapter(this, R.layout.activity_customer_treatment_info, mList);
		ListView list = (ListView)findViewById(R.id.list);
		list.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match mPreInfoArray because both lists are built in the same order.
				CustomerPreItem info = mPreInfoArray.get(position);
				Intent intent = new Intent(TreatmentInformationActivity.this, TreatmentInformationDayActivity.class);
				// This key string matches the viewer's INTENT_CUSTOMER_PREID constant.
				intent.putExtra("INTENT_CUSTOMER_PREID", info.getID());
				startActivity(intent);
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				showDeleteDialog(position);
				// Returning true consumes the long press.
				return true;
			}
		});

		initList(mTargetPhone);
	}

	private void showDeleteDialog(final int position) {
		mDeleteDialogListener = new PopupDialog.OnDialogListener() {
			@Override
			public void OnFinishDialog(final DialogInterface dialog, final int button) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Only the second button, labelled confirm below, deletes. The position was
				// captured when the dialog opened, and the list is reloaded after the delete.
				if (button == PopupDialog.BUTTON_SECOND) {
					if (mPreInfoArray != null && mPreInfoArray.size() != 0) {
						mCustomerPresenter.deleteCustomerPre(mPreInfoArray.get(position).getID());
					}
					initList(mTargetPhone);
				}
			}
		};

		PopupDialog dlg = new PopupDialog(mContext, mDeleteDialogListener);
		dlg.setFirstBtn(mContext.getString(R.string.str_cancel));
		dlg.setSecondBtn(mContext.getString(R.string.str_confirm));
		dlg.setCancelableDlg(true);
		dlg.showDialog(mContext.getString(R.string.str_delete),
				mContext.getString(R.string.delete_information));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the up arrow, closes the screen.
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		if (mCustomerPresenter != null) {
			mCustomerPresenter.close(this);
			mCustomerPresenter=null;
		}

		// Thumbnails are released before super.onDestroy.
		for (ListItem item : mList) {
			Utility.recycleBitmap(item.bitmap);
		}

		super.onDestroy();
	}

	private void initList(String phone) {
		mPreInfoArray.clear();
		// The result is iterated directly, so the presenter must return an array, possibly empty,
		// and not null.
		CustomerPreItem[] datas = mCustomerPresenter.getCustomerPreItems(phone);
		for (CustomerPreItem data : datas) {
			mPreInfoArray.add(data);
		}

		// Old thumbnails are recycled before their rows are dropped. The adapter is notified only
		// at the end, after the new rows exist.
		for (ListItem item : mList) {
			Utility.recycleBitmap(item.bitmap);
		}

		mList.clear();
		for (CustomerPreItem data : mPreInfoArray) {
			ListItem item = new ListItem(data);
			mList.add(item);
		}

		// The empty-list text is shown exactly when no records were found.
		if (mPreInfoArray.size() == 0) {
			empty_list.setVisibility(View.VISIBLE);
		} else {
			empty_list.setVisibility(View.GONE);
		}

		mAdapter.notifyDataSetChanged();
	}

	// ///////////////////////////////////////////////////////
	// IDBCustomerPresent
	// ///////////////////////////////////////////////////////

	@Override
	public void updateCustomerInfo() {

	}

	/**
	 * Presenter callback: any change to records reloads the list for the same phone.
	 */
	@Override
	public void updateCustomerPreInfo() {
		initList(mTargetPhone);
	}

	// ///////////////////////////////////////////////////////
	// PreListAdapter
	// ///////////////////////////////////////////////////////

	class PreListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		ArrayList<ListItem> mList;
		int layout;

		public PreListAdapter(Context context, int layout, ArrayList<ListItem> list) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = list;
			this.layout = layout;
		}

		public int getCount() {
			return mList.size();
		}

		/**
		 * Returns the part text rather than the ListItem, and item ids are plain positions.
		 */
		public String getItem(int position) {
			return mList.get(position).part;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and all three views are set again on every call, so no
			// stale date, part or thumbnail remains.
			if (convertView == null) {
				convertView = inflater.inflate(layout, parent, false);
			}

			ListItem item = mList.get(position);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.dia_yymmdd);
			txtTitle.setText(item.yymmdd);

			TextView txtState = (TextView) convertView.findViewById(R.id.pre_state);
			txtState.setText(item.part);

			ImageView imgThumnail = (ImageView) convertView.findViewById(R.id.thumnail_image);
			imgThumnail.setImageBitmap(item.bitmap);
			return convertView;
		}
	}

	class ListItem {
		String yymmdd;
		String part;
		Bitmap bitmap;

		public ListItem(CustomerPreItem info) {
			// The date parts are joined with dots, with no padding added here.
			yymmdd = info.getDiagnosisYear() + "." + info.getDiagnosisMonth() + "." + info.getDiagnosisDay();
			part = info.getDiagnosisPart();
			// Paths of four characters or fewer count as no image and leave bitmap null. Others
			// are decoded at 1/8 per side, then scaled to 200 x 200 whatever the aspect ratio,
			// e.g. 3264 x 2448 becomes 408 x 306, then 200 x 200.
			// A file that cannot be decoded also leaves bitmap null.
			if (info.getImagePath().length() > 4) {
				BitmapFactory.Options resize=new BitmapFactory.Options();
				resize.inSampleSize=8;
				Bitmap bit = BitmapFactory.decodeFile(info.getImagePath(), resize);
				if (bit != null) bitmap = Bitmap.createScaledBitmap(bit, 200, 200, true);
			}
		}
	}

}
