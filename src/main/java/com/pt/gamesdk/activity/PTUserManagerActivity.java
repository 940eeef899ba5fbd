package com.pt.gamesdk.activity;

import android.app.Activity;

public class PTUserManagerActivity extends Activity {
}
