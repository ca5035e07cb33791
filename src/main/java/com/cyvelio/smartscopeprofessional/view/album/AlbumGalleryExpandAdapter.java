/*
 * Backs an expandable list in which each group is one list of AlbumGalleryItem and each child is a
 * row of up to mColCount square cells, so a group of n items has ceil(n / mColCount) rows.
 * getChildView binds each cell to a (group, index) pair held in its PictureWrapper tag. It shows a
 * thumbnail from the LruCache when there is one and otherwise starts an UpdateImage task. Each
 * task decodes off the UI thread, caches the result, and fills the cell only if the cell still
 * points at the same position. Taps and long presses on cells reach the listener as a group and an
 * index.
 */
package com.cyvelio.smartscopeprofessional.view.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.util.DateUtil;
import com.cyvelio.smartscopeprofessional.model.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumGalleryExpandAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener, View.OnLongClickListener {
	static final String TAG = "AlbumGalleryExpandAdapter";

	/**
	 * View holder stored in each cell's tag. position holds the group in x and the item's index
	 * within the group in y.
	 */
	private static class PictureWrapper {
		private final RecyclingImageView image;
		private final ImageView videoImage;
		private final ImageView broken;
		private final ProgressBar progress;
		private final ImageView select;
		private Point position;

		public PictureWrapper(final View base) {
			image = (RecyclingImageView) base
					.findViewById(R.id.gallery_cell_imageview);
			videoImage = (ImageView) base.findViewById(R.id.gallery_pager_video);
			broken = (ImageView) base.findViewById(R.id.gallery_pager_broken);
			progress = (ProgressBar) base.findViewById(R.id.gallery_cell_progress);
			select = (ImageView) base.findViewById(R.id.gallery_cell_selected);
			position = new Point(0, 0);
		}
		public void setPosition(Point point) {
			position = new Point(point);
		}

		public void setPosition(int group, int index) {
			position = new Point(group, index);
		}
		public Point getPostion(){
			return position;
		}
	}

	/**
	 * Receives cell taps and long presses with the cell's selection overlay, its group and its
	 * index within the group; the long-press result goes back to the view as whether the event was
	 * consumed.
	 */
	interface IAlbumGalleryExpandAdapter {
		void onItemClick(View view, ImageView select, int group, int index);

		boolean onItemLongClick(View view, ImageView select, int group, int index);
	}

	/**
	 * Outer list is the groups and inner lists are each group's items; the caller's list is held
	 * by reference, so its changes show after a notify.
	 */
	private ArrayList<ArrayList<AlbumGalleryItem>> mList = null;
	private final Context mContext;
	private final LayoutInflater mInflater;
	private int mColCount;
	private boolean mSelectMode;
	/**
	 * Set by recycleCache and never cleared here, so after that call every cache removal recycles
	 * the drawable instead of only clearing its cache flag.
	 */
	private boolean mRecycle = false;
	static int count;
	private IAlbumGalleryExpandAdapter mListener;
	/**
	 * Thumbnails keyed by item; AlbumGalleryItem has no equals or hashCode of its own, so keys
	 * match by identity and a rebuilt item list misses the cache.
	 */
	private LruCache<AlbumGalleryItem, RecyclingBitmapDrawable> mMemCache;
	/**
	 * Only stored and returned through setMode and getMode; nothing in this adapter branches on
	 * it.
	 */
	int mMode = 0;

	public AlbumGalleryExpandAdapter(final Context context,
			final ArrayList<ArrayList<AlbumGalleryItem>> list, final int col) {
		mContext = context;
		mList = list;
		mSelectMode = false;

		mUseThread = new HashMap<AlbumGalleryItem, Boolean>();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mColCount = col;
		// Budget in kilobytes, an eighth of the heap limit: a limit of 262144 KB gives a 32768 KB
		// cache.
		final int maxMemCache = (int) (Runtime.getRuntime().maxMemory() / 1024);
		mMemCache = new LruCache<AlbumGalleryItem, RecyclingBitmapDrawable>(
				maxMemCache / 8) {

			@Override
			protected int sizeOf(AlbumGalleryItem key,
					RecyclingBitmapDrawable value) {
				// Weighs each entry in kilobytes to match the budget, so a bitmap of 36864 bytes
				// counts as 36.
				return value.getBitmap().getByteCount() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, AlbumGalleryItem key,
					RecyclingBitmapDrawable oldValue,
					RecyclingBitmapDrawable newValue) {

				Log.i(TAG, "entruRemoved " + evicted + " " + key + " "
						+ oldValue + " " + newValue);
				// Runs for evictions, replaced entries and evictAll alike; in recycle mode the
				// bitmap is freed, otherwise only the drawable's cache flag is cleared.
				if (mRecycle) {
					oldValue.recycle();
				} else {
					oldValue.setIsCache(false);
				}

			}
		};
	}

	public void setListener(IAlbumGalleryExpandAdapter listener) {
		mListener = listener;
	}

	public boolean isSelectMode() {
		return mSelectMode;
	}

	/**
	 * Redraws only when the mode actually changes.
	 */
	public void setSelectMode(final boolean mode) {
		if (mSelectMode != mode) {
			mSelectMode = mode;
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Switches removals to recycle mode and then empties the cache, so entryRemoved recycles each
	 * cached bitmap.
	 */
	public void recycleCache() {
		if (mMemCache != null) {
			mRecycle = true;
			mMemCache.evictAll();
		}
	}

	private void addBitmapToMemoryCache(AlbumGalleryItem key,
			RecyclingBitmapDrawable bitmapDrawable) {
		if (mMemCache != null && key != null && bitmapDrawable != null) {
			// The drawable is flagged as cached before the put; if the put replaces an entry for
			// the same key, entryRemoved handles the old drawable.
			synchronized (mMemCache) {
				bitmapDrawable.setIsCache(true);
				Log.i(TAG, "mem cache add " + key);
				mMemCache.put(key, bitmapDrawable);
			}

		}
	}

	/**
	 * Returns null on a miss, which makes getChildView start a load.
	 */
	private RecyclingBitmapDrawable getBitmapFromMemCache(AlbumGalleryItem key) {
		Log.i(TAG, "mem cache get " + key);
		return mMemCache.get(key);

	}

	/**
	 * Ignores zero, negative and unchanged counts; a change redraws, and getChildView then
	 * rebuilds each row whose cell count differs.
	 */
	public void setColumnCount(final int col) {
		if (col > 0 && mColCount != col) {
			mColCount = col;
			notifyDataSetChanged();
		}

	}

	@Override
	public Object getChild(final int groupPosition, final int childPosition) {
		return mList.get(groupPosition).get(childPosition);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public int getMode() {
		return mMode;
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		// Row index within the group; ids are not stable, as hasStableIds reports.
		return childPosition;
	}

	/**
	 * Items whose thumbnail task is still running, so that a cell showing the same item again starts
	 * no second task. Entries are removed in onPostExecute, on the UI thread.
	 */
	private HashMap<AlbumGalleryItem, Boolean> mUseThread;

	@SuppressWarnings("deprecation")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View view, final ViewGroup parent) {
		// Records whether the row was just created, so that a fresh row skips removeAllViews.
		boolean newView = true;
		final LinearLayout nview;
		if (view == null) {
			Log.i(TAG, "new View Create ");
			nview = new LinearLayout(mContext);
			final int margin = (int) mContext.getResources().getDimension(
					R.dimen.album_gallery_grid_padding);
			nview.setPadding(margin, margin / 2, margin, margin / 2);
			final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
			nview.setLayoutParams(layoutParams);
		} else {
			newView = false;
			nview = (LinearLayout) view;
			Log.i(TAG, "recycle View " + (Integer) (nview.getTag())
					+ "!=" + childPosition);
		}
		nview.setTag(childPosition);
		// A fresh row has no cells, and a recycled one still has the old count after
		// setColumnCount, so both get one inflated cell per column, sharing the width through
		// weight 1.
		if (nview.getChildCount() != mColCount) {
			if (!newView) {
				nview.removeAllViews();
			}
			for (int col = 0; col < mColCount; col++) {
				final AlbumGalleryItemView gridItem = (AlbumGalleryItemView) mInflater
						.inflate(R.layout.layout_albumgallery_item, null);
				gridItem.setBackground(mContext.getResources().getDrawable(
						R.drawable.selector_album_gallery_grid));
				final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				final int margin = (int) mContext.getResources()
						.getDimension(R.dimen.dp3);
				layoutParams.leftMargin = margin;
				layoutParams.rightMargin = margin;
				layoutParams.weight = 1;
				gridItem.setLayoutParams(layoutParams);
				gridItem.setLongClickable(true);
				gridItem.setOnClickListener(this);
				gridItem.setOnLongClickListener(this);
				// onClick and onLongClick read this tag to find the cell's group and index.
				gridItem.setTag(new PictureWrapper(gridItem));
				gridItem.setOnClickListener(this);
				gridItem.setOnLongClickListener(this);
				nview.addView(gridItem);

			}
		}
		// index of the first item of this row within the group
		int IndexIn1D = childPosition;

		// With 3 columns, row 2 starts at index 6; from there IndexIn1D grows by one for each
		// visible cell.
		IndexIn1D = IndexIn1D * mColCount;
		for (int col = 0; col < mColCount; col++) {
			// Row 0 takes the column number directly, which equals 0 * mColCount + col.
			if (childPosition == 0) {
				IndexIn1D = col;
			}
			final AlbumGalleryItemView gridItem = (AlbumGalleryItemView) nview
					.getChildAt(col);
			final PictureWrapper wr = (PictureWrapper) gridItem.getTag();
			// True when the cell last showed another position; a new cell starts at (0, 0), so it
			// counts as rebound everywhere except group 0, index 0.
			final boolean rebound = !wr.getPostion().equals(groupPosition, IndexIn1D);
			wr.setPosition(groupPosition, IndexIn1D);
			// Only the last row can run past the group's end: with 7 items and 3 columns, row 2
			// shows index 6 and hides the other two cells, because IndexIn1D stays at 7 once a
			// cell is hidden.
			if (isLastChild && IndexIn1D >= mList.get(groupPosition).size()) {
				wr.image.setImageDrawable(null);
				gridItem.setVisibility(View.INVISIBLE);
			} else {
				gridItem.setVisibility(View.VISIBLE);

				String imagePath;
				String videoPath;

				imagePath = mList.get(groupPosition).get(IndexIn1D)
						.getImagePath();
				videoPath = mList.get(groupPosition).get(IndexIn1D)
						.getVideoPath();
				AlbumGalleryItem item = (mList.get(groupPosition)
						.get(IndexIn1D));
				if (item.getCheckedState()) {
					wr.select.setVisibility(View.VISIBLE);
				} else {
					wr.select.setVisibility(View.GONE);
				}

				// A non-empty video path shows the video badge and is the file to thumbnail;
				// otherwise the image path is used.
				if (videoPath != null && videoPath.length() > 0) {
					wr.videoImage.setVisibility(View.VISIBLE);
					wr.progress.setVisibility(View.GONE);
					wr.broken.setVisibility(View.GONE);
				} else {
					wr.videoImage.setVisibility(View.GONE);
					videoPath = imagePath;
				}
				// A hit sets the drawable at once and hides both the spinner and the broken icon.
				final RecyclingBitmapDrawable cachebmp = getBitmapFromMemCache(item);
				if (cachebmp != null) {
					Log.i(TAG, "set " + wr.getPostion());
					if (cachebmp.getBitmap() == null
							|| cachebmp.getBitmap().isRecycled()) {
						Log.i(TAG, "pr");
					}
					wr.image.setImageDrawable(cachebmp);
					wr.progress.setVisibility(View.GONE);
					wr.broken.setVisibility(View.GONE);

				} else {

					// On a cache miss the cell shows a spinner until its task finishes. If a task
					// for this item is already running, none is started, unless the cell came from
					// another item and so is not the one that task will fill.
					final boolean loading = mUseThread.containsKey(item);
					if (!loading || rebound) {
						mUseThread.put(item, true);
						wr.image.setImageDrawable(null);
						wr.progress.setVisibility(View.VISIBLE);
						// The task keeps the wrapper's current Point; setPosition always installs
						// a new Point, so rebinding leaves the task's copy unchanged, and the task
						// compares positions by value.
						final UpdateImage task = new UpdateImage(wr,
								videoPath, wr.getPostion(), item);
						task.execute();
					}

				}

				if (item.getCheckedState()) {
					wr.select.setVisibility(View.VISIBLE);
				} else {
					wr.select.setVisibility(View.GONE);
				}
				wr.image.setAlpha(1.0f);
				IndexIn1D++;
			}

		}
		return nview;
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		// Rows per group, rounded up: 7 items over 3 columns gives ceil(2.33) = 3.
		return (int) Math.ceil(mList.get(groupPosition).size()
				/ (float) mColCount);
	}

	@Override
	public Object getGroup(final int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	/**
	 * Labels a group from its first item's year, month and day, so every group must hold at least
	 * one item.
	 */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View view, final ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.layout_albumgallery_group, null);
		}
		((TextView) view).setText(DateUtil.getDateStringWithToday(mContext,
				mList.get(groupPosition).get(0).getYear(), mList
						.get(groupPosition).get(0).getMonth(), mList
						.get(groupPosition).get(0).getDay()));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition,
			final int childPosition) {
		// Cells handle taps through their own listeners rather than through the list's child
		// selection.
		return false;
	}

	/**
	 * Loads one cell's thumbnail on a background thread, then on the UI thread adds it to the
	 * cache and, if the cell still shows this position, to the cell.
	 */
	class UpdateImage extends AsyncTask<Void, Void, Bitmap> {
		final PictureWrapper wrapper;
		final String filePath;
		final Point position;
		final AlbumGalleryItem key;

		public UpdateImage(PictureWrapper wrapper, String filePath, Point position,
				AlbumGalleryItem key) {
			this.wrapper = wrapper;
			this.filePath = filePath;
			this.position = position;
			this.key = key;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Skips decoding if the cell was rebound before the task ran; the null result then
			// shows nothing in the moved cell.
			if (position.equals(wrapper.getPostion())) {
				final File file = new File(filePath);
				if (file.exists()) {
					// Files ending in .mp4, in any letter case, get a video frame thumbnail; any
					// other file, including one with no dot, goes to the image decoder.
					final int dot = filePath.lastIndexOf(".");
					if (dot != -1
							&& (filePath.substring(dot).equalsIgnoreCase(".mp4"))) {
						return ThumbnailUtils.createVideoThumbnail(filePath,
								MediaStore.Video.Thumbnails.MINI_KIND);
					} else {
						return Utility.getBitmapThmubnailDecode(filePath);
					}

				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			// Cleared on both success and failure, so a later bind of this item can start a fresh
			// load.
			mUseThread.remove(key);
			Log.i("asyc", position + " resule " + result);
			if (result != null) {
				// The result is cached even if the cell has moved on, so scrolling back to the
				// item hits the cache.
				final RecyclingBitmapDrawable thmubnail = new RecyclingBitmapDrawable(
						mContext.getResources(), result, new Point(position));
				addBitmapToMemoryCache(key, thmubnail);
				if (position.equals(wrapper.getPostion())) {
					wrapper.progress.setVisibility(View.GONE);
					wrapper.broken.setVisibility(View.GONE);
					wrapper.image.setImageDrawable(thmubnail);
				}

			} else if (position.equals(wrapper.getPostion())) {
				// A failed load shows the broken icon only if the cell still shows this task's
				// position.
				wrapper.progress.setVisibility(View.GONE);
				wrapper.broken.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	public boolean onLongClick(View view) {
		// Group and index come from the tag set in getChildView; with no listener it returns
		// false, so the press is not consumed.
		PictureWrapper wr = (PictureWrapper) view.getTag();
		if (mListener != null) {
			return mListener.onItemLongClick(view, wr.select, wr.getPostion().x,
					wr.getPostion().y);
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		PictureWrapper wr = (PictureWrapper) view.getTag();
		if (mListener != null) {
			mListener.onItemClick(view, wr.select, wr.getPostion().x,
					wr.getPostion().y);
		}

	}
}
