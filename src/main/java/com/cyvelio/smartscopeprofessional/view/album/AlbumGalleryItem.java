/*
 * Holds one gallery entry: its date parts, its image path and optional video path, an id, and a
 * mutable checked flag that the adapter shows as the selection overlay.
 */
package com.cyvelio.smartscopeprofessional.view.album;

public class AlbumGalleryItem {
	/**
	 * Not set by the constructor, so it stays 0 until setModifyTime is called.
	 */
	private long modifyTime;
	private final int mPreID;
	private final String mYear;
	private final String mMonth;
	private final String mDay;
	/**
	 * Built once as Year/Month/Day; for example, the parts Y, M and D give Y/M/D.
	 */
	private final String date;
	private final String mImagePath;
	private final String mVideoPath;
	private boolean checkedState;

	public AlbumGalleryItem(final int _id, final String Year,
			final String Month, final String Day, final String imagePath,
			final String videoPath) {
		mPreID = _id;
		mYear = Year;
		mMonth = Month;
		mDay = Day;
		date = Year + "/" + Month + "/" + Day;
		mImagePath = imagePath;
		mVideoPath = videoPath;
		checkedState = false;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public String getVideoPath() {
		return mVideoPath;
	}

	public int getID() {
		return mPreID;
	}

	public String getDate() {
		return date;
	}

	public String getYear() {
		return mYear;
	}

	public String getMonth() {
		return mMonth;
	}

	public String getDay() {
		return mDay;
	}

	public void setCheckedState(boolean checked) {
		checkedState = checked;
	}

	public boolean getCheckedState() {
		return checkedState;
	}
}
