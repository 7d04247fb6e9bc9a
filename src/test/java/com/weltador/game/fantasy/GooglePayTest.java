/*
 * Drives Google Play payments through Unity JSON commands sent to a Device. setUp initializes the
 * SDK with ChannelInit, and most tests then log in and send PayRequest or PayQueryGoods. Each test
 * checks the JSON reply, the stored PayConfig row "1", what device.billing still lists as owned,
 * and the server's request log. A purchase only succeeds after
 * device.billing.setNextPurchasePaid(). Lost orders are made by completing a purchase at the
 * billing service directly, then recovered through CheckPay and checkLostOrder.
 */
package com.weltador.game.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.weltario.play.activity.GooglePayActivity;
import com.weltario.play.bean.PayConfig;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.db.DBManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.PlayBillingService;

/**
 * Google Play purchases, subscriptions, local prices and lost orders, as the game asks for them
 * through NutsLogic, with the billing stand-in and the Nuts server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private Device device;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own device, which tearDown stops.
        device = Device.start();
        // ChannelInit runs before every test without a login, which payingBeforeLoginFails relies
        // on.
        device.command("{\"cmd\":\"NativeCommand.ChannelInit\",\"params\":{\"sdk_language\":\"en_us\"}}");
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private void login() {
        // Login is given four seconds of device time to finish before any pay command is sent.
        device.command("{\"cmd\":\"NativeCommand.ChannelLogin\"}").waitSeconds(4);
    }

    private JSONObject pay(String goods, String type) throws Exception {
        // Clearing first makes device.reply return this request's answer rather than one left by
        // an earlier pay call; it is null when no reply came.
        device.replies.clear();
        device.command("{\"cmd\":\"NativeCommand.PayRequest\",\"params\":{\"order_id\":\"game-7\",\"goods_id\":\""
                + goods + "\",\"server_id\":\"s2\",\"pay_type\":\"" + type + "\"}}");
        return device.reply("NativeCommand.PayRequest");
    }

    private JSONObject query(String goods) throws Exception {
        // goods may join several ids with "|", as in "gems_100|gems_550", and the prices come back
        // in that order.
        device.command("{\"cmd\":\"NativeCommand.PayQueryGoods\",\"params\":{\"goodsId\":\"" + goods + "\",\"goodsType\":\"inapp\"}}");
        return device.reply("NativeCommand.PayQueryGoods");
    }

    private PayConfig order() {
        // Row "1" holds the current order, whose order id a success reply reports as
        // Pay_transactionId.
        return DBManager.getInstance().getDao(PayConfig.class).queryById("1");
    }

    private int owned(String type) {
        // Counts the items Play still lists as owned for type, using billing API version 3; a
        // consumed inapp item drops out of this list.
        return device.billing.getPurchases(3, device.app.getPackageName(), type, null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
    }

    @Test
    public void queryGoodsRepliesTheCatalogPricesOrStatus2() throws Exception {
        login();
        JSONObject prices = query("gems_100|gems_550");
        assertEquals(1, prices.getInt("status"));
        // microPrice is the price in millionths: $0.99 gives 0.99 × 1,000,000 = 990000.
        assertEquals("{\"skuId\":\"gems_100\",\"localPrice\":\"$0.99\",\"microPrice\":990000}",
                prices.getJSONArray("good_prices").get(0).toString());
        assertEquals("{\"skuId\":\"gems_550\",\"localPrice\":\"$4.99\",\"microPrice\":4990000}",
                prices.getJSONArray("good_prices").get(1).toString());
        // An id the catalog does not know returns only status 2, with no good_prices array.
        assertEquals("{\"status\":2}", query("gems_999").toString());
    }

    @Test
    public void inAppPurchaseIsCanceledUnlessPaidThenCreditedAndConsumed() throws Exception {
        login();
        // Without setNextPurchasePaid the purchase stays unpaid and the reply is status 2.
        assertEquals("{\"status\":2,\"Pay_type\":\"inapp\"}", pay("gems_550", "inapp").toString());
        device.billing.setNextPurchasePaid();
        JSONObject paid = pay("gems_550", "inapp");
        assertEquals(1, paid.getInt("status"));
        // Pay_NutsValue is the price in cents as a string: $4.99 becomes "499".
        assertEquals("499", paid.getString("Pay_NutsValue"));
        assertEquals("USD", paid.getString("Pay_Currency"));
        assertEquals(order().getOrderid(), paid.getString("Pay_transactionId"));
        assertEquals("inapp", paid.getString("Pay_type"));
        // 0 means the credited item was consumed, so Play lists no owned inapp item.
        assertEquals(0, owned("inapp"));
        assertTrue(device.toasts.contains("Purchase complete. Your items have been credited."));
    }

    @Test
    public void subscriptionIsCreditedAndAFailedOneIsReportedAsSubs() throws Exception {
        login();
        device.billing.setNextPurchasePaid();
        JSONObject paid = pay("vip_month", "subs");
        assertEquals(1, paid.getInt("status"));
        assertEquals("999", paid.getString("Pay_NutsValue"));
        assertEquals(order().getOrderid(), paid.getString("Pay_transactionId"));
        assertEquals("subs", paid.getString("Pay_type"));
        // Unlike the inapp item, the subscription stays owned after crediting.
        assertEquals(1, owned("subs"));
        // The subscription is owned now, so Play refuses a second one.
        assertEquals("{\"status\":3,\"Pay_type\":\"subs\"}", pay("vip_month", "subs").toString());
    }

    @Test
    public void payingBeforeLoginFails() throws Exception {
        assertEquals("{\"status\":3,\"Pay_type\":\"inapp\"}", pay("gems_100", "inapp").toString());
        // The failure comes without any getProductInfo request reaching the server.
        assertTrue(device.server.requests.stream().noneMatch(r -> r.startsWith("getProductInfo")));
    }

    /** The pay screen opened with no pay configuration stored fails once, and buys nothing. */
    @Test
    public void payScreenWithoutItsConfigurationFailsOnce() throws Exception {
        // Replacing the static callback captures onFail messages even though no PayRequest ran, so
        // no PayConfig row exists.
        final List<String> failures = new ArrayList<>();
        NutsGameSDK.mNutsPayCallback = new NutsPayCallback() {
            @Override
            public void onSuccess(Bundle data) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(String msg) {
                failures.add(msg);
            }
        };
        device.unity.startActivity(new Intent(device.unity, GooglePayActivity.class).putExtra(NutsConstant.GOOGLE_PAY_TYPE, "inapp"));
        device.settle();
        assertEquals(List.of("mPayConfig==null"), failures);
        assertTrue(device.front() instanceof UnityPlayerActivity);
    }

    /** A purchase paid at Play whose result never reached the app (as if it had been killed). */
    private void loseAPurchase(PayConfig order) {
        // The order's referenceId is the Play product id, and its order id goes in as the
        // developer payload.
        Bundle buy = device.billing.getBuyIntent(3, device.app.getPackageName(), order.getReferenceId(), "inapp", order.getOrderid());
        device.billing.setNextPurchasePaid();
        // Completing the saved buy intent makes the item owned at Play while the app receives no
        // result.
        device.billing.finishPurchaseScreen(shadowOf((PendingIntent) buy.getParcelable("BUY_INTENT")).getSavedIntent());
    }

    @Test
    public void lostPurchasesAreSentAgainAndConsumedByCheckPayAndCheckLostOrder() throws Exception {
        login();
        // The unpaid pay call still stores the order row that loseAPurchase completes.
        pay("gems_100", "inapp");
        PayConfig order = order();
        loseAPurchase(order);
        // CheckPay finds the owned item, sends the success reply again for the stored order id and
        // consumes the item.
        NutsGameSDK.getInstance().CheckPay(device.unity);
        device.settle();
        assertEquals(0, owned("inapp"));
        JSONObject resent = device.reply("NativeCommand.PayRequest");
        assertEquals(1, resent.getInt("status"));
        assertEquals(order.getOrderid(), resent.getString("Pay_transactionId"));

        loseAPurchase(order);
        // Counting NotifyGoogle requests beforehand lets the test prove that checkLostOrder sent
        // exactly one more.
        long notified = device.server.requests.stream().filter(r -> r.startsWith("NotifyGoogle")).count();
        NutsGameSDK.getInstance().checkLostOrder(device.unity);
        device.settle();
        assertEquals(0, owned("inapp"));
        assertEquals(notified + 1, device.server.requests.stream().filter(r -> r.startsWith("NotifyGoogle")).count());
    }

    @Test
    public void twoBackPressesWithinASecondCancelAStuckPayment() throws Exception {
        login();
        // A billing service whose owned-items query fails leaves the pay screen waiting.
        PlayBillingService failing = new PlayBillingService(device.app) {
            @Override
            public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 6);
                return answer;
            }
        };
        // Binding to Play's billing intent now connects to the failing service instead of
        // device.billing.
        shadowOf(device.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), failing);
        assertNull(pay("gems_100", "inapp"));
        assertTrue(device.front() instanceof GooglePayActivity);
        // The first back press alone neither replies nor closes the screen.
        device.back();
        assertNull(device.reply("NativeCommand.PayRequest"));
        // The second press cancels with status 2 and returns to the Unity activity.
        device.back();
        assertEquals("{\"status\":2,\"Pay_type\":\"inapp\"}", device.reply("NativeCommand.PayRequest").toString());
        assertTrue(device.front() instanceof UnityPlayerActivity);
    }
}
