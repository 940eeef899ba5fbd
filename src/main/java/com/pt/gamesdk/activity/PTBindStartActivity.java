package com.pt.gamesdk.activity;

import android.app.Activity;

public class PTBindStartActivity extends Activity {
}
