/*
 * Supplies list rows that show a picture's date and a thumbnail decoded from its file path by an
 * UpdateImage task off the UI thread. The caller's items, a bitmap cache and a per-position
 * pending-load flag are parallel lists indexed by position: getView reads the cache and starts
 * tasks, and each task's completion fills the cache and clears the flag. Only
 * notifyDataSetInvalidated resizes the cache and flags here; notifyDataSetChanged comes unchanged
 * from BaseAdapter. So after the item count changes, notifyDataSetInvalidated must run before rows
 * are drawn again.
 */
package com.cyvelio.smartscopeprofessional.view.camera.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.util.DateUtil;
import com.cyvelio.smartscopeprofessional.model.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class UserImageAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<UserPictureData> mList;
	/**
	 * One slot per item, null until decoded or cleared; its size must equal mList's size, because
	 * getView indexes it without a bounds check.
	 */
	private final ArrayList<Bitmap> mBitmapList;
	/**
	 * 1 while an UpdateImage for that position is pending, 0 otherwise.
	 */
	private final ArrayList<Integer> mUseThread;
    private final LayoutInflater mLiInflater;
	
	public UserImageAdapter(Context c, ArrayList<UserPictureData> bl) {
		 mContext = c;
		 mList = bl;
		 mBitmapList = new ArrayList<>();
		 mUseThread = new ArrayList<>();
		 mLiInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // Creates a null slot and a 0 flag for each item, so the first rows can index both lists.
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
		return 0;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserPictureData pictureData = mList.get(position);

        PictureWrapper wrapper;
        if (convertView == null) {
            convertView = mLiInflater.inflate(R.layout.samplepicture_listview, null);
            wrapper = new PictureWrapper(convertView);
            convertView.setTag(wrapper);
        } else {
            wrapper = (PictureWrapper) convertView.getTag();
        }
        // Lets a pending UpdateImage detect that this reused row was bound to another item, and
        // only cache its result.
        int boundBefore = wrapper.getPostion();
        wrapper.setPostion(position);
        // A row taking another item drops the broken icon it showed for the previous one.
        if (boundBefore != position) wrapper.broken.setVisibility(View.GONE);

        // The date caption is hidden only when all three parts are null; if any part is set, all
        // three go to DateUtil.
        if(pictureData.year == null && pictureData.month == null && pictureData.day == null)
            wrapper.text.setVisibility(View.GONE);
        else {
            wrapper.text.setVisibility(View.VISIBLE);
            String date = DateUtil.getDateStringWithToday(mContext, pictureData.year, pictureData.month, pictureData.day);
            wrapper.text.setText(date);
        }


        // Every item here is loaded from imagePath; there is no bundled drawable case.
        if (mBitmapList.get(position) != null) {
            wrapper.image.setImageBitmap(mBitmapList.get(position));
            wrapper.progress.setVisibility(View.GONE);
        } else if (mUseThread.size() > position && (mUseThread.get(position) == 0 || boundBefore != position)){
            // A row newly bound to a position loads it even while another row's load for it is
            // flagged, so it never keeps the previous item's picture.
            mUseThread.set(position, 1);
            wrapper.image.setImageBitmap(null);
            wrapper.progress.setVisibility(View.VISIBLE);
            new UpdateImage(wrapper, pictureData.imagePath, position, false).execute((Void[])null);
        }
        // If no branch ran, this same row already has a pending load for the position, and that
        // task will fill it.
        return convertView;
    }

    @Override
    public void notifyDataSetInvalidated() {
    	// The cache is rebuilt only on a count change, so items swapped at equal count keep the
    	// previous items' bitmaps.
    	if(mBitmapList.size() != mList.size())
    		resetBitmapList();
    	super.notifyDataSetInvalidated();
    }
    
    private void resetBitmapList(){
    	// Recycles the held bitmaps before refilling both lists with empty entries.
    	clearBitmapList();
    	for(int i = 0 ; i < mList.size(); ++i){
    		mBitmapList.add(null);
    		mUseThread.add(0);
    	}
    }
    
    public void clearBitmapList(){
    	for(Bitmap e : mBitmapList){
            Utility.recycleBitmap(e);
        }
    	mBitmapList.clear();
    	mUseThread.clear();
    }
    
    /**
     * Recycles cached bitmaps from position onward, at most 100 of them, e.g. position 10 of 50
     * items clears 10 to 49. A cleared slot is decoded again when a row next shows it.
     */
    public void rearClearBuffer(int position){
    	if(position < mBitmapList.size()){
    		int end = mBitmapList.size();
    		if((position+100) < end) end = position+100;
    		for(int i = position; i < end; ++i){
    			if(mBitmapList.get(i) != null){
                    Utility.recycleBitmap(mBitmapList.get(i));
                    mBitmapList.set(i, null);
                }
    		}
    	}
    }
    
    /**
     * Recycles up to 100 slots below position and never position itself: 120 clears 119 down to
     * 20, and 0 clears nothing.
     */
    public void frontClearBuffer(int position){
    	if(position < 0) return;
		int end = 0;
		if((position-100) > 0) end = position-100;
		for(int i = position - 1; i >= end; --i){
			if(mBitmapList.get(i) != null){
                Utility.recycleBitmap(mBitmapList.get(i));
                mBitmapList.set(i, null);
            }
		}
    }
    
    /**
     * Tag object of a row view; position is the item bound to the row, with -1 before any binding.
     */
    private static class PictureWrapper {
        private final ImageView image;
        private final ImageView broken;
        private final ProgressBar progress;
        private final TextView text;
        private int position = -1;
        
        public PictureWrapper(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.samplepicture1);
            broken = (ImageView) convertView.findViewById(R.id.image_broken);
            progress = (ProgressBar) convertView.findViewById(R.id.progress);
            text = (TextView) convertView.findViewById(R.id.samplepicturetext1);
        }

        public void setPostion(int postion) {
            this.position = postion;
        }
        public int getPostion() {
            return this.position;
        }
    }
    
    /**
     * Compares the position it was created for with the row's current position before decoding and
     * after, so a row reused for another item is never given this result.
     */
    class UpdateImage extends AsyncTask<Void, Void, Bitmap> {

        PictureWrapper wrapper;
        String filePath;
        int position;
        boolean isPreload;
        public UpdateImage(PictureWrapper wrapper, String filePath, int position, boolean isPreload) {
            this.wrapper = wrapper;
            this.filePath = filePath;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // A row rebound before this runs is skipped; the null then reaches the final branch of
            // onPostExecute, which just resets the flag.
            if(wrapper.getPostion() == -1 || position != wrapper.getPostion()) {
                return null;
            }

            File f = new File(filePath);
            // A path with no file returns null, which shows the broken icon while the row is still
            // bound.
            if(f.exists())
                return Utility.getBitmapThmubnailDecode(filePath);
            return null;
        }
        @Override
        protected void onPostExecute(Bitmap newBitmap) {
            super.onPostExecute(newBitmap);
            // Success clears the flag. A failure keeps it at 1 and shows the broken icon, so the
            // position is tried again only when another row shows it. A result for a row now
            // bound to another item is only cached, and its flag cleared.
            if (newBitmap != null && wrapper.getPostion() != -1 && position == wrapper.getPostion()) {
                wrapper.progress.setVisibility(View.GONE);

                // The lists may have been rebuilt smaller during decoding, so each index is
                // checked first.
                if(position < mBitmapList.size()) {
                    // If another row's load already cached this position, the duplicate is
                    // recycled and the cached bitmap is shown.
                    if(mBitmapList.get(position) == null)
                        mBitmapList.set(position, newBitmap);
                    else
                        newBitmap.recycle();
                    wrapper.image.setImageBitmap(mBitmapList.get(position));
                    if(mUseThread.size() > position)
                        mUseThread.set(position, 0);
                }
            }else if(wrapper.getPostion() != -1 && position == wrapper.getPostion()){
                wrapper.progress.setVisibility(View.GONE);
                wrapper.broken.setVisibility(View.VISIBLE);
            }else if(position < mBitmapList.size()){
                if(newBitmap != null && mBitmapList.get(position) == null)
                    mBitmapList.set(position, newBitmap);
                else
                    Utility.recycleBitmap(newBitmap);
                mUseThread.set(position, 0);
            }
        }
    }
}
