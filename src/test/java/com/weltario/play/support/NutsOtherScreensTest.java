/*
 * Robolectric tests for three screens a game opens through NutsGameSDK: the permission request,
 * the floating button and the card payment screen. Each test assigns a fresh Device to d, and
 * tearDown stops it. Outcomes are read from the callback strings in got, the device's screens,
 * front activity and toasts, and the requests its test server recorded.
 */
package com.weltario.play.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.weltador.game.fantasy.Device;
import com.weltador.game.fantasy.SdkInitTest;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.activity.NutsPayActivity;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.callback.PermissionCallback;
import com.weltario.play.permission.PermissionsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission request, the floating button and the card payment screen, called as a game calls
 * NutsGameSDK.
 */
@RunWith(RobolectricTestRunner.class)
public class NutsOtherScreensTest {
    private final List<String> got = new ArrayList<>();
    private Device d;

    /**
     * Success is written as value, currency and transaction id from the result Bundle, for example
     * success 160 VND 880001.
     */
    private final NutsPayCallback pay = new NutsPayCallback() {
        @Override
        public void onSuccess(Bundle data) {
            got.add("success " + data.getString("PAY_NUTSVALUE") + " " + data.getString("PAY_CURRENCY") + " "
                    + data.getString("PAY_TRANSACTIONID"));
        }

        @Override
        public void onCancel() {
            got.add("cancel");
        }

        @Override
        public void onFail(String msg) {
            got.add("fail " + msg);
        }
    };

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Counts card recharge requests. Used to prove that a tap with an empty field sent none.
     */
    private long recharges() {
        return d.server.requests.stream().filter(r -> r.startsWith("NutsVietnamRecharge ")).count();
    }

    @Test
    public void permissionGrantedAgreesAtOnceElseAfterTheSystemGrants() throws Exception {
        d = Device.start();
        PermissionCallback agree = new PermissionCallback() {
            @Override
            public void onAgree() {
                got.add("agree");
            }
        };
        String asked = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The permission is granted before the call, so the SDK agrees at once and no permission
        // screen stays open.
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        NutsGameSDK.showPermissionRequest(d.unity, Manifest.permission.ACCESS_NETWORK_STATE, agree);
        d.settle();
        assertEquals("[agree]", got.toString());
        assertEquals(1, d.screens.size());

        // Not granted: a PermissionsActivity asks the system, and a denied result closes it
        // without calling onAgree.
        NutsGameSDK.showPermissionRequest(d.unity, asked, agree);
        d.settle();
        PermissionsActivity screen = (PermissionsActivity) d.front();
        assertEquals(asked, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(0, new String[]{asked}, new int[]{PackageManager.PERMISSION_DENIED});
        d.settle();
        assertEquals("[agree]", got.toString());
        assertEquals(1, d.screens.size());

        NutsGameSDK.showPermissionRequest(d.unity, asked, agree);
        d.settle();
        // The grant is set on the app as well as reported in the result array. onAgree then runs
        // and the game is back in front.
        shadowOf(d.app).grantPermissions(asked);
        d.front().onRequestPermissionsResult(0, new String[]{asked}, new int[]{PackageManager.PERMISSION_GRANTED});
        d.settle();
        assertEquals("[agree, agree]", got.toString());
        assertEquals(d.unity, d.front());
    }

    @Test
    public void floatShowsOneButtonFiveSecondsLaterThatOpensTheUserCenter() throws Exception {
        d = Device.start().command(SdkInitTest.init("en_us"));
        ShadowWindowManagerImpl windows = Shadow.extract(d.app.getSystemService(Context.WINDOW_SERVICE));
        int game = windows.getViews().size();
        // Two calls 4.5 s apart. No window is added within the first 4.5 s, and 6 s after the
        // second call exactly one has been added.
        NutsGameSDK.showNutsFloat(d.unity, null);
        d.waitSeconds(4.5);
        assertEquals(game, windows.getViews().size());
        NutsGameSDK.showNutsFloat(d.unity, null);
        d.waitSeconds(6);
        assertEquals(game + 1, windows.getViews().size());
        // The new view sits at index game, right after the windows that were already there, and it
        // is an application overlay.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows.getViews().get(game).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);

        // Tapping the button opens the login screen in user setting mode, marked by the
        // NUTS_USER_SETTING extra.
        d.tap("Account");
        assertTrue(d.front() instanceof NutsLoginActivity);
        assertEquals("NUTS_USER_SETTING", d.front().getIntent().getStringExtra("NUTS_USER_SETTING"));
    }

    @Test
    public void cardPaymentPaysTheChosenProductWhenTheServerAccepts() throws Exception {
        d = Device.start().command(SdkInitTest.init("en_us"));
        // This overload takes one more argument, passed as null here; the other payment test uses
        // the four-argument form.
        NutsGameSDK.startNutsPay(d.unity, "s7", null, "ext7", pay);
        d.settle();
        assertEquals("NutsUIPay", d.front().getIntent().getAction());
        // Without this flag the test server refuses the card, as the next test shows.
        d.server.acceptNextCard = true;
        // tap and type return the device, so one chain chooses the product, fills serial and code,
        // and presses Pay.
        d.tap("160 Diamonds  50000 VND").type("Card serial", "SER1").type("Card code", "PIN1").tap("Pay");
        assertEquals("[success 160 VND 880001]", got.toString());
        // The last request shows how the form maps to fields: the chosen product becomes
        // item_id=diamond and product_id=2, and the typed values become serial and pin.
        assertTrue(d.server.requests.get(d.server.requests.size() - 1).contains("server_id=s7, item_id=diamond, "
                + "expram=ext7, message=Diamond, serial=SER1, pin=PIN1, product_id=2"));
        assertEquals(d.unity, d.front());
    }

    @Test
    public void cardPaymentTellsEmptyFieldsAndReportsRefusalAndBack() throws Exception {
        d = Device.start().command(SdkInitTest.init("en_us"));
        NutsGameSDK.startNutsPay(d.unity, "s7", "ext7", pay);
        d.settle();
        // Serial left empty: only a toast is shown, no recharge is sent, and the payment screen
        // stays.
        d.type("Card code", "PIN1").tap("Pay");
        assertEquals("Please enter the card's serial and code.", d.toasts.get(d.toasts.size() - 1));
        assertEquals(0, recharges());
        assertTrue(d.front() instanceof NutsPayActivity);

        // With both fields filled the request goes out. The server refuses it, and the screen
        // closes with fail and the server's message.
        d.type("Card serial", "SER1").tap("Pay");
        assertEquals("[fail card SER1 refused]", got.toString());
        assertEquals(d.unity, d.front());

        NutsGameSDK.startNutsPay(d.unity, "s7", "ext7", pay);
        d.settle();
        // Going back on a fresh payment screen reports cancel without a request, so the recharge
        // count stays at one.
        d.back();
        assertEquals("[fail card SER1 refused, cancel]", got.toString());
        assertEquals(1, recharges());
        assertEquals(d.unity, d.front());
    }
}
