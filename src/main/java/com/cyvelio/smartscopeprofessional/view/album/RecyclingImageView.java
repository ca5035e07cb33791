package com.cyvelio.smartscopeprofessional.view.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells a RecyclingBitmapDrawable when it starts and stops being shown, so the
 * drawable can recycle its bitmap once nothing shows it and it is no longer cached.
 */
public class RecyclingImageView extends ImageView {
    public RecyclingImageView(Context context) { super(context); }
    public RecyclingImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onDetachedFromWindow() {
        // The view is gone for good: the drawable it shows is no longer displayed by it.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final Drawable previous = getDrawable();
        super.setImageDrawable(drawable);
        // The new one is counted before the old one is released, so re-setting the same
        // drawable never drops its count to zero on the way.
        notifyDrawable(drawable, true);
        notifyDrawable(previous, false);
    }

    private static void notifyDrawable(Drawable drawable, boolean isDisplayed) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        }
    }
}
