package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the union server (the SDK maker's account and order server): binds a third-party
 * account, the same (type, open id) always to the same user, and creates orders.
 */
public class UnionServer extends JsonServer {
    private final Map<String, String> users = new HashMap<>();

    public UnionServer() throws IOException {
        route("/login/bind_third", body -> {
            JsonObject data = JsonParser.parseString(body.get("data").getAsString()).getAsJsonObject();
            JsonElement openId = data.has("open_id") ? data.get("open_id") : data.get("openId");
            if (openId == null || openId.getAsString().isEmpty()) return answer(1001, "open id is empty", null);
            String key = body.get("type").getAsString() + ":" + openId.getAsString();
            users.putIfAbsent(key, String.valueOf(users.size() + 1));
            JsonObject user = new JsonObject();
            user.addProperty("userId", users.get(key));
            user.addProperty("token", UUID.randomUUID().toString());
            return answer(0, "success", user);
        });
        route("/order/create", body -> {
            JsonObject order = new JsonObject();
            order.addProperty("orderId", UUID.randomUUID().toString());
            order.addProperty("amount", body.get("amount").getAsDouble());
            order.add("currency", body.get("currency"));
            return answer(0, "success", order);
        });
    }
}
