/*
 * Holds the data shown in one album row: the customer record, display name, phone, the image and
 * video paths used for the thumbnail, and the picture count. Everything is fixed at construction
 * except the checked flag.
 */
package com.cyvelio.smartscopeprofessional.view.album;

import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;

public class AlbumMainItem {
	private final String mName;
	private final String mPhone;
	private final CustomerInfoItem mCustomer;
	private final String mImagePath;
	private final String mVideoPath;
	/**
	 * The adapter uses a count above 1 to choose the multi-picture frame, and displays the count
	 * as "(n)".
	 */
	private final int mPictureCount;
	
	/**
	 * The only mutable state. It starts false and changes only through setChecked.
	 */
	private boolean mChecked;
	public AlbumMainItem(final CustomerInfoItem customer,final String name,final String phone,final String imagePath,final String videoPath, int count) {
		mCustomer = customer;
		mName = name;
		mPhone = phone;
		mImagePath = imagePath;
		mVideoPath = videoPath;
		mPictureCount = count;
		mChecked = false;
	}
	
	public String getImagePath() {
		return mImagePath;
	}
	
	public String getVideoPath() {
		return mVideoPath;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getPhone() {
		return mPhone;
	}
	
	public void setChecked(boolean checked) {
		mChecked = checked;
	}
	
	public boolean isChecked() {
		return mChecked;
	}
	
	public int getPictureCount() {
		return mPictureCount;
	}
	public CustomerInfoItem getCustomer() {
		return mCustomer;
	}
}
