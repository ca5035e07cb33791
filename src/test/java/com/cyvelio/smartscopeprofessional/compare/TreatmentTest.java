/*
 * TreatmentTest drives the treatment screens: the history list, the day sheet, the image viewer,
 * the zoom view and the video player. Each test starts on a reset presenter with one saved
 * customer, creates history rows and PNG files through Fixture, then checks views, database rows,
 * started intents and toasts. Robolectric records started activities without launching them, so
 * tests take the next started intent and build the target themselves through start. NATIVE
 * graphics mode gives real bitmap decoding, which the pixel-colour checks and the subsampled width
 * check depend on.
 */
package com.cyvelio.smartscopeprofessional.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.view.extandview.ImageViewEx;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.TreatmentImageViewerActivity;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.TreatmentInformationActivity;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.TreatmentInformationDayActivity;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TreatmentTest {
    @Before
    public void setUp() {
        // The customer is stored with an empty signature path, so the rows each test adds belong
        // to an existing customer.
        Fixture.reset();
        Fixture.customer("");
    }

    @After
    public void tearDown() {
        // Resetting again means the next test does not pick up this test's presenter or database.
        Fixture.reset();
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Checking the explicit component first makes a wrongly targeted intent fail here instead
        // of opening the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void confirmDialog() {
        // Clicks btn_second on the most recent dialog; in these tests that button accepts the edit
        // or the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();
    }

    @Test
    public void historyList_showsRecords_tapOpensDay_longPressDeletes() throws Exception {
        Fixture.record("05", "crown", Fixture.png("a.png", Color.RED), "");
        // The assertions below expect list position 1 to be this later record (day 07, nape,
        // green), not the first insert.
        int second = Fixture.record("07", "nape", Fixture.png("b.png", Color.GREEN), "");
        // The extras CustomerInfoActivity puts for its treatment history button
        TreatmentInformationActivity a = Robolectric.buildActivity(TreatmentInformationActivity.class,
                new Intent(Fixture.app(), TreatmentInformationActivity.class)
                        .putExtra("INTENT_CUSTOMER_NAME", "Kim").putExtra("INTENT_CUSTOMER_PHONE", Fixture.PHONE))
                .setup().get();
        ListView list = a.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Year "2024", month "03" and day "07" are shown joined with dots.
        assertEquals("2024.03.07", ((TextView) row.findViewById(R.id.dia_yymmdd)).getText().toString());
        assertEquals("nape", ((TextView) row.findViewById(R.id.pre_state)).getText().toString());
        assertEquals(Color.GREEN, Fixture.colorOf(row.findViewById(R.id.thumnail_image)));

        // The item click must start the day screen with this row's database id in
        // INTENT_CUSTOMER_PREID.
        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(second, open.getIntExtra("INTENT_CUSTOMER_PREID", -1));
        assertEquals("nape", ((TextView) start(open, TreatmentInformationDayActivity.class)
                .findViewById(R.id.tdiagnosis_part)).getText().toString());

        // A long press on position 0 (the crown row) followed by confirmation must remove that row
        // from both the list and the database. Because one row remains, the no_list placeholder
        // stays hidden.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        confirmDialog();
        assertEquals(1, list.getCount());
        assertEquals(1, Fixture.presenter().getCustomerPreItems(Fixture.PHONE).length);
        assertEquals(View.GONE, a.findViewById(R.id.no_list).getVisibility());
    }

    @Test
    public void historyList_recordWithMissingImageShowsNoThumbnail() {
        // The path names a file that is never written, so the thumbnail cannot be decoded.
        Fixture.record("05", "crown", new File(Fixture.app().getFilesDir(), "gone.png").getPath(), "");
        TreatmentInformationActivity a = Robolectric.buildActivity(TreatmentInformationActivity.class,
                new Intent(Fixture.app(), TreatmentInformationActivity.class)
                        .putExtra("INTENT_CUSTOMER_NAME", "Kim").putExtra("INTENT_CUSTOMER_PHONE", Fixture.PHONE))
                .setup().get();
        ListView list = a.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        // The thumbnail still holds a BitmapDrawable, but its bitmap is expected to be null.
        assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumnail_image)).getDrawable()).getBitmap());
    }

    @Test
    public void daySheet_editsInPlace_photoOpensViewer_menuSharesDiagnosesDeletes() throws Exception {
        int id = Fixture.record("05", "crown", Fixture.png("a.png", Color.RED), "");
        TreatmentInformationDayActivity a = Fixture.day(id);
        assertEquals("dry", ((TextView) a.findViewById(R.id.tdiagnosis_content)).getText().toString());

        // Tapping the prescription block opens an edit dialog. The confirmed text must appear on
        // screen and also be written back to the same database row.
        a.findViewById(R.id.ll_prescription_info_layout).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_text)).setText("shampoo");
        confirmDialog();
        assertEquals("shampoo", ((TextView) a.findViewById(R.id.tprescription_content)).getText().toString());
        assertEquals("shampoo", Fixture.presenter().getCustomerPreItem(id).getPrescriptionContent());

        // photo1 opens the viewer; a red pixel in the viewer shows it loaded a.png.
        a.findViewById(R.id.photo1).performClick();
        TreatmentImageViewerActivity viewer = start(shadowOf(a).getNextStartedActivity(), TreatmentImageViewerActivity.class);
        assertEquals(Color.RED, Fixture.colorOf(viewer.findViewById(R.id.image_viewer)));

        // Share must start a chooser. Diagnosis, with no device attached, only shows the
        // not_connect toast.
        shadowOf(a).clickMenuItem(R.id.treatment_shared);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).clickMenuItem(R.id.treatment_diagnosis);
        assertEquals(a.getString(R.string.not_connect), ShadowToast.getTextOfLatestToast());

        // A confirmed delete finishes the screen and removes the row, so looking up its id returns
        // null.
        shadowOf(a).clickMenuItem(R.id.treatment_delete);
        confirmDialog();
        assertTrue(a.isFinishing());
        assertNull(Fixture.presenter().getCustomerPreItem(id));
    }

    @Test
    public void videoRecord_hidesPhotoMenus_opensPlayer_missingFileRefused() throws Exception {
        // Sixteen zero bytes are enough because these checks only need the file to exist and its
        // path to be passed on.
        File video = new File(Fixture.app().getFilesDir(), "v.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        // The record has an empty image path and only a video path.
        TreatmentInformationDayActivity a = Fixture.day(Fixture.record("05", "crown", "", video.getPath()));
        assertEquals(View.GONE, a.findViewById(R.id.photo1).getVisibility());
        // A PopupMenu's menu serves as a standalone Menu so the activity's create and prepare
        // callbacks can be run directly. For a video record, share and division are hidden and
        // delete stays visible.
        Menu menu = new PopupMenu(a, null).getMenu();
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.treatment_shared).isVisible());
        assertFalse(menu.findItem(R.id.treatment_division).isVisible());
        assertTrue(menu.findItem(R.id.treatment_delete).isVisible());

        a.findViewById(R.id.imageview_video).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(video.getPath(), play.getStringExtra(VideoPlayerActivity.INTENT_VIDEO_PATH));

        // Once the file is deleted, the same click must start nothing and show
        // string_not_found_media instead.
        video.delete();
        a.findViewById(R.id.imageview_video).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.string_not_found_media), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageViewer_fileIsSubsampledToScreen_resourceShown() throws Exception {
        // 1000x800 px source; the viewer is expected to show it 500 px wide, that is, decoded at
        // half size.
        String big = Fixture.png("big.png", Color.RED, 1000, 800);
        // The extras the sample picture screens put
        ImageView file = start(new Intent(Fixture.app(), TreatmentImageViewerActivity.class)
                .putExtra("INTENT_IMAGE_TYPE", "file").putExtra("INTENT_IMAGE_PATH", big),
                TreatmentImageViewerActivity.class).findViewById(R.id.image_viewer);
        assertEquals(500, file.getDrawable().getIntrinsicWidth());
        // The resource type passes a drawable id instead of a file path.
        ImageView res = start(new Intent(Fixture.app(), TreatmentImageViewerActivity.class)
                .putExtra("INTENT_IMAGE_TYPE", "resource").putExtra("INTENT_IMAGE_ID", R.drawable.sample3),
                TreatmentImageViewerActivity.class).findViewById(R.id.image_viewer);
        assertNotNull(res.getDrawable());
    }

    @Test
    public void zoomView_takesImageFromLayout() {
        // The attribute set supplies only android:src, so the drawable must come from the view
        // reading its layout attributes.
        ImageViewEx view = new ImageViewEx(Fixture.app(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/sample3").build());
        assertNotNull(view.getDrawable());
    }

    @Test
    public void videoPlayer_playsPausesSeeksAndClosesAtEnd_refusesNoPath() throws Exception {
        // The path does not exist; the shadow VideoView only records it and reports the START
        // state.
        VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(Fixture.app(), VideoPlayerActivity.class)
                        .putExtra(VideoPlayerActivity.INTENT_VIDEO_PATH, "/v.mp4")).setup().get();
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.videoview));
        assertEquals("/v.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Registering media info for "/v.mp4" with a 65000 ms duration lets the shadow MediaPlayer
        // accept and prepare that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/v.mp4"), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("/v.mp4");
        mp.prepare();
        // ShadowVideoView does not play anything, so its duration is set by hand before onPrepared
        // is fired.
        video.setDuration(65000);
        video.getOnPreparedListener().onPrepared(mp);
        // 65000 ms is 0 h, 1 min, 5 s, which is shown as "0:01:05".
        assertEquals("0:01:05", ((TextView) a.findViewById(R.id.textview_duration)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_control).getVisibility());
        Fixture.press(a.findViewById(R.id.layout_root), 0); // a tap on the video hides the controls
        assertEquals(View.GONE, a.findViewById(R.id.layout_control).getVisibility());
        // A second press 100 ms later toggles the controls back to visible.
        Fixture.press(a.findViewById(R.id.layout_root), 100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_control).getVisibility());

        // Two steps forward and one back leave a net of one step: seek bar progress 1 and position
        // text "0:00:01".
        a.findViewById(R.id.button_front).performClick();
        a.findViewById(R.id.button_front).performClick();
        a.findViewById(R.id.button_back).performClick();
        assertEquals(1, ((SeekBar) a.findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:00:01", ((TextView) a.findViewById(R.id.textview_current_pos)).getText().toString());

        // The play toggle alternates the view between PAUSE and START.
        a.findViewById(R.id.togglebutton_play).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        a.findViewById(R.id.togglebutton_play).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // When playback completes, the player finishes itself.
        video.getOnCompletionListener().onCompletion(mp);
        assertTrue(a.isFinishing());

        // With no path extra, the player finishes at once and shows string_not_found_media.
        VideoPlayerActivity none = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(a.getString(R.string.string_not_found_media), ShadowToast.getTextOfLatestToast());
    }
}
