/*
 * Lists each subfolder of the app's sample directory as a picture category, opens a tapped
 * category in SamplePictureActivity, and lets the user add a folder or delete checked folders.
 * onCreate loads mListData once, and the adapter keeps that same list, so every later add or
 * remove on mListData must be followed by notifyDataSetChanged to show up. The adapter's mode
 * decides what a tap does: in delete mode it toggles a row's check, otherwise it opens the
 * category. mSelectedCount follows the checks, and invalidateOptionsMenu after each change lets
 * onPrepareOptionsMenu pick the visible actions. The row shown under the localized scalp name can
 * never be checked, so it is never deleted here.
 */
package com.cyvelio.smartscopeprofessional.view.samplepicture;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.presenter.file.FilePresenter;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SamplePictureCategoryActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Rows taken off the list size for menu thresholds and for the check-all count, i.e. the rows
     * that can't be checked; with 4 rows, check all sets the count to 3, and the delete-mode
     * action shows only when there are 2 or more rows.
     */
    private static final int PRELOAD_COUNT = 1;

    private Context mContext = null;
    private ListView mListView;
    private SamplePictureCategoryListAdapter mAdapter;
    private ArrayList<SamplePictureCategoryItem> mListData;

    /**
     * Number of checked rows, kept by onItemClick, check all and uncheck all, and reset to 0
     * whenever delete mode ends or a delete runs; the menu reads it, so it must match the item
     * flags.
     */
    private int mSelectedCount;

    // Keeps the scalp category at the end of the list
    private final Comparator<SamplePictureCategoryItem> comparator = new Comparator<SamplePictureCategoryItem>() {
        // Compares display names, so the SCALP folder, which is shown under the localized scalp
        // string, is what lands last.
        @Override
        public int compare(SamplePictureCategoryItem object1, SamplePictureCategoryItem object2) {
            if (object1.getName().equals(getString(R.string.str_scalp)))
                return 1;
            else if (object2.getName().equals(getString(R.string.str_scalp)))
                return -1;

            // String.compareTo orders by UTF-16 code units, so uppercase names come first: "Zeta"
            // sorts before "arm".
            return object1.getName().compareTo(object2.getName());
        }
    };


    /**
     * The popup currently shown; the add listener reads the typed name from it, and both listeners
     * null it on dismiss.
     */
    private PopupDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_sample_picture_category);

        getActionBar().setTitle(getString(R.string.str_sample_picture));

        mListData = new ArrayList<SamplePictureCategoryItem>();
        mSelectedCount = 0;

        // Must run before the adapter is built, since the adapter keeps this exact list instance
        // rather than a copy.
        mListData = loadDataStorage();

        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new SamplePictureCategoryListAdapter(mContext, mListData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        GoogleAnalyticsUtil.init(this, "SamplePictureCategoryActivity");
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsUtil.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalyticsUtil.stop(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SamplePictureCategoryItem object = mListData.get(position);

        // The scalp row is forced unchecked without touching mSelectedCount, so the count covers
        // only checkable rows.
        if (mAdapter.getCurrentMode() == SamplePictureCategoryListAdapter.LIST_DELETE_MODE) {

            if (object.getName().equals(getString(R.string.str_scalp))) {
                object.setCheck(false);
            } else if (object.isChecked()) {
                object.setCheck(false);
                mSelectedCount--;
            } else {
                object.setCheck(true);
                mSelectedCount++;
            }

            // Rebuilds the menu so check all, uncheck all and delete follow the new count, then
            // redraws the checkboxes.
            invalidateOptionsMenu();
            mAdapter.notifyDataSetChanged();


        } else {
            sampleImageLoad(object);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back in delete mode only leaves the mode and clears checks; only in normal mode does it
        // close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAdapter.getCurrentMode() == SamplePictureCategoryListAdapter.LIST_DELETE_MODE) {

                mAdapter.setCurrentMode(SamplePictureCategoryListAdapter.LIST_NORMAL_MODE);
                invalidateOptionsMenu();

                for (SamplePictureCategoryItem d : mListData) {
                    if (!d.getName().equals(getString(R.string.str_scalp))) {
                        d.setCheck(false);
                    }
                }

                mSelectedCount = 0;
            } else {

                finish();
            }

        }
        // Returns true for back in both branches so the default back handling does not also finish
        // the activity; other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Passes the category's folder path and its display name, which for the scalp row is the
     * localized name, not the folder name.
     */
    private void sampleImageLoad(SamplePictureCategoryItem item) {
        Intent intent = new Intent(this, SamplePictureActivity.class);
        intent.putExtra(SamplePictureActivity.BASE_FOLDER, item.getPath());
        intent.putExtra(SamplePictureActivity.OBJECT_NAME, item.getName());
        startActivity(intent);
    }

    /**
     * Creates the sample directory if absent, then turns each subdirectory into a row; plain files
     * are skipped. The folder named exactly "SCALP" is shown under the localized scalp string but
     * keeps its real path.
     */
    private ArrayList<SamplePictureCategoryItem> loadDataStorage() {
        File sampleDirectory = new File(Common.getSampleDir(this));

        if (!sampleDirectory.exists()) {
            sampleDirectory.mkdir();
        }

        ArrayList<SamplePictureCategoryItem> resultList = new ArrayList<SamplePictureCategoryItem>();

        for (File file : sampleDirectory.listFiles()) {
            if (file.isDirectory()) {
                if (file.getName().equals("SCALP")) {
                    resultList.add(new SamplePictureCategoryItem(getString(R.string.str_scalp), file.getPath()));
                } else {
                    resultList.add(new SamplePictureCategoryItem(file.getName(), file.getPath()));
                }


            }
        }

        // Sorted once here; makeCategoryDirectory re-sorts after each insert so the scalp row
        // stays last.
        Collections.sort(resultList, comparator);
        return resultList;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_samplepicture_category, menu);

        // Same visibility rules as onPrepareOptionsMenu, which runs before each display; change
        // both together.
        if (mAdapter.getCurrentMode() == SamplePictureCategoryListAdapter.LIST_DELETE_MODE) {
            menu.findItem(R.id.action_add).setVisible(false);
            menu.findItem(R.id.action_delete_mode).setVisible(false);

            // Check all shows while some checkable row is unchecked: with 4 rows and 3 checked, 3
            // < 3 fails and it hides.
            if (mSelectedCount < mListData.size() - PRELOAD_COUNT)
                menu.findItem(R.id.action_check_all).setVisible(true);
            else
                menu.findItem(R.id.action_check_all).setVisible(false);

            if (mSelectedCount > 0) {
                menu.findItem(R.id.action_delete_btn).setVisible(true);
                menu.findItem(R.id.action_uncheck_all).setVisible(true);
            } else {
                menu.findItem(R.id.action_delete_btn).setVisible(false);
                menu.findItem(R.id.action_uncheck_all).setVisible(false);
            }

        } else {
            menu.findItem(R.id.action_add).setVisible(true);

            if (mListData.size() > PRELOAD_COUNT)
                menu.findItem(R.id.action_delete_mode).setVisible(true);
            else
                menu.findItem(R.id.action_delete_mode).setVisible(false);

            menu.findItem(R.id.action_check_all).setVisible(false);
            menu.findItem(R.id.action_uncheck_all).setVisible(false);
            menu.findItem(R.id.action_delete_btn).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up button acts like back: it leaves delete mode if active, else finishes.
        case android.R.id.home:
            if (mAdapter.getCurrentMode() == SamplePictureCategoryListAdapter.LIST_DELETE_MODE) {

                mAdapter.setCurrentMode(SamplePictureCategoryListAdapter.LIST_NORMAL_MODE);
                invalidateOptionsMenu();

                for (SamplePictureCategoryItem d : mListData) {
                    if (!d.getName().equals(getString(R.string.str_scalp))) {
                        d.setCheck(false);
                    }
                }

                mSelectedCount = 0;
            } else {

                finish();
            }
            break;

        case R.id.action_add:
            showAddCategoryDialog();

            break;

        case R.id.action_check_all:
            for (SamplePictureCategoryItem d : mListData) {
                if (!d.getName().equals(getString(R.string.str_scalp))) {
                    d.setCheck(true);
                }
            }

            // Assumes every row but PRELOAD_COUNT of them was just checked; with 5 rows the count
            // becomes 4.
            mSelectedCount = mListData.size() - PRELOAD_COUNT;
            invalidateOptionsMenu();
            mAdapter.notifyDataSetChanged();
            break;

        case R.id.action_uncheck_all:
            for (SamplePictureCategoryItem d : mListData) {
                if (!d.getName().equals(getString(R.string.str_scalp))) {
                    d.setCheck(false);
                }
            }

            mSelectedCount = 0;
            invalidateOptionsMenu();
            mAdapter.notifyDataSetChanged();

            break;

        case R.id.action_delete_btn:
            showDeleteDialog();
            break;

        case R.id.action_delete_mode:
            // Toggles the mode; leaving it clears every check so the next delete session starts
            // with none.
            if (mAdapter.getCurrentMode() == SamplePictureCategoryListAdapter.LIST_DELETE_MODE) {
                mAdapter.setCurrentMode(SamplePictureCategoryListAdapter.LIST_NORMAL_MODE);

                for (SamplePictureCategoryItem d : mListData) {
                    if (!d.getName().equals(getString(R.string.str_scalp))) {
                        d.setCheck(false);
                    }
                }

                mSelectedCount = 0;
            } else
                mAdapter.setCurrentMode(SamplePictureCategoryListAdapter.LIST_DELETE_MODE);

            invalidateOptionsMenu();
            break;
        default:
            break;
        }

        return true;
    }

    /**
     * Builds a cancel/confirm popup; only the second button deletes. The message depends on how
     * many rows are checked, and with none checked no dialog is shown.
     */
    private void showDeleteDialog() {
        PopupDialog.OnDialogListener ok = new PopupDialog.OnDialogListener() {
            public void OnFinishDialog(DialogInterface dialog, int index) {
                if (index == PopupDialog.BUTTON_SECOND) {
                    GoogleAnalyticsUtil.trackEvent((Activity) mContext, "SamplePictureCategoryActivity", "Delete", "Category");

                    // Rows to drop are gathered first and removed after the loop, because removing
                    // from mListData while iterating it would throw
                    // ConcurrentModificationException.
                    ArrayList<SamplePictureCategoryItem> checkList = new ArrayList<SamplePictureCategoryItem>();
                    for (SamplePictureCategoryItem d : mListData) {
                        if (d.isChecked()) {
                            // The row is dropped only when its folder is gone; otherwise it stays,
                            // unchecked.
                            Log.e(getLocalClassName(), "delete " + new FilePresenter().removeFile(d.getPath()));
                            // Whether the folder still exists after removeFile decides the row's
                            // fate, not the call's return value, which is only logged.
                            if (!new File(d.getPath()).exists())
                                checkList.add(d);
                            else
                                d.setCheck(false);

                        }
                    }

                    Log.e(getLocalClassName(), "delete check count" + checkList.size());

                    for (SamplePictureCategoryItem d : checkList) {
                        mListData.remove(d);
                    }

                    mSelectedCount = 0;

                    if (mListData.size() == PRELOAD_COUNT) {

                        for (SamplePictureCategoryItem d : mListData) {
                            if (!d.getName().equals(getString(R.string.str_scalp))) {
                                d.setCheck(false);
                            }
                        }

                        mSelectedCount = 0;

                    }

                    // Every confirmed delete ends delete mode, whatever number of rows remain.
                    mAdapter.setCurrentMode(SamplePictureCategoryListAdapter.LIST_NORMAL_MODE);
                    mAdapter.notifyDataSetChanged();
                    invalidateOptionsMenu();
                }

                // Runs for either button, so cancel also closes the popup and forgets it.
                if (dialog != null) {
                    dialog.dismiss();
                    mDialog = null;
                }
            }
        };

        mDialog = new PopupDialog(mContext, ok);
        mDialog.setFirstBtn(mContext.getString(R.string.str_cancel));
        mDialog.setSecondBtn(mContext.getString(R.string.str_confirm));
        mDialog.setCancelableDlg(true);

        // Counted from the item flags rather than mSelectedCount; 1 uses the singular message, 2
        // or more the formatted plural.
        int checkedCount = 0;

        for (SamplePictureCategoryItem d : mListData) {
            if (d.isChecked())
                checkedCount++;
        }

        String message;

        if (checkedCount == 1) {
            message = String.format(mContext.getString(R.string.string_1_item_will_be_deleted));
        } else if (checkedCount > 1) {
            message = String.format(mContext.getString(R.string.string_pd_items_will_be_deleted), checkedCount);
        } else {
            // Nothing checked: the popup is discarded unshown.
            mDialog = null;
            return;
        }
        mDialog.showDialog(mContext.getString(R.string.str_delete), message);
    }

    /**
     * Text-entry popup for a new folder name. On confirm, a non-empty name goes to
     * makeCategoryDirectory; a negative result shows a toast and returns before dismissing, so the
     * popup stays open to edit. A result of 0, or an empty or null name, just closes it.
     */
    private void showAddCategoryDialog() {
        PopupDialog.OnDialogListener ok = new PopupDialog.OnDialogListener() {
            public void OnFinishDialog(DialogInterface dialog, int index) {
                if (index == PopupDialog.BUTTON_SECOND) {
                    GoogleAnalyticsUtil.trackEvent((Activity) mContext, "SamplePictureCategoryActivity", "Add", "Category");

                    String categoryName = mDialog.getEditText();

                    if (categoryName != null) {
                        if (categoryName.length() > 0) {
                            int addRet = makeCategoryDirectory(categoryName);
                            if (addRet < 0) {
                                Toast.makeText(getApplicationContext(), "\"" + categoryName + "\"" + getString(R.string.string_can_not_make_category), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }

                if (dialog != null) {
                    dialog.dismiss();
                    mDialog = null;
                }
            }
        };

        mDialog = new PopupDialog(mContext, ok);
        mDialog.setEditText(null, null, InputType.TYPE_CLASS_TEXT);
        mDialog.setFirstBtn(mContext.getString(R.string.str_cancel));
        mDialog.setSecondBtn(mContext.getString(R.string.str_confirm));
        mDialog.setCancelableDlg(true);
        mDialog.showDialog(mContext.getString(R.string.str_category_name_add), null);

    }

    /**
     * Returns -1 when the trimmed name is the localized scalp name or an existing subfolder name,
     * 0 when the sample directory is missing or mkdir fails, and 1 on success. Example: "  Arm "
     * becomes "Arm"; with a folder "Arm" present the result is -1. On success the new row is added
     * to mListData, re-sorted, and the menu and list refreshed.
     */
    private int makeCategoryDirectory(String name) {
        int res;
        File sampleDirectory;

        if (name.trim().equals(mContext.getString(R.string.str_scalp)))
            return -1;

        // The scalp check above compares the trimmed name as well.
        name = name.trim();

        sampleDirectory = new File(Common.getSampleDir(mContext));

        if (!sampleDirectory.exists()) {
            return 0;
        }

        for (File file : sampleDirectory.listFiles()) {
            if (file.isDirectory()) {
                // Compares with folder names on disk, so typing "SCALP" is refused when that
                // folder exists even though its row shows another name.
                if (name.equals(file.getName())) {
                    return -1;
                }
            }
        }

        File newFolder = new File(sampleDirectory, name);
        boolean isSuccess = newFolder.mkdir();
        if (isSuccess) {
            res = 1;
            mListData.add(new SamplePictureCategoryItem(newFolder.getName(), newFolder.getPath()));
            Collections.sort(mListData, comparator);
            invalidateOptionsMenu();
            mAdapter.notifyDataSetChanged();
        } else {
            res = 0;
        }

        return res;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called after every invalidateOptionsMenu; in delete mode add and the mode switch hide,
        // and delete plus uncheck all show only when mSelectedCount is above 0.
        if (mAdapter.getCurrentMode() == SamplePictureCategoryListAdapter.LIST_DELETE_MODE) {
            menu.findItem(R.id.action_add).setVisible(false);
            menu.findItem(R.id.action_delete_mode).setVisible(false);

            if (mSelectedCount < mListData.size() - PRELOAD_COUNT)
                menu.findItem(R.id.action_check_all).setVisible(true);
            else
                menu.findItem(R.id.action_check_all).setVisible(false);

            if (mSelectedCount > 0) {
                menu.findItem(R.id.action_delete_btn).setVisible(true);
                menu.findItem(R.id.action_uncheck_all).setVisible(true);
            } else {
                menu.findItem(R.id.action_delete_btn).setVisible(false);
                menu.findItem(R.id.action_uncheck_all).setVisible(false);
            }

        } else {
            menu.findItem(R.id.action_add).setVisible(true);

            // In normal mode delete mode is offered only when the list holds more than
            // PRELOAD_COUNT rows, i.e. at least one deletable row.
            if (mListData.size() > PRELOAD_COUNT)
                menu.findItem(R.id.action_delete_mode).setVisible(true);
            else
                menu.findItem(R.id.action_delete_mode).setVisible(false);

            menu.findItem(R.id.action_check_all).setVisible(false);
            menu.findItem(R.id.action_uncheck_all).setVisible(false);
            menu.findItem(R.id.action_delete_btn).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }


}
