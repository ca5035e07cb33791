/*
 * CustomerJobsTest exercises the customer screens under Robolectric: list and search, registration
 * with agreement and signature, the detail view with its contact actions, the summary and editing,
 * deletion, and the prescription pick mode. Each test seeds rows with helpers it inherits and
 * opens screens the way navigation does. It then follows each started intent to the next screen
 * and finally checks database rows, files on disk, toasts and view text.
 */
package com.cyvelio.smartscopeprofessional.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.database.CustomerPreItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.Const;
import com.cyvelio.smartscopeprofessional.model.util.DateUtil;
import com.cyvelio.smartscopeprofessional.view.customerinformation.CustomerDetailInformation;
import com.cyvelio.smartscopeprofessional.view.customerinformation.CustomerInfoActivity;
import com.cyvelio.smartscopeprofessional.view.customerinformation.CustomerInfoChangeActivity;
import com.cyvelio.smartscopeprofessional.view.customerinformation.CustomerInformationList;
import com.cyvelio.smartscopeprofessional.view.customerinformation.NewregistrationActivity;
import com.cyvelio.smartscopeprofessional.view.customerinformation.PersonalInformationCollectionAgreement;
import com.cyvelio.smartscopeprofessional.view.customerinformation.PersonalInformationCollectionAgreementViewer;
import com.cyvelio.smartscopeprofessional.view.customerinformation.PrescriptionActivity;
import com.cyvelio.smartscopeprofessional.view.customerinformation.SignPaper;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.TreatmentInformationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;

/** One test per job, each entering the customer screens the way MainActivity's btn_manage does. */
public class CustomerJobsTest extends CustomerTestBase {

    /**
     * Takes an intent so pick mode can pass a capture path as an extra.
     */
    private CustomerInformationList openList(Intent intent) {
        return start(CustomerInformationList.class, intent);
    }

    private CustomerInformationList openList() {
        return openList(new Intent(app, CustomerInformationList.class));
    }

    private static ListView listOf(CustomerInformationList list) {
        return list.findViewById(R.id.lv_customer);
    }

    /**
     * Finds the customer by typing the name into search and clicking the first row, so the filter
     * must leave the wanted customer at position 0.
     */
    private CustomerDetailInformation openDetail(String name, String phone) {
        CustomerInformationList list = openList();
        type(list, R.id.et_search, name);
        shadowOf(listOf(list)).performItemClick(0);
        return startNext(list, CustomerDetailInformation.class);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Three bytes are enough because these tests only check that files exist, are copied or are
     * deleted.
     */
    private static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    @Test
    public void listSearchesAndOpensDetails() {
        seed("Kim", "01011112222");
        seed("Lee", "01033334444");
        CustomerInformationList list = openList();
        assertEquals(2, listOf(list).getAdapter().getCount());

        // The search filter must match on names ("Le" keeps Lee) and on phone digits ("1111" keeps
        // Kim's 01011112222).
        shadowOf(list).clickMenuItem(R.id.search);
        type(list, R.id.et_search, "Le");
        assertEquals(1, listOf(list).getAdapter().getCount());
        type(list, R.id.et_search, "1111");
        assertEquals(1, listOf(list).getAdapter().getCount());

        shadowOf(listOf(list)).performItemClick(0);
        CustomerDetailInformation detail = startNext(list, CustomerDetailInformation.class);
        assertEquals("Kim", text(detail, R.id.customer_name));
    }

    @Test
    public void registrationWithAgreementAndSignatureSavesAndLists() {
        CustomerInformationList list = openList();
        shadowOf(list).clickMenuItem(R.id.add_customer);
        PersonalInformationCollectionAgreement agree = startNext(list, PersonalInformationCollectionAgreement.class);

        SignPaper paper = agree.findViewById(R.id.v_sign_paper);
        long t = SystemClock.uptimeMillis();
        // A down and a move make a stroke on the signature pad. The next button is still disabled
        // afterwards and is only clicked once the agreement box is ticked.
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 60, 0));
        assertFalse(agree.findViewById(R.id.btn_right).isEnabled());
        ((CheckBox) agree.findViewById(R.id.agreementCheckbox)).setChecked(true);
        agree.findViewById(R.id.btn_right).performClick();

        NewregistrationActivity form = startNext(agree, NewregistrationActivity.class);
        type(form, R.id.editcustomername, "Park");
        type(form, R.id.customer_mphonenumber, "01055556666");
        form.findViewById(R.id.btn_Save).performClick();

        // Saving finishes the form and stores a signature file named name plus phone
        // (Park01055556666.png). The list that is already open must then show the new customer.
        assertTrue(form.isFinishing());
        CustomerInfoItem saved = db().getCustomerInfo("Park", "01055556666");
        assertTrue(new File(saved.getSignImagePath()).exists());
        assertTrue(saved.getSignImagePath().endsWith("Park01055556666.png"));
        assertEquals(1, listOf(list).getAdapter().getCount());
    }

    @Test
    public void detailsShowFieldsAndOfferContactSignatureAndDiagnosis() {
        CustomerInfoItem c = seed("Choi", "01012345678");
        // The visit date is set to today so the visit field should read str_today. The email is
        // stored as user and domain and is expected to be shown joined by "@".
        c.setSex("female");
        c.setMarry("Single");
        c.setEmail("choi");
        c.setEmailURL("mail.com");
        c.setSingImagePath("/nowhere/sign.png");
        c.setYear("1990");
        c.setMonth("5");
        c.setDay("3");
        Calendar now = Calendar.getInstance();
        c.setVisitYear(String.valueOf(now.get(Calendar.YEAR)));
        c.setVisitMonth(String.valueOf(now.get(Calendar.MONTH) + 1));
        c.setVisitDay(String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
        db().updateCustomerInfo(c);

        CustomerDetailInformation d = openDetail("Choi", "01012345678");
        // 11 digits are grouped 3-4-4: 01012345678 becomes 010-1234-5678.
        assertEquals("010-1234-5678", text(d, R.id.customer_phone));
        assertEquals("Female (Single)", text(d, R.id.customer_sex));
        assertEquals("choi@mail.com", text(d, R.id.customer_email));
        assertEquals(DateUtil.getDateString(app, 1990, 5, 3), text(d, R.id.customer_birth));
        assertEquals(app.getString(R.string.str_today), text(d, R.id.customer_visit));

        // Call, message and mail each start an intent that carries the raw number or the joined
        // address.
        d.findViewById(R.id.custom_action_call).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01012345678", call.getDataString());
        d.findViewById(R.id.custom_action_message).performClick();
        assertEquals("smsto:01012345678", shadowOf(d).getNextStartedActivity().getDataString());
        d.findViewById(R.id.custom_action_mail).performClick();
        assertEquals("choi@mail.com",
                shadowOf(d).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        d.findViewById(R.id.agree_view).performClick();
        startNext(d, PersonalInformationCollectionAgreementViewer.class);

        // Diagnosis without a connected device only shows the not_connect toast.
        shadowOf(d).clickMenuItem(R.id.diagnosis_customer);
        assertEquals(app.getString(R.string.not_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailMenuOpensSummaryWhichOpensTreatmentHistory() {
        seed("Jung", "0212345678");
        CustomerDetailInformation d = openDetail("Jung", "0212345678");
        shadowOf(d).clickMenuItem(R.id.customer_info);
        CustomerInfoActivity info = startNext(d, CustomerInfoActivity.class);
        // 10 digits are grouped 3-3-4: 0212345678 becomes 021-234-5678.
        assertEquals("021-234-5678", text(info, R.id.customer_phone));
        shadowOf(info).clickMenuItem(R.id.action_send_sms);
        assertEquals("0212345678", shadowOf(info).getNextStartedActivity().getStringExtra("address"));

        // The running task list is faked with CustomerInfoActivity on top before the edit is
        // opened, for the remark check after saving.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, CustomerInfoActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // its own edit redraws the summary with the saved record
        info.findViewById(R.id.layout_info_change).performClick();
        CustomerInfoChangeActivity edit = startNext(info, CustomerInfoChangeActivity.class);
        type(edit, R.id.customercheck, "dry scalp");
        edit.findViewById(R.id.btn_Save).performClick();
        assertEquals("dry scalp", text(info, R.id.customer_remark));

        // The history button must target TreatmentInformationActivity and pass the raw phone
        // number.
        info.findViewById(R.id.layout_treatment_info).performClick();
        Intent history = shadowOf(info).getNextStartedActivity();
        assertEquals(TreatmentInformationActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("0212345678", history.getStringExtra(TreatmentInformationActivity.INTENT_CUSTOMER_PHONE));
    }

    @Test
    public void editSavesChecksPhoneAndMovesHistory() {
        seed("Han", "01000000001");
        seed("Other", "01000000009");
        seedRecord("Han", "01000000001", "");
        CustomerDetailInformation d = openDetail("Han", "01000000001");
        shadowOf(d).clickMenuItem(R.id.modify_customer);
        CustomerInfoChangeActivity edit = startNext(d, CustomerInfoChangeActivity.class);

        // A phone number that belongs to another customer is refused with str_samenumber, and the
        // edit screen stays open.
        type(edit, R.id.customer_mphonenumber, "01000000009");
        edit.findViewById(R.id.btn_Save).performClick();
        assertEquals(app.getString(R.string.str_samenumber), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // Changing the name and phone finishes the edit and updates the open detail screen. The
        // history row must move to the new phone and carry the new name, leaving none under the
        // old phone.
        type(edit, R.id.editcustomername, "Hanna");
        type(edit, R.id.customer_mphonenumber, "01000000002");
        edit.findViewById(R.id.btn_Save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Hanna", text(d, R.id.customer_name));
        CustomerPreItem[] moved = db().getCustomerPreItems("01000000002");
        assertEquals(1, moved.length);
        assertEquals("Hanna", moved[0].getName());
        assertEquals(0, db().getCustomerPreItems("01000000001").length);
    }

    @Test
    public void deleteRemovesCustomerHistoryAndFiles() throws Exception {
        // The signature file lives in the sign directory and the picture in an app-directory
        // folder named name plus phone; deleting the customer must remove both along with the
        // database rows.
        File sign = file(new File(Common.getCustomerSignDir(app)), "Yoon01077778888.png");
        File picture = file(new File(Common.getAppDir(app), "Yoon01077778888"), "1.png");
        CustomerInfoItem c = seed("Yoon", "01077778888");
        c.setSingImagePath(sign.getPath());
        db().updateCustomerInfo(c);
        seedRecord("Yoon", "01077778888", picture.getPath());

        CustomerDetailInformation d = openDetail("Yoon", "01077778888");
        shadowOf(d).clickMenuItem(R.id.delete_customer);
        confirmDialog();

        assertTrue(d.isFinishing());
        assertNull(db().getCustomerInfo("Yoon", "01077778888"));
        assertEquals(0, db().getCustomerPreItems("01077778888").length);
        assertFalse(sign.exists());
        assertFalse(picture.exists());
    }

    @Test
    public void prescriptionFromCaptureInPickModeSavesCopiedImage() throws Exception {
        seed("Seo", "01099990000");
        // Opening the list with a capture path enters pick mode: clicking a customer finishes the
        // list and starts the prescription screen.
        File capture = file(new File(Common.getDiagnosisDir(app)), "cap.png");
        CustomerInformationList list = openList(new Intent(app, CustomerInformationList.class)
                .putExtra(Const.INTENT_CAPTURE_IMAGE_PATH, capture.getPath()));
        shadowOf(listOf(list)).performItemClick(0);
        assertTrue(list.isFinishing());

        PrescriptionActivity p = startNext(list, PrescriptionActivity.class);
        type(p, R.id.diagnosis_part, "scalp");
        p.findViewById(R.id.btn_save).performClick();

        CustomerPreItem[] rows = db().getCustomerPreItems("01099990000");
        assertEquals(1, rows.length);
        assertEquals("scalp", rows[0].getDiagnosisPart());
        // The saved row's image must be a copy that exists in the customer's folder under the app
        // directory (Seo01099990000), not the original capture file.
        File copy = new File(rows[0].getImagePath());
        assertTrue(copy.exists());
        assertEquals(new File(Common.getAppDir(app), "Seo01099990000"), copy.getParentFile());
    }
}
