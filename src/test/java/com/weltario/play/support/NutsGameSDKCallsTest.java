package com.weltario.play.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltador.game.fantasy.Device;
import com.weltador.game.fantasy.SdkInitTest;
import com.weltario.play.bean.InitParameters;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.ExitCallBack;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.callback.NutsInitCallbak;
import com.weltario.play.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * NutsGameSDK called as a game calls it: init with parameters, support, tracking, plain server
 * requests and the language.
 */
@RunWith(RobolectricTestRunner.class)
public class NutsGameSDKCallsTest {
    /**
     * Callback results in arrival order. The assertions read them by position, which is why each
     * call is settled before the next one.
     */
    private final List<String> got = new ArrayList<>();

    /**
     * Joins the messages logged under one tag with newlines, so an expected text containing "\n"
     * checks two log lines that follow each other.
     */
    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    /**
     * A request counts when its text starts with the request name plus a space and contains
     * keyValue anywhere. For example, "NUtsInit" with "client_id=game7, client_key=key7" matches
     * only inits sent with both values.
     */
    private static long count(Device d, String name, String keyValue) {
        return d.server.requests.stream().filter(r -> r.startsWith(name + " ") && r.contains(keyValue)).count();
    }

    /**
     * Keeps the raw answer on success, and only the word failure on error; the exception itself is
     * dropped.
     */
    private final JsonCallback callback = new JsonCallback() {
        @Override
        public void onSuccess(String result) {
            got.add(result);
        }

        @Override
        public void onFailure(Exception ex) {
            got.add("failure");
        }
    };

    @Test
    public void initializeWithParametersCallsBackAndStartsAIHelp() throws Exception {
        Device d = Device.start();
        InitParameters p = new InitParameters();
        p.setAppId("game7");
        p.setAppKey("key7");
        p.setAppsflyerKey("af7");
        p.setLanguage("vi_vn");
        p.setAihelpAppkey("helpKey");
        p.setAihelpDomain("help.example");
        p.setAihelpAppID("helpId");
        NutsInitCallbak result = new NutsInitCallbak() {
            @Override
            public void initComplete(boolean successful) {
                got.add(String.valueOf(successful));
            }
        };
        // Four inits with the same parameters object. The first gets the normal answer and the
        // second an empty one. The last two run with the emptied appId, the fourth after the
        // server is stopped. Together they give [true, false, false, false].
        NutsGameSDK.SDKInitialize(d.unity, p, result);
        d.settle();
        d.server.on("NUtsInit", params -> "");
        NutsGameSDK.SDKInitialize(d.unity, p, result);
        d.settle();
        p.setAppId("");
        NutsGameSDK.SDKInitialize(d.unity, p, result);
        d.settle();
        d.stop();
        NutsGameSDK.SDKInitialize(d.unity, p, result);
        d.settle();
        assertEquals("[true, false, false, false]", got.toString());
        // Only the first two calls still carried game7, because the appId is emptied before the
        // third.
        assertEquals(2, count(d, "NUtsInit", "client_id=game7, client_key=key7"));
        assertTrue(logs("AppsFlyer").contains("init key=af7"));
        // The language vi_vn reaches AIHelp as vi, logged right after the init line.
        assertTrue(logs("AIHelp").contains("init appKey=helpKey domain=help.example appId=helpId\nsetSDKLanguage vi"));
    }

    @Test
    public void supportChatAndFaqsCarryTheStoredUsersId() throws Exception {
        Device d = Device.start().command(SdkInitTest.init("en_us"));
        // No user is stored yet, so this chat carries an empty userId and the null metadata prints
        // as null.
        NutsGameSDK.customerSupport("Help", "Lost gems", null);
        UserConfig user = new UserConfig();
        // Row id "1" is the one the SDK's user lookups read. The userID 4321 stored here is what
        // the later support calls send.
        user.setId("1");
        user.setUserID(4321);
        DBManager.getInstance().getDao(UserConfig.class).newOrUpdate(user);
        HashMap<String, Object> meta = new HashMap<>();
        meta.put("level", 9);
        NutsGameSDK.customerSupport("Help", "Lost gems", meta);
        NutsGameSDK.showFAQs("faq-pay", null, meta);
        String aiHelp = logs("AIHelp");
        assertTrue(aiHelp.contains("showElva title=Help userId= message=Lost gems flag=1 null"));
        assertTrue(aiHelp.contains("showElva title=Help userId=4321 message=Lost gems flag=1 {level=9}"));
        assertTrue(aiHelp.contains("setServerId \nshowFAQs faqId=faq-pay userId=4321"));
        assertTrue(aiHelp.contains("elva-custom-metadata={level=9}"));
    }

    /** Events go to AppsFlyer and records to the server; CheckInit records only while none is stored. */
    @Test
    public void trackingReachesAppsFlyerAndTheServer() throws Exception {
        Device d = Device.start().command(SdkInitTest.init("en_us"));
        // The arguments after the event name are key, value pairs: id=q1, step=2, mode=hard.
        NutsGameSDK.NutsEventTracking(d.unity, "quest", "id", "q1", "step", "2", "mode", "hard");
        HashMap<String, Object> values = new HashMap<>();
        values.put("gold", 5);
        NutsGameSDK.EventTracking(d.unity, "shop", values);
        NutsGameSDK.CreateRoleTracking(d.unity, "s1", "r1", "Hero");
        NutsGameSDK.CheckInit(d.unity, 2);
        d.settle();
        String appsFlyer = logs("AppsFlyer");
        assertTrue(appsFlyer.contains("trackEvent NutsToken {NutsToken=NutsTokenSuccess}"));
        assertTrue(appsFlyer.contains("trackEvent quest") && appsFlyer.contains("id=q1"));
        assertTrue(appsFlyer.contains("trackEvent shop {gold=5}"));
        assertTrue(appsFlyer.contains("Game_RoleName=Hero"));
        assertEquals(1, count(d, "NutsTracking", "action=Track_Create_Role"));
        assertEquals(1, count(d, "NutsTracking", "action=Track_Init"));
        assertEquals(1, count(d, "NutsTracking", "track_data=1"));
    }

    @Test
    public void requestWrappersHandOnTheAnswerOrTheFailure() throws Exception {
        Device d = Device.start().command(SdkInitTest.init("en_us"));
        NutsGameSDK sdk = NutsGameSDK.getInstance();
        // The calls are settled one by one, so got holds push, bonus and info answers in that
        // order, then the failure after d.stop().
        sdk.PushInvite(callback, "g42", "https://play.example/p");
        d.settle();
        sdk.InviteBonus(callback, "g42", 1);
        d.settle();
        sdk.InviteInfo(callback, "g42");
        d.settle();
        d.stop();
        sdk.InviteInfo(callback, "g42");
        d.settle();
        assertTrue(got.get(0).contains("\"count\":1"));
        assertTrue(got.get(1).contains("\"reached\":true"));
        assertTrue(got.get(2).contains("guest_id=g42"));
        assertEquals("failure", got.get(3));
    }

    /** After updateLang, messages come in that language; English where it has no text, the key where none has. */
    @Test
    public void updateLangChangesLaterMessages() throws Exception {
        Device d = Device.start().command(SdkInitTest.init("en_us"));
        // Switched after an en_us init, so the exit dialog that follows should already use
        // Vietnamese text.
        NutsGameSDK.updateLang("vi_vn");
        NutsGameSDK.ExitGame(d.unity, new ExitCallBack() {
            @Override
            public void exit() {
                got.add("exit");
            }

            @Override
            public void cancel() {
                got.add("cancel");
            }
        });
        d.settle();
        // The dialog's exit button is found by its Vietnamese label, which proves the switch;
        // tapping it gives exit, not cancel.
        d.tap("Thoát");
        assertEquals("[exit]", got.toString());
        assertEquals("Bind account", NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_Bind_Account"));
        assertEquals("no_such_text", NutsLangConfig.getInstance().findMessage("no_such_text"));
    }
}
