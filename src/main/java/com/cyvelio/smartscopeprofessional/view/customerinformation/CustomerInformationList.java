package com.cyvelio.smartscopeprofessional.view.customerinformation;

import android.app.Activity;

// SKELETON: to be completed by the customer issue.
public class CustomerInformationList extends Activity {
}
