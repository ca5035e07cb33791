package com.cyvelio.smartscopeprofessional.view.album;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

/**
 * Recycles its own bitmap once it has been displayed at least once, no display holds it any more,
 * and it is not marked as cached.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	static final String TAG = "CountingBitmapDrawable";
	
	private final int mCacheRefCount = 0;
	private int mDisplayRefCount = 0;
	private boolean mHasBeenDisplayed;
	
	private boolean mIsCache = false;
	
	public final Point mPt;
	
	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap, Point pt) {
		super(res, bitmap);				
		mPt = pt;

	}
	
	/**
	 * Every true call needs a matching false, or the bitmap is never recycled. The check runs
	 * after the lock is released.
	 */
	public void setIsDisplayed(boolean isDisplayed) {
		synchronized(this) {
			if(isDisplayed) {
				mDisplayRefCount++;
				mHasBeenDisplayed=true;
			}
			else {
				mDisplayRefCount--;
			}
		}
		checkState();
	}
	
	public void setIsCache(boolean isCache) {
		synchronized (this) {
			mIsCache = isCache;
		}
		checkState();
	}
	
	//returns true if the current drawable has a valid bitmap, false
	//otherwise
	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}
	
	/**
	 * Recycles without checking the counts.
	 */
	public synchronized void recycle() {
		getBitmap().recycle();
	}
	public synchronized void checkState() {
		Log.i(TAG,"("+mPt.x+","+mPt.y+") "+mCacheRefCount+" "+mDisplayRefCount+" "+mHasBeenDisplayed+" "+hasValidBitmap()+" "+mIsCache);
		//we can only recycle if nothing displays this drawable, it was previously
		//displayed, it has a valid bitmap and it is not cached
		if(mDisplayRefCount <=0 && mHasBeenDisplayed && hasValidBitmap() && mIsCache == false) {
			getBitmap().recycle();
		}
	}
}
