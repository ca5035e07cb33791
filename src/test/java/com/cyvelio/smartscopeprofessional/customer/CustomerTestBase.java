/*
 * Shares Robolectric plumbing across the customer tests. The singleton CustomerPresenter is
 * force-closed before and after every test so that no store state crosses tests. Helpers seed
 * customers or prescription records, build activities from intents, and set field text.
 */
package com.cyvelio.smartscopeprofessional.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.database.CustomerPreItem;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the customer tests: a fresh presenter per test, seeding, typing, dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class CustomerTestBase {
    protected Application app;

    @Before
    public void resetPresenter() {
        app = RuntimeEnvironment.getApplication();
        // Closing here as well as in closePresenter means a test never begins on a presenter that
        // another test left open.
        CustomerPresenter.getInstance(app).forceClose();
    }

    @After
    public void closePresenter() {
        CustomerPresenter.getInstance(app).forceClose();
    }

    /**
     * The presenter is fetched through getInstance on each call rather than kept in a field,
     * because forceClose runs between tests.
     */
    protected CustomerPresenter db() {
        return CustomerPresenter.getInstance(app);
    }

    protected CustomerInfoItem seed(String name, String phone) {
        CustomerInfoItem c = new CustomerInfoItem();
        c.setName(name);
        c.setPhone(phone);
        db().saveCustomerInformation(c);
        // Returns the customer as read back from the store, not the object built here, so the
        // caller sees whatever the store fills in.
        return db().getCustomerInfo(name, phone);
    }

    protected void seedRecord(String name, String phone, String imagePath) {
        CustomerPreItem p = new CustomerPreItem();
        p.setName(name);
        p.setPhone(phone);
        p.setImagePath(imagePath);
        db().insertCustomerPre(p);
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Asserts that the activity passed as from last started the given class, then builds that very
     * intent so its extras carry over.
     */
    protected <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /**
     * setText goes through the field's text watchers, which is how the list's search picks up a
     * query.
     */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the second (confirm) button of the PopupDialog shown last. */
    protected static void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_second).performClick();
    }
}
