package com.cyvelio.smartscopeprofessional.view.sampleimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Grid thumbnail of the sample-image screens: a square cell whose height follows its width.
 */
public class CustomImageView extends ImageView {
    public CustomImageView(Context context) { super(context); }
    public CustomImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
