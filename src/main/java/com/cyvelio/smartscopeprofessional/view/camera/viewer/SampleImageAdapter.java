/*
 * Supplies list rows that show a caption and a picture for each sample item. The picture is either
 * a bundled drawable or a bitmap decoded from a file path by an UpdateImage task off the UI
 * thread. Three position-indexed lists work in parallel: the caller's items, a cache of decoded
 * bitmaps, and a flag that is 1 while a load for that position is pending. getView reads the cache
 * and flags and starts tasks, and each task's onPostExecute writes back into both. The cache and
 * flags are resized only by notifyDataSetChanged or notifyDataSetInvalidated, so one of them must
 * follow any change in item count before rows are drawn again.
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
import com.cyvelio.smartscopeprofessional.model.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class SampleImageAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Held by reference, so rows reflect the caller's later edits to this list once it is
	 * notified.
	 */
	private final ArrayList<SamplePictureData> mList;
	/**
	 * One slot per item, null until a decode for that position finishes or after a clear call;
	 * getView indexes it directly, so its size must match mList.
	 */
	private final ArrayList<Bitmap> mBitmapList;
	/**
	 * Per-position load flag, 1 while an UpdateImage for the position is pending and 0 otherwise,
	 * kept the same length as mBitmapList.
	 */
	private final ArrayList<Integer> mUseThread;
    private final LayoutInflater mLiInflater;
	
	public SampleImageAdapter(Context c, ArrayList<SamplePictureData> bl) {
		 mContext = c;
		 mList = bl;
		 mBitmapList = new ArrayList<>();
		 mUseThread = new ArrayList<>();
		 mLiInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // Gives every item an empty cache slot and a 0 flag, so the first getView can index both
		 // lists.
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
        SamplePictureData pictureData = mList.get(position);

        PictureWrapper wrapper;
        if (convertView == null) {
            convertView = mLiInflater.inflate(R.layout.samplepicture_listview, null);
            wrapper = new PictureWrapper(convertView);
            convertView.setTag(wrapper);
        } else {
            wrapper = (PictureWrapper) convertView.getTag();
        }
        // Recording the bound position lets a pending UpdateImage notice that this reused row now
        // shows another item, and only cache its result.
        int boundBefore = wrapper.getPostion();
        wrapper.setPostion(position);
        // A row taking another item drops the broken icon it showed for the previous one.
        if (boundBefore != position) wrapper.broken.setVisibility(View.GONE);

        // The caption is the last dot-separated segment, e.g. "hair.SCALP" gives "SCALP", which is
        // swapped for the localized string; text without a dot is used whole.
        String str[] = pictureData.SampleText.split("\\.");

        if(str[str.length-1].equals("SCALP"))
            wrapper.text.setText(mContext.getString(R.string.str_scalp));
        else
            wrapper.text.setText(str[str.length-1]);

        // A drawable id other than -1 wins, and that item's file path is never decoded.
        if (mList.get(position).defaultSampleImage != -1) {
            wrapper.image.setImageResource(pictureData.defaultSampleImage);
            wrapper.progress.setVisibility(View.GONE);
        } else if (mBitmapList.get(position) != null) {
            wrapper.image.setImageBitmap(mBitmapList.get(position));
            wrapper.progress.setVisibility(View.GONE);
        } else if (mUseThread.size() > position && (mUseThread.get(position) == 0 || boundBefore != position)){
            // A row newly bound to a position loads it even while another row's load for it is
            // flagged, so it never keeps the previous item's picture.
            mUseThread.set(position, 1);
            wrapper.image.setImageBitmap(null);
            wrapper.progress.setVisibility(View.VISIBLE);
            new UpdateImage(wrapper, pictureData.userSampleImagePath, position, false).execute((Void[])null);
        }
        // If no branch ran, a load for this position is already pending on this same row, and that
        // task will fill it.
        return convertView;
    }
    @Override
    public void notifyDataSetChanged() {
        // Only a change in item count rebuilds the cache; replacing items while keeping the count
        // leaves the old bitmaps at their positions.
        if(mBitmapList.size() != mList.size())
            resetBitmapList();
        super.notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetInvalidated() {
    	if(mBitmapList.size() != mList.size())
    		resetBitmapList();
    	super.notifyDataSetInvalidated();
    }
    
    
    private void resetBitmapList(){
    	// Existing bitmaps are recycled before the slots are refilled with nulls and zero flags.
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
     * Recycles cached bitmaps from position up to 100 slots on; for example, with 300 items,
     * position 40 clears 40 to 139. A cleared slot is decoded again the next time a row shows it.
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
     * Recycles up to 100 cached slots before position, leaving position itself alone: 150 clears
     * 149 down to 50, 30 clears 29 down to 0, and 0 clears nothing.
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
     * Holder stored as the row view's tag; position is the item the row shows now, and -1 until it
     * is first bound.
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
     * The position captured at creation is compared with the row's current position before
     * decoding and again on completion, so a recycled row never shows another item's picture.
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
            // A row rebound before the task ran is not decoded; the null result goes to the last
            // branch of onPostExecute, which only clears the flag.
            if(wrapper.getPostion() == -1 || position != wrapper.getPostion()) {
                return null;
            }
            File f = new File(filePath);
            // A missing file gives null, which shows the broken icon if the row is still bound
            // here.
            if(f.exists())
                return Utility.getBitmapThmubnailDecode(filePath);
            return null;
        }
        @Override
        protected void onPostExecute(Bitmap newBitmap) {
            super.onPostExecute(newBitmap);
            // A result for a row now bound to another position is only cached, and its flag
            // cleared. A failed load leaves the flag at 1 and shows the broken icon; that position
            // is tried again only when another row shows it.
            if (newBitmap != null && wrapper.getPostion() != -1 && position == wrapper.getPostion()) {
                wrapper.progress.setVisibility(View.GONE);

                // These size checks cover the lists having been rebuilt smaller while the task was
                // decoding.
                if(position < mBitmapList.size()) {
                    // Another row's load for this position may have filled the slot first; the new
                    // bitmap is then recycled, so each position holds at most one bitmap.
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
