package com.weltario.play.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.weltador.game.fantasy.AccountsTest;
import com.weltador.game.fantasy.Device;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.NutsSDKCallback;
import com.weltario.play.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Facebook bind, share and game request through NutsFacebookActivity, and the system share
 * chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class NutsFacebookTest {
    /** What the Facebook callback got: "success", "success [ids]", "cancel" or "fail". */
    private final List<String> got = new ArrayList<>();

    private final NutsSDKCallback callback = new NutsSDKCallback() {
        @Override
        public void onSuccess(Bundle data) {
            got.add(data == null ? "success" : "success " + Arrays.toString(data.getStringArray("FriendArr")));
        }

        @Override
        public void onCancel() {
            got.add("cancel");
        }

        @Override
        public void onFail() {
            got.add("fail");
        }
    };

    /** Lets the device work until the condition holds (HTTP answers may be slow), at most 10 s. */
    private static void until(Device d, BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            d.waitSeconds(0.25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String userType() {
        return DBManager.getInstance().getDao(UserConfig.class).queryById("1").getUserType();
    }

    private static File png(File dir) throws Exception {
        File file = new File(dir, "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A guest binds: with a Facebook id another account has (-29), with a free one, then again. */
    @Test
    public void faceBookBindBindsTheGuestUnlessTheFacebookIdIsTaken() throws Exception {
        Device d = AccountsTest.started("lite");
        d.command("{\"cmd\":\"NativeCommand.ChannelLogin\",\"params\":{}}");
        until(d, () -> d.replies.size() > 1);
        assertEquals("NUTS_USER_GUEST", userType());
        // Facebook user 777 already has an account of its own.
        AccountsTest.ask(d, c -> NutsGameSDK.getInstance().NUtsOauthOnter(c, null, "fbtoken-777"));

        LoginManager.standInUserId = "777";
        NutsGameSDK.faceBookBind(d.unity, callback);
        until(d, () -> got.size() == 1);
        assertEquals(List.of("fail"), got);
        assertEquals("NUTS_USER_GUEST", userType());

        LoginManager.standInUserId = "888";
        NutsGameSDK.faceBookBind(d.unity, callback);
        until(d, () -> got.size() == 2);
        assertEquals(List.of("fail", "success"), got);
        assertEquals("NUTS_USER_FACEBOOK", userType());

        // Already a Facebook user: refused (-8) and told so.
        NutsGameSDK.faceBookBind(d.unity, callback);
        until(d, () -> got.size() == 3);
        assertEquals("fail", got.get(2));
        assertEquals(NutsLangConfig.getInstance().findMessage("51"), d.toasts.get(d.toasts.size() - 1));
        assertEquals(1, d.screens.size());
    }

    /** The link carries the init's share texts; a photo file is shared; a missing one fails. */
    @Test
    public void sharesTheConfiguredLinkAndPhotoFiles() throws Exception {
        Device d = AccountsTest.started("lite");
        NutsFaceBookSupport facebook = NutsGameSDK.getFacebookSupport(d.unity, callback);
        facebook.shareLink();
        d.settle();
        facebook.sharePhoto(png(d.app.getCacheDir()).getPath());
        d.settle();
        facebook.sharePhoto(new File(d.app.getCacheDir(), "none.png").getPath());
        d.settle();
        assertEquals(List.of("success", "success", "fail"), got);
        assertTrue(ShadowLog.getLogsForTag("FacebookStandIn").stream().anyMatch(
                l -> l.msg.equals("post 1: Play with me " + d.server.url() + "/game/YOUR_APP_ID")));
        assertEquals(1, d.screens.size());
    }

    /** Friends invited before are left out of the next request's FriendArr. */
    @Test
    public void gameRequestsReportOnlyNewlyInvitedFriends() throws Exception {
        Device d = AccountsTest.started("lite");
        NutsFaceBookSupport facebook = NutsGameSDK.getFacebookSupport(d.unity, callback);
        GameRequestDialog.chosenRecipients = List.of("a", "b");
        facebook.sendGameRequest();
        d.settle();
        GameRequestDialog.chosenRecipients = List.of("b", "c");
        facebook.sendGameRequest();
        d.settle();
        assertEquals(List.of("success [a, b]", "success [c]"), got);
    }

    /** The image goes into the media store, whose content Uri the chooser's send intent carries. */
    @Test
    public void sharePhotoFromAPathOpensTheChooserForAnImage() throws Exception {
        Device d = Device.start();
        Uri stored = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The device's media store: Robolectric numbers inserts but has no storage behind them.
        shadowOf(d.unity.getContentResolver()).registerOutputStream(stored, jpeg);
        NutsGameSDK.sharePhoto(d.unity, png(d.app.getCacheDir()).getPath());
        ShadowActivity.IntentForResult started = shadowOf(d.unity).peekNextStartedActivityForResult();
        assertEquals(17, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(jpeg.size() > 0);
    }
}
