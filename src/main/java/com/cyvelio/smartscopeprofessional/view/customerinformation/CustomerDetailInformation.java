/*
 * Shows one customer's stored details, received as a parcelable intent extra, and offers actions
 * on them: phone call, SMS, email, photo album, signed agreement, diagnosis, editing and deletion.
 * onCreate must run initData, then initLayout, then setCustomerDetailInformation, because the
 * display step reads both the customer item and the text views that the earlier steps fill in.
 * Every click handler and menu action shares the same customer item. When the presenter calls
 * updateCustomerInfo, the item is replaced by reloading the record by its database ID, and the
 * views are redrawn. Deletion goes through a confirm dialog whose listener removes the record by
 * phone number and then closes the screen.
 */
package com.cyvelio.smartscopeprofessional.view.customerinformation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;
import com.cyvelio.smartscopeprofessional.model.database.CustomerInfoItem;
import com.cyvelio.smartscopeprofessional.model.util.Common;
import com.cyvelio.smartscopeprofessional.model.util.DateUtil;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.CustomerPresenter;
import com.cyvelio.smartscopeprofessional.presenter.customerinformation.IDBCustomerPresent;
import com.cyvelio.smartscopeprofessional.view.album.AlbumGalleryActivity;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;

public class CustomerDetailInformation extends Activity implements IDBCustomerPresent {

    ////////////////////////// <Member> ///////////////////////////
    //request code for information change page
    private final int REQUEST_MODIFY_CUSTOMER_DETAIL_INFORMAION = 1;

    //context
    private Context mContext = null;

    //text view
    private TextView mTvName = null;
    private TextView mTvContact = null;
    private TextView mTvGender = null;
    private TextView mTvDateOfBirth = null;
    private TextView mTvDateOfVisit = null;
    private TextView mTvEmail = null;
    private TextView mTvAddress = null;
    private TextView mTvCounsellor = null;
    private TextView mTvRemarks = null;

    //button
    private ImageButton mCallButton = null;
    private ImageButton mMailButton = null;
    private ImageButton mMessageButton = null;

    //customer image
    private ImageView mCustomerImage = null;

    //agree view
    private Button mAgreeViewButton = null;

    //customer db interface
    private CustomerPresenter mCustomerPresenter = null;
    private CustomerInfoItem mCustomerInfo = null;
    /**
     * Database ID of the shown customer, copied from the intent item in initData;
     * updateCustomerInfo uses it to fetch the fresh record. It keeps the -1 default only until
     * initData runs.
     */
    private long mCustomerDbId = -1;

    /**
     * Set just before the confirmed delete, so that a later updateCustomerInfo call skips
     * reloading and redrawing the customer that was just deleted.
     */
    private boolean isDeleted = false;

    ////////////////////////// <Override> ///////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize data
        initData();
        //initialize layout
        initLayout();

        //display customer information on layout
        setCustomerDetailInformation();

        GoogleAnalyticsUtil.init(this, "CustomerDetailInformation");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics session calls follow the visible lifetime: started here and stopped again in
        // onStop.
        GoogleAnalyticsUtil.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalyticsUtil.stop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //close customer presenter
        if(mCustomerPresenter != null)
        {
            // Releases the presenter obtained in initData; clearing the field lets the null check
            // skip the close when there is nothing to release.
            mCustomerPresenter.close(mContext);
            mCustomerPresenter = null;
        }
    }

    ////////////////////////// <Private> ///////////////////////////
    //initialize data
    private void initData()
    {
        // The click listeners cast mContext back to Activity for analytics calls, which relies on
        // it being this activity. The customer extra below is required: if the intent lacks it,
        // getParcelableExtra returns null and the getID call fails.
        mContext = this;
        //customer info
        mCustomerInfo = (CustomerInfoItem) getIntent().getParcelableExtra("INTENT_CUSTOMER_DETAIL_INFORMATION");
        //initialize customer id
        mCustomerDbId = mCustomerInfo.getID();
        //initialize presenter
        mCustomerPresenter = CustomerPresenter.getInstance(mContext);
    }

    //initialize layout
    private void initLayout()
    {
        //content view
        setContentView(R.layout.activity_customer_detail_infomation);
        //set action bar
        Common.setActionbar(getActionBar());

        //customer image
        mCustomerImage = (ImageView)findViewById(R.id.customer_image);
        //text view
        mTvName = (TextView)findViewById(R.id.customer_name);
        mTvContact = (TextView)findViewById(R.id.customer_phone);
        mTvGender = (TextView)findViewById(R.id.customer_sex);
        mTvDateOfBirth = (TextView)findViewById(R.id.customer_birth);
        mTvDateOfVisit = (TextView)findViewById(R.id.customer_visit);
        mTvEmail = (TextView)findViewById(R.id.customer_email);
        mTvAddress = (TextView)findViewById(R.id.customer_address);
        mTvCounsellor = (TextView)findViewById(R.id.customer_counselor);
        mTvRemarks = (TextView)findViewById(R.id.customer_remark);

        //button
        mCallButton = (ImageButton)findViewById(R.id.custom_action_call);
        // Each action button first logs an analytics event, then hands off to a private helper
        // that builds the outgoing intent from mCustomerInfo.
        mCallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleAnalyticsUtil.trackEvent((Activity)mContext, "CustomerDetailInformation", "PressButton", "Call");
                callCustomerPhone();
            }
        });
        mMailButton = (ImageButton)findViewById(R.id.custom_action_mail);
        mMailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleAnalyticsUtil.trackEvent((Activity)mContext, "CustomerDetailInformation", "PressButton", "Email");
                sendCustomerEmail();
            }
        });
        mMessageButton = (ImageButton)findViewById(R.id.custom_action_message);
        mMessageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleAnalyticsUtil.trackEvent((Activity)mContext, "CustomerDetailInformation", "PressButton", "SMS");
                sendCustomerMessage();
            }
        });

        // The gallery receives the whole customer item as it stands at click time, so after a
        // refresh it gets the reloaded record.
        mCustomerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleAnalyticsUtil.trackEvent((Activity)mContext, "CustomerDetailInformation", "PressButton", "CustomerImage");

                //start album gallery activity
                Intent galleryIntent = new Intent(CustomerDetailInformation.this, AlbumGalleryActivity.class);
                galleryIntent.putExtra("INTENT_CUSTOMER_INFO", mCustomerInfo);
                startActivity(galleryIntent);
            }
        });

        //agree view
        mAgreeViewButton = (Button)findViewById(R.id.agree_view);
        mAgreeViewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleAnalyticsUtil.trackEvent((Activity)mContext, "CustomerDetailInformation", "PressButton", "ShowAgreement");

                //start PersonalInformationCollectionAgreementViewer activity
                Intent agreeViewIntent = new Intent(CustomerDetailInformation.this, PersonalInformationCollectionAgreementViewer.class);
                // Only the signature image path goes to the agreement viewer, under the key
                // constant that the viewer class itself defines.
                agreeViewIntent.putExtra(PersonalInformationCollectionAgreementViewer.SIGN_PATH, mCustomerInfo.getSignImagePath());
                startActivity(agreeViewIntent);
            }
        });
    }

    //display customer information on layout
    private void setCustomerDetailInformation()
    {
        //name
        mTvName.setText(mCustomerInfo.getName());

        //contact/phone
        if(mCustomerInfo.getPhone().length() == 11)
        {
            // An 11-character number is split 3-4-4, e.g. "01012345678" is shown as
            // "010-1234-5678".
            String firstPart = mCustomerInfo.getPhone().substring(0, 3); //first part
            String secondPart = mCustomerInfo.getPhone().substring(3, 7); //second part
            String thirdPart = mCustomerInfo.getPhone().substring(7, 11); //third part

            //display phone
            mTvContact.setText(firstPart + "-" + secondPart + "-" + thirdPart);
        }
        else if(mCustomerInfo.getPhone().length() == 10)
        {
            // A 10-character number is split 3-3-4, e.g. "0212345678" is shown as "021-234-5678".
            String firstPart = mCustomerInfo.getPhone().substring(0, 3); //first part
            String secondPart = mCustomerInfo.getPhone().substring(3, 6); //second part
            String thirdPart = mCustomerInfo.getPhone().substring(6, 10); //third part

            //display phone
            mTvContact.setText(firstPart + "-" + secondPart + "-" + thirdPart);
        }
        else
        {
            // Any other length, including an empty number, is shown unchanged, so substring is
            // only ever called on lengths it can cover.
            mTvContact.setText(mCustomerInfo.getPhone());
        }

        //gender
        if(mCustomerInfo.getSex().equals("female"))
        {
            // Exact, case-sensitive match on "female"; any other value, including "Female" or an
            // empty string, shows the male label.
            mTvGender.setText(getString(R.string.str_female));
        }
        else
        {
            mTvGender.setText(getString(R.string.str_male));
        }

        //date of birth
        if(mCustomerInfo.getYear().equals("") && mCustomerInfo.getMonth().equals("") && mCustomerInfo.getDay().equals(""))
        {
            // The birth date is blank only when year, month and day are all empty; if any one of
            // them is set, all three go to DateUtil.
            mTvDateOfBirth.setText("");
        }
        else
        {
            //display birth
            String dateOfBirth = DateUtil.getDateStringWithToday(mContext, mCustomerInfo.getYear(), mCustomerInfo.getMonth(), mCustomerInfo.getDay());
            mTvDateOfBirth.setText(dateOfBirth);
        }

        //marry
        if(mCustomerInfo.getMarry().equals("Single"))
        {
            // The marital label is appended to the gender view rather than given a view of its
            // own. Because the gender branch above always calls setText first, a redraw from
            // updateCustomerInfo replaces the old suffix instead of stacking a second one. Only
            // the exact value "Single" selects the Miss label.
            mTvGender.append(" (" + getString(R.string.str_Miss) + ")");
        }
        else
        {
            mTvGender.append(" (" + getString(R.string.str_miz) + ")");
        }

        //date of visit
        String dateOfVisit = DateUtil.getDateStringWithToday(mContext, mCustomerInfo.getVisitYear(), mCustomerInfo.getVisitMonth(), mCustomerInfo.getVisitDay());
        // Unlike the birth date, the visit date has no empty check and always goes through
        // DateUtil.
        mTvDateOfVisit.setText(dateOfVisit);

        //email
        if(mCustomerInfo.getEmail().length() > 0)
        {
            mTvEmail.setText(mCustomerInfo.getEmail() + "@" + mCustomerInfo.getEmailURL());
        }
        else
        {
            // An empty local part blanks the field even if a domain is stored.
            mTvEmail.setText("");
        }

        //address
        mTvAddress.setText(mCustomerInfo.getAddress());

        //counsellor
        mTvCounsellor.setText(mCustomerInfo.getCounselor());

        //remarks
        mTvRemarks.setText(mCustomerInfo.getCustomerCheck());
    }

    //back to CustomerInformationList
    private void goCustomerInformationList()
    {
        //close activity
        finish();
    }

    @Override
    public void onBackPressed() {
        //back to CustomerInformationList
        goCustomerInformationList();

        // finish() has already been requested by the line above; the default back handling still
        // runs afterwards.
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customer_detail_information, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case breaks out to the final line, so the method always returns the superclass
        // result.
        switch (item.getItemId()) {
            case android.R.id.home:
                //back to CustomerInformationList
                goCustomerInformationList();
                break;
            case R.id.diagnosis_customer:
                GoogleAnalyticsUtil.trackEvent((Activity)mContext, "CustomerDetailInformation", "PressButton", "Scope");
                // The boolean returned by Common.startDiagnosis is not kept here, so nothing on
                // this screen blocks repeated taps.
                Common.startDiagnosis(this, mCustomerInfo);
                break;
            case R.id.modify_customer:
                //start CustomerInfoChangeActivity activity
                Intent infoChangeIntent = new Intent(this, CustomerInfoChangeActivity.class);
                infoChangeIntent.putExtra("INTENT_CUSTOMER_INFO", mCustomerInfo);
                // The edit screen receives the current item and is started for a result using
                // request code 1.
                startActivityForResult(infoChangeIntent, REQUEST_MODIFY_CUSTOMER_DETAIL_INFORMAION);
                break;
            case R.id.customer_info:
                startActivity(new Intent(this, CustomerInfoActivity.class).putExtra(CustomerInfoActivity.INTENT_CUSTOMER_INFO, mCustomerInfo));
                break;
            case R.id.delete_customer:
                showDeleteDialog();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // this method is call customer call
    private void callCustomerPhone() {
        // Dials the raw stored number, not the hyphenated display text; ACTION_CALL places the
        // call directly instead of opening the dialer.
        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + mCustomerInfo.getPhone()));
        startActivity(call);
    }

    // this method is send message to customer
    private void sendCustomerMessage() {
        Intent messageIntent = new Intent(Intent.ACTION_SENDTO);
        // The smsto: URI also carries the raw stored number.
        messageIntent.setData(Uri.parse("smsto:" + mCustomerInfo.getPhone()));
        startActivity(messageIntent);
    }

    // this method is send mail to customer
    private void sendCustomerEmail() {
        // The address comes from the email view, so it is whatever setCustomerDetailInformation
        // last displayed; with no stored email it is a one-element array holding an empty string.
        String customerEmail = mTvEmail.getText().toString();
        String[] customerEmails = { customerEmail };

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // No chooser is used; the system resolves which app handles the plain-text send.
        intent.putExtra(Intent.EXTRA_EMAIL, customerEmails);
        startActivity(intent);
    }

    // this method is show delete dialog
    private void showDeleteDialog()
    {
        // The first button is cancel and the second is confirm; deleteCheckListener acts only on
        // the second.
        PopupDialog deleteDialog = new PopupDialog(mContext, deleteCheckListener);
        deleteDialog.setFirstBtn(mContext.getString(R.string.str_cancel));
        deleteDialog.setSecondBtn(mContext.getString(R.string.str_confirm));
        deleteDialog.setCancelableDlg(true);
        deleteDialog.showDialog(mContext.getString(R.string.str_delete), mContext.getString(R.string.delete_information));
    }

    ////////////////////////// <Listener> ///////////////////////////
    //delete dialog
    private final PopupDialog.OnDialogListener deleteCheckListener = new PopupDialog.OnDialogListener() {

        @Override
        public void OnFinishDialog(DialogInterface dialog, int button) {
            // The dialog is dismissed whichever button was pressed, and only the confirm button
            // goes on to delete.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (button == PopupDialog.BUTTON_SECOND) {
                GoogleAnalyticsUtil.trackEvent((Activity)mContext, "CustomerDetailInformation", "Delete", "Customer");
                // Set before the delete so that any update callback arriving afterwards skips the
                // reload.
                isDeleted = true;

                CustomerPresenter present = CustomerPresenter.getInstance(mContext);
                // The record is deleted by phone number rather than by mCustomerDbId, using a
                // presenter obtained and closed just for this call.
                present.deleteCustomerInformation(mCustomerInfo.getPhone());
                present.close(mContext);

                //back to CustomerInformationList
                goCustomerInformationList();
            }
        }
    };

    ////////////////////////// <Callback> ///////////////////////////
    //update customer information
    @Override
    public void updateCustomerInfo() {

        // The fresh record is fetched by the stored database ID, and then every view is rewritten,
        // including the gender-plus-marital text.
        if(!isDeleted) {
            //get customer information
            mCustomerInfo = mCustomerPresenter.getCustomerInfo(mCustomerDbId);

            //display customer information on layout
            setCustomerDetailInformation();
        }
    }

    @Override
    public void updateCustomerPreInfo()
    {

    }

}
