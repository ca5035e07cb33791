/*
 * Backs the album list: each row shows a customer's name, sex icon, birth date, picture count and
 * a thumbnail from the item's video or image path. Decoded thumbnails are cached in mBitmapList,
 * which runs in parallel with mList. mUseThread holds one flag per position and stops a second
 * load from starting while one is pending. UpdateImage decodes off the UI thread. It checks the
 * row's stored position before decoding and again before display, so a recycled row never shows
 * another item's picture. Callers free memory by ranges through rearClearBuffer and
 * frontClearBuffer, and notifyDataSetChanged rebuilds the whole cache.
 */
package com.cyvelio.smartscopeprofessional.view.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class AlbumMainAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final ArrayList<AlbumMainItem> mList;
	private final Context mContext;
	/**
	 * One slot per adapter position. A slot holds null until that position's thumbnail has been
	 * decoded.
	 */
	private final ArrayList<Bitmap> mBitmapList;
	/**
	 * Per position, 0 means no load is pending and 1 means an UpdateImage task has been started
	 * for it. resetBitmapList keeps this list the same size as mBitmapList.
	 */
	private final ArrayList<Integer> mUseThread;
	public AlbumMainAdapter(final Context context,final ArrayList<AlbumMainItem> list) {
		mContext = context;
		mList = list;
		mBitmapList = new ArrayList<Bitmap>();
		mUseThread = new ArrayList<Integer>();
	
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Fills both lists with one null or 0 per item, so the get(position) calls in getView have
		// a slot to read.
		resetBitmapList();
	}
	
	@Override
	public int getCount() {
		
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureWrapper wrapper = null;
		
		// A recycled row keeps its PictureWrapper in the view tag, so the child lookups run only
		// when a row is first inflated.
		if( convertView == null ) {
			convertView = mInflater.inflate(R.layout.album_main_item, null);
			wrapper = new PictureWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (PictureWrapper)convertView.getTag();
		}
		// Records which item this row now shows. UpdateImage compares it with its own position to
		// drop results for a row that has since been reused.
		wrapper.setPostion(position);
		AlbumMainItem item = mList.get(position);
		if(item.getPictureCount() >1) {
			wrapper.layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_album_main_frame_multi));
		} else {
			wrapper.layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_album_main_frame_single));
		}
		wrapper.name.setText(item.getName());
		// Any value other than "female" shows the male icon.
		if(item.getCustomer().getSex().equals("female")) {
			wrapper.sex.setImageResource(R.drawable.female);
		} else {
			wrapper.sex.setImageResource(R.drawable.male);
		}
		if(item.getCustomer().getYear() == null || item.getCustomer().getYear().isEmpty()) {
			wrapper.birthDate.setVisibility(View.GONE);
		} else {
			wrapper.birthDate.setVisibility(View.VISIBLE);
			// For example, year "1980", month "5" and day "3" display as "1980/5/3".
			wrapper.birthDate.setText(item.getCustomer().getYear()+"/"+item.getCustomer().getMonth()+"/"+item.getCustomer().getDay());
		}
		
		wrapper.count.setText("("+item.getPictureCount()+")");
		String path = null;
		String video = item.getVideoPath();
		String image = item.getImagePath();
		// A non-empty video path takes precedence: the video overlay is shown and the thumbnail is
		// taken from the video file.
		if(video !=null && video.length() > 0) {
			wrapper.progress.setVisibility(View.GONE);
			wrapper.video.setVisibility(View.VISIBLE);
			path = video;
		} else {
			wrapper.video.setVisibility(View.GONE);
			path = image;
		}
		
		if(path == null) {
			wrapper.progress.setVisibility(View.GONE);
			wrapper.image.setImageResource(R.drawable.no_image);
		} else {
			// If nothing is cached and the flag is 1, neither branch runs, so the image and
			// progress bar keep their current state.
			if(mBitmapList.get(position) !=null) {
				wrapper.image.setImageBitmap(mBitmapList.get(position));
				wrapper.progress.setVisibility(View.GONE);
			}else if(mUseThread.size()>position && mUseThread.get(position) == 0){
				// The flag is set before execute, so rebinding the same position during the load
				// does not start a second task.
				mUseThread.set(position, 1);
				wrapper.image.setImageBitmap(null);
				wrapper.progress.setVisibility(View.VISIBLE);
				// The last argument is not stored by the task.
				UpdateImage task = new UpdateImage(wrapper, path, position,false);
				task.execute();
			}
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Recycles every cached thumbnail and resizes both lists to the current item count, so
		// each visible row loads again.
		resetBitmapList();
		super.notifyDataSetChanged();
		
	}
	@Override
	public void notifyDataSetInvalidated() {
		// The cache survives an invalidation as long as the item count is unchanged.
		if(mBitmapList.size() != mList.size()) {
			resetBitmapList();
		}
		super.notifyDataSetInvalidated();
		
	}

	private void resetBitmapList() {
		clearBitmapList();
		
		for(int i=0; i < mList.size(); i++) {
			mBitmapList.add(null);
			mUseThread.add(0);
		}
	}
	class UpdateImage extends AsyncTask<Void, Void, Bitmap>{
		PictureWrapper wrapper;
		String filePath;
		int position;
		public UpdateImage(PictureWrapper wrapper, String path, int position,boolean bLockWelcome){
			this.wrapper = wrapper;
			this.filePath = path;
			this.position = position;
		}

		protected Bitmap doInBackground(Void... arg0) {
			// Skips decoding when the row already shows a different position or has never been
			// bound.
			if(wrapper.getPostion() == -1 || position != wrapper.getPostion()) {
				return null;
			}
			if(new File(filePath).exists()) {
				int dot = filePath.lastIndexOf(".");
				if(dot != -1) {
					String ext = filePath.substring(dot);
					// Files ending in .mp4 (in any case) get a video frame thumbnail. Files with
					// any other extension, or with no dot, go through Utility's decoder.
					if(ext.equalsIgnoreCase(".mp4")) {
						return ThumbnailUtils.createVideoThumbnail(filePath, Images.Thumbnails.MINI_KIND);
					}
				}
				
				return Utility.getBitmapThmubnailDecode(filePath);
			}
			return null;
		}

		protected void onPostExecute(Bitmap result){
			super.onPostExecute(result);
			if(result != null && wrapper.getPostion() != -1 && position == wrapper.getPostion()) {
				wrapper.progress.setVisibility(View.GONE);
				if(position < mBitmapList.size() ) {
					// If another task already filled this slot, the first bitmap is kept and the
					// duplicate is recycled.
					if(mBitmapList.get(position) == null) {
						mBitmapList.set(position, result);
					} else {
						result.recycle();
					}
					wrapper.image.setImageBitmap(mBitmapList.get(position));
					if(mUseThread.size() > position) {
						// The flag is reset on success, and below when the view has moved on. After a
						// failed load it stays 1, so that position is not retried until the lists are reset.
						mUseThread.set(position, 0);
					}
				}
			} else if(wrapper.getPostion() != -1 && position == wrapper.getPostion()) {
				wrapper.progress.setVisibility(View.GONE);
				wrapper.image.setImageResource(R.drawable.no_image);
			} else if(position < mUseThread.size()) {
				// The view now shows another position, so this one may load again when shown.
				mUseThread.set(position, 0);
			}
		}
	}
	/**
	 * Both lists are left empty, so notifyDataSetChanged must refill them before getView runs
	 * again.
	 */
	public void clearBitmapList() {
		for(Bitmap bmp : mBitmapList) {
			Utility.recycleBitmap(bmp);
		}
		mBitmapList.clear();
		mUseThread.clear();
	}
	
	public void rearClearBuffer(int position) {
		if(position >= mBitmapList.size()) return;
		int end = mBitmapList.size();
		// Clears at most 100 slots from position onward. For example, position 10 with 50 items
		// clears 10 through 49.
		end = (end<position+100 ? end:position+100);
		for(int i = position; i < end; i++)
		{
			if(mBitmapList.get(i) != null) {
				Utility.recycleBitmap(mBitmapList.get(i));
				mBitmapList.set(i, null);
			}
		}
	}
	
	public void frontClearBuffer(int position) {
		if(position < 0) return;
		int start =0 ;
		// For example, position 150 clears 149 down to 50, while position 30 clears 29 down to 0.
		start = (start > position-100 ?0:position-100);
		for(int i = position-1; i >= start; i--) {
			if(mBitmapList.get(i) != null) {
				Utility.recycleBitmap(mBitmapList.get(i));
				mBitmapList.set(i, null);
			}
		}
	}
	
	/**
	 * Caches a row's child views together with the adapter position the row currently shows. The
	 * position stays -1 until the row is first bound.
	 */
	private static class PictureWrapper {
		final TextView name;
		final TextView birthDate;
		final TextView count;
		final ImageView sex;
		final ImageView image;
		final ImageView video;
		final ProgressBar progress;
		private int position = -1;
		final RelativeLayout layout;
	
		public PictureWrapper(final View parent) {
			progress = (ProgressBar) parent.findViewById(R.id.gallery_cell_progress);
			layout = (RelativeLayout)parent.findViewById(R.id.album_main_item_layout);
			name = (TextView)parent.findViewById(R.id.txt_itemName);
			birthDate = (TextView)parent.findViewById(R.id.txt_itemPhone);
			image = (ImageView)parent.findViewById(R.id.img_itemImage);
			video = (ImageView)parent.findViewById(R.id.imageview_video);
			sex =(ImageView)parent.findViewById(R.id.txt_itemSex);
			count = (TextView)parent.findViewById(R.id.txt_itemCount);
		}
		
		public void setPostion(int pos) {
			position = pos;
		}
		
		public int getPostion() {
			return position;
		}
	}
}
