/*
 * Exercises MainActivity's start-up under Robolectric: the runtime permission request and its
 * answers, the equipment dialog with its don't-show-again tick, the section buttons, and the USB
 * permission path into diagnosis. Setup clears the camera activity held by Common, and after every
 * test the customer presenter is force-closed. Permission answers are fed by calling
 * onRequestPermissionsResult directly with request code 1000, while Host.grantPermissions makes
 * checkSelfPermission agree. The section buttons get click listeners after a full grant and none
 * after a partial one.
 */
package com.cyvelio.smartscopeprofessional.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.cyvelio.smartscopeprofessional.Host;
import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.view.album.AlbumMainActivity;
import com.cyvelio.smartscopeprofessional.view.camera.capture.CameraActivity;
import com.cyvelio.smartscopeprofessional.view.customerinformation.CustomerInformationList;
import com.cyvelio.smartscopeprofessional.view.main.MainActivity;
import com.cyvelio.smartscopeprofessional.view.samplepicture.SamplePictureCategoryActivity;
import com.cyvelio.smartscopeprofessional.view.setting.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void host() {
        Host.reportTask();
        Common.setCameraActivity(null);
    }

    @After
    public void closeDatabase() {
        CustomerPresenter.getInstance(RuntimeEnvironment.getApplication()).forceClose();
    }

    @Test
    public void startsAfterPermissionsAndEquipmentDialogStopsWhenTicked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup asks for permissions at once and shows no dialog until they are answered.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Host.grantPermissions(); // the user's "allow" covers every permission asked, as the manifest declares them
        int[] granted = new int[asked.length];
        for (int i = 0; i < asked.length; i++) granted[i] = main.checkSelfPermission(asked[i]);
        // Six permissions are asked for, and an all-zero array equals six PERMISSION_GRANTED
        // values because that constant is 0.
        assertEquals(6, asked.length);
        assertArrayEquals(new int[6], granted);
        main.onRequestPermissionsResult(1000, asked, granted);
        for (int id : new int[] {R.id.btn_diagnosis, R.id.btn_manage, R.id.btn_album, R.id.btn_manage_sample, R.id.icon_setting})
            assertTrue(main.findViewById(id).hasOnClickListeners());
        // The equipment dialog appears after the grant, and ticking cb_show_again before pressing
        // btn_first stores that choice.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_show_again)).setChecked(true);
        dialog.findViewById(R.id.btn_first).performClick();
        assertFalse(dialog.isShowing());

        // A second MainActivity shows no new dialog, since the latest one is still the dialog
        // dismissed above.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusedPermissionAsksAgainOrFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        String[] asked = first.requestedPermissions;
        // A single denied entry brings up an explanation dialog and leaves the activity open.
        main.onRequestPermissionsResult(1000, asked, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        // The positive button asks again, which produces a new request object.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(main).getLastRequestedPermission());
        assertFalse(main.isFinishing());

        int ok = PackageManager.PERMISSION_GRANTED, no = PackageManager.PERMISSION_DENIED;
        // A partial grant still leaves the section buttons without listeners.
        main.onRequestPermissionsResult(1000, asked, new int[] {ok, ok, ok, ok, no, no}); // camera and phone refused
        assertFalse(main.findViewById(R.id.btn_album).hasOnClickListeners());
        // Another refusal, answered with the negative button, finishes the activity.
        main.onRequestPermissionsResult(1000, asked, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(main.findViewById(R.id.btn_album).hasOnClickListeners());
    }

    @Test
    public void eachButtonOpensItsSection() throws Exception {
        Host.grantPermissions();
        // Permissions and a permitted scope are in place before start, so every button opens its
        // screen straight away, with diagnosis last in the table.
        Host.attachScope(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.btn_manage, R.id.btn_album, R.id.btn_manage_sample, R.id.icon_setting, R.id.btn_diagnosis};
        Class<?>[] opens = {CustomerInformationList.class, AlbumMainActivity.class,
                SamplePictureCategoryActivity.class, SettingsActivity.class, CameraActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void diagnosisAsksForScopePermissionThenOpensCamera() throws Exception {
        Host.grantPermissions();
        // Without USB permission, the diagnosis click starts nothing and waits for the USB answer.
        UsbDevice scope = Host.attachScope(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_diagnosis).performClick();
        main.findViewById(R.id.btn_manage).performClick(); // ignored while the scope request is open
        assertNull(shadowOf(main).getNextStartedActivity());

        // the user's "allow" in the system's USB dialog comes back to the app's pending intent
        main.sendBroadcast(new Intent("com.cyvelio.smartscopeprofessional.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, scope).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        // The granted broadcast alone opens the camera.
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
