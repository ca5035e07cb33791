/*
 * Shows a list of album items as rows with a name and a phone number, plus a checkbox only in
 * select mode. Each row's child views are kept in a holder stored as the row's tag, so recycled
 * rows skip lookups and updateItemView can reach the checkbox. The adapter keeps the caller's list
 * itself, so changes to it show after notifyDataSetChanged.
 */
package com.cyvelio.smartscopeprofessional.view.customerinformation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.util.Const;
import com.cyvelio.smartscopeprofessional.view.album.AlbumMainItem;

import java.util.ArrayList;

public class CustomerInformationListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Const.CustomerInformationMode mMode = Const.CustomerInformationMode.MODE_INFORMATION;
	private ArrayList<AlbumMainItem> mListAlbumItem = null;
	
	static class ViewHolder {
		LinearLayout	itemLayout;
		TextView		name;
		TextView		phoneNumber;
		CheckBox		checkbox;
	}

	public CustomerInformationListAdapter(Context context, ArrayList<AlbumMainItem> listAlbumItem, Const.CustomerInformationMode mode) {
		this.mContext = context;
		this.mMode = mode;
		mListAlbumItem = listAlbumItem;
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Only the mode and the items' flags change here, so visible rows keep their old checkboxes
	 * until the list is refreshed.
	 */
	public void setMode(Const.CustomerInformationMode mode) {
		mMode = mode;
		if (mode == Const.CustomerInformationMode.MODE_INFORMATION) {
			// Clearing every flag means a later switch back to select mode starts with nothing
			// checked.
			for (AlbumMainItem item : mListAlbumItem) {
				item.setChecked(false);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumMainItem	info = mListAlbumItem.get(position);
		View			view;
		ViewHolder		viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_customer_information, null);
			viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item_layout);
			viewHolder.name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.phoneNumber = (TextView) view.findViewById(R.id.tv_phonenumber);
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.cb_select);
			
			// updateItemView relies on this tag to find the checkbox.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		
		// alternate row backgrounds
		if ((position & 1) == 1) {
			viewHolder.itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_album_main_list1));
		} else {
			viewHolder.itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_album_main_list2));
		}
		
		viewHolder.name.setText(info.getName());
		viewHolder.phoneNumber.setText(info.getPhone());
		if (mMode == Const.CustomerInformationMode.MODE_SELECT) {
			viewHolder.checkbox.setVisibility(View.VISIBLE);
			// The checked state is set on every bind because a recycled row still holds the
			// previous row's state.
			viewHolder.checkbox.setChecked(info.isChecked());
		} else {
			viewHolder.checkbox.setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	public int getCount() {
		return mListAlbumItem.size();
	}

	@Override
	public AlbumMainItem getItem(int index) {
		return mListAlbumItem.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever items shift.
		return position;
	}
	
	public void updateItemView(View convertView, boolean isSelect) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Only the checkbox display changes here, not the item's flag; a view with no holder tag
		// is left as it is.
		if (viewHolder != null)
			viewHolder.checkbox.setChecked(isSelect);
	}
}
