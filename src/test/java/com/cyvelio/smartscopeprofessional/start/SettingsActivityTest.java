/*
 * Robolectric tests of the settings screen: backup and restore of customer data to a second
 * storage volume, the failure toasts, ZipUtils, the rows that start other screens, the info
 * dialogs, the camera-mode pref and the localized help page. SdCard shadows ContextImpl so
 * getExternalFilesDirs reports a card only while its static flag is set. openSettings runs before
 * each test: it sets the flag, makes AsyncTasks run inline, opens MainActivity and builds
 * SettingsActivity from the intent its settings icon starts. The click helpers then let each test
 * drive rows and dialogs and read the toast or intent that follows.
 */
package com.cyvelio.smartscopeprofessional.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.Host;
import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.util.SharedPrefs;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.view.help.HelperActivity;
import com.cyvelio.smartscopeprofessional.view.main.MainActivity;
import com.cyvelio.smartscopeprofessional.view.setting.SettingsActivity;
import com.cyvelio.smartscopeprofessional.view.setting.ZipUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.SdCard.class)
public class SettingsActivityTest {
    /** The host's second storage volume (a micro SD card), as getExternalFilesDirs reports it. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class SdCard extends ShadowContextImpl {
        /**
         * Static, so it is shared by every test; openSettings sets it back to true before each
         * one.
         */
        static boolean inserted;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Element 0 of the default answer is kept as the primary volume.
            File primary = super.getExternalFilesDirs(type)[0];
            // One element means no card, which the no-card test expects to end in the no_sdcard
            // toast.
            if (!inserted) return new File[] {primary};
            // The card folder lives under Robolectric's temp directory and is created before it is
            // returned, so tests can write into it.
            File card = RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard1")
                    .resolve("Android/data/com.cyvelio.smartscopeprofessional/files").toFile();
            card.mkdirs();
            return new File[] {primary, card};
        }
    }

    private SettingsActivity settings;

    @Before
    public void openSettings() throws Exception {
        SdCard.inserted = true;
        // AsyncTask background work now runs on the calling thread, so export and import finish
        // inside the click; work they post to the main looper still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Host.grantPermissions();
        Host.reportTask();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.icon_setting).performClick();
        // Building from the started intent gives SettingsActivity the same intent a real launch
        // from MainActivity would.
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void closeDatabase() {
        // Runs after every test, including ones that never touched customer data.
        CustomerPresenter.getInstance(settings).forceClose();
    }

    /**
     * btn_second of the newest dialog confirms the action; idle() then runs the main-thread work
     * left by the inline task, so the toast exists before the caller asserts.
     */
    private void clickAndConfirm(int row) {
        settings.findViewById(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the intent the click started, or null if it started none.
     */
    private Intent click(int row) {
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void backupThenRestoreBringsBackDeletedCustomer() {
        CustomerInfoItem customer = new CustomerInfoItem();
        customer.setName("Kim");
        customer.setPhone("01012345678");
        assertTrue(CustomerPresenter.getInstance(settings).saveCustomerInformation(customer));

        // The export writes the saved customer to the card, so the later import can bring back the
        // row deleted between the two.
        clickAndConfirm(R.id.data_export);
        assertEquals(settings.getString(R.string.export_data), ShadowToast.getTextOfLatestToast());
        CustomerPresenter.getInstance(settings).deleteCustomerInformation("01012345678");
        assertFalse(CustomerPresenter.getInstance(settings).phoneNumberExist("01012345678"));

        clickAndConfirm(R.id.data_import);
        assertEquals(settings.getString(R.string.import_data), ShadowToast.getTextOfLatestToast());
        assertTrue(CustomerPresenter.getInstance(settings).phoneNumberExist("01012345678"));
    }

    @Test
    public void restoreWithoutBackupSaysNoFileAndStaysUsable() {
        clickAndConfirm(R.id.data_import);
        assertEquals(settings.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
        // A help click still starting HelperActivity shows the screen keeps working after the
        // failed restore.
        assertEquals(HelperActivity.class.getName(), click(R.id.help).getComponent().getClassName());
    }

    @Test
    public void backupAndRestoreThatFailSaySo() throws Exception {
        // Index 1 is the card folder SdCard adds.
        File backup = new File(settings.getExternalFilesDirs(null)[1], "SmartScopePro_BackUp");
        backup.mkdirs(); // a folder where the archive should be written
        // The backup path is now a directory, so writing the archive there fails and str_failed is
        // shown.
        clickAndConfirm(R.id.data_export);
        assertEquals(settings.getString(R.string.str_failed), ShadowToast.getTextOfLatestToast());

        // Deleting the empty folder frees the name for a file.
        backup.delete();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("4"));
            zip.write(new byte[1000]);
        }
        // The local entry header is 30 bytes plus the 1-byte name "4", so 35 bytes keep only 4
        // bytes of compressed data and the entry ends mid-stream.
        Files.write(backup.toPath(), Arrays.copyOf(bytes.toByteArray(), 35)); // an archive cut short
        clickAndConfirm(R.id.data_import);
        assertEquals(settings.getString(R.string.str_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zipOfASingleFileHoldsIt() throws Exception {
        File file = new File(settings.getFilesDir(), "one.txt");
        Files.write(file.toPath(), new byte[] {1});
        File zip = new File(settings.getFilesDir(), "one.zip");
        // The listener is set through a static call, so null is set here to zip with no listener
        // in place.
        ZipUtils.setMyEventListener(null);
        ZipUtils.zip(file.getPath(), zip.getPath());
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // The entry takes the file's base name, not its full path.
            assertEquals("one.txt", in.getNextEntry().getName());
        }
    }

    @Test
    public void withoutSdCardBackupAndRestoreSayNoCard() {
        // Set after setup, so it only affects getExternalFilesDirs calls made from now on. Neither
        // row is confirmed, because the no_sdcard toast is expected right after the click.
        SdCard.inserted = false;
        for (int row : new int[] {R.id.data_export, R.id.data_import}) {
            settings.findViewById(row).performClick();
            assertEquals(settings.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void languageHelpHomePageAndFaq() {
        assertEquals("com.android.settings.LanguageSettings", click(R.id.language).getComponent().getClassName());
        assertEquals(HelperActivity.class.getName(), click(R.id.help).getComponent().getClassName());
        Intent home = click(R.id.smartscopeproHome);
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        // startsWith("http") accepts both http and https.
        assertTrue(home.getData().getScheme().startsWith("http"));
        click(R.id.faq);
        assertEquals(settings.getString(R.string.str_not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageWithoutSystemScreenSaysNotSupported() {
        // From here Robolectric throws ActivityNotFoundException for intents that no activity
        // resolves, so the language-settings intent fails and the screen answers with
        // str_not_support.
        shadowOf(settings.getApplication()).checkActivities(true);
        settings.findViewById(R.id.language).performClick();
        assertEquals(settings.getString(R.string.str_not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionAndAvailableEquipmentDialogs() {
        settings.findViewById(R.id.versionInfo).performClick();
        AlertDialog version = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.0", ((TextView) version.findViewById(R.id.text_contents)).getText().toString());
        version.findViewById(R.id.btn_first).performClick();
        // btn_first closes each dialog.
        assertFalse(version.isShowing());

        settings.findViewById(R.id.tv_available_equipment).performClick();
        AlertDialog equipment = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(8, ((LinearLayout) equipment.findViewById(R.id.ll_container)).getChildCount());
        equipment.findViewById(R.id.btn_first).performClick();
        assertFalse(equipment.isShowing());
    }

    @Test
    public void cameraSettingTogglesThePrefCameraActivityReads() {
        TextView row = settings.findViewById(R.id.tv_camera_setting);
        // With no stored pref the row shows VGA, matching the "VGA" default used to read
        // CAMERA_SETTING below.
        assertTrue(row.getText().toString().endsWith("VGA"));
        row.performClick();
        assertEquals("HD", new SharedPrefs(settings).getStringPrefsValue("CAMERA_SETTING", "VGA"));
        assertTrue(row.getText().toString().endsWith("HD"));
        // A second click toggles back, so the pref goes VGA, HD, VGA.
        row.performClick();
        assertEquals("VGA", new SharedPrefs(settings).getStringPrefsValue("CAMERA_SETTING", "VGA"));
    }

    /**
     * Opens HelperActivity from the help row's intent and checks the asset URL its WebView loaded.
     */
    private void helpLoads(String page) throws Exception {
        HelperActivity help = Robolectric.buildActivity(HelperActivity.class, click(R.id.help)).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.webViewHelper)).getLastLoadedUrl();
        assertEquals("file:///android_asset/" + page, url);
        // Opening the asset throws if the page is not packaged, so the test fails for a missing
        // file and not only for a wrong URL.
        help.getAssets().open(page).close();
    }

    @Test
    public void helpShowsDefaultPage() throws Exception {
        helpLoads("help/index.htm");
    }

    @Test
    @Config(qualifiers = "ko")
    public void helpShowsKoreanPage() throws Exception {
        helpLoads("help_ko/index.htm");
    }

    @Test
    @Config(qualifiers = "zh")
    public void helpShowsChinesePage() throws Exception {
        helpLoads("help_zh/index.htm");
    }
}
