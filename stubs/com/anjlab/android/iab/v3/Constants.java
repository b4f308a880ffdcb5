// Stand-in for anjlab's in-app billing Constants: the billing error code the stand-in reports.
package com.anjlab.android.iab.v3;

public class Constants {

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
}
