/*
 * Lets the user pick images from a folder passed in the launch intent, shows them as a grid of
 * checkable thumbnails, and copies the checked ones as resized JPEGs into the sample directory.
 * onCreate scans the folder into mLoadImageFile, a list of Content items that the grid adapter,
 * the menu handlers and the save task all share. The adapter decodes thumbnails on background
 * tasks into a shared LruCache. Checkbox and menu actions keep imageCount equal to the number of
 * checked items and show it in the title. Save runs SaveImageTask, which finishes the activity
 * with RESULT_OK, and Back or cancelling the progress dialog ends it. The isSavingThread flag
 * locks selection, the menu and the viewer while a save runs.
 */
package com.cyvelio.smartscopeprofessional.view.sampleimage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.database.DatabaseManager;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.view.dialog.ProgressBarDialog;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.TreatmentImageViewerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class SampleImageAddActivity extends Activity {

	private ImageAdapter loadimageadapter = null;
	private Context mContext = null;

	private Intent launchIntent = null;
	private String Filename_path = null;
	private String category_name = null;


	/**
	 * The one list of found images; the adapter holds this same reference, so flipping isChecked
	 * here is seen by the grid and by the save task.
	 */
	private ArrayList<Content> mLoadImageFile = new ArrayList<Content>();

	private GridView GridViewimage = null;
	/**
	 * Kept equal to the number of items whose isChecked is true; every place that flips a flag
	 * adjusts it by one.
	 */
	private int imageCount;

	private DatabaseManager mDatabaseManager;

	private SaveImageTask mSaveImageTask;

	/**
	 * isSavingThread is set in SaveImageTask.onPreExecute and cleared when the task ends or is
	 * cancelled; isSaveFailed is never reset once set, so one failed file makes the final toast
	 * report failure.
	 */
	private boolean isSavingThread;
	private boolean isSaveFailed;

	/**
	 * Thumbnail cache keyed by file path, sized in bytes through sizeOf below.
	 */
	private LruCache mMemoryCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_loadimageview);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#7A9800")));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		selectCount();

		mDatabaseManager = new DatabaseManager(this);

		launchIntent = getIntent();
		if (launchIntent.getExtras() != null) {
			Filename_path = launchIntent.getExtras().getString("filepath_name");
			category_name = launchIntent.getExtras().getString("categoryname");
		}

		GridViewimage = (GridView) findViewById(R.id.PhoneImageGrid);

		mSaveImageTask = new SaveImageTask(this);

		// The folder is scanned only when external storage is mounted; otherwise the list stays
		// empty and the grid shows nothing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File filepathname = new File(Filename_path);

			mLoadImageFile = new ArrayList<Content>();

			// Collect the image files of the given folder
			if (filepathname.listFiles().length > 0) {
				for (File file : filepathname.listFiles()) {
					// Only the text after the last dot is tested, so "scan.backup.PNG" gives "PNG"
					// and matches case-insensitively.
					String[] ext = file.getName().split("\\.");
					if (ext[ext.length - 1]
							.equalsIgnoreCase("jpg")
							|| ext[ext.length - 1]
									.equalsIgnoreCase("png")
							|| ext[ext.length - 1]
									.equalsIgnoreCase("jpeg")
							|| ext[ext.length - 1]
									.equalsIgnoreCase("gif")) {
						mLoadImageFile.add(new Content(file.getPath()));

					}
				}
			}
		}

		// Use an eighth of the available memory for the thumbnail cache
		final int cacheSize = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass() * 1024 * 1024 / 8;
		// Because sizeOf returns bytes, the limit is a byte budget: a memory class of 64 gives 64
		// * 1024 * 1024 / 8 = 8,388,608 bytes of thumbnails before the least recently used ones
		// are evicted.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		loadimageadapter = new ImageAdapter(getBaseContext(), mLoadImageFile,
				mMemoryCache);
		GridViewimage.setAdapter(loadimageadapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_delete_menu, menu);

		// NORMAL hides the add and delete items; SAVING also hides them and disables check all,
		// uncheck all, save and the home button, so nothing can change the selection mid-save.
		if (optionMenuState == NORMAL) {
			menu.findItem(R.id.action_add).setVisible(false);
			menu.findItem(R.id.action_delete_btn).setVisible(false);
			menu.findItem(R.id.action_delete).setVisible(false);
		} else if (optionMenuState == SAVING) {
			menu.findItem(R.id.action_check_all).setEnabled(false);
			menu.findItem(R.id.action_uncheck_all).setEnabled(false);
			menu.findItem(R.id.action_save).setEnabled(false);
			getActionBar().setHomeButtonEnabled(false);

			menu.findItem(R.id.action_add).setVisible(false);
			menu.findItem(R.id.action_delete_btn).setVisible(false);
			menu.findItem(R.id.action_delete).setVisible(false);

		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While a save runs every item, including home, is ignored, and true is still returned so
		// the menu treats the click as handled.
		if (isSavingThread == false) {
			switch (item.getItemId()) {
			case R.id.action_check_all:
				// Only items that change state touch the counter, so pressing check all twice
				// leaves imageCount at the list size.
				for (int i = 0; i < mLoadImageFile.size(); i++) {
					if (mLoadImageFile.get(i).isChecked == false) {
						mLoadImageFile.get(i).isChecked = true;

						imageCount += 1;
					}
				}
				loadimageadapter.notifyDataSetChanged();
				selectCount();
				break;
			case R.id.action_uncheck_all:
				for (int i = 0; i < mLoadImageFile.size(); i++) {
					if (mLoadImageFile.get(i).isChecked == true) {
						mLoadImageFile.get(i).isChecked = false;
						imageCount -= 1;
					}
				}
				loadimageadapter.notifyDataSetChanged();
				selectCount();
				break;
			case R.id.action_save:
				// With nothing checked only a toast is shown; otherwise the menu is switched to
				// SAVING and rebuilt before the task starts.
				if (imageCount != 0) {
					optionMenuState = SAVING;
					invalidateOptionsMenu();
					mSaveImageTask.execute();
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.empty_selet),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case android.R.id.home:
				setResult(Activity.RESULT_CANCELED);
				finish();

				break;

			}
		}

		return true;
	}

	/**
	 * Title is the count followed by the select_count string, e.g. 3 checked gives "3" plus that
	 * text.
	 */
	void selectCount() {
		getActionBar().setTitle(
				String.valueOf(imageCount) + getString(R.string.select_count));
	}

	/**
	 * Menu states read by onCreateOptionsMenu; SAVING is set when a save starts and NORMAL is
	 * restored in onCancelled.
	 */
	private final int SAVING = 1;
	private final int NORMAL = 0;
	private int optionMenuState = NORMAL;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: it either cancels a running save or leaves with RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelThread();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * During a save this cancels the task and closes the activity without setting a result;
	 * otherwise it leaves with RESULT_CANCELED. The save task instance runs at most once, since
	 * every path that ends a save also calls finish.
	 */
	private void cancelThread() {
		if (isSavingThread == true) {
			mSaveImageTask.cancel(true);
			Toast.makeText(mContext, mContext.getString(R.string.str_canceled),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		loadimageadapter = null;
		// A save still running after a cancel keeps reading the list until it stops.
		if (!isSavingThread)
			mLoadImageFile = null;
	}

	/**
	 * Writes the bitmap as a JPEG into Common.getSampleDir, creating the directory when missing,
	 * and records any failure in isSaveFailed. The name joins the current year, zero-padded month
	 * and day, the epoch milliseconds and the given name, e.g. month 3, day 5 and name IMG_01 give
	 * "/sample_<year>0305_<millis>.IMG_01". The returned path is relative to the sample directory.
	 */
	private String SaveBitmapToFileCache(Bitmap bitmap, String fileName) {
		String filePath;
		String sdcardPath = Common.getSampleDir(this);
		FileOutputStream fos = null;

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int sec = calendar.get(Calendar.SECOND);
		String monthText = converterString(month);
		String dayText = converterString(day);

		String hourText = converterString(hour);
		String minText = converterString(min);
		String secText = converterString(sec);
		long millisecond = calendar.getTimeInMillis();

		File file = new File(sdcardPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		int fileCount = getFileCount(file, 0);

		filePath = "/sample_" + year + monthText + dayText + "_" + millisecond + "."
				+ fileName;
		String fileCacheItem = sdcardPath + filePath;

		try {
			fos = new FileOutputStream(fileCacheItem);
			// Quality 100 JPEG is written whatever the source format was; a false return from
			// compress counts as a failure just like an exception.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
				isSaveFailed = true;
		} catch (Exception e) {
			e.printStackTrace();	
			isSaveFailed = true;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return filePath;

	}

	/**
	 * Counts regular files below f recursively by threading the running total through each call,
	 * e.g. a folder holding two files and a subfolder with one file returns 3.
	 */
	private int getFileCount(File f, int result) {
		if (f.isDirectory()) {
			String[] fileList = f.list();
			for (int i = 0; i < fileList.length; i++) {
				File filetemp = new File(f, fileList[i]);
				result = getFileCount(filetemp, result);
			}
		} else {
			result++;
		}
		return result;
	}

	/**
	 * Zero-pads to two digits: 7 becomes "07", 12 stays "12".
	 */
	private String converterString(int time) {
		return time < 10 ? "0" + String.valueOf(time) : String.valueOf(time);
	}

	/**
	 * Grid adapter over the shared Content list; each cell is a thumbnail plus a checkbox, and
	 * thumbnails come from the cache or a BitmapWorkerTask.
	 */
	class ImageAdapter extends BaseAdapter {

		private final ArrayList<Content> items;
		private final Context context;
		private final LruCache mMemoryCache;

		public ImageAdapter(Context ctx, ArrayList<Content> items,
				LruCache<String, Bitmap> memoryCache) {

			this.items = items;
			this.context = ctx;
			this.mMemoryCache = memoryCache;

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		public String getFilePath(int position) {

			return items.get(position).path;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Recycled cells are reused as they are; only a null convertView inflates a new
			// layout.
			if (convertView == null)
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.loadimage_listview, null);

			final Content image = items.get(position);
			if (image != null) {
				final CustomImageView picture = (CustomImageView) convertView
						.findViewById(R.id.loadpicture1);

				((CheckBox) convertView.findViewById(R.id.loadpicturecheckbox1))
						.setChecked(false);
				final CheckBox cbox = (CheckBox) convertView
						.findViewById(R.id.loadpicturecheckbox1);

				cbox.setChecked(items.get(position).isChecked);

				cbox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The checkbox is set explicitly and the flag and counter move together,
						// keeping imageCount in step with the list.
						if (isSavingThread == false) {
							if (items.get(position).isChecked == true) {
								imageCount -= 1;
								cbox.setChecked(false);
								items.get(position).isChecked = false;
								selectCount();
							} else {
								imageCount += 1;
								cbox.setChecked(true);
								items.get(position).isChecked = true;
								selectCount();
							}
						} else {
							// Selection is locked while saving
							if (items.get(position).isChecked) {
								cbox.setChecked(true);
							} else {
								cbox.setChecked(false);
							}
						}
					}
				});

				// Opens the full image viewer with a "file" type and the item's path, but only
				// when no save is running.
				picture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (isSavingThread == false) {
							Intent intent = new Intent(
									SampleImageAddActivity.this,
									TreatmentImageViewerActivity.class);
							intent.putExtra("INTENT_IMAGE_TYPE", "file");
							intent.putExtra("INTENT_IMAGE_PATH",
									items.get(position).path);
							startActivity(intent);
						}

					}
				});

				loadBitmap(image.path, picture);
			}
			return convertView;
		}

		public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			if (getBitmapFromMemCache(key) == null) {
				mMemoryCache.put(key, bitmap);
			}
		}

		public Bitmap getBitmapFromMemCache(String key) {
			return (Bitmap) mMemoryCache.get(key);
		}

		/**
		 * A cached bitmap is shown at once; otherwise, when no task for this path is already
		 * pending on the view, a new task starts and an AsyncDrawable holding it is set as a
		 * placeholder so later calls can find it.
		 */
		private void loadBitmap(String imagePath, ImageView imageView) {
			final Bitmap bitmap = getBitmapFromMemCache(imagePath);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else if (cancelPotentialWork(imagePath, imageView)) {
				final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(
						context.getResources(), null, task);
				imageView.setImageDrawable(asyncDrawable);
				task.execute(imagePath);
			}

		}

		/**
		 * Returns false when the view's pending task already targets a path containing imagePath,
		 * so no second decode starts. A task for a different path, or one that has not yet started
		 * and so has a null path, is cancelled and true is returned.
		 */
		public boolean cancelPotentialWork(String imagePath, ImageView imageView) {
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (bitmapWorkerTask != null) {
				final String bitmapData = bitmapWorkerTask.imagePath;

				if (bitmapData == null || !bitmapData.contains(imagePath)) {
					bitmapWorkerTask.cancel(true);
				} else {
					return false;
				}
			}
			return true;

		}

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

		/**
		 * Placeholder drawable with no bitmap that lets a recycled ImageView reach the task
		 * currently loading into it; the weak reference keeps the drawable from holding the task
		 * alive.
		 */
		class AsyncDrawable extends BitmapDrawable {

			private final WeakReference bitmapWorkerTaskReference;

			public AsyncDrawable(Resources res, Bitmap bitmap,
					BitmapWorkerTask bitmapWorkerTask) {
				super(res, bitmap);
				bitmapWorkerTaskReference = new WeakReference(bitmapWorkerTask);
			}

			public BitmapWorkerTask getBitmapWorkerTask() {
				return (BitmapWorkerTask) bitmapWorkerTaskReference.get();
			}

		}

		class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

			public String imagePath = null;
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
					// imagePath is set only once the task runs, which is why cancelPotentialWork
					// sees null for a queued task.
					this.imagePath = params[0];

					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;

					// The first decode reads only the dimensions into outWidth and outHeight
					// without allocating pixels.
					options.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(this.imagePath, options);

					// Scale the thumbnail by the larger side ratio to 240px
					float ratio = options.outWidth / 240;
					float heightRatio = options.outHeight / 240;

					if (ratio < heightRatio) {
						ratio = heightRatio;
					}

					// BitmapFactory applies the nearest lower power of two, so the values 6 and 4
					// both end up sampling by 4.
					if (ratio >= 32) {
						options.inSampleSize = 64;
					}

					else if (ratio >= 16) {
						options.inSampleSize = 32;

					}

					else if (ratio >= 8) {
						options.inSampleSize = 16;
					} else if (ratio >= 6) {
						options.inSampleSize = 8;
					} else if (ratio >= 4) {
						options.inSampleSize = 6;
					} else if (ratio >= 2) {
						options.inSampleSize = 4;
					} else {
						options.inSampleSize = 2;
					}
					options.inJustDecodeBounds = false;
					final Bitmap bitmap = BitmapFactory.decodeFile(
							this.imagePath, options);

					if (bitmap != null) {
						// Decoding runs off the main thread and the result is cached here before
						// being returned; addBitmapToMemoryCache keeps the first bitmap stored for
						// a path.
						addBitmapToMemoryCache(this.imagePath, bitmap);
						return bitmap;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// The view is held weakly, so a view that has been collected simply receives
				// nothing; AsyncTask does not call this after a cancel.
				if (imageViewReference != null && bitmap != null) {
					final ImageView imageView = (ImageView) imageViewReference
							.get();
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}

		}

	}

	/**
	 * Rewrites each checked image into the sample directory on a background thread, reporting
	 * progress in the dialog and finishing the activity when done.
	 */
	class SaveImageTask extends AsyncTask<Void, String, Void> {

		private Context mContext = null;
		ProgressBarDialog mProgressBarDialog = null;

		public SaveImageTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			isSavingThread = true;

			mProgressBarDialog = new ProgressBarDialog(mContext);
			mProgressBarDialog.show();
			mProgressBarDialog.setTitle(mContext
					.getString(R.string.str_wait_dot_dot_dot));
			mProgressBarDialog.setProgress(0);
			// Cancelling the dialog goes through cancelThread, the same path as the Back key.
			mProgressBarDialog.setCancelable(true);
			mProgressBarDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							cancelThread();
						}
					});
		}

		@Override
		protected Void doInBackground(Void... Params) {

			// A first pass counts the checked items so progress can show a total before any file
			// is written.
			int cntTotal = 0;
			int cnt = 0;

			for (int i = 0; i < mLoadImageFile.size(); i++) {
				if (mLoadImageFile.get(i).isChecked) {
					cntTotal++;
				}
			}

			Bitmap bitmap;

			for (int i = 0; i < mLoadImageFile.size(); i++) {
				if (mLoadImageFile.get(i).isChecked == true) {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					// fileName keeps the text before the first dot of the last path segment, e.g.
					// ".../IMG_01.v2.jpg" gives "IMG_01"; it stays "null" if splitting throws.
					String fileName = "null";

					try {

						String[] pathParts = mLoadImageFile.get(i).path
								.split("/");
						String[] nameParts = pathParts[pathParts.length - 1]
								.split("\\.");
						fileName = nameParts[0];
					} catch (Exception e) {
					}

					// Portrait images are limited to 480x640, landscape to 640x480
					if (getBitmapOfHeight(mLoadImageFile.get(i).path) > getBitmapOfWidth(mLoadImageFile
							.get(i).path)) {

						if (getBitmapOfWidth(mLoadImageFile.get(i).path) > 480
								|| getBitmapOfHeight(mLoadImageFile.get(i).path) > 640) {
							// A large image is first decoded at a quarter size and then stretched
							// to exactly 480x640: 3000x4000 decodes to 750x1000 and is scaled
							// down; a 400x600 portrait image is saved at full size.
							bitmap = Bitmap.createScaledBitmap(
									BitmapFactory.decodeFile(
											mLoadImageFile.get(i).path, options),
									480, 640, true);

							SaveBitmapToFileCache(bitmap, fileName);
						} else {
							bitmap = BitmapFactory
									.decodeFile(mLoadImageFile.get(i).path);
							SaveBitmapToFileCache(bitmap, fileName);
						}

					} else {

						if (getBitmapOfWidth(mLoadImageFile.get(i).path) > 640
								|| getBitmapOfHeight(mLoadImageFile.get(i).path) > 480) {
							bitmap = Bitmap.createScaledBitmap(
									BitmapFactory.decodeFile(
											mLoadImageFile.get(i).path, options),
									640, 480, true);
							SaveBitmapToFileCache(bitmap, fileName);
						} else {
							bitmap = BitmapFactory
									.decodeFile(mLoadImageFile.get(i).path);
							SaveBitmapToFileCache(bitmap, fileName);
						}
					}

					// Progress goes out as path, count and percent strings, e.g. the first of 3
					// files gives "1/3" and (1 / 3) * 100 truncated to "33".
					cnt++;
					String progressCnt = String.format("%d/%d", cnt, cntTotal);
					int percent = (int) (((float) cnt / cntTotal) * 100);
					String trPercent = String.format("%d", percent);
					publishProgress(mLoadImageFile.get(i).path, progressCnt,
							trPercent);
				}
				// Cancellation is checked after each list entry, so the file being written always
				// completes before the loop stops.
				if (isCancelled()) {
					break;
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

			// Each of the three values is applied only when non-empty; the file name is shown only
			// if the source file still exists.
			if (progress[0] != null && progress[0].length() > 0) {
				File f = new File(progress[0]);
				if (f.exists()) {
					mProgressBarDialog.setMessage(f.getName());
				}
			}

			if (progress[1] != null && progress[1].length() > 0) {
				mProgressBarDialog.setProgressCount(progress[1]);
			}

			if (progress[2] != null && progress[2].length() > 0) {
				mProgressBarDialog.setProgress(Integer.parseInt(progress[2]));
			}
		}

		@Override
		protected void onCancelled() {
			// Restores the normal menu state and unlocks the UI flags.
			isSavingThread = false;
			optionMenuState = NORMAL;
			invalidateOptionsMenu();
		}

		@Override
		protected void onPostExecute(Void result) {

			// Always returns RESULT_OK, even when isSaveFailed is set; the toast tells success
			// from failure.
			mProgressBarDialog.dismiss();

			isSavingThread = false;
			setResult(RESULT_OK);
			Toast.makeText(mContext, mContext.getString(isSaveFailed ? R.string.str_failed : R.string.str_saved),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private static int testCount = 0;

	/**
	 * Reads only the image bounds, so no pixels are decoded; an exception yields 0.
	 */
	private int getBitmapOfWidth(String fileName) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);

			return options.outWidth;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Same bounds-only read as getBitmapOfWidth, returning the height, or 0 on exception.
	 */
	private int getBitmapOfHeight(String fileName) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);
			return options.outHeight;
		} catch (Exception e) {
			return 0;
		}
	}

}
