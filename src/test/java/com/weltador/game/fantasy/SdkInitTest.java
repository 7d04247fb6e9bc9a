/*
 * Checks that ChannelInit, sent as a Unity command, replies with an empty JSON object and reports
 * init and install tracking to the server. It also checks that the server's config is stored in
 * DBManager row "1". A later NutsGameSDK.getInstance(activity) must rebuild the SDK from that row.
 * Each test starts its own Device, and got reads server traffic from the recorded request lines.
 */
package com.weltador.game.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltario.play.bean.FacebookConfig;
import com.weltario.play.bean.SDKConfig;
import com.weltario.play.db.DBManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.NutsSDKConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ChannelInit through NutsLogic, and the SDK rebuilt from its stored config.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    public static String init(String language) {
        // Builds the ChannelInit command for a language code such as en_us or vi_vn.
        return "{\"cmd\":\"NativeCommand.ChannelInit\",\"params\":{\"sdk_language\":\"" + language + "\"}}";
    }

    /** True when the server got request name with the given "key=value". */
    static boolean got(Device d, String name, String keyValue) {
        // A request line starts with its name and a space, so got(d, "NutsTracking",
        // "action=Track_Install") needs both that prefix and that substring.
        return d.server.requests.stream().anyMatch(r -> r.startsWith(name + " ") && r.contains(keyValue));
    }

    @Test
    public void channelInitRepliesAndStoresTheServersConfig() throws Exception {
        Device d = Device.start();
        d.command(init("en_us"));
        assertEquals("{}", d.reply(SDKStaticConfig.ChannelInit).toString());
        assertTrue(got(d, "NUtsInit", "client_id=YOUR_APP_ID"));
        assertTrue(got(d, "NutsTracking", "action=Track_Install"));
        SDKConfig config = DBManager.getInstance().getDao(SDKConfig.class).queryById("1");
        // The stored token must differ from the literal "NutsToken" and equal what NutsSDKConfig
        // serves.
        assertNotEquals("NutsToken", config.getToken());
        assertEquals(config.getToken(), NutsSDKConfig.getToken());
        assertTrue(NutsConstant.loginWithAR);
        FacebookConfig facebook = DBManager.getInstance().getDao(FacebookConfig.class).queryById("1");
        // The share link is the server's URL plus /game/ and the client id.
        assertEquals(d.server.url() + "/game/YOUR_APP_ID", facebook.getFacebookShareLink());
    }

    @Test
    public void withTheServerDownNoReplyComesAndTheErrorIsShown() throws Exception {
        Device d = Device.start();
        // Stopping the device before the command leaves ChannelInit without a reply, and the error
        // becomes the last toast.
        d.stop();
        d.command(init("en_us"));
        assertNull(d.reply(SDKStaticConfig.ChannelInit));
        assertEquals("The game service could not start. Please check your network and try again.",
                d.toasts.get(d.toasts.size() - 1));
    }

    /** A second start: no instance, so getInstance(activity) rebuilds from row "1"; it is a launch, not an install. */
    @Test
    public void getInstanceRebuildsTheSdkFromTheStoredConfig() throws Exception {
        Device first = Device.start();
        // Before any ChannelInit has stored a config, getInstance returns null.
        assertNull(NutsGameSDK.getInstance(first.unity));
        first.command(init("vi_vn"));
        first.stop();

        Device second = Device.start();
        NutsGameSDK sdk = NutsGameSDK.getInstance(second.unity);
        second.settle();
        assertNotNull(sdk);
        // The language and token come back from the stored row, and tracking reports a launch
        // instead of an install.
        assertEquals("vi_vn", NutsSDKConfig.getLanguage());
        assertTrue(got(second, "NUtsInit", "client_id=YOUR_APP_ID"));
        assertEquals(DBManager.getInstance().getDao(SDKConfig.class).queryById("1").getToken(), NutsSDKConfig.getToken());
        assertTrue(got(second, "NutsTracking", "action=Track_Launch"));
        assertFalse(got(second, "NutsTracking", "action=Track_Install"));
    }
}
