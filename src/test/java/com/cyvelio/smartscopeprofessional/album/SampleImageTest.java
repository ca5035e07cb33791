/*
 * Drives the sample-image screens one by one under Robolectric. Each test builds an activity, acts
 * on it through list clicks, dialog buttons and menu items, and calls idle to deliver posted work.
 * It then reads the intent the screen starts and checks its target class and extras. The extras a
 * screen is expected to send are the ones a later test hands to the next screen. The folder-list
 * test feeds two pictures through MediaStoreProvider and checks that saving writes files starting
 * with sample_ into the sample directory.
 */
package com.cyvelio.smartscopeprofessional.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.view.sampleimage.SampleImageAddActivity;
import com.cyvelio.smartscopeprofessional.view.sampleimage.SampleImageFolderListActivity;
import com.cyvelio.smartscopeprofessional.view.sampleimage.SampleImageGalleryActivity;
import com.cyvelio.smartscopeprofessional.view.sampleimage.SampleImageManagementActivity;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.TreatmentImageViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The sample-image screens, each started with the intent the one before it starts. */
@RunWith(RobolectricTestRunner.class)
public class SampleImageTest extends AlbumTestBase {

    @Test
    public void managementAddsCategoryAndOpensItsGallery() {
        SampleImageManagementActivity a = Robolectric.buildActivity(SampleImageManagementActivity.class).setup().get();
        // Lets the list adapter fill and lay out its rows before getChildAt is used.
        idle();
        ListView list = a.findViewById(R.id.list);
        for (String name : new String[]{"scalp", "Face"}) {
            // The last row is looked up again on each pass, because adding a name can change the
            // count.
            list.performItemClick(list.getChildAt(list.getCount() - 1), list.getCount() - 1, 0);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_text)).setText(name);
            ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_second)).performClick();
            idle();
        }
        assertEquals(app.getString(R.string.unfit_for_use), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The shadow hands out each started intent once; a second call would return the next one,
        // or null.
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(SampleImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Face", gallery.getStringExtra("INTENT_CATEGORY_NAME"));
    }

    @Test
    public void scalpGalleryShowsSamplesKeepsThemAndLeadsToAdding() {
        // The category arrives as "SCALP" under INTENT_CATEGORY_NAME, the same key the management
        // screen puts.
        Intent i = new Intent(app, SampleImageGalleryActivity.class).putExtra("INTENT_CATEGORY_NAME", "SCALP");
        SampleImageGalleryActivity a = Robolectric.buildActivity(SampleImageGalleryActivity.class, i).setup().get();
        idle();
        GridView grid = a.findViewById(R.id.PhoneImageGrid);
        // With nothing added, the SCALP gallery shows 16 cells.
        assertEquals(16, grid.getCount());
        grid.getChildAt(0).findViewById(R.id.loadpicture1).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(TreatmentImageViewerActivity.class.getName(), view.getComponent().getClassName());
        // The viewer receives a drawable resource id, not a file path.
        assertEquals(R.drawable.sample1, view.getIntExtra("INTENT_IMAGE_ID", 0));

        shadowOf(a).clickMenuItem(R.id.action_delete_btn);
        shadowOf(a).clickMenuItem(R.id.action_check_all);
        shadowOf(a).clickMenuItem(R.id.action_delete);
        // These menu items are clicked in the order a user would: enter delete mode, check all,
        // then delete. Starting from the 16 cells above, the screen must answer with the
        // empty_selet toast.
        assertEquals(app.getString(R.string.empty_selet), ShadowToast.getTextOfLatestToast());
        // Back is sent before the add item is clicked.
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);

        shadowOf(a).clickMenuItem(R.id.action_add);
        Intent folders = shadowOf(a).getNextStartedActivity();
        assertEquals(SampleImageFolderListActivity.class.getName(), folders.getComponent().getClassName());
        // The next screen gets the category under a different key, categoryname.
        assertEquals("SCALP", folders.getStringExtra("categoryname"));
    }

    @Test
    public void folderListAndAddSaveTheCheckedPictures() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // files is static and shared with SamplePictureTest, so leftovers are cleared first.
        MediaStoreProvider.files.clear();
        MediaStoreProvider.files.add(png(new File(camera, "a.png"), 20, 30));
        MediaStoreProvider.files.add(png(new File(camera, "b.png"), 30, 20));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Marks external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Intent i = new Intent(app, SampleImageFolderListActivity.class).putExtra("categoryname", "SCALP");
        SampleImageFolderListActivity f = Robolectric.buildActivity(SampleImageFolderListActivity.class, i).setup().get();
        idle();
        ListView list = f.findViewById(R.id.list);
        // Both pictures sit in DCIM/Camera, so they collapse into a single folder row.
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent add = shadowOf(f).getNextStartedActivity();
        // The folder row passes its directory path under filepath_name.
        assertEquals(camera.getPath(), add.getStringExtra("filepath_name"));

        SampleImageAddActivity a = Robolectric.buildActivity(SampleImageAddActivity.class, add).setup().get();
        idle();
        assertEquals(2, ((GridView) a.findViewById(R.id.PhoneImageGrid)).getCount());
        shadowOf(a).clickMenuItem(R.id.action_check_all);
        // With two pictures checked, the action bar title reads "2 selected".
        assertEquals("2 selected", a.getActionBar().getTitle().toString());
        shadowOf(a).clickMenuItem(R.id.action_save);
        // Lets the posted result of the save finish before the result code is read.
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // Counts only names starting with sample_, so other files in the sample directory do not
        // affect the count of 2.
        String[] saved = new File(Common.getSampleDir(app)).list((d, n) -> n.startsWith("sample_"));
        assertEquals(2, saved.length);

        // Handing the add screen's OK result back to the folder list makes it finish too, so both
        // screens close.
        shadowOf(f).receiveResult(add, Activity.RESULT_OK, null);
        assertTrue(f.isFinishing());
    }
}
