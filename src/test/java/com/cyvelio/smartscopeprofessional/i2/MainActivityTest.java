package com.cyvelio.smartscopeprofessional.i2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Host.grantPermissions();
        int[] granted = new int[asked.length];
        main.onRequestPermissionsResult(1000, asked, granted);
        for (int id : new int[] {R.id.btn_diagnosis, R.id.btn_manage, R.id.btn_album, R.id.btn_manage_sample, R.id.icon_setting})
            assertTrue(main.findViewById(id).hasOnClickListeners());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_show_again)).setChecked(true);
        dialog.findViewById(R.id.btn_first).performClick();
        assertFalse(dialog.isShowing());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusedPermissionFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        main.onRequestPermissionsResult(1000, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
        assertNull(main.findViewById(R.id.btn_album).hasOnClickListeners() ? "wired" : null);
    }

    @Test
    public void eachButtonOpensItsSection() throws Exception {
        Host.grantPermissions();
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
    public void diagnosisWithoutScopeSaysNotConnected() throws Exception {
        Host.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_diagnosis).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.not_connect), ShadowToast.getTextOfLatestToast());
    }
}
