package com.cyvelio.smartscopeprofessional.view.album;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// SKELETON: to be completed by the album issue.
public class RecyclingImageView extends ImageView {
    public RecyclingImageView(Context context) { super(context); }
    public RecyclingImageView(Context context, AttributeSet attrs) { super(context, attrs); }
}
