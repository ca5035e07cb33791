/*
 * Exercises the two- and four-panel comparison viewers, with native graphics so pixels can be read
 * back as colours. A viewer is opened either from a history record through the day screen's menu,
 * or directly with the extras a capture supplies. Its controller is kept in split so tearDown can
 * close it, and Fixture is reset before and after each test. Panels are filled by choosing entries
 * in dialogs and grids, then checked by pixel colour and by the rotation and scale that angleOf
 * and scaleOf read from each ImageView's matrix. The last test drives the two grid adapters by
 * hand, holding AsyncTask work in a queue, to check that reused rows end up with their own
 * picture.
 */
package com.cyvelio.smartscopeprofessional.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.DivisionFourActivity;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.DivisionTwoActivity;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.SampleImageAdapter;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.SamplePictureData;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.UserImageAdapter;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.UserPictureData;
import com.cyvelio.smartscopeprofessional.view.customerinformation.PersonalInformationCollectionAgreement;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.TreatmentInformationDayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompareTest {
    /**
     * Null in tests that build no viewer; otherwise the one controller to close in tearDown.
     */
    private ActivityController<? extends Activity> split;

    @Before
    public void setUp() {
        Fixture.reset();
    }

    @After
    public void tearDown() {
        // Follows the lifecycle order, so the viewer is released before the next test.
        if (split != null) split.pause().stop().destroy();
        Fixture.reset();
    }

    /** Opens a split viewer from the day screen's menu, as the user does from a history record. */
    private <T extends Activity> T openFromHistory(int menuId, Class<T> type) throws Exception {
        // Stores a customer, one record with a red picture and the day screen for that record. It
        // clicks the menu item, checks which screen was started, then builds that screen from the
        // started intent.
        Fixture.customer("");
        int id = Fixture.record("05", "crown", Fixture.png("a.png", Color.RED), "");
        TreatmentInformationDayActivity dayActivity = Fixture.day(id);
        shadowOf(dayActivity).clickMenuItem(menuId);
        Intent next = shadowOf(dayActivity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // visible() attaches the window so the layout runs. scaleOf divides by the view width,
        // which is 0 until then.
        split = Robolectric.buildActivity(type, next).setup().visible();
        return type.cast(split.get());
    }

    @Test
    public void twoSplitFromHistory_sampleAndSignedAlbum() throws Exception {
        DivisionTwoActivity a = openFromHistory(R.id.treatment_division2, DivisionTwoActivity.class);
        ImageView left = a.findViewById(R.id.imageview_custom_div2_l);
        // The left panel starts with the record's red picture.
        assertEquals(Color.RED, Fixture.colorOf(left));

        // Right panel: a built-in sample, then full screen shows that sample and back
        a.findViewById(R.id.imageview_div2_add_r).performClick();
        Fixture.pickInDialog(a.getString(R.string.str_sample_picture_t));
        // Two dialogs in a row: first the picture source, then the category.
        Fixture.pickInDialog(a.getString(R.string.str_scalp));
        android.widget.GridView grid = a.findViewById(R.id.gridview_div2_sample_image);
        // A null view is enough because the grid reads only the position, here 1.
        grid.performItemClick(null, 1, 1);
        ImageView right = a.findViewById(R.id.imageview_sample_div2_r);
        assertEquals(View.VISIBLE, right.getVisibility());
        // The right label takes the chosen sample's fixed caption.
        assertEquals("O자탈모", ((TextView) a.findViewById(R.id.textview_div2_day_r)).getText().toString());
        // A tap shows the panel's popup, which holds the full-screen button.
        Fixture.tap(right);
        a.findViewById(R.id.btn_div2_full_r).performClick();
        ImageView full = a.findViewById(R.id.imageview_div2_full);
        // Full screen shows the same colour as the panel it came from.
        assertEquals(Fixture.colorOf(right), Fixture.colorOf(full));
        a.findViewById(R.id.btn_div2_half).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_div2_half_screen).getVisibility());

        // Left panel: the customer's album needs a signature first
        a.findViewById(R.id.btn_div2_add_l).performClick();
        Fixture.pickInDialog(a.getString(R.string.str_customer_album));
        // The album opens the signature screen for a result, so it is read from the for-result
        // list.
        Intent sign = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PersonalInformationCollectionAgreement.class.getName(), sign.getComponent().getClassName());
        String signFile = Fixture.png("sign.png", Color.BLACK);
        shadowOf(a).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("SIGN_IMAGE_PATH", signFile));
        // The returned file is stored for the customer under a new name, ending in the customer's
        // name followed by the phone and ".png".
        assertTrue(Fixture.presenter().getCustomerInfo("Kim", Fixture.PHONE).getSignImagePath().endsWith("Kim" + Fixture.PHONE + ".png"));
        android.widget.GridView album = a.findViewById(R.id.gridview_div2_customer_image);
        // The album lists the one record's picture.
        assertEquals(1, album.getCount());
        album.performItemClick(null, 0, 0);
        assertEquals(Color.RED, Fixture.colorOf(left));
        // Picking from the album closes its grid.
        assertEquals(View.GONE, album.getVisibility());
    }

    @Test
    public void fourSplitFromCapture_tempPicturesRotateZoom() throws Exception {
        Fixture.customer("/sign/x.png");
        String capture = Fixture.png("capture_20240305_101010.png", Color.BLUE);
        // Two pictures in the temporary folder, so the temporary grid has two entries.
        Fixture.png("other.png", Color.GREEN);
        // The extras ImageCaptureFragment puts for the 4-split button
        Intent intent = new Intent(Fixture.app(), DivisionFourActivity.class)
                .putExtra(DivisionFourActivity.INTENT_IMAGE_PATH, capture)
                .putExtra(DivisionFourActivity.INTENT_CUSTOMER_INFO, Fixture.presenter().getCustomerInfo("Kim", Fixture.PHONE));
        split = Robolectric.buildActivity(DivisionFourActivity.class, intent).setup().visible();
        DivisionFourActivity a = (DivisionFourActivity) split.get();
        assertEquals(Color.BLUE, Fixture.colorOf(a.findViewById(R.id.imageview_custom_div4_l_1)));

        a.findViewById(R.id.imageview_div4_add_r_2).performClick();
        Fixture.pickInDialog(a.getString(R.string.str_temporary_picture));
        android.widget.GridView temp = a.findViewById(R.id.gridview_div4_customer_image);
        assertEquals(2, temp.getCount());
        int green = new File(((com.cyvelio.smartscopeprofessional.view.camera.viewer.UserPictureData)
                temp.getAdapter().getItem(0)).imagePath).getName().equals("other.png") ? 0 : 1;
        temp.performItemClick(null, green, green);
        ImageView panel = a.findViewById(R.id.imageview_custom_div4_r_2);
        assertEquals(Color.GREEN, Fixture.colorOf(panel));

        Fixture.tap(panel);
        a.findViewById(R.id.btn_div4_zoom_in_r_2).performClick();
        // One zoom-in step takes the fitted picture to 1.25.
        assertEquals(1.25f, scaleOf(panel), 0.01f);
        a.findViewById(R.id.btn_div4_rotation_r_2).performClick();
        assertEquals(90, angleOf(panel));
        // Rotating keeps the zoom.
        assertEquals(1.25f, scaleOf(panel), 0.01f);
        a.findViewById(R.id.btn_div4_zoom_out_r_2).performClick();
        a.findViewById(R.id.btn_div4_zoom_out_r_2).performClick();
        // From 1.25, two zoom-out steps end at 1, not below, whether a step is additive (1.0 then
        // 0.75) or multiplicative (1.0 then 0.8). Shrinking therefore stops at the fitted size.
        assertEquals(1f, scaleOf(panel), 0.01f);
        a.findViewById(R.id.btn_div4_full_r_2).performClick();
        assertEquals(Color.GREEN, Fixture.colorOf(a.findViewById(R.id.imageview_div4_full)));
        a.findViewById(R.id.btn_div4_half).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_div4_half_screen).getVisibility());
    }

    /**
     * Opens the two-panel viewer with only a blue captured picture and no customer.
     */
    private DivisionTwoActivity openFromCapture() throws Exception {
        String capture = Fixture.png("capture_20240305_101010.png", Color.BLUE);
        Intent intent = new Intent(Fixture.app(), DivisionTwoActivity.class)
                .putExtra(DivisionTwoActivity.INTENT_IMAGE_PATH, capture);
        split = Robolectric.buildActivity(DivisionTwoActivity.class, intent).setup().visible();
        return (DivisionTwoActivity) split.get();
    }

    @Test
    public void rotationStepsFromCurrentAngle_newPictureStartsUpright() throws Exception {
        DivisionTwoActivity a = openFromCapture();
        ImageView left = a.findViewById(R.id.imageview_custom_div2_l);
        TextView label = a.findViewById(R.id.textview_div2_rotation_value_l);
        Fixture.tap(left);
        // Each click adds 90 degrees and wraps from 270 to 0. The label shows the same angle
        // followed by ˚.
        int[] angles = {90, 180, 270, 0, 90};
        for (int angle : angles) {
            a.findViewById(R.id.btn_div2_rotation_l).performClick();
            assertEquals(angle + "˚", label.getText().toString());
            assertEquals(angle, angleOf(left));
        }
        a.findViewById(R.id.btn_div2_add_l).performClick();
        Fixture.pickInDialog(a.getString(R.string.str_temporary_picture));
        ((android.widget.GridView) a.findViewById(R.id.gridview_div2_customer_image)).performItemClick(null, 0, 0);
        // A newly picked picture starts at 0 degrees, so the next click gives 90 rather than 180.
        assertEquals(0, angleOf(left));
        Fixture.tap(left);
        a.findViewById(R.id.btn_div2_rotation_l).performClick();
        assertEquals("90˚", label.getText().toString());
        assertEquals(90, angleOf(left));
    }

    @Test
    public void tapTogglesOnlyItsPanelsPopup_doubleTapDoesNot() throws Exception {
        DivisionTwoActivity a = openFromCapture();
        View popupL = a.findViewById(R.id.layout_div2_popup_l);
        View popupR = a.findViewById(R.id.layout_div2_popup_r);
        a.findViewById(R.id.btn_div2_add_r).performClick();
        Fixture.pickInDialog(a.getString(R.string.str_sample_picture_t));
        Fixture.pickInDialog(a.getString(R.string.str_scalp));
        ((android.widget.GridView) a.findViewById(R.id.gridview_div2_sample_image)).performItemClick(null, 0, 0);
        ImageView left = a.findViewById(R.id.imageview_custom_div2_l);
        ImageView right = a.findViewById(R.id.imageview_sample_div2_r);

        Fixture.tap(left);
        assertEquals(View.VISIBLE, popupL.getVisibility());
        Fixture.tap(right);
        assertEquals(View.VISIBLE, popupR.getVisibility());
        // Opening one panel's popup hides the other's, and a second tap on the same panel hides
        // its own.
        assertEquals(View.GONE, popupL.getVisibility());
        Fixture.tap(right);
        assertEquals(View.GONE, popupR.getVisibility());

        long t = android.os.SystemClock.uptimeMillis();
        // Two presses 100 ms apart form a double tap. Advancing 1000 ms runs any delayed
        // single-tap handling, yet the popup must stay hidden while the picture zooms past 1.1.
        Fixture.press(left, t);
        Fixture.press(left, t + 100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(View.GONE, popupL.getVisibility());
        assertTrue(scaleOf(left) > 1.1f);
    }

    @Test
    public void sampleLoadModeShowsTheScreenAfterTheCategoryDialogCloses() {
        split = Robolectric.buildActivity(DivisionTwoActivity.class, new Intent(Fixture.app(), DivisionTwoActivity.class)
                .putExtra("getimage", "sampleImage")).setup().visible();
        DivisionTwoActivity a = (DivisionTwoActivity) split.get();
        View root = a.findViewById(R.id.division_two_root_layout);
        // Cancelling that first dialog must still leave the screen visible once posted work runs.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.getVisibility());
        // The activity goes through pause and resume before each category pick.
        split.pause().resume();
        Fixture.pickInDialog(a.getString(R.string.str_scalp));
        split.pause().resume(); // the sample grid is open now
        Fixture.pickInDialog(a.getString(R.string.str_scalp));
        assertEquals(View.VISIBLE, root.getVisibility());
    }

    @Test
    public void tempAlbumOfAnUnlistableDiagnosisFolderIsEmpty() throws Exception {
        File dir = new File(Common.getDiagnosisDir(Fixture.app()));
        // Only the parent is made, so a plain file can be created where the diagnosis folder is
        // expected.
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile()); // exists, but File.listFiles gives null
        split = Robolectric.buildActivity(DivisionTwoActivity.class, new Intent(Fixture.app(), DivisionTwoActivity.class)
                .putExtra(DivisionTwoActivity.INTENT_CUSTOMER_PREID, -1)).setup().visible();
        Activity a = split.get();
        a.findViewById(R.id.btn_div2_add_l).performClick();
        Fixture.pickInDialog(a.getString(R.string.str_temporary_picture));
        assertEquals(0, ((android.widget.GridView) a.findViewById(R.id.gridview_div2_customer_image)).getCount());
        // An empty temporary grid shows the no_image view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_image).getVisibility());
    }

    /** Grid rows reused before or while their picture loads; items: a missing file, red, green, blue. */
    @Test
    public void reusedGridRowsShowTheirOwnPicture() throws Exception {
        ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        // Loads now wait in the queue, so the test decides when each decode runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Item 0 points into the diagnosis folder but is never written, so its load fails.
        String[] paths = {new File(Common.getDiagnosisDir(Fixture.app()), "gone.png").getPath(),
                Fixture.png("r.png", Color.RED), Fixture.png("g.png", Color.GREEN), Fixture.png("b.png", Color.BLUE)};
        ArrayList<UserPictureData> user = new ArrayList<>();
        ArrayList<SamplePictureData> sample = new ArrayList<>();
        for (String path : paths) {
            UserPictureData u = new UserPictureData();
            u.imagePath = path;
            user.add(u);
            SamplePictureData s = new SamplePictureData();
            s.SampleText = "s";
            s.defaultSampleImage = -1;
            s.userSampleImagePath = path;
            sample.add(s);
        }
        // The same sequence of row reuse runs against both adapters.
        for (BaseAdapter adapter : new BaseAdapter[]{new UserImageAdapter(Fixture.app(), user),
                new SampleImageAdapter(Fixture.app(), sample)}) {
            ViewGroup parent = new FrameLayout(Fixture.app());
            View row = adapter.getView(0, null, parent);
            runAll(tasks);
            // After its load runs, the missing file shows the broken-image mark.
            assertEquals(View.VISIBLE, row.findViewById(R.id.image_broken).getVisibility());
            adapter.getView(1, row, parent);
            // Reusing the row for item 1 hides the mark at once, before item 1 has loaded.
            assertEquals(View.GONE, row.findViewById(R.id.image_broken).getVisibility());
            tasks.poll().run(); // item 1 decoded, its result not yet delivered
            adapter.getView(2, row, parent);
            shadowOf(Looper.getMainLooper()).idle();
            View other = adapter.getView(1, null, parent);
            // A new row for item 1 shows red without the queue being drained again.
            assertEquals(Color.RED, Fixture.colorOf(other.findViewById(R.id.samplepicture1)));
            adapter.getView(3, row, parent); // the row moves on before item 2's load runs
            adapter.getView(2, other, parent); // item 2, still flagged as loading, on the row showing item 1
            runAll(tasks);
            // The row last given item 2 ends up green, its own picture, not the picture of an item
            // it showed earlier.
            assertEquals(Color.GREEN, Fixture.colorOf(other.findViewById(R.id.samplepicture1)));
        }
    }

    private static void runAll(ArrayDeque<Runnable> tasks) {
        while (!tasks.isEmpty()) tasks.poll().run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int angleOf(ImageView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        // atan2(skewY, scaleX) gives the rotation. A 90-degree matrix has scaleX 0 and a positive
        // skewY, giving 90. Adding 360 before the modulo turns a negative result such as -90 into
        // 270.
        return (int) ((Math.round(Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]))) + 360) % 360);
    }

    /** Scale relative to the fitted picture. */
    static float scaleOf(ImageView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        // The fitted scale is view width over picture width: a 100 px wide picture in a 400 px
        // view fits at 4.
        float fit = (float) view.getWidth() / view.getDrawable().getIntrinsicWidth();
        // The hypotenuse of scaleX and skewY is the zoom whatever the rotation. Divided by the
        // fit, a matrix zoom of 5 in the example above reads 1.25.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]) / fit;
    }
}
