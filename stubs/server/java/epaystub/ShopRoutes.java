// Part of the epay server stand-in (EpayServer): logins, the shop's own calls and the member calls.
package epaystub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class ShopRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final EpayServer _server;

    ShopRoutes(EpayServer server) {
        _server = server;
    }

    void register() {
        _server.shopRoute("POST", "/oauth2/token", this::login);
        _server.externalRoute("POST", "/login", this::externalLogin);
        _server.shopRoute("POST", "/api/CancelLoginRequest", this::cancelLoginRequest);
        _server.shopRoute("GET", "/Shop/GetShopInfo", this::shopInfo);
        _server.shopRoute("GET", "/Shop/GetShopLimit", this::shopLimit);
        _server.shopRoute("POST", "/Shop/ShopLimitRequestLogs", this::shopLimitRequestLogs);
        _server.shopRoute("POST", "/Shop/feedback", this::feedback);
        _server.shopRoute("POST", "/Shop/ShopEmergency", this::emergency);
        _server.shopRoute("POST", "/Member/SearchForMember", this::searchMember);
        _server.shopRoute("GET", "/Member/ValidateMember", this::validateMember);
        _server.shopRoute("POST", "/Member/ResetMemberPassword", this::resetMemberPassword);
        _server.shopRoute("POST", "/Member/ChangePassword", this::changePassword);
        _server.shopRoute("POST", "/Member/EditMember", this::editMember);
        _server.shopRoute("POST", "/Member/CreateMember", this::createMember);
    }

    // ----- sessions -----

    /** The shop whose bearer token the request carries; a missing or unknown token is a 401. */
    JSONObject shop(EpayServer.Request request) throws EpayServer.Failure, JSONException {
        JSONObject session = _server.find("sessions", "token", request.token);
        if (request.token.isEmpty() || session == null) {
            throw new EpayServer.Failure(401, "Your session has expired, please log in again");
        }
        return _server.require("shops", "guid", session.getString("guid"), "Unknown shop");
    }

    private Object login(EpayServer.Request request) throws Exception {
        if (_server.find("clients", "client_id", request.param("client_id")) == null
                || !_server.find("clients", "client_id", request.param("client_id")).getString("client_secret").equals(request.param("client_secret"))) {
            throw new EpayServer.Failure(400, "Unknown client");
        }
        JSONObject shop = _server.find("shops", "username", request.param("username"));
        if (shop == null || !shop.getString("password").equals(request.param("password"))) {
            throw new EpayServer.Failure(400, "Invalid username or password");
        }
        String device = request.param("device_token");
        if (shop.getBoolean("locked")) {
            return new JSONObject().put("code", 423).put("message", "This account is locked by another login attempt");
        }
        if (shop.getBoolean("needs_approval") && !contains(shop.getJSONArray("approved_devices"), device)) {
            JSONArray requests = _server.state().getJSONArray("login_requests");
            for (int i = 0; i < requests.length(); i++) {
                JSONObject pending = requests.getJSONObject(i);
                if (pending.getString("userId").equals(shop.getString("guid")) && pending.getInt("status") == 0) {
                    if (!pending.getString("device_token").equals(device)) {
                        return new JSONObject().put("code", 423).put("message", "Another device is waiting for approval");
                    }
                    return approvalReply(pending);
                }
            }
            JSONObject pending = new JSONObject().put("requestId", (int) _server.next("login_request", "login_requests", "requestId"))
                    .put("userId", shop.getString("guid")).put("device_token", device).put("status", 0)
                    .put("createdTime", now());
            requests.put(pending);
            // The app waits on this node: a new request starts it at "0", not at an earlier request's decision.
            new FirebaseRoutes(_server).write("epayMessageDb/" + shop.getString("guid") + "/status", "0");
            return approvalReply(pending);
        }
        String token = UUID.randomUUID().toString();
        _server.state().getJSONArray("sessions").put(new JSONObject().put("token", token).put("guid", shop.getString("guid")));
        shop.put("device_token", device);
        return new JSONObject().put("access_token", token).put("token_type", "bearer")
                .put("refresh_token", UUID.randomUUID().toString()).put("role", shop.getString("role"))
                .put("guid", shop.getString("guid")).put("region", shop.getString("region"))
                .put("shoptype", shop.getString("shoptype"));
    }

    private static JSONObject approvalReply(JSONObject pending) throws JSONException {
        return new JSONObject().put("code", 102).put("message", "Waiting for the manager's approval")
                .put("approvalData", new JSONObject().put("requestId", pending.getInt("requestId")).put("userId", pending.getString("userId")));
    }

    private Object externalLogin(EpayServer.Request request) throws Exception {
        JSONObject account = _server.find("external_accounts", "username", request.param("username"));
        if (account == null || !account.getString("password").equals(request.param("password"))
                || !account.getString("app_id").equals(request.param("app_id"))) {
            throw new EpayServer.Failure(400, "Invalid external service account");
        }
        String token = UUID.randomUUID().toString();
        _server.state().getJSONArray("external_sessions").put(new JSONObject().put("token", token).put("username", account.getString("username")));
        return EpayServer.ok(new JSONObject().put("bearer_token", token));
    }

    private Object cancelLoginRequest(EpayServer.Request request) throws Exception {
        JSONObject pending = _server.require("login_requests", "requestId", request.param("Id"), "No such login request");
        if (pending.getInt("status") != 0) {
            throw new EpayServer.Failure(400, "The login request is no longer pending");
        }
        pending.put("status", Integer.parseInt(request.param("Status")));
        return EpayServer.ok(new JSONObject().put("requestId", pending.getInt("requestId")).put("status", pending.getInt("status")));
    }

    // ----- the shop -----

    private Object shopInfo(EpayServer.Request request) throws Exception {
        JSONObject shop = ownShop(request, request.param("id"));
        return EpayServer.ok(new JSONObject().put("details", new JSONObject()
                .put("name", shop.getString("name"))
                .put("can_create_member", shop.getBoolean("can_create_member"))
                .put("can_add_player", shop.getBoolean("can_add_player"))
                .put("can_reload", shop.getBoolean("can_reload"))
                .put("agent_reload", shop.getBoolean("agent_reload"))));
    }

    private Object shopLimit(EpayServer.Request request) throws Exception {
        JSONObject shop = ownShop(request, request.param("id"));
        return EpayServer.ok(new JSONObject().put("details", new JSONObject()
                .put("credit_limit", shop.getDouble("credit_limit"))
                .put("memberAppUrl", shop.getString("memberAppUrl"))));
    }

    /** The shop of the token, which must be the one the request names. */
    private JSONObject ownShop(EpayServer.Request request, String guid) throws EpayServer.Failure, JSONException {
        JSONObject shop = shop(request);
        if (!shop.getString("guid").equalsIgnoreCase(guid)) {
            throw new EpayServer.Failure(403, "This shop can't read another shop");
        }
        return shop;
    }

    private Object shopLimitRequestLogs(EpayServer.Request request) throws Exception {
        JSONObject shop = shop(request);
        JSONArray rows = new JSONArray();
        JSONArray requests = _server.state().optJSONArray("limit_requests");
        for (int i = requests == null ? -1 : requests.length() - 1; i >= 0; i--) {
            JSONObject row = requests.getJSONObject(i);
            if (row.getString("guid").equals(shop.getString("guid")) && AgentReportRoutes.matches(row, request)) {
                rows.put(row);
            }
        }
        int start = request.json.optInt("StartCount", 0);
        int size = request.json.optInt("PageSize", 10);
        JSONArray page = new JSONArray();
        for (int i = start; i < rows.length() && i < start + size; i++) {
            page.put(rows.get(i));
        }
        return EpayServer.ok(new JSONObject().put("totalCount", rows.length()).put("data", page));
    }

    private Object feedback(EpayServer.Request request) throws Exception {
        JSONObject shop = shop(request);
        JSONObject feedback = new JSONObject().put("id", _server.next("feedback", "feedback", "id")).put("guid", shop.getString("guid"))
                .put("occurTime", request.param("occurTime")).put("location", request.param("location"))
                .put("additional", request.param("additional")).put("receivedTime", now());
        _server.state().getJSONArray("feedback").put(feedback);
        return EpayServer.ok(feedback);
    }

    private Object emergency(EpayServer.Request request) throws Exception {
        JSONObject shop = shop(request);
        JSONObject emergency = new JSONObject().put("id", _server.next("emergency", "emergencies", "id")).put("guid", shop.getString("guid"))
                .put("name", shop.getString("name")).put("time", now());
        _server.state().getJSONArray("emergencies").put(emergency);
        return EpayServer.ok(emergency);
    }

    // ----- members -----

    /** The member that a phone number, card number or member id names, or null. */
    JSONObject member(String code) throws JSONException {
        for (String field : new String[]{"phone_number", "member_card_id", "id"}) {
            JSONObject member = _server.find("members", field, code);
            if (member != null && !code.isEmpty()) {
                return member;
            }
        }
        return null;
    }

    static JSONObject memberReply(JSONObject member) throws JSONException {
        return new JSONObject().put("id", member.getString("id")).put("member_card_id", member.getString("member_card_id"))
                .put("phone_number", member.getString("phone_number")).put("total_credit", member.getDouble("total_credit"))
                .put("total_reward_point", member.getDouble("total_reward_point"))
                .put("temporary_pin", member.getString("temporary_pin")).put("is_member", true);
    }

    private Object searchMember(EpayServer.Request request) throws Exception {
        shop(request);
        JSONObject member = member(request.param("phone_number"));
        // Not a member: a player's username or id (not deleted) answers is_member false with the player's id.
        String code = request.param("phone_number");
        JSONObject player = member != null || code.isEmpty() ? null : _server.find("players", "username", code);
        if (member == null && player == null && !code.isEmpty()) {
            player = _server.find("players", "id", code);
        }
        if (player != null && !player.optBoolean("deleted")) {
            return EpayServer.ok(new JSONObject().put("id", player.getString("id")).put("member_card_id", "")
                    .put("phone_number", "").put("total_reward_point", 0.0).put("temporary_pin", "").put("is_member", false));
        }
        if (member == null) {
            throw new EpayServer.Failure(400, "No member found for " + request.param("phone_number"));
        }
        return EpayServer.ok(memberReply(member));
    }

    private Object validateMember(EpayServer.Request request) throws Exception {
        shop(request);
        JSONObject member = _server.find("members", "id", request.param("memID"));
        // An agent's PIN is checked here too (agent withdrawals).
        member = member != null ? member : _server.require("agents", "id", request.param("memID"), "Unknown member");
        if (!member.getString("pin").equals(request.param("Password"))) {
            throw new EpayServer.Failure(400, "Wrong PIN");
        }
        return EpayServer.ok(new JSONObject().put("id", member.getString("id")));
    }

    private Object resetMemberPassword(EpayServer.Request request) throws Exception {
        shop(request);
        JSONObject member = _server.require("members", "id", request.param("id"), "Unknown member");
        member.put("temporary_pin", sixDigits());
        return EpayServer.ok(new JSONObject().put("id", member.getString("id")).put("temporary_pin", member.getString("temporary_pin")));
    }

    private Object changePassword(EpayServer.Request request) throws Exception {
        shop(request);
        JSONObject member = _server.require("members", "id", request.param("id"), "Unknown member");
        String temporary = member.getString("temporary_pin");
        if (temporary.isEmpty() || !temporary.equals(request.param("temporary_pin"))) {
            throw new EpayServer.Failure(400, "The temporary PIN is wrong");
        }
        if (!request.param("password").matches("\\d{6}")) {
            throw new EpayServer.Failure(400, "The new PIN must be 6 digits");
        }
        member.put("pin", request.param("password")).put("temporary_pin", "");
        return EpayServer.ok(new JSONObject().put("id", member.getString("id")));
    }

    private Object editMember(EpayServer.Request request) throws Exception {
        shop(request);
        JSONObject member = _server.require("members", "id", request.param("id"), "Unknown member");
        String phone = request.param("phone_number");
        String card = request.param("member_card_id");
        checkUnique(member, phone, card);
        member.put("phone_number", phone).put("member_card_id", card);
        return EpayServer.ok(new JSONObject().put("member_card_id", card).put("phone_number", phone));
    }

    private Object createMember(EpayServer.Request request) throws Exception {
        JSONObject shop = shop(request);
        if (!shop.getBoolean("can_create_member")) {
            throw new EpayServer.Failure(403, "This shop may not create members");
        }
        String phone = request.param("phone_number");
        String card = request.param("member_card_id");
        checkUnique(null, phone, card);
        JSONObject member = new JSONObject().put("id", "M" + _server.next("member", "members", "id")).put("member_card_id", card)
                .put("phone_number", phone).put("pin", "").put("temporary_pin", sixDigits())
                .put("total_credit", 0.0).put("total_reward_point", 0.0).put("shop_guid", shop.getString("guid"));
        _server.state().getJSONArray("members").put(member);
        return EpayServer.ok(memberReply(member));
    }

    /** A phone or card number may belong to one member only. */
    private void checkUnique(JSONObject self, String phone, String card) throws EpayServer.Failure, JSONException {
        if (phone.isEmpty()) {
            throw new EpayServer.Failure(400, "A phone number is required");
        }
        JSONObject byPhone = _server.find("members", "phone_number", phone);
        JSONObject byCard = card.isEmpty() ? null : _server.find("members", "member_card_id", card);
        if ((byPhone != null && byPhone != self) || (byCard != null && byCard != self)) {
            throw new EpayServer.Failure(400, "The phone or card number belongs to another member");
        }
    }

    static String sixDigits() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
