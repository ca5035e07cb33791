/*
 * Shows SamplePictureItem entries in a ViewPager, decoding each page's bitmap off the main thread
 * and caching the page view and bitmap per position in mListItem. instantiateItem reuses a cached
 * slot or inflates a page and starts an UpdateImage task for it; the task applies its result only
 * while the page's PictureWrapper still holds the same position. destroyItem recycles a page's
 * bitmap and frees its slot, and clearPager recycles all of them and sets each wrapper to -1 so
 * pending tasks drop their results. Because getItemPosition returns POSITION_NONE, each
 * notifyDataSetChanged makes the pager discard and re-create its pages.
 */
package com.cyvelio.smartscopeprofessional.view.samplepicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.util.Utility;
import com.cyvelio.smartscopeprofessional.view.extandview.ImageViewEx;

import java.io.File;
import java.util.ArrayList;

public class SamplePicturePagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final LayoutInflater mLiInflater;
    private final ArrayList<SamplePictureItem> mList;
    private final ArrayList<PagerItem> mListItem;
    /**
     * Extra empty slots added past the item count in mListItem.
     */
    private static final int extraCount = 2;
    /**
     * Net count of pages created minus pages whose bitmap was recycled; only logged.
     */
    private int count;

    public SamplePicturePagerAdapter(Context context, ArrayList<SamplePictureItem> images) {
        mContext = context;
        mList = images;
        mListItem = new ArrayList<PagerItem>();
        for (int i = 0; i < mList.size() + extraCount; i++) // plus(2) : + 쓰래드작업중 인덱스 없거나 범위가 넘어서는 경우 에러 방지를 위한 더미 데이터
            mListItem.add(null);

        mLiInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        count = 0;
    }

    @Override
    public void notifyDataSetChanged() {
        Log.e(this.toString(), "notifyDataSetChanged()");

        // After construction or a rebuild mListItem holds mList.size() + 2 slots, so the sizes
        // differ here; all held bitmaps are then recycled and fresh empty slots are made for the
        // current item count.
        if (mList.size() != mListItem.size()) {
            clearPager();
            Log.e("listsize", "" + mList.size());

            Log.e("listsize", "" + mListItem.size());
            for (int i = 0; i < mList.size() + extraCount; i++)
                mListItem.add(null);
        }
        super.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A slot is null for a page never built or one whose bitmap destroyItem recycled;
        // otherwise the cached view is added again.
        Log.e(this.toString(), ++count + " instantiateItem() add ");

        PagerItem item = mListItem.get(position);
        PictureWrapper wrapper;


        if (item == null) {
            item = new PagerItem();
            View view = mLiInflater.inflate(R.layout.gallery_pagerview, null);
            wrapper = new PictureWrapper(view);
            view.setTag(wrapper);

            wrapper.image.setImageBitmap(null);
            wrapper.progress.setVisibility(View.VISIBLE);

            // The wrapper remembers which position it serves; UpdateImage compares against this
            // before and after decoding.
            wrapper.setPostion(position);
            new UpdateImage(wrapper, mList.get(position).getUri(), position, mList.get(position).isPreload()).execute();
            item.mView = view; // 뷰 변경될 수 있는 부분

            mListItem.set(position, item);
        } else {
            wrapper = (PictureWrapper) item.mView.getTag();
        }

        // Resets the image alpha each time the page is attached, whether new or reused.
        wrapper.image.setAlpha(1f);
        ((ViewPager) container).addView(item.mView, 0);

        return item.mView;
    }

    /**
     * Loads one page's bitmap in the background and shows it if the page still serves that
     * position.
     */
    class UpdateImage extends AsyncTask<Void, Void, Bitmap> {
        PictureWrapper wrapper;
        String filePath = null;
        int position;
        boolean isPreload;

        public UpdateImage(PictureWrapper wrapper, String filepath, int position, boolean isPreload) {
            this.wrapper = wrapper;
            this.filePath = filepath;
            this.position = position;
            this.isPreload = isPreload;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;

            // Skips decoding when clearPager has released the page (-1) or the wrapper now serves
            // another position.
            if (wrapper.getPostion() != -1 && position == wrapper.getPostion()) {
                if (isPreload) {
                    // Preload entries name a drawable resource, looked up by name in this package;
                    // other entries are file paths, decoded only if the file exists.
                    int resid = mContext.getResources().getIdentifier(filePath, "drawable", mContext.getPackageName());
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), resid);
                } else {
                    if (new File(filePath).exists())
                        bitmap = Utility.getBitmapDecode(filePath, 1920, 1080);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // A null result still hides the spinner, leaving the page blank.
            if (result == null && wrapper.getPostion() != -1 && position == wrapper.getPostion())
                wrapper.progress.setVisibility(View.GONE);
            if (result != null && wrapper.getPostion() != -1 && position == wrapper.getPostion()) {
                wrapper.progress.setVisibility(View.GONE);
                wrapper.image.setImageBitmap(result);
                wrapper.image.setVisibility(View.VISIBLE);
                // clearPager marks the pages it drops (-1), so a task that gets here still owns this
                // slot.
                if (position < mListItem.size() && mListItem.get(position) != null) {
                    if (mListItem.get(position).mBitmap != null && !mListItem.get(position).mBitmap.isRecycled()) {
                        // a bitmap is still held for this page
                        Log.e("warring", "recy");
                    }
                    // Stores the bitmap in the slot so destroyItem or clearPager can recycle it
                    // later.
                    mListItem.get(position).mBitmap = result;
                }
            }
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // After items are removed the slots are rebuilt smaller, so an old position may have none.
        PagerItem item = position < mListItem.size() ? mListItem.get(position) : null;

        if (item != null) {
            // Only a slot holding a bitmap is recycled and freed; a slot whose decode is still
            // pending keeps its view for reuse.
            if (item.mBitmap != null && !item.mBitmap.isRecycled()) {
                item.mBitmap.recycle();
                Log.e(this.toString(), --count + " destroyItem() recycle");
                mListItem.set(position, null);
            }
        }
        ((ViewPager) container).removeView(view);
    }

    /**
     * Recycles every held bitmap, releases each wrapper so late decodes are dropped, then empties
     * mListItem; callers must refill the slots before the pager asks for a page, as
     * notifyDataSetChanged does.
     */
    public void clearPager() {
        Log.e(this.toString(), "clearPager()");
        for (PagerItem item : mListItem) {
            if (item != null) {
                // A decode still running for this page no longer applies to any slot.
                ((PictureWrapper) item.mView.getTag()).setPostion(-1);
                if (item.mBitmap != null && !item.mBitmap.isRecycled()) {
                    item.mBitmap.recycle();
                    Log.e(this.toString(), "recycle()");
                }
            }
        }
        mListItem.clear();
    }

    public boolean isPreload(int position) {
        return mList.get(position).isPreload();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that no existing page keeps its place, so all are
        // destroyed and re-instantiated on a data change.
        return POSITION_NONE;
    }

    /**
     * Holds a page's image and spinner plus the position it serves; -1 means it serves none.
     */
    private static class PictureWrapper {
        private final ImageViewEx image;
        private final ProgressBar progress;
        private int position;

        public PictureWrapper(View view) {
            position = -1;
            image = (ImageViewEx) view.findViewById(R.id.gallery_pager_imageview);
            progress = (ProgressBar) view.findViewById(R.id.gallery_pager_progress);
        }

        public void setPostion(int pos) {
            this.position = pos;
        }

        public int getPostion() {
            return this.position;
        }
    }

    /**
     * Cache entry for one position: its page view and the bitmap decoded into it, if any.
     */
    private class PagerItem {
        public View mView = null;
        public Bitmap mBitmap = null;
    }


}
