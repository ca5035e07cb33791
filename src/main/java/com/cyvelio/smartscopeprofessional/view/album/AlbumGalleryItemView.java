/*
 * Provides the LinearLayout cell used for each gallery thumbnail; it measures itself square and
 * drops its click listeners once it leaves the window.
 */
package com.cyvelio.smartscopeprofessional.view.album;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class AlbumGalleryItemView extends LinearLayout {
	final static String TAG = "AlbumGalleryItemView";

	public AlbumGalleryItemView(Context context) {
		super(context, null, 0);
	}

	public AlbumGalleryItemView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public AlbumGalleryItemView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	// keeps the cell square: height follows the measured width
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec takes the width's size and mode, so EXACTLY 300 wide becomes EXACTLY 300
		// high.
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(width,
						MeasureSpec.getMode(widthMeasureSpec)));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears the click and long-click listeners before detaching; the adapter sets them only
		// when it inflates a cell.
		setOnClickListener(null);
		setOnLongClickListener(null);
		super.onDetachedFromWindow();
		Log.i(TAG, "onDetachedFromWindow ");
	}
}
