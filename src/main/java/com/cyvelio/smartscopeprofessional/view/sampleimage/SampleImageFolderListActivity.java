/*
 * Lists every folder that holds images in the device's external media store, one row per distinct
 * folder name, and opens the image-adding screen for the folder the user taps. onCreate queries
 * the file path of every image, derives each image's folder path, and builds two lists: the folder
 * path of each image, and one entry per new folder name together with the first image seen there.
 * The entry list goes to an inner adapter, which decodes that first image as a thumbnail. A
 * confirmed result from the next screen is passed back and closes this one.
 */
package com.cyvelio.smartscopeprofessional.view.sampleimage;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class SampleImageFolderListActivity extends Activity {

    /*************************************************************************************
     *
     * variable
     *
     *************************************************************************************/
    private Intent launchIntent = null;
    private ListView listView;
    /**
     * Shared by reference with the adapter, so rows appear in the order their folder name was
     * first met in the cursor.
     */
    private final ArrayList<Content> folderTitle = new ArrayList<>();
    private ImageAdapter mAdapter;

    private String category_name = null;
    /**
     * Overwritten for each cursor row; after onCreate it holds the folder path of the last image
     * read.
     */
    private String key = null;

    /*************************************************************************************
     *
     * override method
     *
     *************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_picture);

        // appearance settings Actionbar
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7A9800")));
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayUseLogoEnabled(false);
        launchIntent = getIntent();
        // The launching intent must carry extras with "categoryname", otherwise the equals call
        // below fails on null.
        category_name = launchIntent.getExtras().getString("categoryname");
        // Only this category gets a localized title; any other name is shown as passed in.
        if (category_name.equals("SCALP")) {
            getActionBar().setTitle(getString(R.string.str_scalp));

        } else {
            getActionBar().setTitle(category_name);
        }
        this.listView = findViewById(R.id.list);

        TreeMap<String, String[]> folderMap = new TreeMap<>();

        // projection: file path of every image
        String[] projection = {MediaStore.Images.Media.DATA};

        // No selection and no sort order, so every image row is returned in the provider's default
        // order.
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);


        // folder path of every image
        final ArrayList<String> imageFolderPath = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToLast();

            final int totalCount = cursor.getCount();
            // The cursor must sit on the first row before the loop reads; the loop then reads
            // exactly getCount rows, advancing once per pass.
            cursor.moveToFirst();

            for (int i = 0; i < totalCount; i++) {

                String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));

                // Strips the last slash and the file name after it, e.g.
                // "/storage/DCIM/Camera/img.jpg" becomes "/storage/DCIM/Camera", whose folder name
                // is "Camera".
                key = imagePath.replaceFirst("/.[^/]+$", "");
                // Added for every image, duplicates included; the click handler searches this list
                // for a full path.
                imageFolderPath.add(key);

                String folderName = getFileFolderName(key);

                boolean duplicate_key_flag = false;
                // Matching is by last path segment only, so folders with the same name under
                // different parents share one row, and the first image found supplies its
                // thumbnail.
                for (int index = 0; index < folderTitle.size(); index++) {
                    if (folderName.equals(folderTitle.get(index).path)) {
                        duplicate_key_flag = true;
                        break;
                    }
                }
                // storage folder information
                if (!duplicate_key_flag) {
                    Content content = new Content(folderName, imagePath);
                    folderTitle.add(content);
                }
                cursor.moveToNext();
            }
        }

        mAdapter = new ImageAdapter(this, folderTitle);
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String selectedFolder = folderTitle.get(position).path;
                Intent intent = new Intent(SampleImageFolderListActivity.this, SampleImageAddActivity.class);
                //assemble data of folder
                for (int index = 0; index < imageFolderPath.size(); index++) {

                    String folderPath = imageFolderPath.get(index);
                    String folder_single_name = getFileFolderName(folderPath);

                    if (selectedFolder.equals(folder_single_name)) {

                        intent.putExtra("filefolder_name", selectedFolder);
                        intent.putExtra("filepath_name", folderPath);
                        intent.putExtra("categoryname", category_name);

                        startActivityForResult(intent, 0);
                        break;
                    }
                }

            }

        });


    }

    /**
     * Results of activation of others (transition destination activity) is acquired.
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed result is forwarded to this activity's caller and this list closes too; a
        // cancel only records the result and leaves the list open.
        if (resultCode == RESULT_OK) { //For the settings of  an activity finish,
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_CANCELED) { // to the back button
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * return folder name
     *
     * @param folderPath folder path
     * @return last path segment, or "not" when the path has no slash
     */
    private String getFileFolderName(String folderPath) {
        // Example: "/storage/DCIM/Camera" gives "Camera"; a path ending in a slash gives an empty
        // string.
        int last_slash = folderPath.lastIndexOf('/');
        if (last_slash == -1) {
            return "not";
        } else
            return folderPath.substring(last_slash + 1, folderPath.length());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, simply closes this screen.
        finish();
        return true;
    }

    /*************************************************************************************
     *
     * ADAPTER ViewHolder
     *
     *************************************************************************************/
    class ViewHolder {
        /**
         * Cached child views, so a recycled row skips the findViewById lookups.
         */
        ImageView iv;
        TextView tv;
    }

    /*************************************************************************************
     *
     * ADAPTER
     *
     *************************************************************************************/
    class ImageAdapter extends BaseAdapter {

        private final Context mContext;
        private final ArrayList<Content> mList;

        /**
         * Adapter constructor
         *
         * @param c   Context
         * @param ary Array of storage folder information Content class
         */
        public ImageAdapter(Context c, ArrayList<Content> ary) {
            //Context
            mContext = c;
            // Holds the activity's own list, so notifyDataSetChanged reflects changes made to it.
            mList = ary;
        }

        /**
         * Adapter get Counter
         */
        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * Adapter getItem
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Adapter getItemId
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Adapter View
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in its tag is reused.
            if (null == convertView) {
                holder = new ViewHolder();
                //Load of view
                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                //Layout of xml allocation
                convertView = mInflater.inflate(R.layout.samplefolderlist_item, null);
                holder.tv = convertView.findViewById(R.id.folder_text);
                holder.iv = convertView.findViewById(R.id.folder_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String thumpath = mList.get(position).thumbnail;
            String tv_path = mList.get(position).path;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at one eighth of the width and height, e.g. a 4000x3000 photo loads as
                // 500x375, before scaling.
                options.inSampleSize = 8;
                Bitmap bmp = BitmapFactory.decodeFile(thumpath, options);
                // Forces a 200x200 bitmap, so the aspect ratio is not kept; if the file cannot be
                // decoded, this call throws on the null bitmap and the catch below runs.
                Bitmap resizeBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
                holder.tv.setText(tv_path);
                holder.iv.setImageBitmap(resizeBmp);
            } catch (Exception e) {
                // Any failure while decoding or scaling shows the placeholder image, and the
                // folder name is still set.
                holder.iv.setImageResource(R.drawable.no_image);
                holder.tv.setText(tv_path);
            }
            return convertView;
        }
    }
}
