/*
 * Displays a customer's summary, passed in under INTENT_CUSTOMER_INFO, and routes taps to editing,
 * starting a diagnosis or viewing treatment history; menu items compose an email or an SMS to the
 * customer. Taps are ignored unless this activity is at the top of the task and no diagnosis
 * started from here is still pending; onResume clears that pending flag. When the presenter calls
 * updateCustomerInfo, the record is reloaded by its ID and refreshCustomerInfo redraws every view.
 */
package com.cyvelio.smartscopeprofessional.view.customerinformation;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.IDBCustomerPresent;
import com.cyvelio.smartscopeprofessional.view.treatmentinfo.TreatmentInformationActivity;

import java.util.List;

public class CustomerInfoActivity extends Activity implements View.OnClickListener, IDBCustomerPresent {

    //keys for activity to activity data transfer
    public static final String INTENT_CUSTOMER_INFO = "INTENT_CUSTOMER_INFO";

    //button for show customer information and change information
    private LinearLayout mLayoutInfoChange = null;
    //button for show customer treatment start
    private RelativeLayout mLayoutDiagnosisStart = null;
    //button for show customer treatment information
    private LinearLayout mLayoutTreatmentInfo = null;
    //customer information
    private CustomerInfoItem mCustomerInfo = null;
    private CustomerPresenter mCustomerPresenter = null;

    //text for show customer information
    private TextView txtName = null;
    private TextView txtRemark = null;
    private TextView txtSex = null;
    private TextView txtBirth = null;
    private TextView txtMarry = null;
    private TextView txtVisit = null;
    private TextView txtPhone = null;

    /**
     * Becomes true when Common.startDiagnosis reports a launch, and blocks further taps until
     * onResume runs on return.
     */
    private boolean cameraActivityRunning = false;

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_info);
        // change action bar colour
        ActionBar actionbar=getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // The up arrow is enabled so that the home item reaches onOptionsItemSelected, which
        // finishes the activity.
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7A9800")));
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayUseLogoEnabled(false);
        //initialize status and view
        mLayoutInfoChange	= (LinearLayout) findViewById(R.id.layout_info_change);
        mLayoutInfoChange.setOnClickListener(this);
        mLayoutDiagnosisStart = (RelativeLayout) findViewById(R.id.layout_diagnosis_start);
        mLayoutDiagnosisStart.setOnClickListener(this);
        mLayoutTreatmentInfo = (LinearLayout) findViewById(R.id.layout_treatment_info);
        mLayoutTreatmentInfo.setOnClickListener(this);

        txtName = (TextView)findViewById(R.id.customer_name);
        txtRemark = (TextView)findViewById(R.id.customer_remark);
        txtSex = (TextView)findViewById(R.id.customer_sex);
        txtBirth = (TextView)findViewById(R.id.customer_birth);
        txtMarry = (TextView)findViewById(R.id.customer_marry);
        txtVisit = (TextView)findViewById(R.id.customer_visit);
        txtPhone = (TextView)findViewById(R.id.customer_phone);

        //initialize setting data
        mCustomerInfo = getIntent().getParcelableExtra(INTENT_CUSTOMER_INFO);
        // The first draw needs only the intent item, so it runs before the presenter is obtained.
        refreshCustomerInfo();

        // onDestroy closes this presenter without a null check, so it relies on this assignment
        // having run.
        mCustomerPresenter = CustomerPresenter.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCustomerPresenter.close(this);
    }

    /*
     * set customer information
     */
    private void refreshCustomerInfo()
    {
        txtName.setText(mCustomerInfo.getName());
        txtRemark.setText(mCustomerInfo.getCustomerCheck());
        if(mCustomerInfo.getSex().equals("female"))
        {
            txtSex.setText(getString(R.string.str_female));
        }
        else
        {
            txtSex.setText(getString(R.string.str_male));
        }
        if(mCustomerInfo.getYear().equals("") && mCustomerInfo.getMonth().equals("") && mCustomerInfo.getDay().equals(""))
        {
            txtBirth.setText("");
        }
        else
        {
            // Birth parts are joined with dots exactly as stored, e.g. "1990", "05", "03" gives
            // "1990.05.03"; no DateUtil formatting is applied here.
            txtBirth.setText(mCustomerInfo.getYear() + "." + mCustomerInfo.getMonth() + "." + mCustomerInfo.getDay());
        }
        if(mCustomerInfo.getMarry().equals("Single"))
        {
            // Here the marital status has its own view, and only the exact value "Single" selects
            // the Miss label.
            txtMarry.setText(getString(R.string.str_Miss));
        }
        else
        {
            txtMarry.setText(getString(R.string.str_miz));
        }
        // The visit date is written without an empty check; all three parts empty gives "..".
        txtVisit.setText(mCustomerInfo.getVisitYear() + "." + mCustomerInfo.getVisitMonth() + "." + mCustomerInfo.getVisitDay());
        if(mCustomerInfo.getPhone().length() == 11)
        {
            // An 11-character number is split 3-4-4, e.g. "01012345678" becomes "010-1234-5678".
            String firstPart    = mCustomerInfo.getPhone().substring(0, 3); //first part
            String secondPart  = mCustomerInfo.getPhone().substring(3, 7); //second part
            String thirdPart   = mCustomerInfo.getPhone().substring(7, 11); //third part

            txtPhone.setText(firstPart + "-" + secondPart + "-" + thirdPart);
        }
        else if(mCustomerInfo.getPhone().length() == 10)
        {
            // A 10-character number is split 3-3-4, e.g. "0212345678" becomes "021-234-5678"; any
            // other length is shown as stored.
            String firstPart    = mCustomerInfo.getPhone().substring(0, 3); //first part
            String secondPart  = mCustomerInfo.getPhone().substring(3, 6); //second part
            String thirdPart   = mCustomerInfo.getPhone().substring(6, 10); //third part

            txtPhone.setText(firstPart + "-" + secondPart + "-" + thirdPart);
        }
        else
        {
            txtPhone.setText(mCustomerInfo.getPhone());
        }
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        // Returning to this screen clears the pending-diagnosis flag, so taps work again.
        cameraActivityRunning = false;
        super.onResume();
    }

    /**
     * onClick function for other button
     */
    @Override
    public void onClick(View v) {
        ActivityManager activityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
        // Only the topmost task is queried, and the tap is ignored unless that task's top activity
        // has this class's name; tasks.get(0) assumes the list is not empty.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks( 1 );
        boolean activityFound = ( tasks.get(0).topActivity.getClassName().compareTo( CustomerInfoActivity.this.getComponentName().getClassName() ) == 0 );

        if (! activityFound)
            return;

        // A diagnosis launched from here that has not yet returned swallows every tap.
        if(cameraActivityRunning) return;

        switch (v.getId()) {
            case R.id.layout_info_change:
                Intent actionIntent = new Intent(this, CustomerInfoChangeActivity.class);
                actionIntent.putExtra(INTENT_CUSTOMER_INFO, mCustomerInfo);
                startActivity(actionIntent);
                break;

            case R.id.layout_diagnosis_start:
                // The flag takes startDiagnosis's result, so if it reports false, taps stay
                // enabled.
                cameraActivityRunning = Common.startDiagnosis(this, mCustomerInfo);
                break;
            case R.id.layout_treatment_info:
                Intent treatmentIntent = new Intent(this, TreatmentInformationActivity.class);
                // The treatment screen gets the name and the phone as separate strings instead of
                // the whole item.
                treatmentIntent.putExtra("INTENT_CUSTOMER_NAME", mCustomerInfo.getName());
                treatmentIntent.putExtra("INTENT_CUSTOMER_PHONE", mCustomerInfo.getPhone());
                startActivity(treatmentIntent);
                break;

            default:
                break;
        }
    }

    /**
     * this method is send mail to customer
     */
    private void sendEmail()
    {
        // Send to email address:
        String customerEmail = mCustomerInfo.getEmail() + "@" + mCustomerInfo.getEmailURL();
        // The address is rebuilt from the stored parts rather than from a view; an empty local
        // part still yields "@" plus the domain, e.g. "@example.com".
        String[] to = { customerEmail };

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_EMAIL, to);

        // The chooser lets the user pick the mail app every time.
        startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    /**
     * this method is send SMS to customer
     */
    private void sendSMS()
    {
        String phoneNum = mCustomerInfo.getPhone();

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra( "sms_body", "" );
        sendIntent.putExtra( "address", phoneNum);
        // Uses the mms-sms content type with "address" and "sms_body" extras; the body is empty.
        sendIntent.setType( "vnd.android-dir/mms-sms" );
        startActivity( sendIntent );
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_send_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send_email:
                sendEmail();
                break;
            case R.id.action_send_sms:
                sendSMS();
                break;
            case android.R.id.home:
                finish();
                break;
            default :
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    //update customer information
    @Override
    public void updateCustomerInfo() {

        // Reloads by the ID of the item currently shown, then redraws all views with the result.
        mCustomerInfo = mCustomerPresenter.getCustomerInfo(mCustomerInfo.getID());
        //display customer information on layout
        refreshCustomerInfo();
    }

    @Override
    public void updateCustomerPreInfo() {

    }
}
