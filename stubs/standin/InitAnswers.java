package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the Nuts server stand-in: the init answer, tracking records, PushLog and the invite
 * requests. Invites are kept per server, by inviter id.
 */
class InitAnswers {
    static void register(final NutsServer server) {
        final Map<String, List<String>> invites = new HashMap<>();

        server.on("NUtsInit", params -> {
            String clientId = params.get("client_id");
            if (clientId == null || clientId.isEmpty()) {
                return NutsServer.error(-1, "no client_id");
            }
            JsonObject share = new JsonObject();
            String link = server.url() + "/game/" + clientId;
            share.addProperty("facebookShareTitle", "Play with me");
            share.addProperty("facebookShareDescription", "Join my adventure in " + params.get("package"));
            share.addProperty("facebookShareImage", link + "/share.png");
            share.addProperty("facebookShareLink", link);
            share.addProperty("facebookInviteTitle", "Come and play");
            share.addProperty("facebookInviteDescription", "Your friend invites you to " + params.get("package"));
            share.addProperty("facebookInviteImage", link + "/invite.png");
            share.addProperty("facebookInviteLink", link + "/invite");
            JsonArray components = new JsonArray();
            components.add("account");
            components.add("bind");
            JsonObject data = new JsonObject();
            data.addProperty("accessToken", UUID.randomUUID().toString());
            data.addProperty("style_version", server.styleVersion);
            data.addProperty("showFacebookLogin", true);
            data.addProperty("showGoogleLogin", false);
            data.addProperty("debugMark", 1);
            data.addProperty("facebookFanpage", link + "/fanpage");
            data.addProperty("iconBig", link + "/icon_big.png");
            data.addProperty("iconSmall", link + "/icon_small.png");
            data.add("userCenterComponentList", components);
            data.add("facebookShareInviteInfo", share);
            return NutsServer.ok(data);
        });

        server.on("NutsTracking", params -> {
            if (params.get("action") == null) {
                return NutsServer.error(-1, "no action");
            }
            JsonObject data = new JsonObject();
            data.addProperty("action", params.get("action"));
            data.addProperty("action_id", params.get("action_id"));
            return NutsServer.ok(data);
        });

        server.on("PushLog", params -> {
            JsonObject data = new JsonObject();
            data.addProperty("userid", params.get("userid"));
            data.addProperty("length", String.valueOf(params.get("data")).length());
            return NutsServer.ok(data);
        });

        server.on("PushInvite", params -> {
            String inviter = params.get("invite_id");
            if (inviter == null || inviter.isEmpty()) {
                return NutsServer.error(-1, "no invite id");
            }
            List<String> list = invites.computeIfAbsent(inviter, k -> new ArrayList<>());
            list.add(params.get("purl"));
            JsonObject data = new JsonObject();
            data.addProperty("invite_id", inviter);
            data.addProperty("count", list.size());
            return NutsServer.ok(data);
        });

        server.on("InviteInfo", params -> {
            JsonObject data = new JsonObject();
            data.addProperty("link", server.url() + "/invite?guest_id=" + params.get("guest_id"));
            return NutsServer.ok(data);
        });

        server.on("InviteBonus", params -> {
            String uuid = params.get("uuid");
            int count = invites.containsKey(uuid) ? invites.get(uuid).size() : 0;
            int bonus = Integer.parseInt(params.getOrDefault("bonus", "0"));
            JsonObject data = new JsonObject();
            data.addProperty("uuid", uuid);
            data.addProperty("count", count);
            data.addProperty("bonus", bonus);
            data.addProperty("reached", count >= bonus);
            return NutsServer.ok(data);
        });
    }
}
