// Part of the epay server stand-in (EpayServer): the Firebase side of the servers. It keeps the Realtime
// Database tree that the server writes and the app reads (GET /firebase/db), queues the pushes for each device
// token (GET /firebase/messages), and offers the commands for what the shop's manager and the members do in
// their own apps, which are not part of this project:
//   POST /stand-in/login-request?id=<requestId>&decision=approve|reject|timeout
//   POST /stand-in/transaction-request?code=<code>&decision=confirm|refuse
//   POST /stand-in/shop-limit-request?shop=<username>&limit=<new limit>
package epaystub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FirebaseRoutes {
    private final EpayServer _server;

    FirebaseRoutes(EpayServer server) {
        _server = server;
    }

    void register() {
        _server.shopRoute("GET", "/firebase/db", request -> EpayServer.ok(new JSONObject().put("value", read(request.param("path")))));
        _server.shopRoute("GET", "/firebase/messages", this::messages);
        _server.shopRoute("POST", "/stand-in/login-request", this::decideLogin);
        _server.shopRoute("POST", "/stand-in/transaction-request", this::decideTransaction);
        _server.shopRoute("POST", "/stand-in/shop-limit-request", this::requestShopLimit);
    }

    // ----- the database tree -----

    private JSONObject root() throws JSONException {
        if (!_server.state().has("firebase")) {
            _server.state().put("firebase", new JSONObject());
        }
        return _server.state().getJSONObject("firebase");
    }

    Object read(String path) throws JSONException {
        Object node = root();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (!(node instanceof JSONObject) || !((JSONObject) node).has(segment)) {
                return JSONObject.NULL;
            }
            node = ((JSONObject) node).get(segment);
        }
        return node;
    }

    /** Writes a value at the path, making the nodes above it; a null value deletes the node. */
    void write(String path, Object value) throws JSONException {
        String[] segments = path.split("/");
        JSONObject node = root();
        for (int i = 0; i < segments.length - 1; i++) {
            if (!(node.opt(segments[i]) instanceof JSONObject)) {
                node.put(segments[i], new JSONObject());
            }
            node = node.getJSONObject(segments[i]);
        }
        if (value == null) {
            node.remove(segments[segments.length - 1]);
        } else {
            node.put(segments[segments.length - 1], value);
        }
    }

    // ----- pushes -----

    void push(String token, String title, String body) throws JSONException {
        if (!_server.state().has("pushes")) {
            _server.state().put("pushes", new JSONArray());
        }
        _server.state().getJSONArray("pushes").put(new JSONObject().put("token", token)
                .put("data", new JSONObject().put("title", title).put("body", body)));
    }

    /**
     * Unlike Firebase Cloud Messaging, which delivers each message to the device, this stub keeps
     * the pushes in the server state until the app polls with its token; each poll returns that
     * token's queued data objects in the order they were pushed and removes them, so a second poll
     * gets only pushes queued since, while pushes for other tokens stay queued.
     */
    private Object messages(EpayServer.Request request) throws JSONException {
        JSONArray pushes = _server.state().optJSONArray("pushes");
        JSONArray mine = new JSONArray();
        JSONArray rest = new JSONArray();
        for (int i = 0; pushes != null && i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            (push.getString("token").equals(request.param("token")) ? mine : rest).put(push.getJSONObject("data"));
        }
        if (pushes != null) {
            _server.state().put("pushes", rest);
        }
        return EpayServer.ok(mine);
    }

    // ----- what the manager and the members do -----

    private Object decideLogin(EpayServer.Request request) throws Exception {
        JSONObject pending = _server.require("login_requests", "requestId", request.param("id"), "No such login request");
        if (pending.getInt("status") != 0) {
            throw new EpayServer.Failure(400, "The login request is no longer pending");
        }
        String decision = request.param("decision");
        int status = "approve".equals(decision) ? 1 : "reject".equals(decision) ? 2 : "timeout".equals(decision) ? 3 : -1;
        if (status < 0) {
            throw new EpayServer.Failure(400, "decision is approve, reject or timeout");
        }
        pending.put("status", status);
        if (status == 1) {
            _server.require("shops", "guid", pending.getString("userId"), "Unknown shop")
                    .getJSONArray("approved_devices").put(pending.getString("device_token"));
        }
        write("epayMessageDb/" + pending.getString("userId") + "/status", String.valueOf(status));
        return EpayServer.ok(pending);
    }

    private Object decideTransaction(EpayServer.Request request) throws Exception {
        Transactions transactions = new Transactions(_server);
        JSONObject pending = transactions.find(request.param("code"));
        // The member decides a request waiting for them (4) or a withdrawal the shop made that waits at the shop
        // (0); a request the member made in their app waits for the shop's approval first.
        boolean memberMade = pending.getString("createdBy").equals(pending.getString("memberId"));
        if (pending.getInt("status") == Transactions.OPEN && memberMade) {
            throw new EpayServer.Failure(400, "The transaction request waits for the shop's approval");
        }
        if (pending.getInt("status") != Transactions.WAITING_FOR_MEMBER && pending.getInt("status") != Transactions.OPEN) {
            throw new EpayServer.Failure(400, "The transaction request is " + pending.getString("statusString"));
        }
        JSONObject shop = _server.require("shops", "guid", pending.getString("guid"), "Unknown shop");
        if ("confirm".equals(request.param("decision"))) {
            transactions.complete(shop, pending);
        } else if ("refuse".equals(request.param("decision"))) {
            transactions.reject(pending);
        } else {
            throw new EpayServer.Failure(400, "decision is confirm or refuse");
        }
        return EpayServer.ok(Transactions.requestReply(pending));
    }

    private Object requestShopLimit(EpayServer.Request request) throws Exception {
        JSONObject shop = _server.require("shops", "username", request.param("shop"), "Unknown shop");
        if (!_server.state().has("limit_requests")) {
            _server.state().put("limit_requests", new JSONArray());
        }
        JSONObject row = new JSONObject().put("id", _server.next("limit_request", "limit_requests", "id")).put("guid", shop.getString("guid"))
                .put("status", 0).put("statusName", "Pending").put("shopLimit", Double.parseDouble(request.param("limit")))
                .put("date", ShopRoutes.now()).put("shopName", shop.getString("name")).put("managerName", "Area Manager");
        _server.state().getJSONArray("limit_requests").put(row);
        if (shop.has("device_token")) {
            push(shop.getString("device_token"), "Shop limit request", "A new shop limit of " + request.param("limit") + " waits for your approval");
        }
        return EpayServer.ok(row);
    }
}
