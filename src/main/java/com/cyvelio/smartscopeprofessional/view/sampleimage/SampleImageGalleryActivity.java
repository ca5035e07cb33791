/*
 * Shows a grid of sample images for the category named in the launching intent; for "SCALP" it
 * fills the list with the bundled drawable ids, and file entries are read from the sample
 * directory. File images are decoded off the UI thread at reduced size and kept in an LRU memory
 * cache. mState switches between browse mode, where tapping an image opens the viewer, and delete
 * mode, where checkboxes mark entries and imageCount tracks how many are marked. Confirming a
 * delete runs DeleteImageTask, which removes the checked files, shows progress, and then removes
 * those entries from the shared list. isDeletingThread blocks menu actions and selection changes
 * while that task runs.
 */
package com.cyvelio.smartscopeprofessional.view.sampleimage;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.database.DatabaseManager;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;
import com.cyvelio.smartscopeprofessional.view.dialog.ProgressBarDialog;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.TreatmentImageViewerActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SampleImageGalleryActivity extends Activity {
	
	public static final String INTENT_CATEGORY_NAME = "INTENT_CATEGORY_NAME";
	
	private Context mContext=null;
	private GridView GridViewimage=null;
	private DatabaseManager mDatabaseManager;
	private TextView noImageText;
	private ImageAdapter loadimageadapter;
	/**
	 * Keyed by full file path and sized in bytes, because sizeOf below returns each bitmap's byte
	 * count.
	 */
	private LruCache mMemoryCache;
	private DeleteImageTask mDeleteImageTask;
	private Cursor mCursor;
	private String category_name;
	
	/**
	 * The same list instance is handed to ImageAdapter and is read and pruned by DeleteImageTask,
	 * so every change here is seen by the grid and the task.
	 */
	ArrayList<Content> imagelistItems = new ArrayList<Content>();
	private boolean isDeletingThread;
	
	private final int loadImage = 0;
	private final int deleteImage = 1;
	/**
	 * Starts in browse mode; onCreateOptionsMenu, getView and cancelThread all branch on this
	 * value.
	 */
	private int mState = loadImage;
	/**
	 * Number of entries whose isChecked is true; the select-all, deselect-all and checkbox
	 * handlers adjust it one step at a time to keep that count, and setDefaultMode resets it to
	 * zero.
	 */
	private int imageCount;	
	
	private final int[] scalpSampleImageId = {
			R.drawable.sample1,
			R.drawable.sample2,
			R.drawable.sample3,
			R.drawable.sample4,
			R.drawable.sample5,
			R.drawable.sample6,
			R.drawable.sample7,
			R.drawable.sample8,
			R.drawable.sample9,
			R.drawable.sample10,
			R.drawable.sample11,
			R.drawable.sample12,
			R.drawable.sample13,
			R.drawable.sample14,
			R.drawable.sample15,
			R.drawable.sample16};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loadimageview);
		
		mContext=this;
		
		Intent intent=getIntent();
		if(intent.getExtras()!=null){
			category_name=intent.getExtras().getString(INTENT_CATEGORY_NAME);
		}
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7A9800")));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);

		mDatabaseManager=new DatabaseManager(this);
		
		GridViewimage=(GridView)findViewById(R.id.PhoneImageGrid);
		noImageText = (TextView) findViewById(R.id.no_image);
		
		// An AsyncTask can be executed only once, so this first instance serves only the first
		// delete; the dialog listener builds a new one for later deletes.
		mDeleteImageTask = new DeleteImageTask(SampleImageGalleryActivity.this);
		
		final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is given in megabytes, so a class of 64 gives 67,108,864 bytes and a
		// cache of 8,388,608 bytes after dividing by 8.
		final int memoryClassBytes = am.getMemoryClass() * 1024 * 1024;
		final int cacheSize = memoryClassBytes / 8;
		
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		}
	
	protected void onStart() {
		doWhileCursorToArray_loadimage();
		Common.getSampleDir(SampleImageGalleryActivity.this);
		// Cleared before refilling because onStart runs again each time the activity returns to
		// the foreground, which would otherwise duplicate entries.
		if(imagelistItems!=null&&imagelistItems.size()>0)
			imagelistItems.clear();	
		
		if(category_name.equals("SCALP"))
		{
			for(int i : scalpSampleImageId)
			{
				imagelistItems.add(new Content(i));
			}
		}
		
		// A new adapter is built on each start so the grid picks up the freshly filled list.
		loadimageadapter= new ImageAdapter(getBaseContext(), imagelistItems, mMemoryCache);
		GridViewimage.setAdapter(loadimageadapter);
		
		// The "no image" text is shown only when the adapter ended up with no entries.
		if(GridViewimage.getCount()==0)
			noImageText.setVisibility(View.VISIBLE);
		else
			noImageText.setVisibility(View.GONE);
		
		super.onStart();
	}
	
	/**
	 * Runs at first display and again after each invalidateOptionsMenu call, so the visible items
	 * and title always follow the current mode.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_delete_menu, menu);
		
		if(mState == loadImage) {
			menu.findItem(R.id.action_save).setVisible(false);
			menu.findItem(R.id.action_check_all).setVisible(false);
			menu.findItem(R.id.action_uncheck_all).setVisible(false);
			menu.findItem(R.id.action_delete).setVisible(false);
			if(category_name.equals("SCALP"))
				getActionBar().setTitle(getString(R.string.str_scalp));
			else
				getActionBar().setTitle(category_name);
		} else if(mState == deleteImage){
			menu.findItem(R.id.action_add).setVisible(false);
			menu.findItem(R.id.action_delete_btn).setVisible(false);
			menu.findItem(R.id.action_save).setVisible(false);
			// In delete mode the title shows the selection count instead of the category name.
			selectCount();
		}
			
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While the delete task runs every menu action is swallowed, so the list cannot be changed
		// under it.
		if(isDeletingThread) return true;
			switch (item.getItemId()) {
			case android.R.id.home:
				// Up leaves delete mode when in it; only in browse mode does it close the screen.
				if(mState == deleteImage)
					setDefaultMode();
				else
					finish();
				break;
			case R.id.action_add:
				Intent intent = new Intent(this,SampleImageFolderListActivity.class);
				intent.putExtra("categoryname",category_name);
				
				startActivityForResult(intent, 0);
				break;
			case R.id.action_delete_btn:
				mState = deleteImage;
				invalidateOptionsMenu();
				loadimageadapter.notifyDataSetChanged();
				break;
			case R.id.action_check_all:
				// Entries with isScalp are skipped because they have no checkbox and cannot be
				// deleted; only newly checked entries are counted, so with 5 entries, one resource
				// entry and one already checked, imageCount goes from 1 to 4.
				for(int i=0; i<imagelistItems.size(); i++){
					if(imagelistItems.get(i).isScalp) continue;
					
					if(imagelistItems.get(i).isChecked == false) {
						imagelistItems.get(i).isChecked = true;
						imageCount++;
					}
				}
				loadimageadapter.notifyDataSetChanged();
				selectCount();
				break;
			case R.id.action_uncheck_all:
				for(int i=0; i<imagelistItems.size(); i++){
					if(imagelistItems.get(i).isChecked == true) {
						imagelistItems.get(i).isChecked = false;
						imageCount--;
					}
				}
				loadimageadapter.notifyDataSetChanged();
				selectCount();
				break;
			case R.id.action_delete:
				// With nothing marked a toast is shown and no dialog opens; otherwise the message
				// names the count, for example 3 gives the plural string formatted with 3.
				if(imageCount == 0)
					Toast.makeText(mContext, mContext.getString(R.string.empty_selet), Toast.LENGTH_SHORT).show();
				else {
					String msg = "";
					if(imageCount == 1)
						msg = getString(R.string.string_1_item_will_be_deleted);
					else
						msg = String.format(getString(R.string.string_pd_items_will_be_deleted), imageCount);
					showDeleteDialog(msg);
				}
				break;
			}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result leaves the grid untouched; RESULT_OK forces the grid to redraw all
		// rows.
		if(resultCode == RESULT_CANCELED) return;
		switch(resultCode) {
		case RESULT_OK:
			loadimageadapter.notifyDataSetInvalidated();
			break;
		}
	}
	
	/**
	 * Shared by the back key and the progress dialog's cancel listener: it stops a running delete,
	 * else leaves delete mode, else closes the screen.
	 */
	private void cancelThread() {
		if(isDeletingThread) {
			mDeleteImageTask.cancel(true);
			Toast.makeText(mContext, mContext.getString(R.string.str_canceled), Toast.LENGTH_SHORT).show();
		}
		else {
			if(mState == deleteImage) {
				mState = loadImage;
				invalidateOptionsMenu();
				loadimageadapter.notifyDataSetChanged();
			} else if(mState == loadImage) {
				finish();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancelThread();
			break;
		}
		// Back is consumed: it either cancels a running deletion, leaves delete mode, or
		// finishes the activity.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Clearing every check and resetting imageCount means the next entry into delete mode starts
	 * with nothing selected; invalidating the data rebuilds the rows so the checkboxes hide again.
	 */
	private void setDefaultMode() {
		mState = loadImage;
		imageCount = 0;
		for(Content c : imagelistItems) {
			if(c.isChecked)
				c.isChecked = false;
		}
		invalidateOptionsMenu();
		loadimageadapter.notifyDataSetInvalidated();
	}
	
	void selectCount(){
		// The count is prepended to the localized suffix, so 3 marked items show as "3" followed
		// by that text.
		getActionBar().setTitle(imageCount+getString(R.string.select_count));
	}
	class ImageAdapter extends BaseAdapter{
		private final ArrayList<Content> items;
		private final Context context;
		private final String sdPath;
		private final LruCache mMemoryCache;
		
		/**
		 * Holds the activity's list and cache rather than copies, so later changes to either show
		 * up on the next notify.
		 */
		public ImageAdapter(Context context,ArrayList items, LruCache mMemoryCache) {
			super();
			this.items = items;
			this.context = context;
			sdPath = Common.getSampleDir(mContext);
			this.mMemoryCache = mMemoryCache;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		
		public String getFilePath(int position){
			return items.get(position).path;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; every branch below resets visibility, check state and
			// listeners so a row never keeps another entry's state.
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.loadimage_listview,null);
			}
			
			final Content content = items.get(position);
			
			if(content!=null){
				CustomImageView img = (CustomImageView)convertView.findViewById(R.id.loadpicture1);
				final CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.loadpicturecheckbox1);
					
				if(mState == loadImage) {
					if(content.isScalp) img.setAlpha(1.0f);
					checkBox.setVisibility(View.GONE);
				} else if(mState == deleteImage) {
					// Resource entries are dimmed and have no checkbox in delete mode because they
					// cannot be selected.
					if(content.isScalp) {
						img.setAlpha(0.3f);
						checkBox.setVisibility(View.GONE);
					} else
						checkBox.setVisibility(View.VISIBLE);
				}
				
				checkBox.setChecked(content.isChecked);
				
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// CheckBox toggles itself before this listener runs, so the setChecked
						// calls either confirm the new state or, while deleting, put it back to
						// the entry's stored value.
						if(!isDeletingThread) {
							if(content.isChecked) {
								imageCount --;
								checkBox.setChecked(false);
								content.isChecked = false;
								selectCount();
							}
							else {
								imageCount ++;
								checkBox.setChecked(true);
								content.isChecked = true;
								selectCount();
							}
						} else {
							if(content.isChecked) checkBox.setChecked(true);
							else checkBox.setChecked(false);
						}
						return;
					}
				});
					
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resource entries ignore taps in delete mode; otherwise the viewer gets
						// either the resource id or the full file path built from the sample
						// directory.
						if(content.isScalp && mState == deleteImage) return;
						
						if(!isDeletingThread){
							Intent intent = new Intent(SampleImageGalleryActivity.this,TreatmentImageViewerActivity.class); 
							if(content.isScalp) {
								intent.putExtra("INTENT_IMAGE_TYPE", "resource");
								intent.putExtra("INTENT_IMAGE_ID", content.resId);
							} else {
								intent.putExtra("INTENT_IMAGE_TYPE", "file");
								intent.putExtra("INTENT_IMAGE_PATH", sdPath + content.path);
							}
							startActivity(intent);
						}
					}
				});

				if(content.isScalp) {
					loadResource(content.resId, img);
				} else {
					String file_path = sdPath + content.path;
					loadBitmap(file_path, img);
				}
			}
			
			return convertView;
		}
		
		/**
		 * Puts only when the key is absent, so an already cached bitmap for that path is kept; it
		 * is called from the decode thread, and LruCache methods are synchronized.
		 */
		public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			if (getBitmapFromMemCache(key) == null) {
				mMemoryCache.put(key, bitmap);
			}
		}
		
		public Bitmap getBitmapFromMemCache(String key) {
			return (Bitmap) mMemoryCache.get(key);
		}
		
		/**
		 * On a cache hit the bitmap is set at once; on a miss a placeholder drawable ties the view
		 * to its decode task so a recycled view can find and cancel an older decode.
		 */
		private void loadBitmap(String imagePath, ImageView imageView) {
			
			final Bitmap bitmap = getBitmapFromMemCache(imagePath);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				if (cancelPotentialWork(imagePath, imageView)) {
					final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
					final AsyncDrawable asyncDrawable =
							new AsyncDrawable(context.getResources(), null, task);
					imageView.setImageDrawable(asyncDrawable);
					task.execute(imagePath);
				}
			}
		}
		
		class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
			public String imagePath = null;

			/**
			 * A weak reference so a pending decode does not keep a row view, and through it the
			 * activity, alive.
			 */
			private final WeakReference imageViewReference;

			public BitmapWorkerTask(ImageView imageView) {
				imageViewReference = new WeakReference(imageView);
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				if (isCancelled()) {
					return null;
				}
				if (imageViewReference != null) {
					// imagePath is set only once the task starts running, so a task still waiting
					// in the queue has a null path and cancelPotentialWork will cancel it.
					imagePath = params[0];
					BitmapFactory.Options options=new BitmapFactory.Options();
					options.inPreferredConfig=Bitmap.Config.RGB_565;
					// The first decode reads only the image bounds without allocating pixels, so
					// the sample size can be chosen before the real decode.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, options);
					
					// The larger of width/240 and height/240 picks the sample size; a 3264x2448
					// photo gives 13 and 10, so 13 selects 16 and the decode is about 204x153; an
					// unreadable file reports -1 bounds, giving 0 and sample size 2.
					int oW=options.outWidth /240;
					int Oh=options.outHeight /240;				
					if(oW< Oh){
						oW=Oh;
					}
										
					if(oW>=32) options.inSampleSize=64;
					else if(oW>=16) options.inSampleSize=32;
					else if(oW>=8) options.inSampleSize=16;
					else if(oW >=6) options.inSampleSize=8;
					else if(oW >=4) options.inSampleSize=6;
					else if(oW >=2) options.inSampleSize=4;
					else	options.inSampleSize=2;
					options.inJustDecodeBounds = false;
					// BitmapFactory uses a power of two for the sample size, so the value 6 in the
					// table acts as 4; a null result means the file could not be decoded and
					// nothing is cached.
					Bitmap bm = BitmapFactory.decodeFile(imagePath, options);
					if(bm != null) {
						addBitmapToMemoryCache(imagePath, bm);
						return bm;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// The bitmap is shown only if it decoded and the view has not been garbage
				// collected.
				if (imageViewReference != null && bitmap != null) {
					final ImageView imageView = (ImageView) imageViewReference.get();
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}
		
		private void loadResource( int resId, ImageView imageView) {
			imageView.setImageResource(resId);
		}
		
		/**
		 * A placeholder with no bitmap whose only job is to carry a weak link from the image view
		 * to the task decoding into it.
		 */
		class AsyncDrawable extends BitmapDrawable {
			private final WeakReference bitmapWorkerTaskReference;

			public AsyncDrawable(Resources res, Bitmap bitmap,
					BitmapWorkerTask bitmapWorkerTask) {
				super(res, bitmap);
				bitmapWorkerTaskReference =
					new WeakReference(bitmapWorkerTask);
			}

			public BitmapWorkerTask getBitmapWorkerTask() {
				return (BitmapWorkerTask) bitmapWorkerTaskReference.get();
			}
		}
		
		/**
		 * Returns true when a new decode should start. That happens if the view has no task, or if
		 * its task is for another path, in which case that task is cancelled first. Otherwise the
		 * same path is already decoding, so it returns false and no task is started.
		 */
		public boolean cancelPotentialWork(String data, ImageView imageView) {
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (bitmapWorkerTask != null) {
				final String imagePath = bitmapWorkerTask.imagePath;
				if (imagePath == null || !imagePath.contains(data)) {
					bitmapWorkerTask.cancel(true);
				} else {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Returns null when the view shows a finished bitmap or a resource image, since only the
		 * placeholder carries a task.
		 */
		private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
			if (imageView != null) {
				final Drawable drawable = imageView.getDrawable();
				if (drawable instanceof AsyncDrawable) {
					final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
					return asyncDrawable.getBitmapWorkerTask();
				}
			}
			return null;
		}
	}
	
	private void doWhileCursorToArray_loadimage()
	{
		mCursor=null;
		if(mCursor != null)
		{
			while(mCursor.moveToNext())
			{

			}
			mCursor.close();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops the adapter so it and its cache reference are not held through this field after
		// destruction.
		loadimageadapter = null;
	}
	
	private final PopupDialog.OnDialogListener deleteDialogListener = new PopupDialog.OnDialogListener() {
		@Override
		public void OnFinishDialog(DialogInterface popupDialog, int buttonNumber) {
			// Any button closes the dialog; only the second button, set to confirm in
			// showDeleteDialog, starts deletion.
			if(popupDialog != null) popupDialog.dismiss();
			switch(buttonNumber) {
			case PopupDialog.BUTTON_SECOND:
				try {
					mDeleteImageTask.execute();
				} catch(Exception e) {
					// execute throws when the task has already run, so a fresh task is built for
					// every delete after the first.
					mDeleteImageTask = new DeleteImageTask(mContext);
					mDeleteImageTask.execute();
				}
				break;
			}
		}
	};
	
	private void showDeleteDialog(String message) {
		PopupDialog pd = new PopupDialog(mContext, deleteDialogListener);
		// First button cancels and second confirms; the dialog can also be dismissed without
		// choosing either.
		pd.setFirstBtn(mContext.getString(R.string.str_cancel));
		pd.setSecondBtn(mContext.getString(R.string.str_confirm));
		pd.setCancelableDlg(true);
		pd.showDialog(mContext.getString(R.string.str_delete), message);
	}
	
	class DeleteImageTask extends AsyncTask<Void, String, Void> {
		Context mTaskContext = null;
		ProgressBarDialog mProgressBarDialog = null;
		String dirPath_sample = null;
		/**
		 * Collects the entries whose files were removed so the list can drop exactly those,
		 * whether the task finishes or is cancelled.
		 */
		ArrayList<Content> deleteList = new ArrayList<Content>();
		
		public DeleteImageTask(Context context) {
			mTaskContext = context;
			dirPath_sample = Common.getSampleDir(mTaskContext);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Set before any work so menu actions and checkbox taps are blocked from this point;
			// cleared in onPostExecute and onCancelled.
			isDeletingThread = true;
			mProgressBarDialog = new ProgressBarDialog(mTaskContext);
			mProgressBarDialog.show();
			mProgressBarDialog.setTitle(mTaskContext.getString(R.string.str_wait_dot_dot_dot));
			mProgressBarDialog.setProgress(0);
			// Cancelling the dialog routes to cancelThread, which cancels this task while
			// isDeletingThread is true.
			mProgressBarDialog.setCancelable(true);
			mProgressBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelThread();
				}
			});
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String path = null;
			
			int count = 0;
			// Walks the shared list and removes the file of each checked entry from the sample
			// directory.
			for(Content c : imagelistItems) {
				if(c.isChecked) {
					deleteList.add(c);
					path = dirPath_sample + c.path;
					
					new File(path).delete();
					
					count++;
					
					// Progress is reported as count over the total marked, for example 3 of 4
					// gives "3/4" and 75 percent.
					String progressCount = String.format("%d/%d", count, imageCount);
					String percent = String.format("%d", (int)(((float)count/(float)imageCount)*100));
					
					publishProgress(path, progressCount, percent);
				}
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			// Values arrive in the order path, count text, percent, matching the publishProgress
			// call; empty or null values are skipped.
			if(values[0] != null && values[0].length() > 0) {
				File f = new File(values[0]);
				// The file was just deleted, so its name is shown once it is gone.
				if(!f.exists())
					mProgressBarDialog.setMessage(f.getName());
			}
			
			if(values[1] != null && values[1].length() > 0)
				mProgressBarDialog.setProgressCount(values[1]);
			
			if(values[2] != null && values[2].length() > 0)
				mProgressBarDialog.setProgress(Integer.parseInt(values[2]));
		}
		
		@Override
		protected void onCancelled() {
			isDeletingThread = false;
			// Entries already deleted before cancellation are still removed from the list, so the
			// grid matches the files left on disk.
			if(deleteList.size() > 0) {
				imagelistItems.removeAll(deleteList);
				deleteList.clear();
			}
			setDefaultMode();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mProgressBarDialog.dismiss();
			isDeletingThread = false;
			// Removes every processed entry from the list before setDefaultMode redraws the grid
			// in browse mode.
			imagelistItems.removeAll(deleteList);
			deleteList.clear();
			setDefaultMode();
			
		}
	}
}
