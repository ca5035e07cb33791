/*
 * Binds the activity's category list to rows, showing each row's name and, in delete mode only, a
 * checkbox reflecting that item's flag. It holds the very ArrayList the activity edits, so count
 * and rows follow that list after notifyDataSetChanged; the checkbox only displays state, and taps
 * are handled by the activity's item click listener.
 */
package com.cyvelio.smartscopeprofessional.view.samplepicture;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;

import java.util.ArrayList;

public class SamplePictureCategoryListAdapter extends BaseAdapter
{
	/**
	 * Delete mode is 0 and normal mode 1; the adapter starts in normal mode.
	 */
	public static final int LIST_DELETE_MODE = 0;
	public static final int LIST_NORMAL_MODE = 1;

	private int mMode;
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final ArrayList<SamplePictureCategoryItem> mList;

	public SamplePictureCategoryListAdapter(Context context, ArrayList<SamplePictureCategoryItem> list)
	{
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mList = list;
		mMode = LIST_NORMAL_MODE;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount()
	{
		return mList.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids shift after rows are removed.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.e(this.toString(), "getView()");

		// Reuses a recycled row view when given one, so every field must be set again below for
		// the new item.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.samplepicture_category_row, parent, false);
		}

		SamplePictureCategoryItem item = mList.get(position);
		TextView text1 = (TextView) convertView.findViewById(R.id.list_view_text1);
		CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.list_view_chk);
		text1.setText(item.getName());

		if (mMode == LIST_DELETE_MODE) {

			// The scalp row never shows a checkbox, even in delete mode.
			if (item.getName().equals(mContext.getString(R.string.str_scalp))) {
				checkbox.setVisibility(View.GONE);
				checkbox.setChecked(false);

			} else {
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setChecked(item.isChecked());
			}

		} else {
			// Hides the box without clearing item flags; the activity clears them when leaving
			// delete mode.
			checkbox.setVisibility(View.GONE);
		}

		return convertView;
	}

	public int getCurrentMode()
	{
		return mMode;
	}

	public void setCurrentMode(int mode)
	{
		// Redraws all rows at once so checkboxes appear or vanish with the mode.
		mMode = mode;
		notifyDataSetChanged();
	}
}
