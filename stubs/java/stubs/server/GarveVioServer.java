package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for GarveVio's server (a billing service): login, order info, restore and consume.
 * Every order answers unpaid unless pay, which only a test calls, has paid it.
 */
public class GarveVioServer extends JsonServer {
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private int users;

    public GarveVioServer() throws IOException {
        route("/api/login", body -> {
            String userId = body.has("user_id") ? body.get("user_id").getAsString() : "garvevio" + ++users;
            String token = UUID.randomUUID().toString();
            tokens.put(token, userId);
            JsonObject user = new JsonObject();
            user.addProperty("userId", userId);
            user.addProperty("token", token);
            return answer(0, "success", user);
        });
        route("/api/order", body -> {
            String userId = userOf(body);
            if (userId == null) return answer(8001, "token is not valid", null);
            JsonObject order = orders.get(body.get("purchase_id").getAsString());
            if (order == null || !userId.equals(order.get("userId").getAsString())) return answer(8002, "order is not paid", null);
            return answer(0, "success", order);
        });
        route("/api/restore", body -> {
            String userId = userOf(body);
            if (userId == null) return answer(8001, "token is not valid", null);
            JsonArray paid = new JsonArray();
            for (JsonObject order : orders.values()) {
                if (userId.equals(order.get("userId").getAsString()) && !order.get("consumed").getAsBoolean()) paid.add(order);
            }
            return answer(0, "success", paid);
        });
        route("/api/consume", body -> {
            JsonObject order = orders.get(body.get("purchase_id").getAsString());
            if (order == null || !order.get("token").equals(body.get("purchase_token"))) return answer(8003, "order not found", null);
            order.addProperty("consumed", true);
            return answer(0, "success", order);
        });
    }

    private String userOf(JsonObject body) {
        return body.has("token") ? tokens.get(body.get("token").getAsString()) : null;
    }

    public synchronized JsonObject pay(String userId, String productId) {
        JsonObject order = new JsonObject();
        order.addProperty("purchaseId", UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("token", UUID.randomUUID().toString());
        order.addProperty("userId", userId);
        order.addProperty("productId", productId);
        order.addProperty("consumed", false);
        orders.put(order.get("purchaseId").getAsString(), order);
        return order;
    }

    public synchronized void expire(String token) {
        tokens.remove(token);
    }
}
