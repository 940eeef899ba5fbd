package com.unionpay.uppay;

import android.app.Activity;

public class PayActivity extends Activity {
}
