/*
 * Fixture builds Robolectric test data the way the app stores it: one-colour PNG files in the
 * diagnosis directory, plus a customer row and history rows written through the CustomerPresenter
 * singleton. It also has helpers that open the day screen for a row id, pick a row in the latest
 * dialog's list and send synthetic taps. Every row uses the name Kim and PHONE, so a lookup by
 * PHONE returns every row a test has made. Tests call reset before and after their work so each
 * one starts on a fresh presenter.
 */
package com.cyvelio.smartscopeprofessional.compare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.database.CustomerPreItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.TreatmentInformationDayActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Test data as the app stores it: a customer, history rows and real PNG files. */
final class Fixture {
    /**
     * Shared by the customer and every history row, so tests can fetch all of their rows with one
     * phone lookup.
     */
    static final String PHONE = "01012345678";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static CustomerPresenter presenter() {
        return CustomerPresenter.getInstance(app());
    }

    /** Drops the presenter singleton so no database of an earlier test is reused. */
    static void reset() {
        presenter().forceClose();
    }

    /**
     * The default 40x30 size is enough for colorOf, which samples only pixel (1,1).
     */
    static String png(String name, int color) throws Exception {
        return png(name, color, 40, 30);
    }

    static String png(String name, int color, int width, int height) throws Exception {
        // mkdirs creates the diagnosis directory if it is missing, so the first image written in a
        // fresh sandbox does not fail on a missing parent.
        File file = new File(Common.getDiagnosisDir(app()), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single fill colour lets a test tell which file an ImageView shows by reading one
        // pixel, for example RED for a.png against GREEN for b.png.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the pixel colour read back
            // after decoding is the colour that was written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static CustomerInfoItem customer(String signPath) {
        CustomerInfoItem item = new CustomerInfoItem();
        item.setName("Kim");
        item.setPhone(PHONE);
        item.setSingImagePath(signPath);
        // The customer is saved and then read back by name and phone, so the caller gets the
        // stored row rather than the unsaved object.
        presenter().saveCustomerInformation(item);
        return presenter().getCustomerInfo("Kim", PHONE);
    }

    /** Inserts a history row and returns its id. */
    static int record(String day, String part, String image, String video) {
        CustomerPreItem item = new CustomerPreItem();
        item.setName("Kim");
        item.setPhone(PHONE);
        item.setDiagnosisYear("2024");
        item.setDiagnosisMonth("03");
        item.setDiagnosisDay(day);
        item.setDiagnosisPart(part);
        item.setDiagnosisContent("dry");
        item.setPrescriptionContent("oil");
        item.setImagePath(image);
        item.setVideoPath(video);
        presenter().insertCustomerPre(item);
        // The new row's id is taken from the last element of the phone's history array, so this
        // relies on getCustomerPreItems listing the newest insert last.
        CustomerPreItem[] all = presenter().getCustomerPreItems(PHONE);
        return all[all.length - 1].getID();
    }

    static int colorOf(ImageView view) {
        // This only works for a BitmapDrawable; any other drawable throws ClassCastException.
        // Pixel (1,1) lies inside even a 40x30 image.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    static TreatmentInformationDayActivity day(int id) {
        // setup() takes the activity through create, start and resume, so its views are filled
        // from the row whose id is passed in the extra.
        return Robolectric.buildActivity(TreatmentInformationDayActivity.class,
                new Intent(app(), TreatmentInformationDayActivity.class)
                        .putExtra(TreatmentInformationDayActivity.INTENT_CUSTOMER_PREID, id)).setup().get();
    }

    /** Picks the row showing text in the list of the latest PopupDialog. */
    static void pickInDialog(String text) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(
                com.cyvelio.smartscopeprofessional.R.id.lv_listview);
        // getView with a null convertView inflates a new row for each position, and each row is
        // cast to TextView. Only the first matching row is clicked, and its position is also
        // passed as its id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((android.widget.TextView) row).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Fails the test when no row carries the text, instead of returning without a click.
        throw new AssertionError("no row " + text);
    }

    /** A single tap on a view, then time for the tap to be confirmed and the popup check to run. */
    static void tap(View view) {
        // The tap is sent at the current uptime. The 700 ms idle then advances the paused main
        // looper, so messages posted with delays up to that length run before the caller checks
        // anything.
        press(view, SystemClock.uptimeMillis());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    static void press(View view, long t) {
        // Down and up come at the same point (10,10), 20 ms apart, so the view sees a short press
        // with no movement. Callers pass t to space taps apart: press(v, 0) and then press(v, 100)
        // are two taps 100 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
