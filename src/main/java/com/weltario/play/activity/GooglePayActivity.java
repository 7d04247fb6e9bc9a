/*
 * Runs a Google Play billing flow. onCreate loads the stored PayConfig row "1" and builds a
 * NutsGooglePayHelp with it. Once the helper's setup succeeds, it asks the helper to query and
 * consume purchases for the pay type passed in the intent. Billing results come back through
 * onActivityResult and go to that helper. Two quick presses of Back cancel the payment through the
 * SDK's pay callback, and onDestroy clears the "PAY" preference flag and hides the progress
 * dialog.
 */
package com.weltario.play.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.weltario.play.bean.PayConfig;
import com.weltario.play.db.DBManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.NutsGooglePayHelp;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsSharePrefence;

public class GooglePayActivity extends BaseActivity {
    NutsGooglePayHelp payHelp;
    private static final String TAG = "GooglePayActivity";
    private PayConfig mPayConfig;
    /**
     * timeExist holds the time of the first Back press of a pair, and showTime holds the time the
     * last cancel fired, both in milliseconds.
     */
    private long timeExist = 0;
    private long showTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NutsGameUtils.FullScreen(this);

        try {
            // A query that throws is handled like a missing row. Either way the activity closes
            // and the pay callback, if one is registered, gets onFail.
            mPayConfig = DBManager.getInstance().getDao(PayConfig.class).queryById("1");
        } catch (Exception e) {
            mPayConfig = null;
        }

        if (mPayConfig == null) {
            finish();

            if (NutsGameSDK.getNutsPayCallback() != null) NutsGameSDK.getNutsPayCallback().onFail("mPayConfig==null");
            return;
        }

        payHelp = new NutsGooglePayHelp(this, mPayConfig, true);

        // Read before setup starts, because the setup callback runs later and must capture the
        // value as final.
        final String googlePayType = getIntent().getStringExtra(NutsConstant.GOOGLE_PAY_TYPE);
        payHelp.initIabHelper(new NutsGooglePayHelp.GooglePayCalback() {
            @Override
            public void onSucess() {
                payHelp.queryAndConsume(googlePayType);
            }

            @Override
            public void onFail(String msg) {
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        Log.d(this.getClass().getSimpleName(), "onDestroy: ");

        NutsSharePrefence prefence = new NutsSharePrefence(this);
        String s = prefence.loadString("PAY");
        if (s.equals("PAY")) prefence.saveString("PAY", "");

        NutsGameUtils.hideProgressDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at 0 ms finds timeExist far in the past and only records it.
            // A second press at 600 ms is within 1000 ms, so onCancel fires, the activity
            // finishes, timeExist is reset and showTime is set. Any further press in the next
            // second is ignored. Back never reaches the default handler here.
            if (System.currentTimeMillis() - timeExist < 1000) {
                if (System.currentTimeMillis() - showTime < 1000) {
                    return false;
                }

                if (NutsGameSDK.getNutsPayCallback() != null) {
                    NutsGameSDK.getNutsPayCallback().onCancel();
                }
                finish();
                timeExist = 0;
                showTime = System.currentTimeMillis();
            } else {
                timeExist = System.currentTimeMillis();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // payHelp stays null when onCreate returned early because the config was missing.
        if (payHelp == null) {
            return;
        }

        payHelp.handleActivityResult(requestCode, resultCode, data);
    }
}
