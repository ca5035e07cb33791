package com.cyvelio.smartscopeprofessional.view.sampleimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// SKELETON: to be completed by the album issue.
public class CustomImageView extends ImageView {
    public CustomImageView(Context context) { super(context); }
    public CustomImageView(Context context, AttributeSet attrs) { super(context, attrs); }
}
