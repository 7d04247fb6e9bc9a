package com.weltario.play.activity;

import android.app.Activity;

/**
 * The base of the SDK's screens.
 */
public class BaseActivity extends Activity {
}
