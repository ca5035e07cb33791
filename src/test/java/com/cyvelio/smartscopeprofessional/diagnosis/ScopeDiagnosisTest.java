/*
 * Runs diagnosis end to end under Robolectric with native graphics. Common.startDiagnosis is
 * called from a plain activity, the intent it starts is built into CameraActivity, and the tests
 * wait until the SurfaceCamera preview runs before pressing buttons or the scope's capture key.
 * Setup registers a video encoder and a battery level, and the scope comes from Host.attachScope
 * with or without USB permission. Frames and state arrive from other threads, so waitFor keeps
 * draining the main looper until a condition holds. Captures and recordings land in the diagnosis
 * directory, where the tests count and decode them, and the screens that follow are checked
 * through the intents they start.
 */
package com.cyvelio.smartscopeprofessional.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelio.model.uvc.jni.NativeInterface;
import com.cyvelio.model.uvc.jni.SurfaceCamera;
import com.cyvelio.smartscopeprofessional.Host;
import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.SharedPrefs;
import com.cyvelio.smartscopeprofessional.model.util.Utility;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.view.album.AlbumMainActivity;
import com.cyvelio.smartscopeprofessional.view.battery.BatteryReceiver;
import com.cyvelio.smartscopeprofessional.view.camera.capture.CameraActivity;
import com.cyvelio.smartscopeprofessional.view.camera.capture.ImageCaptureFragment;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.DivisionFourActivity;
import com.cyvelio.smartscopeprofessional.view.camera.viewer.DivisionTwoActivity;
import com.cyvelio.smartscopeprofessional.view.customerinformation.CustomerInformationList;
import com.cyvelio.smartscopeprofessional.view.customerinformation.PersonalInformationCollectionAgreement;
import com.cyvelio.smartscopeprofessional.view.customerinformation.PrescriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Diagnosis through Common.startDiagnosis into CameraActivity, with the scope attached by the host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScopeDiagnosisTest {
    /**
     * Action of the broadcast the tests send to answer a pending USB permission request.
     */
    private static final String USB_PERMISSION = "com.cyvelio.smartscopeprofessional.USB_PERMISSION";
    private final Context app = RuntimeEnvironment.getApplication();
    private UsbDevice scope;
    /**
     * Kept so tearDown can take the camera activity through pause, stop and destroy.
     */
    private ActivityController<CameraActivity> camera;

    @Before
    public void hostPart() {
        // A video/avc encoder whose input buffers are smaller than a VGA frame.
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        // Input buffers are 64 KiB, while a 640x480 YUV420 frame needs 640*480*3/2 = 460800 bytes.
        // The encoder copies each input buffer to its output unchanged.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        // At 50 the battery does not block diagnosis, and noDeviceOrLowBatteryRefuses lowers it to
        // 10 to get the refusal.
        BatteryReceiver.setRatio(50);
    }

    @After
    public void tearDown() {
        if (camera != null) camera.pause().stop().destroy();
        // Clearing the camera activity held by Common keeps one test's activity from reaching the
        // next.
        Common.setCameraActivity(null);
        // The static field is checked first so tearDown does not create a presenter only to close
        // it.
        if (ReflectionHelpers.getStaticField(CustomerPresenter.class, "instance") != null) {
            CustomerPresenter.getInstance(app).forceClose();
        }
    }

    private void attach(boolean permission) {
        scope = Host.attachScope(permission);
    }

    /**
     * Polls for up to 15 seconds with 10 ms sleeps, idling the main looper on each pass so that
     * work posted from camera or encoder threads runs, and fails on timeout.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // One more idle flushes whatever was posted together with the change that made the
        // condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts diagnosis from a plain screen as the other screens do and opens what it started. */
    private CameraActivity startDiagnosis(CustomerInfoItem customer) {
        // A bare Activity plays the caller, so the INTENT_PARENT_ACTIVITY extra asserted below is
        // its class name.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Common.startDiagnosis(from, customer);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Activity.class.getName(), started.getStringExtra(CameraActivity.INTENT_PARENT_ACTIVITY));
        // Only the intent that startDiagnosis produced is used, so its extras reach
        // CameraActivity.
        camera = Robolectric.buildActivity(CameraActivity.class, started).setup();
        CameraActivity activity = camera.get();
        waitFor(() -> preview(activity).isRunning());
        return activity;
    }

    /**
     * The preview is the first child of frameCamera.
     */
    private static SurfaceCamera preview(CameraActivity activity) {
        return (SurfaceCamera) ((FrameLayout) activity.findViewById(R.id.frameCamera)).getChildAt(0);
    }

    /**
     * Returns null whenever no capture view is showing, which is what the tests wait on.
     */
    private static ImageCaptureFragment capture(CameraActivity activity) {
        return (ImageCaptureFragment) activity.getFragmentManager().findFragmentById(R.id.layout_capture);
    }

    /**
     * A raw down/up pair at (1,1) reaches touch handlers, whereas performClick only calls the
     * click listener.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static CustomerInfoItem customer() {
        CustomerInfoItem item = new CustomerInfoItem();
        item.setName("Kim");
        item.setPhone("01012345678");
        return item;
    }

    /**
     * Clicks a row in the last dialog's list and returns the intent that click started. In these
     * tests row 0 leads to the agreement screen for a still image, and row 1 leads to the customer
     * list for a video.
     */
    private static Intent chooseSave(Activity activity, int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview);
        shadowOf(list).performItemClick(position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void diagnosisStartsPreviewAtTheSizeTheCameraSettingChooses() {
        // HD in the saved setting gives a 1280x720 MJPG preview at 30 fps.
        new SharedPrefs(app).saveStringPrefsValue("CAMERA_SETTING", "HD");
        attach(true);
        SurfaceCamera view = preview(startDiagnosis(null));
        assertEquals(1280, view.getFrameWidth());
        assertEquals(720, view.getFrameHeight());
        assertEquals("MJPG", view.getFrameFmt());
        assertEquals(30, view.getFrameRate());
    }

    @Test
    public void withoutPermissionItAsksAndOpensTheCameraWhenGrantedAndToastsWhenRefused() {
        // Without permission startDiagnosis still returns true because it only asks, and the
        // answer comes back as a USB_PERMISSION broadcast.
        attach(false);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Common.startDiagnosis(from, null));
        app.sendBroadcast(new Intent(USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, scope)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        shadowOf(Looper.getMainLooper()).idle();
        // A refused answer shows a toast and starts nothing.
        assertEquals(app.getString(R.string.str_no_access_microscope), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(from).getNextStartedActivity());

        assertTrue(Common.startDiagnosis(from, customer()));
        // The scope is attached again, now with permission, before the grant arrives, and the
        // pending request then starts the camera.
        attach(true);
        app.sendBroadcast(new Intent(USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, scope)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        camera = Robolectric.buildActivity(CameraActivity.class, started).setup();
        waitFor(() -> preview(camera.get()).isRunning());
        // No CAMERA_SETTING is saved in this test, and the preview comes up 640 wide.
        assertEquals(640, preview(camera.get()).getFrameWidth());
    }

    @Test
    public void noDeviceOrLowBatteryRefuses() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // With no scope attached, startDiagnosis returns false and shows the not_connect toast.
        assertFalse(Common.startDiagnosis(from, null));
        assertEquals(app.getString(R.string.not_connect), ShadowToast.getTextOfLatestToast());
        attach(true);
        // With the scope attached, a ratio of 10 is refused as low battery, while the 50 from
        // setup passes.
        BatteryReceiver.setRatio(10);
        assertFalse(Common.startDiagnosis(from, null));
        assertEquals(app.getString(R.string.low_battery), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void stillCaptureSavesPngShowsItAndOffersSaving() throws Exception {
        attach(true);
        CameraActivity activity = startDiagnosis(customer());
        activity.findViewById(R.id.btn_image_capture).performClick();
        waitFor(() -> capture(activity) != null);
        View root = capture(activity).getView();
        // One capture writes exactly one PNG, at the 640x480 preview size.
        File[] pngs = new File(Common.getDiagnosisDir(activity)).listFiles();
        assertEquals(1, pngs.length);
        byte[] png = java.nio.file.Files.readAllBytes(pngs[0].toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());

        root.findViewById(R.id.btn_zoom_in).performClick();
        tap(root.findViewById(R.id.btn_rotate_right));
        // One tap on rotate-right shows 90˚ in the rotation label.
        assertEquals("90˚", ((TextView) root.findViewById(R.id.textview_rotation_value)).getText().toString());
        tap(root.findViewById(R.id.btn_two_partition));
        // Both partition screens are started from the capture view, and the two-way one receives
        // the saved PNG's path.
        Intent two = shadowOf(activity).getNextStartedActivity();
        assertEquals(DivisionTwoActivity.class.getName(), two.getComponent().getClassName());
        assertEquals(pngs[0].getPath(), two.getStringExtra(ImageCaptureFragment.INTENT_IMAGE_PATH));
        tap(root.findViewById(R.id.btn_four_partition));
        assertEquals(DivisionFourActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With a customer passed in, prescribing goes straight to PrescriptionActivity, carrying
        // the image path and the customer.
        tap(root.findViewById(R.id.btn_prescribe));
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrescriptionActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(pngs[0].getPath(), save.getStringExtra("INTENT_CAPTURE_IMAGE"));
        assertEquals("Kim", ((CustomerInfoItem) save.getParcelableExtra(ImageCaptureFragment.INTENT_CUSTOMER_INFO)).getName());
    }

    @Test
    public void captureFinishClosesTheCaptureViewAndRecreationKeepsIt() {
        attach(true);
        CameraActivity activity = startDiagnosis(null);
        activity.findViewById(R.id.btn_image_capture).performClick();
        waitFor(() -> capture(activity) != null);
        capture(activity).captureFinish();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(capture(activity));

        activity.findViewById(R.id.btn_image_capture).performClick();
        waitFor(() -> capture(activity) != null);
        // A capture view that is open at recreation is restored in the new activity.
        camera.recreate();
        assertTrue(capture(camera.get()) != null);
    }

    @Test
    public void scopeKeyTogglesCapturesAndEveryCaptureGetsItsOwnFile() {
        attach(true);
        CameraActivity activity = startDiagnosis(null);
        // Each key press toggles the capture view: the first press opens it with a new capture and
        // the second closes it. Three rounds must leave three files, so no capture overwrites
        // another.
        for (int i = 1; i <= 3; i++) {
            NativeInterface.pressCaptureKey();
            waitFor(() -> capture(activity) != null);
            NativeInterface.pressCaptureKey();
            waitFor(() -> capture(activity) == null);
        }
        assertEquals(3, new File(Common.getDiagnosisDir(activity)).listFiles().length);

        NativeInterface.pressCaptureKey();
        waitFor(() -> capture(activity) != null);
        // Without a customer, prescribing opens a choice dialog instead of a screen.
        tap(capture(activity).getView().findViewById(R.id.btn_prescribe));
        Intent save = chooseSave(activity, 0);
        assertEquals(PersonalInformationCollectionAgreement.class.getName(), save.getComponent().getClassName());
        assertTrue(save.getStringExtra("INTENT_CAPTURE_IMAGE").endsWith(".png"));
    }

    @Test
    public void savingABitmapOverTwoTakenNamesTakesTheNextFreeName() throws Exception {
        File dir = new File(Common.getDiagnosisDir(app));
        // a.png and a0.png are taken. The expected a00.png shows each taken name getting one more
        // 0 before .png.
        assertTrue(dir.mkdirs() && new File(dir, "a.png").createNewFile() && new File(dir, "a0.png").createNewFile());
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        String[] saved = new String[1];
        // Runs on its own thread so that join can bound the wait at 10 seconds.
        Thread save = new Thread(() -> saved[0] = Utility.saveBitmap(app, new File(dir, "a.png").getPath(), bitmap));
        save.setDaemon(true); // a name loop that never ends must not hold up the run
        save.start();
        save.join(10000);
        assertEquals(new File(dir, "a00.png").getPath(), saved[0]);
    }

    @Test
    public void recordingWritesMp4AndOffersSaving() {
        attach(true);
        CustomerPresenter.getInstance(app).saveCustomerInformation(customer());
        CameraActivity activity = startDiagnosis(null);
        activity.findViewById(R.id.btn_rec_start).performClick();
        // The stop button becoming visible marks that recording has begun.
        waitFor(() -> activity.findViewById(R.id.btn_rec_stop).getVisibility() == View.VISIBLE);
        File dir = new File(Common.getDiagnosisDir(activity));
        waitFor(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0); // frames reach the muxer
        activity.findViewById(R.id.btn_rec_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_rec_start).getVisibility());
        // After stop, the directory holds the single recording, which must be an .mp4.
        File[] files = dir.listFiles();
        assertTrue(files[0].getName().endsWith(".mp4"));
        // Row 1 of the save dialog sends the video path to the customer list.
        Intent save = chooseSave(activity, 1);
        assertEquals(CustomerInformationList.class.getName(), save.getComponent().getClassName());
        assertEquals(files[0].getPath(), save.getStringExtra("INTENT_CAPTURE_VIDEO_PATH"));
        assertTrue(preview(activity).isRunning()); // frames in flight at the stop did not kill the scope's thread
    }

    @Test
    public void recordingStartsAfterAStartTheOutputFileRefused() {
        attach(true);
        CameraActivity activity = startDiagnosis(null);
        // A path inside a directory that does not exist is refused with false, and the record
        // button must still start encoding afterwards.
        assertFalse(preview(activity).startRecording(new File(app.getCacheDir(), "missing/take.mp4").getPath()));
        activity.findViewById(R.id.btn_rec_start).performClick();
        assertTrue(preview(activity).isEncoding());
    }

    @Test
    public void stateArrivingAfterTheCallbackIsRemovedIsDropped() throws InterruptedException {
        attach(true);
        CameraActivity activity = startDiagnosis(null);
        NativeInterface.pressCaptureKey();
        // Spins until the key press has queued something on the main looper, without running it.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
        // The callback is removed before that queued state runs, so idling must not open a capture
        // view.
        preview(activity).removeSurfaceCameraCallback(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(capture(activity));
    }

    @Test
    public void albumShortcutThenDetachingTheScopeClosesTheCamera() {
        attach(true);
        CameraActivity activity = startDiagnosis(null);
        activity.findViewById(R.id.btn_image_load).performClick();
        assertEquals(AlbumMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The device is removed from the UsbManager shadow before the detach broadcast, after
        // which the camera activity must finish and stop the preview.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(scope);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, scope));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(preview(activity).isRunning());
    }
}
