/*
 * Shows the pictures of one sample folder in a grid, with a full-screen pager for viewing one
 * picture at a time, and lets the user add pictures from a gallery app and delete them. onCreate
 * resolves the folder from the intent and fills mList, the single list that both the grid adapter
 * and each pager adapter read. For the scalp object it first adds bundled preload entries, then
 * the folder's files. Three modes decide the menu, title and back handling: grid, pager (the pager
 * view is visible) and delete mode (isDeleteMode). Each mode change ends with
 * invalidateOptionsMenu so onPrepareOptionsMenu can rebuild the menu from those flags. Gallery
 * results come back in onActivityResult, which copies each picked file into the folder through
 * saveSampleImage. When launched with the From_Division flag, there is no menu and no long-click
 * delete, and tapping a picture returns its path as the result.
 */
package com.cyvelio.smartscopeprofessional.view.samplepicture;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;
import com.cyvelio.smartscopeprofessional.view.extandview.ViewPagerEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;


public class SamplePictureActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
                                                            , PopupMenu.OnMenuItemClickListener{
    /**
     * Intent extra key for the folder name; it also becomes the action bar title, and without it
     * the activity finishes at once.
     */
    public static final String OBJECT_NAME = "ObjectName";
    public static final String BASE_FOLDER = "basefolder";
    /**
     * Request code shared by all three gallery pickers, so a result is handled the same way
     * whichever picker sent it.
     */
    private static final int GALLERY_REQUEST = 8;
    private static final int GALLERY_CROP = 9;

    private Context mContext = null;
    private String mObjectName;
    /**
     * Folder name under the sample directory: "SCALP" for the scalp object, otherwise the object
     * name itself; copies of picked files land here.
     */
    private String mSubPath; //subpath
    private GridView mGridView;
    /**
     * Its visibility doubles as the mode flag: VISIBLE means single-picture pager mode, INVISIBLE
     * means the grid is in front.
     */
    private ViewPagerEx mViewPaper;
    /**
     * Null until the first grid tap; rebuilt on every tap and cleared whenever pager mode is left
     * or the activity is destroyed.
     */
    private SamplePicturePagerAdapter mPagerAdpater;

    private LinearLayout mSelectAllLayout;
    private LinearLayout mNoImageLayout;
    private CheckBox mAllCheckBox;

    private SamplePictureAdapter mAdapter;
    /**
     * The same list instance is handed to both adapters, so every add or remove must be followed
     * by notifyDataSetChanged on whichever view is showing.
     */
    private ArrayList<SamplePictureItem> mList;
    /**
     * Rebuilt by checkEnableDelete to hold only non-preload items; its size becomes mMaxCheckCount
     * when delete mode starts.
     */
    private ArrayList<SamplePictureItem> mCheckList;
    /**
     * Number of items checked in delete mode; when it equals mMaxCheckCount the select-all box is
     * shown checked.
     */
    private int mCheckCount;
    private int mMaxCheckCount;
    private String mBasePath;
    private int mCurrentOrientation;
    private boolean isDeleteMode = false;
    /**
     * True when at least one deletable item is in scope: any non-preload item in grid mode, or the
     * current page in pager mode.
     */
    private boolean isEnableDelete = false;
    private File newFile;
    /**
     * Set when the caller wants a picture chosen rather than managed; it turns off the menu and
     * long-click, and changes what a tap does.
     */
    private boolean isFromDivision = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.sample_picture);
        mObjectName = getIntent().getStringExtra(OBJECT_NAME);
        isFromDivision = getIntent().getBooleanExtra("From_Division", false);

        // Without a folder name nothing can be loaded, so the activity closes; the return keeps
        // the rest of onCreate from using the null name.
        if(mObjectName == null)
        {
            Toast.makeText(this, "It's not Folder", Toast.LENGTH_SHORT ).show();
            finish();
            return;
        }

        getActionBar().setTitle(mObjectName);

        mBasePath = Common.getSampleDir(this);
        mList = new ArrayList<SamplePictureItem>();

        // For scalp, the preload entries are appended first in resource order, and the disk files
        // are then inserted in front of them.
        if( mObjectName.equals(getString(R.string.str_scalp))) //Scalp preload file -> doopi
        {
            mSubPath ="SCALP";
            createPreloadItem(R.array.sample_picture_doopi_preload);
        }
        else
            mSubPath = mObjectName;

        // Loaded before the adapter is built so the first layout already has the items. Each file
        // is inserted at index 0, so sorted files a.png, b.png end up as [b.png, a.png,
        // preloads...].
        createContentsItem(mBasePath,mSubPath); //미리 데이터 받음

        mNoImageLayout = (LinearLayout)findViewById(R.id.ll_noimage_layout); //사진추가 있는버튼~ 없을 경우보이게
        mSelectAllLayout = (LinearLayout)findViewById(R.id.insert_shape_clipart_select_all_layout);
        mSelectAllLayout.setOnClickListener(this);
        mGridView = (GridView)findViewById(R.id.insert_shape_clipart_gridview);
        mAllCheckBox = (CheckBox)findViewById(R.id.insert_shape_clipart_select_all_check_box);
        mAllCheckBox.setOnClickListener(this);

        // Starting orientation for the adapter; onConfigurationChanged keeps it current after
        // rotation.
        mCurrentOrientation = getResources().getConfiguration().orientation; //처음의 방향을 얻음

        mAdapter = new SamplePictureAdapter(this,mList,mCurrentOrientation,mObjectName);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        // Long-press is the way into delete mode, so it is only wired up when the screen is not
        // used as a picker.
        if( !isFromDivision )
            mGridView.setOnItemLongClickListener(this);

        // Shows the empty-folder layout instead of the grid when nothing was loaded.
        setNoImage();

        mViewPaper = (ViewPagerEx)findViewById(R.id.insert_shape_clipart_viewpaper); //한장씩 보여주는 모드
        // Keeps two pages on each side of the current one alive while swiping.
        mViewPaper.setOffscreenPageLimit(2);
        mViewPaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Preload pages cannot be deleted, so each page change recomputes whether the
                // delete action is offered for the page now showing.
                if(mPagerAdpater != null) //프리로드  = 기본셋 --> 지울 수 없게처리
                {
                    isEnableDelete = !mPagerAdpater.isPreload(mViewPaper.getCurrentItem());
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("changed", "" + state);
            }
        });

        //add Listener
        initScrollListener();
        GoogleAnalyticsUtil.init(this,"SamplePictureActivity");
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

    /**
     * Switches between the empty placeholder and the grid by list size; call it after the list
     * changes while the grid is in front.
     */
    private void setNoImage()
    {
        if(mList.size() == 0) {
            mNoImageLayout.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
        else {
            mNoImageLayout.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)  //처음 만들때 한번만
    {
        super.onCreateOptionsMenu(menu);

        // In picker mode the menu stays empty, which is why onPrepareOptionsMenu returns before
        // calling findItem.
        if( !isFromDivision ) //Division에서 호출된 경우에는 메뉴 없음
            getMenuInflater().inflate(R.menu.menu_sample_picture, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) //상황에 따라 달라짐.
    {
        super.onPrepareOptionsMenu(menu);

        if( isFromDivision ) //Division에서 호출된 경우에는 메뉴 없음
        {
            return true;
        }

        // Every item is hidden first and then only the ones for the current mode are shown. Delete
        // mode shows just "done", enabled only once something is checked. The other modes show
        // "add" only in grid mode and "delete" only when isEnableDelete is set.
        menu.findItem(R.id.object_illustration_add).setVisible(false); //기본적 세팅
        menu.findItem(R.id.object_illustration_delete).setVisible(false);
        menu.findItem(R.id.object_illustration_done).setVisible(false);

        if(isDeleteMode) //삭제할때
        {
            MenuItem item = menu.findItem(R.id.object_illustration_done)
                    .setVisible(true);

            if(mCheckCount > 0)
            {
                item.setEnabled(true);
            }
            else
            {
                item.setEnabled(false);
            }
        }
        else
        {
            if(mViewPaper == null || mViewPaper.getVisibility() != View.VISIBLE) //한장보여주는 모드가 아닐때
            {
                menu.findItem(R.id.object_illustration_add).setVisible(true);
            }

            if(isEnableDelete)
            {
                menu.findItem(R.id.object_illustration_delete).setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch(menuItem.getItemId())
        {
            // The picker depends on the maker: Samsung gets its own multiple-pick action, Pantech
            // on API 18 and above gets GET_CONTENT with multiple selection, and everything else
            // gets a single ACTION_PICK. Any exception, such as no app handling the action, falls
            // back to the single pick; if that fails too, it is only logged.
            case R.id.object_illustration_add:
                try{
                    if(Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("samsung".toLowerCase(Locale.getDefault())))
                    {
                        getSampleImageForSamsungPhone();
                    }
                    else if(Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("PANTECH".toLowerCase(Locale.getDefault())))
                    {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                            getSampleImageMultiPick();
                        else
                            getSampleImageOnePick();
                    }
                    else //whole
                    {
                        getSampleImageOnePick();
                    }
                } catch ( Exception e)
                {
                    try{
                        getSampleImageOnePick();
                    }
                    catch ( Exception eee)
                    {
                        Log.e( "Exception", "SamplePictureActivity get SampleImage exception");
                    }
                }

                return true;

            // In pager mode this asks before deleting the shown picture; in grid mode it only
            // enters delete mode, and the actual deletion waits for "done".
            case R.id.object_illustration_delete:

                if(isDeleteMode) //삭제모드일때 취소 버튼누르면
                {
                    setDefaultMode(true);
                }
                else //그 외 상황
                {
                    if(mViewPaper.getVisibility() == View.VISIBLE) //한장보여주는 모드에서 - 삭제시 다이얼로그
                    {
                        showDeleteDialog();
                    }
                    else
                    {
                        setDeleteMode(); //전체 화면일때 삭제 모드 시작
                    }
                }

                return true;

            // Confirms and then deletes all checked items through the dialog's confirm button.
            case R.id.object_illustration_done: //체크해서 실제로 삭제
                showDeleteDialog();
                return true;

            // Steps back one level: delete mode returns to the grid with all checks cleared, pager
            // mode returns to the grid, and the grid closes the activity. onBackPressed follows
            // the same order.
            case android.R.id.home:
                if(isDeleteMode) //삭제모드에서 취소누르면 기본모드로 변경
                {
                    setDefaultMode(false);
                }
                else if(mViewPaper.getVisibility() == View.VISIBLE)//한장보여주는 모드에서 다시 전체 화면
                {
                    // Leaving pager mode detaches the adapter and clears its pages, so the next
                    // tap builds a fresh one.
                    mViewPaper.setVisibility(View.INVISIBLE);
                    mViewPaper.setAdapter(null);
                    if(mPagerAdpater != null) //disable But if Exist, clear
                        mPagerAdpater.clearPager();
                    invalidateOptionsMenu();
                }
                else
                {
                    finish();
                }
                return true;
        }
        return true;
    }

    /**
     * The result carries a count under "selectedCount" and the URIs under "selectedItems" in its
     * extras, which the Samsung branch of onActivityResult reads.
     */
    private void getSampleImageForSamsungPhone()
    {
        Intent i = new Intent();
        String iType = "image/*";
        i.setAction("android.intent.action.MULTIPLE_PICK");
        i.setType(iType);
        startActivityForResult(i, GALLERY_REQUEST);
    }

    /**
     * Multiple selections come back as ClipData, read by the Pantech branch of onActivityResult.
     */
    private void getSampleImageMultiPick()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Intent i = Intent.createChooser(intent, "Select Picture");
        startActivityForResult(i, GALLERY_REQUEST);
    }

    /**
     * The single chosen image comes back as the result's data URI.
     */
    private void getSampleImageOnePick()
    {
        Intent i = new Intent();
        String iType = "image/*";
        i.setAction(Intent.ACTION_PICK);
        i.setType(iType);
        startActivityForResult(i, GALLERY_REQUEST);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) //Activity Configuration 변화가 있을때 -> 방향전환
    {
        super.onConfigurationChanged(newConfig);

        // Dimensions are read again from resources because they can differ by orientation; the
        // adapter gets the new orientation, and visible pager pages are refreshed.
        mCurrentOrientation = newConfig.orientation;
        mGridView.setHorizontalSpacing((int)getResources().getDimension(R.dimen.sample_grid_item_horizontal_spacing));
        mGridView.setColumnWidth((int)getResources().getDimension(R.dimen.sample_grid_item_selection_width));
        mAdapter.setCurrntOrientation(mCurrentOrientation);

        if(mViewPaper.getVisibility() == View.VISIBLE)
        {
            if(mPagerAdpater != null)
            {
                mPagerAdpater.notifyDataSetChanged();
            }
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() //백버튼 조절
    {
        // Back undoes delete mode without deleting anything; the checks are cleared.
        if(isDeleteMode) //삭제모드일때
        {
            setDefaultMode(false);
            return;
        }

        // From pager mode back returns to the grid; only in plain grid mode does the default back
        // behaviour finish the activity.
        if(mViewPaper.getVisibility() == View.VISIBLE) //한장만 보여주는 모드
        {
            mViewPaper.setVisibility(View.INVISIBLE);
            mViewPaper.setAdapter(null);
            if(mPagerAdpater != null) //disable But if Exist, clear
                mPagerAdpater.clearPager();

            invalidateOptionsMenu();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() //ACTIVITY destory 할때 페이지 다써준후 없애줌
    {
        // Both adapters are told to drop what they hold before the activity goes away; either may
        // be null if onCreate finished early.
        if( mAdapter != null )
            mAdapter.clearBitmapList();

        if(mPagerAdpater != null)
            mPagerAdpater.clearPager();

        super.onDestroy();
    }

    public void createPreloadItem(int array_id)
    {
        // Each string in the resource array becomes an unchecked preload item, appended in array
        // order.
        String[] preloads = getResources().getStringArray(array_id);

        for( String url : preloads)
        {
            addItem(url, true);
        }
    }

    public void createContentsItem(String baseFolder, String objectName) //미리 호출해서 데이터받아놓음
    {
        // The folder path is built from mBasePath and the objectName argument, which also
        // overwrites mSubPath.
        mSubPath = objectName;

        File logDir = new File(mBasePath + "/" + mSubPath);

        // A missing folder leaves the list unchanged, and listFiles returns null on an I/O error,
        // so that case also returns without adding anything.
        if(logDir.isDirectory())
        {
            File[] paths = logDir.listFiles();
            if(paths == null)
                return;
            // Names are compared ignoring case, and each file is then inserted at index 0, which
            // leaves the list in descending name order. Every directory entry is added, since no
            // filter is applied.
            Arrays.sort(paths, filecomparator); //File Array 이름순 정렬
            for (File path:paths) {
                addItem(0,path.getPath(),false);
            }

            // Only checked when files were found, so a folder with only preloads keeps
            // isEnableDelete false.
            if( paths.length > 0 )
                checkEnableDelete();
        }
    }


    public void addItem( String uri, boolean isPreload )
    {
        // Appends a new unchecked item to the end of the list.
        SamplePictureItem item = new SamplePictureItem();
        item.setUri(uri);
        item.setPreload(isPreload);
        item.setCheckedState(false);
        mList.add(item);
    }

    public void addItem(int index, String uri, boolean isPreload )
    {
        // Inserts at the given index; callers pass 0 so new or loaded pictures show first.
        SamplePictureItem item = new SamplePictureItem();
        item.setUri(uri);
        item.setPreload(isPreload);
        item.setCheckedState(false);
        mList.add(index, item);
    }

    public void deleteAllItem()
    {
        mList.clear();
    }

    /**
     *  Uri에서 실제 파일 경로를 얻음
     *@return String file path
     */
    private String getPathFromUri( Uri uri )
    {
        // Reads the DATA column of the first row the content resolver returns for the URI. A null
        // cursor, an empty result or a missing column throws, and every one of these yields null,
        // which callers treat as "skip this URI".
        String filePath = null;
        Cursor cursor = null;
        try{
            cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToNext();
            filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            cursor.close();
        }catch (Exception e)
        {
            if (cursor != null)
                cursor.close();
        }
        return filePath;
    }

    private void saveSampleImage(File file, boolean isNew )
    {

        // Only an existing source is copied; the target keeps the source file name inside the
        // sample folder, so a same-named file already there is truncated and overwritten.
        if( file.exists() )
        {
                File temp = new File(Common.getSampleDir(this) + "/" + mSubPath + "/"+ file.getName() );

                // try-with-resources closes both streams on every exit path, including the
                // exception path below.
                try(InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(temp)){

                    // Copy the bits from input stream to output stream
                    byte[] buf = new byte[in.available()];
                    int len;
                    // Copies in chunks until read reports no more data.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                    if(isNew)
                    {
                        newFile.delete();
                    }

                    System.out.println("File is copied successful!");
                }catch(IOException e){
                    e.printStackTrace();
                    // Once both files are open, a failed copy leaves a partial target behind.
                    if (!(e instanceof FileNotFoundException))
                        temp.delete();
                }

                // The item is added only if the target file exists after the copy. A failed copy
                // deletes its partial target.
                if(temp.exists()) //Success
                {
                    // Success puts the copy at the top of the list and refreshes the grid. If the
                    // pager is showing, it is refreshed and moved to page 0 so the new picture is
                    // in view; otherwise the empty placeholder is updated.
                    addItem(0,temp.getPath(), false);
                    checkEnableDelete();
                    mAdapter.notifyDataSetChanged();
                    if(mViewPaper.getVisibility() == View.VISIBLE)
                    {
                        mPagerAdpater.notifyDataSetChanged();
                        mViewPaper.setCurrentItem(0);
                    }
                    else
                    {
                        setNoImage();
                    }
                }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Logged for every result that arrives, whether or not anything was picked.
        GoogleAnalyticsUtil.trackEvent(this,"SamplePictureActivity","Add","Picture");

        // The branch must match the picker launched in onOptionsItemSelected, because each one
        // returns its selection in a different place.
        if(Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("samsung".toLowerCase(Locale.getDefault()))) // add is multiple choice
        {
            if( data != null )
            {
                Bundle bundleExtra = data.getExtras();
                int selectedCount = bundleExtra.getInt("selectedCount");
                if (selectedCount > 0) {
                    ArrayList<Uri> selectedUris = bundleExtra.getParcelableArrayList("selectedItems");

                    for (int i = 0; i < selectedUris.size(); i++) {
                        // A URI that cannot be resolved to a file path is skipped, so the other
                        // picks are still copied.
                        if( getPathFromUri(selectedUris.get(i)) != null ) {
                            saveSampleImage(new File(getPathFromUri(selectedUris.get(i))), false);
                        }
                    }
                }
            }
        }
        else if( Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("PANTECH".toLowerCase(Locale.getDefault()))) // add multiple choice
        {
            if( data != null )
            {
                // Same API check as the launch, so ClipData is only read when the multiple-pick
                // intent was the one sent.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    ClipData clipData = data.getClipData();
                    if( clipData != null )
                    {
                        for( int i = 0 ; i < clipData.getItemCount(); i++ )
                        {
                            if( getPathFromUri(clipData.getItemAt(i).getUri()) != null ) {
                                Uri selectedUri = clipData.getItemAt(i).getUri();
                                saveSampleImage(new File(getPathFromUri(selectedUri)), false);
                            }
                        }
                    }
                }
                else //Only One
                {
                    Uri selectedUri = data.getData();
                    if( getPathFromUri(selectedUri) != null ) {
                        saveSampleImage(new File(getPathFromUri(selectedUri)), false);
                    }

                }
            }
        }
        else //other
        {
            // All other makers used ACTION_PICK, which returns one URI.
            if( data != null )
            {
                Uri selectedUri = data.getData();
                if( getPathFromUri(selectedUri) != null ) {
                    saveSampleImage(new File(getPathFromUri(selectedUri)), false);
                }
            }
        }
    }

    private File newSamplePath()
    {
        String dir = Common.getExternalDir();

        File logDir = new File(dir);
        if( !logDir.exists())
        {
            if( !logDir.mkdir() )
                Log.e("Log","can not make dir");
        }
        if(mSubPath != null )
        {
            logDir = new File(dir,mSubPath);
            if( !logDir.exists())
            {
                if( !logDir.mkdir() )
                    Log.e("Log","can not make dir");
            }
        }

        long NameTail = System.currentTimeMillis();

        String fileName = mSubPath+"_"+NameTail;
        File f = null;

        while (true) {

            File logFile = new File(logDir, fileName+".png");

            if (logFile.exists() == false) {
                f = logFile;
                break;
            } else {
                fileName = mSubPath+"_"+(NameTail++);
            }
        }

        return f;
    }

    private void checkEnableDelete()
    {
        // Collects the non-preload items. isEnableDelete is true only if there is at least one,
        // for example 3 preloads and 2 files give a size of 2. Only the true branch refreshes the
        // menu, so callers that may turn it false must call invalidateOptionsMenu themselves.
        mCheckList = new ArrayList<SamplePictureItem>();
        for(SamplePictureItem item : mList)
        {
            if(!item.isPreload()) // Preload가 아닌경우
            {
                mCheckList.add(item);
            }
        }
        if(mCheckList.size() > 0)
        {
            isEnableDelete = true;
            invalidateOptionsMenu();
        }
        else
        {
            isEnableDelete = false;
        }
    }

    private void setDeleteMode()
    {
        // Recounts deletable items first so the select-all maximum matches the list as it is now.
        checkEnableDelete();

        isDeleteMode = true;
        mAdapter.changeMode(true);

        mCheckCount = 0;
        mMaxCheckCount = mCheckList.size();
        mSelectAllLayout.setVisibility(View.VISIBLE);
        mAllCheckBox.setChecked(false);

        getActionBar().setTitle(R.string.str_delete);

        invalidateOptionsMenu();
    }

    private void setDefaultMode(boolean isDelete)
    {
        // True means confirmed deletion; false means cancel, which just clears every check.
        if(isDelete)
        {
            if(mViewPaper.getVisibility() == View.VISIBLE) //화면 보여주는 중에 지울라면
            {
                // Deletion in pager mode applies to the current page; a preload page only shows a
                // toast and stays.
                if(mList.get(mViewPaper.getCurrentItem()).isPreload()) //Preload 기본셋
                {
                    Toast.makeText(this, R.string.string_can_not_remove_preload, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    File file = new File( mList.get(mViewPaper.getCurrentItem()).getUri());
                    // A failed file delete is only logged; the item is still removed from the
                    // list.
                    if( !file.delete() )
                        Log.e("Log", "can not delete");
                    mList.remove(mViewPaper.getCurrentItem());
                    mViewPaper.setVisibility(View.INVISIBLE);
                    mViewPaper.setAdapter(null);
                    if(mPagerAdpater != null) //disable But if Exist, clear
                        mPagerAdpater.clearPager();
                    invalidateOptionsMenu();
                }
            }
            else //grid view일때
            {
                // Checked items are collected first and removed after the loop, because removing
                // from an ArrayList during its for-each would throw
                // ConcurrentModificationException.
                ArrayList<SamplePictureItem> removeList = new ArrayList<SamplePictureItem>();

                for(SamplePictureItem item : mList)
                {
                    if(item.getCheckedState())
                    {
                        File file = new File(item.getUri());
                        if( !file.delete() )
                            Log.e("Log", "can not delete");

                        removeList.add(item);
                    }
                }
                for(SamplePictureItem item : removeList)
                {
                    mList.remove(item);
                }
                // Recomputes whether anything deletable remains after the removal.
                checkEnableDelete();
            }
        }
        else
        {
            for(SamplePictureItem item : mList)
            {
                item.setCheckedState(false);
            }
        }
        // Common exit for both paths: hides select-all, leaves delete mode, restores the folder
        // title, refreshes the menu and updates the empty placeholder.
        mSelectAllLayout.setVisibility(View.GONE);
        mAdapter.changeMode(false);
        isDeleteMode = false;
        mAllCheckBox.setChecked(false);

        getActionBar().setTitle(mObjectName); //원상복귀

        invalidateOptionsMenu();

        setNoImage();
    }

    @Override
    public void onClick(View v) //AllCheckLayout click
    {
        switch(v.getId())
        {
            // A tap on the layout does not toggle the checkbox by itself, so it is flipped here
            // before the shared logic runs.
            case R.id.insert_shape_clipart_select_all_layout: //All 선택모드!!
                if( mAllCheckBox.isChecked() )
                {
                    mAllCheckBox.setChecked(false);
                }
                else
                {
                    mAllCheckBox.setChecked(true);
                }

                boolean isCheck = mAllCheckBox.isChecked();

                // Select-all sets the count straight to the maximum or to 0, so the title and
                // "done" state match without counting rows.
                if(isCheck)
                    mCheckCount = mMaxCheckCount;
                else
                    mCheckCount = 0;

                onCheckChange();
                mAdapter.setAllCheck(isCheck);

                invalidateOptionsMenu();
                break;
            // A tap on the checkbox has already toggled it, so its new state is read as is.
            case R.id.insert_shape_clipart_select_all_check_box:

                isCheck = mAllCheckBox.isChecked();

                if(isCheck)
                    mCheckCount = mMaxCheckCount;
                else
                    mCheckCount = 0;

                onCheckChange();
                mAdapter.setAllCheck(isCheck);

                invalidateOptionsMenu();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Picker mode returns the tapped item's path and preload flag with RESULT_OK and closes.
        if(isFromDivision )
        {
            Intent intent = new Intent();
            intent.putExtra("FilePath", mList.get(position).getUri() );
            intent.putExtra("Preload", mList.get(position).isPreload() );
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        if(isDeleteMode) //삭제모드
        {
            SamplePictureAdapter.SamplePictureWrapper wrapper = (SamplePictureAdapter.SamplePictureWrapper) view.getTag();

            // Preload rows cannot be checked in delete mode.
            if(wrapper.getInfo().isPreload())
            {
                return;
            }

            // Toggles the row's checkbox, selection box and item state together and keeps the
            // count in step. With 3 deletable items and 2 checked, checking the third makes the
            // count 3 and ticks select-all.
            if(wrapper.getCheckBox().isChecked())
            {
                wrapper.getCheckBox().setChecked(false);
                wrapper.getSelectionBox().setChecked(false);
                wrapper.getInfo().setCheckedState(false);
                mCheckCount--;
            }
            else
            {
                wrapper.getCheckBox().setChecked(true);
                wrapper.getSelectionBox().setChecked(true);
                wrapper.getInfo().setCheckedState(true);
                mCheckCount++;
            }

            if(mCheckCount == mMaxCheckCount)
            {
                mAllCheckBox.setChecked(true);
            }
            else
            {
                mAllCheckBox.setChecked(false);
            }

            onCheckChange();

            invalidateOptionsMenu();
        }
        else //기본모드: 한장씩 보기
        {
            GoogleAnalyticsUtil.trackEvent(this,"SamplePictureActivity","ChangeMode", "PageViewMode");

            // A fresh pager adapter is built over the shared list for every tap, and the old one
            // is cleared first. The pager opens at the tapped position, and delete is offered only
            // for non-preload pages.
            if(mPagerAdpater != null) //disable But if Exist, clear
                mPagerAdpater.clearPager();

            mPagerAdpater = new SamplePicturePagerAdapter(mContext, mList);
            mViewPaper.setVisibility(View.VISIBLE);
            mViewPaper.setAdapter(mPagerAdpater);
            mViewPaper.setCurrentItem(position);
            isEnableDelete = !mPagerAdpater.isPreload(position);
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) //길게 클릭 - 체크해서 지우기
    {
        // Returning false here and for preloads leaves the long-press unconsumed, so the normal
        // click handling still runs.
        if(isDeleteMode) //선택 모드
        {
            return false;
        }

        GoogleAnalyticsUtil.trackEvent(this,"SamplePictureActivity","ChangeMode", "SelectMode");

        SamplePictureAdapter.SamplePictureWrapper wrapper = (SamplePictureAdapter.SamplePictureWrapper) view.getTag();

        if(wrapper.getInfo().isPreload()) //Preload
        {
            return false;
        }

        setDeleteMode();

        // Routes the pressed item through the delete-mode branch of onItemClick so it starts out
        // checked with a count of 1. Returning true consumes the long-press so no second click
        // follows.
        mGridView.performItemClick(view, position, id); //수동호출

        return true;
    }

    private void onCheckChange()
    {
        // The title shows plain "delete" with nothing selected, and the formatted selected count
        // otherwise.
        if(mCheckCount == 0)
        {
            getActionBar().setTitle(R.string.str_delete);
        }
        else
        {
            getActionBar().setTitle(getString(R.string.string_pd_selected, mCheckCount));
        }
    }

    private void initScrollListener()
    {
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // -1 means no scroll state is pending; the positions are the visible range captured
            // when scrolling stopped or a fling began.
            int state = -1;
            int firstPosition;
            int lastPosition;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                state = scrollState;

                // When scrolling stops, the adapter is given indexes 50 beyond each end of the
                // visible range. For visible items 120 to 140 that is 70 in front and 190 at the
                // rear.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) //스크롤이 멈추면 보이는 범위 밖의 버퍼 정리
                {
                    lastPosition = firstPosition = view.getFirstVisiblePosition();
                    lastPosition = view.getLastVisiblePosition();

                    Log.i("onScrollStateChanged", "SCROLL_STATE_IDLE " + firstPosition);

                    mAdapter.frontClearBuffer(firstPosition-50);
                    mAdapter.rearClearBuffer(lastPosition+50);
                }
                else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                {
                    lastPosition = firstPosition = view.getFirstVisiblePosition();
                    lastPosition = view.getLastVisiblePosition();

                    Log.i( "onScrollStateChanged" , "SCROLL_STATE_FLING " + firstPosition );

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) //ItemIndex 바뀜
            {
                // During a fling, the first position change triggers one clear on the side being
                // left: forward passes firstPosition - 1 to the front clear, backward passes
                // lastPosition + 1 to the rear clear. Resetting state to -1 makes this happen once
                // per fling.
                if( state == AbsListView.OnScrollListener.SCROLL_STATE_FLING )
                {
                    if( firstPosition < firstVisibleItem )
                    {

                        mAdapter.frontClearBuffer(firstPosition - 1);
                        state = -1;
                    }

                    if( firstPosition > firstVisibleItem )
                    {
                        mAdapter.rearClearBuffer(lastPosition + 1);
                        state = -1;
                    }
                }

                Log.i("onScrollStateChanged", "onScroll " + firstVisibleItem + ", " + visibleItemCount + ", " + totalItemCount);
            }
        });
    }
    private void showDeleteDialog()
    {
        PopupDialog.OnDialogListener mOnDialogListener = new PopupDialog.OnDialogListener() { //삭제시 보여주는 다이얼로그
            @Override
            public void OnFinishDialog(DialogInterface dialog, int which) {

                // Only the second button, the confirm button, deletes; either button dismisses the
                // dialog. setDefaultMode(true) deletes the current page or the checked items,
                // depending on whether the pager is showing when confirm is pressed.
                if(which == PopupDialog.BUTTON_SECOND)
                {
                    GoogleAnalyticsUtil.trackEvent((Activity)mContext,"SamplePictureActivity","Delete","Picture");

                    setDefaultMode(true); //삭제
                }
                if(dialog != null)
                {
                    dialog.dismiss();
                }
            }
        };

        PopupDialog pd = new PopupDialog(mContext, mOnDialogListener);
        pd.setFirstBtn(mContext.getString(R.string.str_cancel));
        pd.setSecondBtn(mContext.getString(R.string.str_confirm));
        pd.setCancelableDlg(true);

        String messege = "";

        // The message is singular in pager mode or when exactly one item is checked, and uses the
        // formatted count otherwise.
        if(mViewPaper.getVisibility() == View.VISIBLE) //한장보여주는 모드
        {
            messege = getString(R.string.string_1_item_will_be_deleted);
        }
        else
        {
            if(mCheckCount == 1)
                messege = getString(R.string.string_1_item_will_be_deleted);
            else
                messege = String.format(getString(R.string.string_pd_items_will_be_deleted), mCheckCount); //x_개의 항목이 삭제됩니다

        }

        pd.showDialog(mContext.getString(R.string.str_delete), messege);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) //선택
    {
        return false;
    }

    //SortedString Compare
    Comparator<? super File> filecomparator = new Comparator<File>(){

        // Orders files by name ignoring case, so "a.png" sorts before "B.png", and names that
        // differ only in case compare as equal.
        @Override
        public int compare(File file1, File file2) {
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    };
}
