/*
 * Grid adapter that shows one thumbnail cell per SamplePictureItem and decodes each bitmap off the
 * UI thread. mBitmapList runs parallel to mItemList, with one slot per item and null meaning not
 * loaded yet; getView shows a cached slot or starts an UpdateImage task, whose onPostExecute fills
 * that slot. Each cell's SamplePictureWrapper records the position it currently shows, so a task
 * that finishes after its view was reused for another row drops the result. Every
 * notifyDataSetChanged recycles and empties the whole cache, while notifyDataSetInvalidated leaves
 * it untouched, and callers can free windows of up to 100 slots.
 */
package com.cyvelio.smartscopeprofessional.view.samplepicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class SamplePictureAdapter extends BaseAdapter {

	private final LayoutInflater mLiInflater;
	private final Context mContext;

	/**
	 * The caller's list, kept by reference; setAllCheck changes the checked state of its items
	 * directly.
	 */
	private final ArrayList<SamplePictureItem> mItemList;
	/**
	 * Bitmap cache indexed like mItemList; resetBitmapList keeps it the same length so that
	 * getView's get(position) stays in range.
	 */
	private final ArrayList<Bitmap> mBitmapList;
	private boolean mCheckedMode;
	/**
	 * Orientation cells are built for; a reused cell whose wrapper was made for another
	 * orientation is inflated again.
	 */
	private int mCurrentOrientation;

	/*
	 * A wrapper of the shape cell view for reuse GetView function.
	 * getImageView(), getCheckBox() and 'orientation'
	 */
	public static class SamplePictureWrapper {
		private SamplePictureItem info;
		/**
		 * -1 means the wrapper is not bound to any row yet, and UpdateImage gives up when it sees
		 * it.
		 */
		private int position = -1;
		private final int orientation;
		private final ImageView image;
		private final CheckBox chkbox;
		private final CheckBox slcbox;
		private final ProgressBar progress;

		public SamplePictureWrapper(View vg, int orient) {
			orientation = orient;

			image = (ImageView) vg.findViewById(R.id.insert_shape_clipart_cell_img);
			chkbox = (CheckBox) vg.findViewById(R.id.insert_shape_clipart_cell_chkbox);
			slcbox = (CheckBox) vg.findViewById(R.id.insert_shape_clipart_cell_selection_bg);
			progress = (ProgressBar) vg.findViewById(R.id.insert_shape_clipart_cell_progress);

		}

		public ImageView getImageView() {
			return image;
		}

		public CheckBox getCheckBox() {
			return chkbox;
		}

		public CheckBox getSelectionBox() {
			return slcbox;
		}

		public void setItemInfo(SamplePictureItem info) {
			this.info = info;
		}

		public SamplePictureItem getInfo() {
			return this.info;
		}

		public int getOrientatin() {
			return orientation;
		}

		public void setPostion(int position) {
			this.position = position;
		}

		public int getPostion() {
			return this.position;
		}
	}

	// Constructer
	public SamplePictureAdapter(Context context, ArrayList<SamplePictureItem> ItemList, int orientation, String defaultCategory) {
		mContext = context;
		mItemList = ItemList;
		mBitmapList = new ArrayList<Bitmap>();

		mCheckedMode = false;
		mCurrentOrientation = orientation;
		mLiInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Fills the cache with one null per item, so getView can index it straight away.
		resetBitmapList();
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids change whenever items are inserted or removed.
		return position;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 *
	 * Get the cell view with bitmap image
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SamplePictureItem info = mItemList.get(position);
		SamplePictureWrapper wrapper;
		View insert_shape_clipart_cell_view;
		if (convertView == null) {

			insert_shape_clipart_cell_view = mLiInflater.inflate(R.layout.sample_picture_cell, null);
			wrapper = new SamplePictureWrapper(insert_shape_clipart_cell_view, mCurrentOrientation);
			insert_shape_clipart_cell_view.setTag(wrapper);

		} else {
			wrapper = ((SamplePictureWrapper) convertView.getTag());
			// Views built for the old orientation are not reused; a fresh cell and wrapper replace
			// them.
			if (mCurrentOrientation != wrapper.getOrientatin()) {
				insert_shape_clipart_cell_view = mLiInflater.inflate(R.layout.sample_picture_cell, null);
				wrapper = new SamplePictureWrapper(insert_shape_clipart_cell_view, mCurrentOrientation);
				insert_shape_clipart_cell_view.setTag(wrapper);
			} else {
				insert_shape_clipart_cell_view = convertView;
			}
		}

		wrapper.setItemInfo(info);
		// The position must be stored before the task starts, because the task compares its own
		// position with this value to detect reuse.
		wrapper.setPostion(position);

		// The item is kept on the checkbox so it can be read back from that view.
		wrapper.chkbox.setTag(info);
		wrapper.chkbox.setChecked(info.getCheckedState());

		wrapper.slcbox.setChecked(info.getCheckedState());

		/*
		 * mBitmapList buffers the Bitmaps of SamplePictureItems. Use the buffered bitmap if present, otherwise
		 * load it asynchronously from a drawable resource (preload) or from the image file.
		 */
		if (mBitmapList.get(position) != null) {
			wrapper.image.setImageBitmap(mBitmapList.get(position));
			wrapper.progress.setVisibility(View.GONE);

		} else if (wrapper.info.isPreload()) {

			// Clearing the image stops a reused cell from showing the previous row's thumbnail
			// while the new one loads.
			wrapper.image.setImageBitmap(null);
			wrapper.progress.setVisibility(View.VISIBLE);
			// Preload cells hide both check boxes while loading; the mode block below can still
			// make the checkbox visible.
			wrapper.chkbox.setVisibility(View.INVISIBLE);
			wrapper.slcbox.setVisibility(View.INVISIBLE);
			new UpdateImage(wrapper, info.getUri(), position, true).execute();
		} else {

			wrapper.image.setImageBitmap(null);
			wrapper.progress.setVisibility(View.VISIBLE);
			new UpdateImage(wrapper, info.getUri(), position, false).execute();
		}

		// In checked mode, preload items are dimmed to 0.4 alpha and get no checkbox, while other
		// items show the checkbox at full opacity.
		if (mCheckedMode) {
			wrapper.slcbox.setVisibility(View.INVISIBLE);
			wrapper.chkbox.setVisibility(View.VISIBLE);
			if (wrapper.info.isPreload()) {
				wrapper.image.setAlpha(0.4f);
				wrapper.chkbox.setVisibility(View.INVISIBLE);
			} else {
				wrapper.image.setAlpha(1.0f);
			}
		} else {
			wrapper.image.setAlpha(1.0f);
			wrapper.chkbox.setVisibility(View.INVISIBLE);
			wrapper.slcbox.setVisibility(View.INVISIBLE);
		}
		return insert_shape_clipart_cell_view;
	}

	/*
	 * Initialize bitmap list
	 */
	private void resetBitmapList() {
		// Recycles the old bitmaps and then adds one null per item; with 5 items the cache becomes
		// five nulls.
		clearBitmapList();
		for (int i = 0; i < mItemList.size(); i++) {
			mBitmapList.add(null);
		}
	}

	/*
	 * Just clear the bitmap list.
	 */
	public void clearBitmapList() {
		for (Bitmap temp : mBitmapList) {
			Utility.recycleBitmap(temp);
		}
		mBitmapList.clear();
	}

	/**
	 * Clear up to 100 images from position downward
	 * @param position
	 */
	public void rearClearBuffer(int position) {
		if (position < mBitmapList.size()) {
			// The window is capped at the list end: position 30 with 200 slots clears 30..129, and
			// position 30 with 50 slots clears 30..49.
			int max = (position + 100 < mBitmapList.size()) ? position + 100 : mBitmapList.size();
			for (int i = position; i < max; i++) {
				if (mBitmapList.get(i) != null) {
					Utility.recycleBitmap(mBitmapList.get(i));
					mBitmapList.set(i, null);
				}
			}
		}
	}

	/**
	 * Clear up to 100 images above position
	 * @param position
	 */
	public void frontClearBuffer(int position) {
		if (position < 0) {
			return;
		}
		// The window runs upward from position - 1: position 150 clears 149 down to 50, position
		// 40 clears 39 down to 0, and position 0 clears nothing; position must not exceed the
		// cache size.
		int min = (position - 100 > 0) ? position - 100 : 0;
		for (int i = position - 1; i >= min; i--) {
			if (mBitmapList.get(i) != null) {
				Utility.recycleBitmap(mBitmapList.get(i));
				mBitmapList.set(i, null);
			}
		}
	}

	public void setCurrntOrientation(int orient) {
		mCurrentOrientation = orient;
		// Invalidation keeps the bitmap cache; getView then rebuilds cells whose orientation no
		// longer matches.
		notifyDataSetInvalidated();
	}

	public void changeMode(boolean checkedMode) {
		mCheckedMode = checkedMode;

		/*
		 * Show Bitmap image for select/unselect mode by reloading bitmap
		 */
		resetBitmapList();
		// This call goes through the override below, so the cache is reset a second time before
		// the views refresh.
		notifyDataSetChanged();
	}

	public void setAllCheck(boolean state) {
		for (SamplePictureItem temp : mItemList) {
			temp.setCheckedState(state);
		}
		// Invalidation redraws the check boxes without dropping the cached bitmaps.
		notifyDataSetInvalidated();
	}

	/*
	 * The command to reset the bitmap list. The bitmap can be changed when any changes occur. For example, alpha condition bitmap in selection
	 * mode is changed on this part.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Every change notification forces each cell to reload its image, since all slots become
		// null.
		resetBitmapList();
		super.notifyDataSetChanged();
	}

	/*
	 * AsyncTask class for loading a bitmap in background. position - the position in the bitmap list, filePath - drawable
	 * resource name (preload) or image file path, isPreload - whether the bitmap comes from a drawable resource
	 */
	class UpdateImage extends AsyncTask<Void, Void, Bitmap> {
		SamplePictureWrapper wrapper;
		int position;
		String filePath;
		boolean isPreload;

		public UpdateImage(SamplePictureWrapper wrapper, String uri, int position, boolean isPreload) {
			this.wrapper = wrapper;
			this.filePath = uri;
			this.position = position;
			this.isPreload = isPreload;
		}

		@Override
		protected Bitmap doInBackground(Void... arg) {

			// Skips decoding when the cell is unbound or has already been reused for another
			// position.
			if ((wrapper.getPostion() == -1) || ((position != wrapper.getPostion()))) {
				return null;
			}

			if (isPreload) {
				// Preload items name a drawable resource, which is looked up by that name in this
				// package.
				int bitmapResID = mContext.getResources().getIdentifier(filePath, "drawable", mContext.getPackageName());
				return BitmapFactory.decodeResource(mContext.getResources(), bitmapResID);
			}

			else {
				File file = new File(filePath);
				// A missing file yields null, which onPostExecute treats as a failed load.
				if (file.exists()) {
					return Utility.getBitmapThmubnailDecode(filePath);
				} else {
					return null;
				}
			}
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// A failed load still hides the spinner, but only if the cell still shows this
			// position.
			if ((bitmap == null) && (position == wrapper.getPostion()))
				wrapper.progress.setVisibility(View.GONE);
			if ((bitmap == null) || (wrapper.getPostion() == -1) || ((position != wrapper.getPostion()))) {
				return;
			}
			wrapper.progress.setVisibility(View.GONE);
			// Guards against the cache having been shortened while the task was running.
			if (position < mBitmapList.size()) {
				if (mBitmapList.get(position) == null) {
					// If an earlier task has already filled this slot, the new bitmap is recycled,
					// and the cell shows the one already cached.
					mBitmapList.set(position, bitmap);
				} else {
					// A bitmap is already buffered for this position; release the incoming one.
					bitmap.recycle();
				}
				wrapper.image.setImageBitmap(mBitmapList.get(position));
			}
		}
	}

}
