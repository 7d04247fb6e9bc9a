/*
 * Drives the SDK's account flows end to end on a Device: a test starts one, sends game commands
 * built by cmd(), taps and types on the screens that appear, then checks the ChannelLogin replies,
 * the stored user row with id "1", the toasts, the front screen and the requests NutsServer
 * recorded. started() sends the init command with the login style already set on the server and
 * waits for its reply, so most tests begin from an initialised SDK. ask() waits out a JsonCallback
 * request and turns its answer into JSON for code() and data().
 */
package com.weltador.game.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.ExitCallBack;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.callback.NutsSDKCallback;
import com.weltario.play.db.DBManager;
import com.weltario.play.support.NutsGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.NutsServer;

/**
 * Login, switch account, user center, log-out, exit and the account requests, as the game reaches
 * them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Every login outcome replies under this command, which reply() reads and logins() counts.
     */
    static final String LOGIN = "NativeCommand.ChannelLogin";

    /**
     * The params object is always empty; for example cmd("ChannelLogout") gives
     * {"cmd":"NativeCommand.ChannelLogout","params":{}}.
     */
    static String cmd(String name) {
        return "{\"cmd\":\"NativeCommand." + name + "\",\"params\":{}}";
    }

    /** A device whose SDK the server initialised with the given login style. */
    public static Device started(String style) throws Exception {
        Device d = Device.start();
        // The style is set before the init command goes out, so init runs against it.
        d.server.styleVersion = style;
        d.command(SdkInitTest.init("en_us"));
        // Polls at most 40 times a quarter second apart, about 10 seconds of looper time, and
        // returns even if no ChannelInit reply came.
        for (int i = 0; i < 40 && d.reply("NativeCommand.ChannelInit") == null; i++) {
            d.waitSeconds(0.25);
        }
        return d;
    }

    static UserConfig user() {
        // Reads the row afresh on each call, so a test sees what the latest step stored.
        return DBManager.getInstance().getDao(UserConfig.class).queryById("1");
    }

    static int status(Device d) throws Exception {
        // Status of the newest ChannelLogin reply; with no such reply, reply() gives null and
        // getInt throws.
        return d.reply(LOGIN).getInt("status");
    }

    static long count(Device d, String request) {
        // Matching the name plus a space keeps a request whose name merely begins with this one
        // out of the count.
        return d.server.requests.stream().filter(r -> r.startsWith(request + " ")).count();
    }

    /** The replies reporting a login. */
    static long logins(Device d) {
        // Counts over all replies collected so far, so the number only grows until replies is
        // cleared.
        return d.replies.stream().filter(r -> r.contains(LOGIN) && r.contains("\"status\":1")).count();
    }

    static Device fill(Device d, String name, String password) {
        // The register and bind forms take the same three fields, the password typed twice.
        return d.type("Account", name).type("Password", password).type("Repeat password", password);
    }

    @Test
    public void liteLoginMakesAGuestAccountAndLogsItInAgain() throws Exception {
        Device d = started("lite");
        d.command(cmd("ChannelLogin")).waitSeconds(2);
        assertEquals(1, status(d));
        String tick = d.reply(LOGIN).getString("tick");
        assertEquals("NUTS_USER_GUEST", user().getUserType());
        // Cleared so that reply(LOGIN) below can only find the second login's reply.
        d.replies.clear();
        d.command(cmd("ChannelLogin")).waitSeconds(2);
        // The same tick and a single NUtsGustLogin request over both logins show that the second
        // login reused the stored guest rather than making another.
        assertEquals(tick, d.reply(LOGIN).getString("tick"));
        assertEquals(1, count(d, "NUtsGustLogin"));
        // A one-element array lets the anonymous callback hand the bundle back.
        final Bundle[] got = new Bundle[1];
        NutsGameSDK.startNutsLogin(d.unity, new NutsSDKCallback() {
            @Override
            public void onSuccess(Bundle data) {
                got[0] = data;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail() {
            }
        });
        d.waitSeconds(2);
        // The bundle's NUTS_USER_ID is the stored user id as text.
        assertEquals(user().getUserID() + "", got[0].getString("NUTS_USER_ID"));
    }

    /** Login's own init, answered with an empty body or an error code, ends in the error dialog. */
    @Test
    public void loginAfterARefusedInitShowsTheServerError() throws Exception {
        Device d = Device.start();
        // The first init gets an empty body, the second an error answer with code -1; each time OK
        // closes the dialog, and no ChannelLogin reply comes from either.
        d.server.on("NUtsInit", params -> "");
        d.command(SdkInitTest.init("en_us")).command(cmd("ChannelLogin")).tap("OK");
        d.server.on("NUtsInit", params -> NutsServer.error(-1, "closed"));
        d.command(cmd("ChannelLogin")).tap("OK");
        assertNull(d.reply(LOGIN));
    }

    @Test
    public void standardLoginShowsTheLoginPageWhereBackCancelsAndRegisterLogsIn() throws Exception {
        Device d = started("standard");
        d.command(cmd("ChannelLogin"));
        assertTrue(d.front() instanceof NutsLoginActivity);
        d.back();
        // Back on the login page replies status 3.
        assertEquals(3, status(d));
        d.command(cmd("ChannelLogin"));
        // Registering from the login page logs in at once: status 1, the new name stored as a
        // NUTS_USER_NUTS user and the game screen back in front.
        fill(d, "bob", "pw").tap("Register");
        assertEquals(1, status(d));
        assertEquals("bob", user().getUsername());
        assertEquals("NUTS_USER_NUTS", user().getUserType());
        assertTrue(d.front() instanceof UnityPlayerActivity);
    }

    @Test
    public void loginPageRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        Device d = started("standard");
        d.command(cmd("ChannelLogin")).tap("Log in");
        assertEquals("Please fill in every field.", d.toasts.get(d.toasts.size() - 1));
        // No NUtsLogin request was sent, so empty fields are turned away on the device itself.
        assertEquals(0, count(d, "NUtsLogin"));
        fill(d, "bob", "pw").tap("Register");
        // Logging out leaves the login page open for the typing that follows.
        d.command(cmd("ChannelLogout"));
        d.type("Account", "bob").type("Password", "bad").tap("Log in");
        // A wrong password replies status 2 and keeps the login page, where the corrected password
        // then logs in.
        assertEquals(2, status(d));
        assertEquals("Wrong password.", d.toasts.get(d.toasts.size() - 1));
        assertTrue(d.front() instanceof NutsLoginActivity);
        d.type("Password", "pw").tap("Log in");
        assertEquals(1, status(d));
        assertTrue(d.front() instanceof UnityPlayerActivity);
    }

    @Test
    public void channelLogoutOpensTheLoginPageWhoseChoiceRepliesUnderChannelLogin() throws Exception {
        Device d = started("lite");
        d.command(cmd("ChannelLogin")).waitSeconds(2);
        String guestTick = d.reply(LOGIN).getString("tick");
        // Tapping the Facebook button on the page ChannelLogout opened replies under ChannelLogin
        // with a new tick and stores a NUTS_USER_FACEBOOK user.
        d.command(cmd("ChannelLogout")).tap("Log in with Facebook");
        assertEquals(1, status(d));
        assertNotEquals(guestTick, d.reply(LOGIN).getString("tick"));
        assertEquals("NUTS_USER_FACEBOOK", user().getUserType());
        assertTrue(d.front() instanceof UnityPlayerActivity);
    }

    @Test
    public void playerCenterShowsTheAccountAndBindsTheGuest() throws Exception {
        Device d = started("lite");
        // Before any login, PlayerCenter opens the login page instead, which back then closes.
        d.command(cmd("PlayerCenter"));
        assertTrue(d.front() instanceof NutsLoginActivity);
        d.back().command(cmd("ChannelLogin")).waitSeconds(2);
        // The account row is matched by its whole text, newlines included.
        d.command(cmd("PlayerCenter")).tap("User id 1001\nAccount \nGuest").tap("Bind account");
        fill(d, "ann", "pw").tap("Bind account");
        assertEquals("NUTS_USER_NUTS", user().getUserType());
        assertEquals("ann", user().getUsername());
        // Binding sends one NutsGuestBind request and turns the stored guest into the named
        // account.
        assertEquals(1, count(d, "NutsGuestBind"));
    }

    @Test
    public void logOutInTheUserCenterMakesTheNextLoginShowTheLoginPage() throws Exception {
        Device d = started("lite");
        d.command(cmd("ChannelLogin")).waitSeconds(2);
        d.command(cmd("PlayerCenter")).tap("Log out");
        assertEquals("You are logged out.", d.toasts.get(d.toasts.size() - 1));
        // Logging out clears the stored ticket, so the next ChannelLogin shows the login page and
        // sends no further guest login request.
        assertNull(user().getTicket());
        d.command(cmd("ChannelLogin"));
        assertTrue(d.front() instanceof NutsLoginActivity);
        assertEquals(1, count(d, "NUtsGustLogin"));
    }

    /** Full style: no account or no ticket, the login page; else by how the account last logged in. */
    @Test
    public void viLoginFollowsHowTheAccountLastLoggedIn() throws Exception {
        Device d = started("full");
        // Trace: with no account the page shows and the guest choice makes login 1; the second
        // login needs no page, 2; after binding, the page lists ann and tapping it makes 3 and
        // clears the stored guest login; the next login runs by itself, 4.
        d.command(cmd("ChannelLogin")).tap("Play as guest");
        d.command(cmd("ChannelLogin")).waitSeconds(2);
        assertEquals(2, logins(d));
        d.command(cmd("PlayerCenter")).tap("Bind account");
        fill(d, "ann", "pw").tap("Bind account");
        d.command(cmd("ChannelLogin")).tap("ann");
        assertEquals(3, logins(d));
        assertNull(user().getGuestLogin());
        d.command(cmd("ChannelLogin")).waitSeconds(2);
        assertEquals(4, logins(d));
        UserConfig other = user();
        other.setUserType("NUTS_USER_GUEST");
        DBManager.getInstance().getDao(UserConfig.class).newOrUpdate(other);
        // With the stored type changed to guest, this login adds no status-1 reply and leaves the
        // game screen in front.
        d.command(cmd("ChannelLogin")).waitSeconds(2);
        assertEquals(4, logins(d));
        assertTrue(d.front() instanceof UnityPlayerActivity);
        // After logging out, login shows the page again.
        d.command(cmd("PlayerCenter")).tap("Log out").command(cmd("ChannelLogin"));
        assertTrue(d.front() instanceof NutsLoginActivity);
    }

    @Test
    public void exitGameButtonsReachExitAndCancel() throws Exception {
        Device d = Device.start();
        final List<String> calls = new ArrayList<>();
        ExitCallBack callBack = new ExitCallBack() {
            @Override
            public void exit() {
                calls.add("exit");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        };
        // Three calls: Exit gives exit, Cancel gives cancel, and the back key on the third dialog
        // also gives cancel.
        NutsGameSDK.ExitGame(d.unity, callBack);
        d.tap("Exit");
        NutsGameSDK.ExitGame(d.unity, callBack);
        d.tap("Cancel");
        NutsGameSDK.ExitGame(d.unity, callBack);
        // Lets the third dialog appear, so back() reaches it rather than the front screen.
        d.settle();
        d.back();
        assertEquals(List.of("exit", "cancel", "cancel"), calls);
    }

    /** The server's answer to the request call makes; code 0 when the request failed. */
    public static JsonObject ask(Device d, Consumer<JsonCallback> call) {
        // A one-element array the callback fills.
        final String[] answer = new String[1];
        call.accept(new JsonCallback() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(Exception ex) {
                // A failed request becomes code 0, so callers can assert on it like on a server
                // code.
                answer[0] = "{\"code\":0}";
            }
        });
        // At most 50 settle rounds, each of which can itself run for up to 10 seconds.
        for (int i = 0; i < 50 && answer[0] == null; i++) {
            d.settle();
        }
        return JsonParser.parseString(answer[0]).getAsJsonObject();
    }

    static int code(Device d, Consumer<JsonCallback> call) {
        return ask(d, call).get("code").getAsInt();
    }

    static String data(Device d, String key, Consumer<JsonCallback> call) {
        // Reads one field of the answer's data object as text.
        return ask(d, call).getAsJsonObject("data").get(key).getAsString();
    }

    @Test
    public void accountRequestsGetTheServersAnswers() throws Exception {
        Device d = started("lite");
        NutsGameSDK sdk = NutsGameSDK.getInstance();
        // The steps build on each other: cat must exist for the duplicate (-2) and wrong password
        // (-3) checks, and GuestInfo for dev-1 returns the id GuestLogin made for it.
        String cat = data(d, "userID", c -> sdk.Register(c, "cat", "pw", "pw"));
        assertEquals(-2, code(d, c -> sdk.Register(c, "cat", "pw", "pw")));
        assertEquals(-3, code(d, c -> sdk.Login(c, "cat", "bad")));
        String guest = data(d, "userID", c -> sdk.GuestLogin(c, "dev-1"));
        assertEquals(guest, data(d, "userID", c -> sdk.GuestInfo(c, "dev-1", "0", "sign")));
        // regAccount answers per name whether it is taken: cat is, dog not yet.
        assertEquals("{\"cat\":true,\"dog\":false}", ask(d, c -> sdk.regAccount(c, "[\"cat\",\"dog\"]")).get("data").toString());
        assertEquals(1, code(d, c -> sdk.BindEmail(c, "cat", "pw", "cat@mail")));
        assertEquals(1, code(d, c -> sdk.getEmialCode(c, "new@mail", "bind")));
        // The code from the reset mail; "0" is refused with -9 and the mailed one sets pw2, which
        // the next Login uses.
        String mailed = data(d, "code", c -> sdk.BackendResetPasswordEmailSend(c, "cat@mail"));
        assertEquals(-9, code(d, c -> sdk.BackendResetPasswordByCode(c, "cat@mail", "0", "pw2")));
        assertEquals(1, code(d, c -> sdk.BackendResetPasswordByCode(c, "cat@mail", mailed, "pw2")));
        String catTicket = data(d, "ticket", c -> sdk.Login(c, "cat", "pw2"));
        assertEquals(1, code(d, c -> sdk.BindNuts(c, guest, "dog", "pw", "pw")));
        // The Facebook ticket from fbtoken-7 goes to FacebookBindNuts, after which binding
        // fbtoken-7 to cat gives -29, fbtoken-8 succeeds and a further token for cat gives -8.
        String fbTicket = data(d, "ticket", c -> sdk.NUtsOauthOnter(c, "", "fbtoken-7"));
        assertEquals(1, code(d, c -> sdk.FacebookBindNuts(c, "eel", "pw", "pw", fbTicket)));
        assertEquals(-29, code(d, c -> sdk.NUtsBindFacebook(c, "fbtoken-7", catTicket, "facebook")));
        assertEquals(1, code(d, c -> sdk.NUtsBindFacebook(c, "fbtoken-8", catTicket, "facebook")));
        assertEquals(-8, code(d, c -> sdk.NUtsBindFacebook(c, "fbtoken-9", catTicket, "facebook")));
        assertEquals("0", data(d, "balance", c -> sdk.UserBlance(c, cat)));
        // With the server stopped the request fails, and ask() reports that as code 0.
        d.stop();
        assertEquals(0, code(d, c -> sdk.Login(c, "cat", "pw2")));
    }
}
