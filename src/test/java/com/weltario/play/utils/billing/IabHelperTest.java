/*
 * Robolectric tests of IabHelper.startSetup failing, read from the IabResult its listener
 * receives. Each test first shapes how the application binds the billing action, then checks the
 * result's message or response and that setup is not marked done.
 */
package com.weltario.play.utils.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlayBillingService;

/**
 * IabHelper's setup failures: the billing service can't be bound, or it doesn't sell in-app items.
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private final Application app = RuntimeEnvironment.getApplication();
    private IabResult result;

    /**
     * Idling the main looper runs the bind and the listener before this returns, so result is set
     * by the time a test reads it.
     */
    private IabHelper setUp() {
        IabHelper helper = new IabHelper(app);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult r) {
                result = r;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    @Test
    public void setupFailsWhenTheServiceCannotBeBound() {
        // Binding the billing action fails, which setup reports as response 3.
        shadowOf(app).declareActionUnbindable(BIND);
        IabHelper helper = setUp();
        assertEquals("Billing service unavailable on device. (response: 3:Billing Unavailable)", result.getMessage());
        assertFalse(helper.isSetupDone());
    }

    @Test
    public void setupFailsWhenInAppItemsAreNotSupported() {
        PlayBillingService service = new PlayBillingService(app) {
            @Override
            public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
                return type.equals("inapp") ? 3 : super.isBillingSupported(apiVersion, packageName, type);
            }
        };
        // Binds the billing intent, limited to the Play Store package, to this service object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), service);
        IabHelper helper = setUp();
        assertEquals(3, result.getResponse());
        assertEquals("Error checking for billing v3 support. (response: 3:Billing Unavailable)", result.getMessage());
        assertFalse(helper.isSetupDone());
    }
}
