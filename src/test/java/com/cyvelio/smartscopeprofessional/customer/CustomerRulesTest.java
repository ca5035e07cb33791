/*
 * Drives the customer registration form and the customer list through Robolectric, against a
 * presenter store that the base class resets around every test. The registration test keeps one
 * form open through a run of refused saves, each checked by its toast, and only then lets the date
 * picker fill the birth date so the save goes through. The search test seeds customers after the
 * list is already showing, types queries into the search field and reads the filtered adapter. The
 * keyboard test resizes the form's last content child so that it reports the keyboard as open or
 * closed.
 */
package com.cyvelio.smartscopeprofessional.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.view.customerinformation.CustomerInformationList;
import com.cyvelio.smartscopeprofessional.view.customerinformation.NewregistrationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The registration checks and the search rules the customer jobs rest on. */
public class CustomerRulesTest extends CustomerTestBase {

    /**
     * Typing replaces whatever an earlier call left in the two fields. A refused save must show
     * the given toast and leave the form open, so the same form can be tried again with the next
     * input.
     */
    private void saveExpecting(NewregistrationActivity form, String name, String phone, String toast) {
        type(form, R.id.editcustomername, name);
        type(form, R.id.customer_mphonenumber, phone);
        form.findViewById(R.id.btn_Save).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void registrationRefusesMissingBadDuplicateAndPartialInput() throws Exception {
        // Kim's number is taken here, so a later save that uses it hits the duplicate check even
        // under another name.
        seed("Kim", "01011112222");
        // The file is written before start because its path goes into the intent the form is
        // created with.
        File sign = new File(app.getFilesDir(), "sign.jpg");
        try (FileOutputStream out = new FileOutputStream(sign)) {
            out.write(1);
        }
        NewregistrationActivity form = start(NewregistrationActivity.class,
                new Intent(app, NewregistrationActivity.class).putExtra("SIGN_IMAGE_PATH", sign.getPath()));

        // The missing-field toast is the item text behind a "* " prefix, and an empty name and an
        // empty phone both give it.
        String required = "* " + app.getString(R.string.str_item_text);
        saveExpecting(form, "", "01022223333", required);
        saveExpecting(form, "Lee", "", required);
        // A phone containing a dash and a space is refused with space_check rather than saved as
        // typed.
        saveExpecting(form, "Lee", "010-2222 3333", app.getString(R.string.space_check));
        // 01011112222 belongs to the seeded Kim, so this save is refused as a duplicate even
        // though the name is Lee.
        saveExpecting(form, "Lee", "01011112222", app.getString(R.string.str_samenumber));

        // Setting only the private year field leaves month and day empty, which is the partial
        // birth date that birth_check refuses.
        Field year = NewregistrationActivity.class.getDeclaredField("mBirthYear");
        year.setAccessible(true);
        year.set(form, "1990");
        saveExpecting(form, "Lee", "01022223333", app.getString(R.string.birth_check));
        // None of the five refused saves stored anything, so only the seeded Kim is counted.
        assertEquals(1, db().getCustomerCount());

        // The picker sets the whole date, which then saves.
        form.findViewById(R.id.et_date_of_birth).performClick();
        confirmDialog();
        form.findViewById(R.id.btn_Save).performClick();
        assertTrue(form.isFinishing());
        // The stored row is looked up by name and phone, and all three of its date parts must be
        // non-empty.
        CustomerInfoItem saved = db().getCustomerInfo("Lee", "01022223333");
        assertFalse(saved.getYear().isEmpty() || saved.getMonth().isEmpty() || saved.getDay().isEmpty());
    }

    @Test
    public void searchMatchesNamesByTextOrInitialsAndPhonesByDigits() {
        CustomerInformationList list = start(CustomerInformationList.class,
                new Intent(app, CustomerInformationList.class));
        ListView lv = list.findViewById(R.id.lv_customer);
        TextView empty = list.findViewById(R.id.tv_empty);
        assertEquals(app.getString(R.string.str_empty_list), empty.getText().toString());

        seed("\uAE40\uCCA0\uC218", "01011112222"); // 김철수
        seed("Lee", "01033334444");
        seed("Kimberly", "0109999");
        // Customers seeded after the list started still reach its adapter, as the count of 3
        // shows.
        assertEquals(3, lv.getAdapter().getCount());
        // The header label counts every customer in the list.
        assertEquals("All customers: 3", ((TextView) list.findViewById(R.id.tv_customer_count)).getText().toString());

        // Each query must leave exactly one row, identified by its phone. The two initial
        // consonants match the Korean name. "Kim" and "erl" match inside Kimberly only, and "3333"
        // and "0101" each match inside one phone.
        String[][] cases = {
                {"\u3131\u314A", "01011112222"}, // ㄱㅊ
                {"Kim", "0109999"},
                {"erl", "0109999"},
                {"3333", "01033334444"},
                {"0101", "01011112222"},
        };
        for (String[] c : cases) {
            type(list, R.id.et_search, c[0]);
            assertEquals(c[0], 1, lv.getAdapter().getCount());
            // Adapter items are AlbumMainItem, and the message argument c[0] names the query that
            // failed.
            assertEquals(c[0], c[1], ((com.cyvelio.smartscopeprofessional.view.album.AlbumMainItem) lv.getAdapter().getItem(0)).getPhone());
        }
        // Every seeded phone begins with 010, so all three rows come back.
        type(list, R.id.et_search, "010");
        assertEquals(3, lv.getAdapter().getCount());
        // With no match the empty view returns, now showing the no-search text instead of the
        // empty-list text.
        type(list, R.id.et_search, "zz");
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.str_no_search), empty.getText().toString());
    }

    @Test
    public void keyboardDetectorTellsTheFormWhenTheKeyboardOpensAndCloses() {
        NewregistrationActivity form = start(NewregistrationActivity.class, new Intent(app, NewregistrationActivity.class));
        ViewGroup content = form.findViewById(android.R.id.content);
        // The detector's size after setup is kept so it can be laid out at half height and then at
        // full height below.
        View detector = content.getChildAt(content.getChildCount() - 1);
        ShadowInputMethodManager imm = shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE));
        assertTrue(imm.isSoftInputVisible()); // opened by the form over the name field
        int w = detector.getWidth(), h = detector.getHeight();

        detector.layout(0, 0, w, h / 2); // the keyboard takes the lower half
        form.findViewById(R.id.et_date_of_birth).performClick();
        assertFalse(imm.isSoftInputVisible()); // the form closed it before the date picker
        ShadowDialog.getLatestDialog().dismiss();

        detector.layout(0, 0, w, h); // closed: no toggle that would open it again
        form.findViewById(R.id.et_date_of_birth).performClick();
        assertFalse(imm.isSoftInputVisible());
    }
}
