package com.pt.gamesdk.activity;

import android.app.Activity;

public class PTRechargeActivity extends Activity {
}
