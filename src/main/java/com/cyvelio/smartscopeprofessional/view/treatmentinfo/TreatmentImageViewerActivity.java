/*
 * Shows one image full screen, with the source chosen by the INTENT_IMAGE_TYPE extra. The source
 * is a stored record looked up by INTENT_CUSTOMER_PREID, a file path in INTENT_IMAGE_PATH, or a
 * drawable resource id in INTENT_IMAGE_ID. File images larger than the screen are decoded with a
 * sample size picked from their pixel count, so large photos shrink while loading; record images
 * are decoded at full size. Analytics is set up in onCreate and started and stopped with onStart
 * and onStop. onDestroy releases the presenter and the decoded bitmaps.
 */
package com.cyvelio.smartscopeprofessional.view.treatmentinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.database.CustomerPreItem;
import com.cyvelio.smartscopeprofessional.model.util.Utility;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;

public class TreatmentImageViewerActivity extends Activity {

    /**
     * Accepted values of INTENT_IMAGE_TYPE; a missing or other value leaves the view empty.
     */
    public static final String IMAGE_TYPE_DATABASE = "database";
    public static final String IMAGE_TYPE_STORAGE = "file";
    public static final String IMAGE_TYPE_RESOURCE = "resource";

    public static final String INTENT_IMAGE_PATH = "INTENT_IMAGE_PATH";
    public static final String INTENT_IMAGE_ID = "INTENT_IMAGE_ID";
    public static final String INTENT_IMAGE_TYPE = "INTENT_IMAGE_TYPE";
    public static final String INTENT_CUSTOMER_PREID = "INTENT_CUSTOMER_PREID";

    /**
     * Kept in a field because onDestroy uses it to decide which bitmaps to recycle.
     */
    private String imageType;
    private String filePath;
    private int resId;

    private CustomerPreItem mPreInfoClass;
    private ImageView imgView;

    private CustomerPresenter mCustomerPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.treatmenu_image_viewer);
        mCustomerPresenter = CustomerPresenter.getInstance(this);

        imgView = (ImageView)findViewById(R.id.image_viewer);

        Intent intent = getIntent();
        // Read through getExtras, so the intent must carry extras.
        imageType = intent.getExtras().getString(INTENT_IMAGE_TYPE);
        if (imageType != null && imageType.equals(IMAGE_TYPE_DATABASE)) {
            int id = intent.getIntExtra(INTENT_CUSTOMER_PREID, -1);
            // The record's image path comes from the presenter and is decoded without any
            // sampling.
            mPreInfoClass = mCustomerPresenter.getCustomerPreItem(id);
            Bitmap bitmap = BitmapFactory.decodeFile(mPreInfoClass.getImagePath());
            imgView.setImageBitmap(bitmap);

        } else if (imageType != null && imageType.equals(IMAGE_TYPE_STORAGE)) {
            filePath = intent.getExtras().getString(INTENT_IMAGE_PATH);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            BitmapFactory.Options resize=new BitmapFactory.Options();

            // Sampling applies only when either side exceeds the screen. For example, a 4000 x
            // 3000 file on a 1080 x 1920 screen gives 12,000,000 pixels and sample size 16, so
            // roughly 250 x 187 is decoded. Smaller images keep the default options and load at
            // full size.
            if(getBitmapOfWidth(filePath) > screenWidth || getBitmapOfHeight(filePath) > screenHeight) {
                int pixel = getBitmapOfWidth(filePath) * getBitmapOfHeight(filePath);
                resize.inSampleSize = getSampleSize(pixel);
            }

            Bitmap bitmap = BitmapFactory.decodeFile(filePath,resize);
            imgView.setImageBitmap(bitmap);
        } else if (imageType != null && imageType.equals(IMAGE_TYPE_RESOURCE)) {
            resId = intent.getExtras().getInt(INTENT_IMAGE_ID);
            imgView.setImageResource(resId);
        }

        GoogleAnalyticsUtil.init(TreatmentImageViewerActivity.this, "TreatmentImageViewerActivity");
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsUtil.start(TreatmentImageViewerActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalyticsUtil.stop(TreatmentImageViewerActivity.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads only the header through inJustDecodeBounds, so no pixel memory is allocated; 0 is
     * returned only when an exception is thrown.
     */
    private int getBitmapOfWidth(String fileName){
        try {
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inJustDecodeBounds =true;
            BitmapFactory.decodeFile(fileName, options);
            return options.outWidth;
        } catch(Exception e) {
            return 0;
        }
    }

    private int getBitmapOfHeight(String fileName){
        try {
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inJustDecodeBounds =true;
            BitmapFactory.decodeFile(fileName, options);
            return options.outHeight;
        } catch(Exception e) {
            return 0;
        }
    }

    /**
     * 해당 ImageView의 Bitmap을 Recycle한다.
     *
     * @param imageView
     */
    private static void recycleBitmap(ImageView imageView) {
        // The bitmap is recycled only when the drawable is a BitmapDrawable; clearing the callback
        // then detaches the drawable from the view.
        Drawable d = imageView.getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable)d).getBitmap();
            b.recycle();
        }

        if (d != null) {
            d.setCallback(null);
        }
    }

    protected void onDestroy() {
        // Storage images get the local recycle, and every type except resource then goes through
        // Utility.recycleBitmap. Both run before super.onDestroy.
        if (imageType != null && imageType.equals(IMAGE_TYPE_STORAGE)) {
            recycleBitmap(imgView);
        }

        // The presenter is closed with this activity and the field is cleared.
        if (mCustomerPresenter != null) {
            mCustomerPresenter.close(this);
            mCustomerPresenter=null;
        }

        if (imageType != null && !imageType.equals(IMAGE_TYPE_RESOURCE)) {
            Utility.recycleBitmap(imgView);
        }

        super.onDestroy();
    }

    /**
     * Maps a pixel count to a power-of-two sample size using strict greater-than thresholds.
     * Exactly 1,000,000 pixels gives 2, 1,000,001 gives 4, and anything up to 500,000 gives 1.
     */
    private int getSampleSize(int size) {
        if(100*1000*1000 < size)
            return 64;
        else if(50000000 < size)
            return 32;
        else if(10*1000*1000 < size)
            return 16;
        else if(5*1000*1000 < size)
            return 8;
        else if(1000*1000 < size)
            return 4;
        else if(500*1000 < size)
            return 2;
        else if(100*1000 < size)
            return 1;
        else
            return 1;
    }
}
