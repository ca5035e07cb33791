/*
 * Holds one category row's display name and folder path, both fixed at creation, and a checked
 * flag that starts false and is set by the activity.
 */
package com.cyvelio.smartscopeprofessional.view.samplepicture;

public class SamplePictureCategoryItem
{
	private final String mName;
	private final String mPath;
	private boolean isChecked;

	public SamplePictureCategoryItem(String name, String path)
	{
		mName = name;
		mPath = path;
		isChecked = false;
	}

	public String getName()
	{
		return mName;
	}

	public String getPath()
	{
		return mPath;
	}

	public void setCheck(boolean checked)
	{
		isChecked = checked;
	}

	public boolean isChecked()
	{
		return isChecked;
	}
}
