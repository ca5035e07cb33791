/*
 * Robolectric tests of the album screens, built on customer, record, png, idle, app and db from
 * AlbumTestBase. They cover the album list: its counts, search by name and by phone, and the
 * signature request that comes before a gallery opens. They also cover the gallery's day view,
 * multi-select, share, delete and start of a diagnosis. Further tests check that gallery groups
 * stay one per date, newest first, and that recycled album tiles and gallery cells still get their
 * own pictures.
 */
package com.cyvelio.smartscopeprofessional.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.Host;
import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.view.album.AlbumGalleryActivity;
import com.cyvelio.smartscopeprofessional.view.album.AlbumGalleryExpandAdapter;
import com.cyvelio.smartscopeprofessional.view.album.AlbumGalleryItem;
import com.cyvelio.smartscopeprofessional.view.album.AlbumGalleryItemView;
import com.cyvelio.smartscopeprofessional.view.album.AlbumMainActivity;
import com.cyvelio.smartscopeprofessional.view.album.AlbumMainAdapter;
import com.cyvelio.smartscopeprofessional.view.album.AlbumMainItem;
import com.cyvelio.smartscopeprofessional.view.camera.capture.CameraActivity;
import com.cyvelio.smartscopeprofessional.view.customerinformation.PersonalInformationCollectionAgreement;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.TreatmentInformationDayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends AlbumTestBase {

    @Test
    public void albumListsSearchesAndAsksForASignatureFirst() throws Exception {
        // Kim has a signature path and Lee has none, which decides whether a tap asks for a
        // signature first.
        CustomerInfoItem kim = customer("Kim", "0101", "/s/Kim0101.png");
        customer("Lee", "0202", "");
        record(kim, "2020", "1", "2", png(new File(app.getFilesDir(), "d/a.png"), 40, 30));
        String last = png(new File(app.getFilesDir(), "d/b.png"), 40, 30);
        // Two records on two days, so Kim's tile counts 2 pictures and shows the later one.
        record(kim, "2020", "1", "3", last);

        AlbumMainActivity a = Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
        idle();
        TextView count = a.findViewById(R.id.txtCustomerCount);
        GridView grid = a.findViewById(R.id.listview_customer);
        assertEquals("2 customers", count.getText().toString());
        AlbumMainItem k = (AlbumMainItem) grid.getAdapter().getItem(0);
        assertEquals(2, k.getPictureCount());
        assertEquals(last, k.getImagePath());

        shadowOf(a).clickMenuItem(R.id.album_search);
        idle();
        // a record saved while a search is shown puts the newest picture on the tile
        ((EditText) a.findViewById(R.id.edit_search)).setText("Kim");
        idle();
        String newest = png(new File(app.getFilesDir(), "d/c.png"), 40, 30);
        record(kim, "2020", "1", "4", newest);
        assertEquals(newest, ((AlbumMainItem) grid.getAdapter().getItem(0)).getImagePath());
        ((EditText) a.findViewById(R.id.edit_search)).setText("02");
        idle();
        assertEquals("1 customers", count.getText().toString());
        // Lee has no signature, so the tap opens the agreement screen in sign-only mode instead of
        // the gallery.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Intent sign = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonalInformationCollectionAgreement.class.getName(), sign.getComponent().getClassName());
        assertTrue(sign.getBooleanExtra("AGREE_SIGN_ONLY", false));
        String drawn = png(new File(app.getCacheDir(), "sign.png"), 10, 10);
        // Returning a drawn signature makes the album store it and then open the gallery.
        shadowOf(a).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("SIGN_IMAGE_PATH", drawn));
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        CustomerInfoItem lee = gallery.getParcelableExtra("INTENT_CUSTOMER_INFO");
        assertEquals("0202", lee.getPhone());
        // The stored file is named from the name and phone, in the customer sign directory, and
        // the database row points to it.
        String stored = Common.getCustomerSignDir(app) + "/Lee0202.png";
        assertTrue(new File(stored).exists());
        assertEquals(stored, db.getCustomerInfo(lee.getID()).getSignImagePath());
    }

    @Test
    public void galleryOpensSelectsSharesDeletesAndStartsDiagnosis() throws Exception {
        CustomerInfoItem kim = customer("Kim", "0101", "/s/Kim0101.png");
        for (int i = 0; i < 3; i++)
            record(kim, "2021", "5", i < 2 ? "1" : "2", png(new File(app.getFilesDir(), "d/p" + i + ".png"), 40, 30));
        AlbumGalleryActivity a = openGallery(kim).get();
        assertEquals("Kim(3)", a.getActionBar().getTitle().toString());
        ExpandableListView lv = a.findViewById(R.id.expand_listview);
        // The first group is the newest day, 2.
        AlbumGalleryItem newest = (AlbumGalleryItem) lv.getExpandableListAdapter().getChild(0, 0);
        assertEquals("2", newest.getDay());

        // A plain tap on a cell outside selection opens that record's day view by its id.
        cells(lv).get(0).performClick();
        Intent day = shadowOf(a).getNextStartedActivity();
        assertEquals(TreatmentInformationDayActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(newest.getID(), day.getIntExtra("INTENT_CUSTOMER_PREID", -1));

        // A long click starts selection with cell 1, and the tap on cell 2 then adds it, so 2 are
        // selected.
        cells(lv).get(1).performLongClick();
        cells(lv).get(2).performClick();
        assertEquals("2 selected", a.getActionBar().getTitle().toString());
        // marks survive a redraw of the rows
        ((BaseExpandableListAdapter) lv.getExpandableListAdapter()).notifyDataSetChanged();
        idle();
        assertEquals(View.VISIBLE, cells(lv).get(1).findViewById(R.id.gallery_cell_selected).getVisibility());
        assertEquals(View.VISIBLE, cells(lv).get(2).findViewById(R.id.gallery_cell_selected).getVisibility());

        shadowOf(a).clickMenuItem(R.id.album_shared);
        // The share goes through a chooser that wraps a SEND_MULTIPLE with one file-provider URI
        // per selected picture.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.cyvelio.smartscopeprofessional.fileprovider", uris.get(0).getAuthority());
        assertTrue(new File(Common.getExportDir(), "p1.png").exists());

        shadowOf(a).clickMenuItem(R.id.select_all);
        // Select all marks all three, and tapping cell 0 unmarks it, so two are deleted once the
        // dialog's second button confirms.
        cells(lv).get(0).performClick();
        shadowOf(a).clickMenuItem(R.id.album_delete);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_second)).performClick();
        idle();
        assertEquals("Kim(1)", a.getActionBar().getTitle().toString());
        assertEquals(1, db.getCustomerPreItems("0101").length);

        // A permitted scope must be plugged in for the diagnosis item to start the camera.
        Host.attachScope(true);
        shadowOf(a).clickMenuItem(R.id.album_diagnosis);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("0101", ((CustomerInfoItem) camera.getParcelableExtra("INTENT_CUSTOMER_INFO")).getPhone());
    }

    @Test
    public void galleryKeepsEveryDateApartNewestFirst() throws Exception {
        CustomerInfoItem kim = customer("Kim", "0101", "/s/Kim0101.png");
        record(kim, "2016", "1", "11", "/x/a.png");
        // Without zero padding, 2016-1-11 and 2016-11-1 would both read "2016111", so these two
        // check that the dates stay apart.
        record(kim, "2016", "11", "1", "/x/b.png");
        for (int d = 1; d <= 28; d++)
            for (int m = 2; m <= 3; m++) record(kim, "2017", "" + m, "" + d, "/x/c.png");
        ExpandableListView lv = openGallery(kim).get().findViewById(R.id.expand_listview);
        int groups = lv.getExpandableListAdapter().getGroupCount();
        assertEquals(58, groups);
        // "9999" sorts after any real key, so the first group always passes.
        String prev = "9999";
        for (int g = 0; g < groups; g++) {
            AlbumGalleryItem it = (AlbumGalleryItem) lv.getExpandableListAdapter().getChild(g, 0);
            // Zero-padded yyyyMMdd makes string order equal date order, so 2017-3-28 becomes
            // "20170328".
            String key = String.format("%s%02d%02d", it.getYear(), Integer.parseInt(it.getMonth()), Integer.parseInt(it.getDay()));
            // Strictly smaller means newest first and no two groups sharing a date.
            assertTrue(key + " after " + prev, key.compareTo(prev) < 0);
            prev = key;
        }
    }

    @Test
    public void albumTileRedrawnForAnotherCustomerShowsItsBirthAndTheFirstLoadsAgain() throws Exception {
        CustomerInfoItem kim = new CustomerInfoItem(), lee = new CustomerInfoItem();
        kim.setSex("female");
        lee.setSex("male");
        // Only Lee has a birth date, so reusing Kim's tile for Lee must show Lee's own data.
        lee.setYear("1990");
        lee.setMonth("5");
        lee.setDay("3");
        ArrayList<AlbumMainItem> items = new ArrayList<>();
        items.add(new AlbumMainItem(kim, "Kim", "0101", png(new File(app.getFilesDir(), "d/k.png"), 40, 30), null, 1));
        items.add(new AlbumMainItem(lee, "Lee", "0202", png(new File(app.getFilesDir(), "d/l.png"), 40, 30), null, 1));
        AlbumMainAdapter adapter = new AlbumMainAdapter(app, items);
        View tile = adapter.getView(0, null, null);
        adapter.getView(1, tile, null); // scrolled on before Kim's picture came
        assertEquals(View.VISIBLE, tile.findViewById(R.id.txt_itemPhone).getVisibility());
        idle();
        // A fresh tile for Kim after the queue drains must still get its picture, even though the
        // first load was cut off by the reuse.
        View again = adapter.getView(0, null, null);
        idle();
        assertNotNull(((ImageView) again.findViewById(R.id.img_itemImage)).getDrawable());
    }

    @Test
    public void galleryClosesUnfocusedAndARecycledCellTakesItsOwnPicture() throws Exception {
        Intent i = new Intent(app, AlbumGalleryActivity.class).putExtra("INTENT_CUSTOMER_INFO", customer("Kim", "0101", ""));
        // Created and destroyed without ever gaining window focus, which must not fail.
        Robolectric.buildActivity(AlbumGalleryActivity.class, i).setup().destroy();

        ArrayList<ArrayList<AlbumGalleryItem>> groups = new ArrayList<>();
        for (int g = 0; g < 2; g++) {
            groups.add(new ArrayList<>());
            groups.get(g).add(new AlbumGalleryItem(g, "2021", "5", "" + (g + 1), png(new File(app.getFilesDir(), "d/g" + g + ".png"), 40, 30), ""));
        }
        AlbumGalleryExpandAdapter adapter = new AlbumGalleryExpandAdapter(app, groups, 1);
        View row = adapter.getChildView(0, 0, true, null, null);
        idle();
        Drawable first = ((ImageView) row.findViewById(R.id.gallery_cell_imageview)).getDrawable();
        // A cell for group 1 created here is still loading when the same request reuses row at the
        // next line.
        adapter.getChildView(1, 0, true, null, null); // another row's cell is still loading day 2
        adapter.getChildView(1, 0, true, row, null);
        idle();
        Drawable shown = ((ImageView) row.findViewById(R.id.gallery_cell_imageview)).getDrawable();
        assertNotNull(shown);
        // The reused row must end up with a different drawable from group 0's, not keep the old
        // one.
        assertNotSame(first, shown);
    }

    private ActivityController<AlbumGalleryActivity> openGallery(CustomerInfoItem c) {
        // the intent the album starts; the window gaining focus is the host's part
        Intent i = new Intent(app, AlbumGalleryActivity.class).putExtra("INTENT_CUSTOMER_INFO", c);
        // The queue is drained before and after focus, so the work each step posts has run when
        // the test looks.
        ActivityController<AlbumGalleryActivity> ctl = Robolectric.buildActivity(AlbumGalleryActivity.class, i).setup();
        idle();
        ctl.windowFocusChanged(true);
        idle();
        return ctl;
    }

    /** The shown grid cells, in order. */
    private static List<View> cells(ViewGroup g) {
        // Recurses through nested groups and keeps only visible AlbumGalleryItemView cells, so
        // hidden placeholder cells are skipped.
        List<View> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof AlbumGalleryItemView) {
                if (v.getVisibility() == View.VISIBLE) out.add(v);
            } else if (v instanceof ViewGroup) out.addAll(cells((ViewGroup) v));
        }
        return out;
    }
}
