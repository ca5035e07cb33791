/*
 * Checks the sample-picture screens. On the category list, names come from folders under the
 * sample directory, with SCALP always present, and are added and deleted through name and confirm
 * dialogs. On the SCALP grid, a picture opens in a pager with pinch zoom, pictures are added from
 * the system picker, and a long press marks one for deletion. The helpers answer and confirm fill
 * the latest dialog and press its btn_second, then drain the main looper. names joins category
 * names in adapter order, and touch builds multi-pointer MotionEvents for the pinch.
 */
package com.cyvelio.smartscopeprofessional.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.view.extandview.ImageViewEx;
import com.cyvelio.smartscopeprofessional.view.extandview.ViewPagerEx;
import com.cyvelio.smartscopeprofessional.view.samplepicture.SamplePictureActivity;
import com.cyvelio.smartscopeprofessional.view.samplepicture.SamplePictureCategoryActivity;
import com.cyvelio.smartscopeprofessional.view.samplepicture.SamplePictureCategoryItem;
import com.cyvelio.smartscopeprofessional.view.samplepicture.SamplePictureItem;
import com.cyvelio.smartscopeprofessional.view.samplepicture.SamplePicturePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SamplePictureTest extends AlbumTestBase {

    @Test
    public void categoriesAddDeleteAndOpenScalp() throws Exception {
        File sample = new File(Common.getSampleDir(app));
        // The folder is made before the activity is built, so the list reads it at creation.
        new File(sample, "Face").mkdirs();
        SamplePictureCategoryActivity a = Robolectric.buildActivity(SamplePictureCategoryActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list);
        // SCALP is listed although the test made only Face. Names come out in name order: Face,
        // then Neck, then SCALP.
        assertEquals("Face,SCALP", names(list));

        shadowOf(a).clickMenuItem(R.id.action_add);
        answer("Neck");
        // Adding a category creates a directory of that name under the sample directory.
        assertTrue(new File(sample, "Neck").isDirectory());
        assertEquals("Face,Neck,SCALP", names(list));

        shadowOf(a).clickMenuItem(R.id.action_delete_mode);
        shadowOf(a).clickMenuItem(R.id.action_check_all);
        shadowOf(a).clickMenuItem(R.id.action_delete_btn);
        // After check all and delete, only SCALP is left and its folder still exists, so checking
        // all skips SCALP.
        confirm();
        assertEquals("SCALP", names(list));
        assertFalse(new File(sample, "Face").exists());
        assertTrue(new File(sample, "SCALP").isDirectory());

        // Lets the list lay out again so that getChildAt(0) returns a row.
        idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(SamplePictureActivity.class.getName(), open.getComponent().getClassName());
        // The grid screen receives the category under ObjectName.
        assertEquals("SCALP", open.getStringExtra("ObjectName"));
    }

    @Test
    public void scalpGridPagerZoomAddFromPickerAndDelete() throws Exception {
        // One user picture in the SCALP folder. A 40 by 30 size makes its cell a different shape
        // from a square picture.
        String old = png(new File(Common.getSampleDir(app), "SCALP/old.png"), 40, 30);
        // basefolder is the SCALP directory, the parent of old.png.
        Intent open = new Intent(app, SamplePictureActivity.class).putExtra("basefolder", new File(old).getParent())
                .putExtra("ObjectName", "SCALP");
        SamplePictureActivity a = Robolectric.buildActivity(SamplePictureActivity.class, open).setup().get();
        idle();
        GridView grid = a.findViewById(R.id.insert_shape_clipart_gridview);
        // 17 cells with one user file. Adding new.png brings the count to 18, and deleting old.png
        // brings it back to 17.
        assertEquals(17, grid.getCount());
        // every cell keeps the layout's fixed height, whatever its picture
        int cell = Math.round(100 * app.getResources().getDisplayMetrics().density);
        // Only the cells currently laid out are checked, not all 17.
        for (int i = 0; i < grid.getChildCount(); i++) assertEquals(cell, grid.getChildAt(i).getHeight());

        // the pager on a picture, pinched to zoom
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        ViewPagerEx pager = a.findViewById(R.id.insert_shape_clipart_viewpaper);
        assertEquals(View.VISIBLE, pager.getVisibility());
        ImageViewEx img = pager.findViewById(R.id.gallery_pager_imageview);
        float before = scale(img);
        // Pointer 0 goes down at (100,100). The second pointer goes down at (120,100), its index
        // OR-ed into the action's index bits, so the gap is 20 px. The move spreads them to 100 px
        // apart, five times wider, so the matrix scale must grow.
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 120, 100));
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
        assertTrue(scale(img) > before);
        // a preload page refuses deletion
        pager.setCurrentItem(5);
        shadowOf(a).clickMenuItem(R.id.object_illustration_delete);
        confirm();
        assertEquals(app.getString(R.string.string_can_not_remove_preload), ShadowToast.getTextOfLatestToast());
        // Back is pressed before the add flow.
        a.onBackPressed();

        // the picker and the MediaStore answer as the phone would
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/new.png");
        // Clears paths left by the previous test, since the list is static.
        MediaStoreProvider.files.clear();
        MediaStoreProvider.files.add(png(picked, 20, 20));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(a).clickMenuItem(R.id.object_illustration_add);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The uri's id is ignored by the provider, which returns picked's path. The screen then
        // copies the picture into SCALP under the same name, new.png.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertTrue(new File(Common.getSampleDir(app), "SCALP/new.png").exists());
        assertEquals(18, grid.getCount());

        idle();
        // cell scrolls position 17 into view so that a view exists to pass. A long click there is
        // expected to return false.
        assertFalse(a.onItemLongClick(grid, cell(grid, 17), 17, 17));
        a.onItemLongClick(grid, cell(grid, 1), 1, 1);
        shadowOf(a).clickMenuItem(R.id.object_illustration_done);
        confirm();
        // Long-clicking position 1, then done and confirm, removes old.png from disk.
        assertFalse(new File(old).exists());
        assertEquals(17, grid.getCount());
    }

    @Test
    public void categoryNamesTakenOrReservedAreRefused() {
        File sample = new File(Common.getSampleDir(app));
        new File(sample, "Face").mkdirs();
        SamplePictureCategoryActivity a = Robolectric.buildActivity(SamplePictureCategoryActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list);
        shadowOf(a).clickMenuItem(R.id.action_add);
        // Face already exists, SCALP is always taken, and " Face " shows that surrounding spaces
        // are trimmed before the check. The toast quotes the name exactly as typed, spaces
        // included. The dialog stays open so another name can be tried.
        for (String taken : new String[]{"Face", "SCALP", " Face "}) {
            answer(taken);
            assertEquals("\"" + taken + "\"" + app.getString(R.string.string_can_not_make_category), ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Accepted and stored trimmed, as the "Neck" entry in names shows.
        answer(" Neck ");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Face,Neck,SCALP", names(list));
        // scalp can never be checked for deletion
        shadowOf(a).clickMenuItem(R.id.action_delete_mode);
        idle();
        // Index 2 is SCALP in the list "Face,Neck,SCALP".
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertFalse(((SamplePictureCategoryItem) list.getAdapter().getItem(2)).isChecked());
    }

    @Test
    public void pagerOnALatePageKeepsWorkingWhenPicturesAreRemoved() {
        SamplePictureActivity a = Robolectric.buildActivity(SamplePictureActivity.class,
                new Intent(app, SamplePictureActivity.class).putExtra("ObjectName", "Face")).setup().get();
        ArrayList<SamplePictureItem> pictures = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            pictures.add(new SamplePictureItem());
            // Paths /p0.png to /p9.png. No such files exist.
            pictures.get(i).setUri("/p" + i + ".png");
        }
        SamplePicturePagerAdapter adapter = new SamplePicturePagerAdapter(a, pictures);
        ViewPagerEx pager = a.findViewById(R.id.insert_shape_clipart_viewpaper);
        pager.setAdapter(adapter);
        pager.setCurrentItem(9);
        idle();
        // Removes items 5 to 9 while page 9 is showing. The five items left are pages 0 to 4, so
        // the pager must settle on 4, the new last page.
        pictures.subList(5, 10).clear();
        adapter.notifyDataSetChanged();
        idle();
        assertEquals(4, pager.getCurrentItem());
    }

    /**
     * setSelection scrolls the grid so the position is laid out. The child index is the position
     * minus the first visible one: position 17 with first visible 12 gives child 5.
     */
    private static View cell(GridView grid, int position) {
        grid.setSelection(position);
        idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void answer(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_text)).setText(text);
        confirm();
    }

    private static void confirm() {
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_second)).performClick();
        idle();
    }

    private static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        // Reads the adapter rather than the list's children, so rows not laid out still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            b.append(i > 0 ? "," : "").append(((SamplePictureCategoryItem) item).getName());
        }
        return b.toString();
    }

    private static float scale(ImageViewEx v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        // Without rotation, MSCALE_X is the horizontal zoom of the shown picture.
        return m[Matrix.MSCALE_X];
    }

    /**
     * xy holds x,y pairs, one per pointer, with pointer ids 0 to n-1. For example,
     * (100,100,120,100) gives two pointers. An odd trailing value is dropped.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, both precisions are 1, and device, flags and source are
        // 0.
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
