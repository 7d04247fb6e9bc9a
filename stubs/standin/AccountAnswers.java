package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the Nuts server stand-in: the account requests. Accounts are kept in memory; every login
 * issues a new ticket. A Facebook token of the Facebook stand-in is "fbtoken-" + the Facebook id.
 * Error codes: -2 name taken or account already named, -3 wrong password, -4 no such account,
 * -5 passwords differ, -6 empty field, -7 unknown ticket or token, -8 already a Facebook user,
 * -9 wrong mail code, -29 Facebook id bound to another account.
 */
class AccountAnswers {
    /** One account: a guest has a device id, a Facebook user a Facebook id; name once bound. */
    private static class Account {
        int id;
        String name;
        String password;
        String guid;
        String facebookId;
        String email;
        long balance;
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tickets = new HashMap<>();
    /** Codes "mailed" per address, by NUtsBindEmialCode and backendResetPasswordEmailSend. */
    private final Map<String, String> codes = new HashMap<>();

    static void register(NutsServer server) {
        final AccountAnswers a = new AccountAnswers();
        server.on("NutsSignUp", a::signUp);
        server.on("NUtsLogin", a::login);
        server.on("NUtsGustLogin", a::guestLogin);
        server.on("NUtsOauthOnter", a::oauthLogin);
        server.on("backendaccountexist", a::accountExist);
        server.on("getGuestInfo", a::guestInfo);
        server.on("NUtsBindEmialCode", p -> a.mailCode(p.get("email")));
        server.on("backendResetPasswordEmailSend", p -> a.find("email", p.get("email")) == null
                ? NutsServer.error(-4, "no such account") : a.mailCode(p.get("email")));
        server.on("backendResetPasswordByCode", a::resetPassword);
        server.on("NUtsBindEmial", a::bindEmail);
        server.on("NutsGuestBind", p -> a.bindName(a.find("id", p.get("userid")), p));
        server.on("NutsFacebookBind", p -> a.bindName(a.tickets.get(p.get("ticket")), p));
        server.on("NutsBindFacebook", a::bindFacebook);
        server.on("NutsUserBalance", a::balance);
    }

    private Account find(String field, String value) {
        for (Account account : accounts) {
            String v = field.equals("name") ? account.name : field.equals("guid") ? account.guid
                    : field.equals("facebook") ? account.facebookId : field.equals("email") ? account.email
                    : String.valueOf(account.id);
            if (v != null && v.equals(value)) {
                return account;
            }
        }
        return null;
    }

    private Account create() {
        Account account = new Account();
        account.id = 1001 + accounts.size();
        accounts.add(account);
        return account;
    }

    private static boolean empty(String... values) {
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The account's id and name, with ticket when not null. */
    private static String answer(Account account, String ticket) {
        JsonObject data = new JsonObject();
        if (ticket != null) {
            data.addProperty("ticket", ticket);
        }
        data.addProperty("userID", account.id);
        data.addProperty("username", account.name);
        return NutsServer.ok(data);
    }

    private String loggedIn(Account account) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, account);
        return answer(account, ticket);
    }

    /** Why name and password can't be given, or null when they can. */
    private String checkName(Map<String, String> p) {
        if (empty(p.get("username"), p.get("password"))) {
            return NutsServer.error(-6, "empty field");
        }
        if (!p.get("password").equals(p.get("replypw"))) {
            return NutsServer.error(-5, "passwords differ");
        }
        return find("name", p.get("username")) != null ? NutsServer.error(-2, "name taken") : null;
    }

    private String signUp(Map<String, String> p) {
        String refusal = checkName(p);
        if (refusal != null) {
            return refusal;
        }
        Account account = create();
        account.name = p.get("username");
        account.password = p.get("password");
        return loggedIn(account);
    }

    private String login(Map<String, String> p) {
        Account account = find("name", p.get("username"));
        if (account == null) {
            return NutsServer.error(-4, "no such account");
        }
        if (!account.password.equals(p.get("password"))) {
            return NutsServer.error(-3, "wrong password");
        }
        return loggedIn(account);
    }

    private String guestLogin(Map<String, String> p) {
        if (empty(p.get("guid"))) {
            return NutsServer.error(-6, "empty field");
        }
        Account account = find("guid", p.get("guid"));
        if (account == null) {
            account = create();
            account.guid = p.get("guid");
        }
        return loggedIn(account);
    }

    /** The Facebook id a stand-in token names, or null. */
    private static String facebookId(String token) {
        return token != null && token.startsWith("fbtoken-") ? token.substring(8) : null;
    }

    private String oauthLogin(Map<String, String> p) {
        String facebookId = facebookId(p.get("third_token"));
        if (facebookId == null) {
            return NutsServer.error(-7, "unknown token");
        }
        Account account = find("facebook", facebookId);
        if (account == null) {
            account = create();
            account.facebookId = facebookId;
        }
        return loggedIn(account);
    }

    /** array: a JSON array of names; the answer tells for each whether an account has it. */
    private String accountExist(Map<String, String> p) {
        JsonObject data = new JsonObject();
        try {
            for (JsonElement name : JsonParser.parseString(p.get("array")).getAsJsonArray()) {
                data.addProperty(name.getAsString(), find("name", name.getAsString()) != null);
            }
        } catch (RuntimeException e) {
            return NutsServer.error(-6, "array expected");
        }
        return NutsServer.ok(data);
    }

    private String guestInfo(Map<String, String> p) {
        Account account = find("guid", p.get("guest_client_id"));
        if (account == null) {
            return NutsServer.error(-4, "no such account");
        }
        JsonObject data = JsonParser.parseString(answer(account, null)).getAsJsonObject().getAsJsonObject("data");
        data.addProperty("bound", account.name != null);
        return NutsServer.ok(data);
    }

    /** The stand-in has no mail service: the code it "mails" comes back in the answer. */
    private String mailCode(String email) {
        if (empty(email)) {
            return NutsServer.error(-6, "empty field");
        }
        String code = String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode() % 900000));
        codes.put(email, code);
        JsonObject data = new JsonObject();
        data.addProperty("email", email);
        data.addProperty("code", code);
        return NutsServer.ok(data);
    }

    private String resetPassword(Map<String, String> p) {
        Account account = find("email", p.get("email"));
        if (account == null) {
            return NutsServer.error(-4, "no such account");
        }
        if (empty(p.get("password"))) {
            return NutsServer.error(-6, "empty field");
        }
        if (!p.get("code").equals(codes.get(p.get("email")))) {
            return NutsServer.error(-9, "wrong code");
        }
        codes.remove(p.get("email"));
        account.password = p.get("password");
        return answer(account, null);
    }

    private String bindEmail(Map<String, String> p) {
        Account account = find("name", p.get("username"));
        if (account == null) {
            return NutsServer.error(-4, "no such account");
        }
        if (!account.password.equals(p.get("password"))) {
            return NutsServer.error(-3, "wrong password");
        }
        if (empty(p.get("email"))) {
            return NutsServer.error(-6, "empty field");
        }
        account.email = p.get("email");
        return answer(account, null);
    }

    /** Gives a guest or Facebook account a name and password. */
    private String bindName(Account account, Map<String, String> p) {
        if (account == null) {
            return NutsServer.error(p.containsKey("ticket") ? -7 : -4, "no such account");
        }
        if (account.name != null) {
            return NutsServer.error(-2, "account already named");
        }
        String refusal = checkName(p);
        if (refusal != null) {
            return refusal;
        }
        account.name = p.get("username");
        account.password = p.get("password");
        return answer(account, null);
    }

    private String bindFacebook(Map<String, String> p) {
        Account account = tickets.get(p.get("ticket"));
        String facebookId = facebookId(p.get("access_token"));
        if (account == null || facebookId == null) {
            return NutsServer.error(-7, "unknown ticket or token");
        }
        if (account.facebookId != null) {
            return NutsServer.error(-8, "already a Facebook user");
        }
        if (find("facebook", facebookId) != null) {
            return NutsServer.error(-29, "Facebook id bound to another account");
        }
        account.facebookId = facebookId;
        return answer(account, null);
    }

    private String balance(Map<String, String> p) {
        Account account = find("id", p.get("userid"));
        if (account == null) {
            return NutsServer.error(-4, "no such account");
        }
        JsonObject data = new JsonObject();
        data.addProperty("userID", account.id);
        data.addProperty("balance", account.balance);
        return NutsServer.ok(data);
    }
}
