/*
 * Gives every Robolectric test in this package the same lifecycle and data builders. Before each
 * test it closes the static CustomerPresenter, clears the camera activity kept by Common, fixes
 * the battery ratio and swaps the paused AsyncTask executor, and only then asks for the presenter
 * again. After each test it closes the presenter once more. Subclasses call idle after any action
 * whose effect is posted, png to write picture files, and customer and record to store rows
 * through db.
 */
package com.cyvelio.smartscopeprofessional.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.database.CustomerPreItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.view.battery.BatteryReceiver;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/** Shared set-up of the album and sample picture tests: clean static state, thumbnails decoded at once, data helpers. */
abstract class AlbumTestBase {
    Application app;
    /**
     * Obtained only after the forced close, so each test starts from whatever getInstance hands
     * out once the previous test's presenter is closed.
     */
    CustomerPresenter db;

    @Before
    public void base() {
        app = RuntimeEnvironment.getApplication();
        CustomerPresenter.getInstance(app).forceClose();
        Common.setCameraActivity(null);
        // A fixed ratio, so screens that read it see the same value in every test.
        BatteryReceiver.setRatio(50);
        // Background work now runs on the calling thread as soon as it is submitted. The result is
        // still posted to the paused main looper, so a test must call idle before it can see it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = CustomerPresenter.getInstance(app);
    }

    @After
    public void closeDb() {
        CustomerPresenter.getInstance(app).forceClose();
    }

    static void idle() {
        // Runs everything queued on the paused main looper: posted AsyncTask results, dialog
        // callbacks and list layout passes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A real PNG of one colour. */
    static String png(File file, int w, int h) throws Exception {
        // Creates missing parent folders so callers can name files in directories that do not
        // exist yet. An existing folder is left as it is.
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect. The file decodes back as a w
            // by h image of solid red.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is returned so tests can put it straight into MediaStoreProvider.files or an
        // intent extra.
        return file.getPath();
    }

    /**
     * Saves a customer with the given name, phone and sign path, then returns it as read back from
     * the database.
     */
    CustomerInfoItem customer(String name, String phone, String sign) {
        CustomerInfoItem c = new CustomerInfoItem();
        c.setName(name);
        c.setPhone(phone);
        c.setSex("female");
        c.setSingImagePath(sign);
        db.saveCustomerInformation(c);
        // Finds the row again by phone: the first stored customer with that phone wins, and null
        // comes back if none matches.
        for (CustomerInfoItem i : db.getAllCustomerInfo()) if (i.getPhone().equals(phone)) return i;
        return null;
    }

    /**
     * Stores one diagnosis row for c, copying its name and phone and taking the date as three
     * strings. c must not be null.
     */
    void record(CustomerInfoItem c, String y, String m, String d, String image) {
        CustomerPreItem p = new CustomerPreItem();
        p.setName(c.getName());
        p.setPhone(c.getPhone());
        p.setDiagnosisYear(y);
        p.setDiagnosisMonth(m);
        p.setDiagnosisDay(d);
        p.setImagePath(image);
        db.insertCustomerPre(p);
    }
}
