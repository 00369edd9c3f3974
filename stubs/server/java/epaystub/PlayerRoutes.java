// Part of the epay server stand-in (EpayServer): the game vendors attached to a shop and their players. A
// player belongs to one vendor, to the shop that created it, and to a member or (member_id "") to no member.
// A member may hold at most MAX_PLAYERS_PER_VENDOR players of one vendor (the app's MAX_PLAYER_COUNT). Set-scores
// follow the money rules of Transactions: a deposit takes the shop's limit; a withdrawal from a member's player
// waits for the member's PIN or TAC; a withdrawal from a player without a member needs the player's password.
// A deleted player stays in the state (marked "deleted") for the shop's creation history.
package epaystub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlayerRoutes {
    /** The most players a member may hold with one vendor (ConfigEnum.MAX_PLAYER_COUNT's default). */
    static final int MAX_PLAYERS_PER_VENDOR = 3;
    private final EpayServer _server;
    private final ShopRoutes _shopRoutes;
    private final Transactions _transactions;

    PlayerRoutes(EpayServer server) {
        _server = server;
        _shopRoutes = new ShopRoutes(server);
        _transactions = new Transactions(server);
    }

    void register() {
        _server.shopRoute("GET", "/Shop/member-info", this::memberInfo);
        _server.shopRoute("GET", "/shop/attached-vendor-api", this::attachedVendors);
        _server.shopRoute("GET", "/Player/GetPlayer", this::getPlayer);
        _server.shopRoute("GET", "/player/GetPlayerDetails", this::getPlayerDetails);
        _server.shopRoute("POST", "/Player/CreatePlayer", this::createPlayer);
        _server.shopRoute("POST", "/Player/DisablePlayer", this::disablePlayer);
        _server.shopRoute("POST", "/Player/ResetPlayerPassword", this::resetPassword);
        _server.shopRoute("POST", "/Player/DeletePlayer", this::deletePlayer);
        _server.shopRoute("GET", "/shop/shop-players", this::shopPlayers);
        _server.shopRoute("POST", "/Player/PlayerSetScore", this::setScore);
    }

    // ----- vendors -----

    /** The vendors attached to the shop, in the seed's order. */
    private JSONArray vendorsOf(JSONObject shop) throws JSONException {
        JSONArray vendors = new JSONArray();
        JSONObject attached = _server.find("shop_vendors", "guid", shop.getString("guid"));
        JSONArray ids = attached == null ? new JSONArray() : attached.getJSONArray("vendor_ids");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject vendor = _server.find("vendors", "id", ids.getString(i));
            if (vendor != null) {
                vendors.put(vendor);
            }
        }
        return vendors;
    }

    /** The vendor, which must be attached to the shop. */
    private JSONObject attachedVendor(JSONObject shop, String vendorId) throws EpayServer.Failure, JSONException {
        JSONArray vendors = vendorsOf(shop);
        for (int i = 0; i < vendors.length(); i++) {
            if (vendors.getJSONObject(i).getString("id").equals(vendorId)) {
                return vendors.getJSONObject(i);
            }
        }
        throw new EpayServer.Failure(400, "The vendor " + vendorId + " is not attached to this shop");
    }

    private Object attachedVendors(EpayServer.Request request) throws Exception {
        JSONObject shop = _shopRoutes.shop(request);
        if (!shop.getString("guid").equalsIgnoreCase(request.param("userId"))) {
            throw new EpayServer.Failure(403, "This shop can't read another shop's vendors");
        }
        JSONArray vendors = vendorsOf(shop);
        JSONArray data = new JSONArray();
        for (int i = 0; i < vendors.length(); i++) {
            JSONObject vendor = vendors.getJSONObject(i);
            data.put(new JSONObject().put("vendorId", vendor.getString("id")).put("vendorName", vendor.getString("name"))
                    .put("vendorShortName", vendor.getString("short_name")));
        }
        return EpayServer.ok(data);
    }

    /** Each vendor of the shop with the member's players of it: status 1 active, 0 blocked. */
    private Object memberInfo(EpayServer.Request request) throws Exception {
        JSONObject shop = _shopRoutes.shop(request);
        JSONObject member = _server.require("members", "id", request.param("userId"), "Unknown member");
        JSONArray vendors = vendorsOf(shop);
        JSONArray data = new JSONArray();
        for (int i = 0; i < vendors.length(); i++) {
            JSONObject vendor = vendors.getJSONObject(i);
            JSONArray players = new JSONArray();
            for (JSONObject player : players(member.getString("id"), vendor.getString("id"))) {
                players.put(new JSONObject().put("id", player.getString("id")).put("username", player.getString("username"))
                        .put("status", player.getBoolean("disabled") ? 0 : 1));
            }
            data.put(new JSONObject().put("id", vendor.getString("id")).put("vendorName", vendor.getString("name"))
                    .put("shortName", vendor.getString("short_name")).put("players", players));
        }
        return EpayServer.ok(data);
    }

    /** The member's players of the vendor that are not deleted. */
    private java.util.List<JSONObject> players(String memberId, String vendorId) throws JSONException {
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        JSONArray players = _server.state().getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            JSONObject player = players.getJSONObject(i);
            if (!player.optBoolean("deleted") && player.getString("member_id").equalsIgnoreCase(memberId)
                    && player.getString("vendor_id").equals(vendorId)) {
                found.add(player);
            }
        }
        return found;
    }

    // ----- players -----

    /** The player that is not deleted; with a vendor id, it must be of that vendor. */
    private JSONObject player(String id, String vendorId) throws EpayServer.Failure, JSONException {
        JSONObject player = _server.find("players", "id", id);
        if (player == null || player.optBoolean("deleted")) {
            throw new EpayServer.Failure(400, "No player " + id);
        }
        if (vendorId != null && !player.getString("vendor_id").equals(vendorId)) {
            throw new EpayServer.Failure(400, "The player " + id + " is not of vendor " + vendorId);
        }
        return player;
    }

    /** Players found by their vendor username, as the vendor lists them: a blocked one is marked "(Block)". */
    private Object getPlayer(EpayServer.Request request) throws Exception {
        _shopRoutes.shop(request);
        String username = request.param("vendorPlayerId");
        JSONArray data = new JSONArray();
        JSONArray players = _server.state().getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            JSONObject player = players.getJSONObject(i);
            if (!player.optBoolean("deleted") && player.getString("username").equalsIgnoreCase(username)) {
                data.put(new JSONObject().put("player_id", player.getString("id"))
                        .put("vendor_username", player.getString("username") + (player.getBoolean("disabled") ? "(Block)" : ""))
                        .put("wallet_balance", player.getDouble("score")).put("createdDateTime", player.getString("created")));
            }
        }
        return EpayServer.ok(data);
    }

    private Object getPlayerDetails(EpayServer.Request request) throws Exception {
        _shopRoutes.shop(request);
        JSONObject player = player(request.param("id"), null);
        JSONObject vendor = _server.require("vendors", "id", player.getString("vendor_id"), "Unknown vendor");
        return EpayServer.ok(new JSONObject().put("id", player.getString("id")).put("gameScore", player.getDouble("score"))
                .put("vendorPlayerid", player.getString("username")).put("disabled", player.getBoolean("disabled"))
                .put("vendorId", vendor.getString("id")).put("vendorName", vendor.getString("name"))
                .put("vendorShortName", vendor.getString("short_name")));
    }

    /** A new player of the vendor for the member "id", or for the shop alone when no member is given. */
    private Object createPlayer(EpayServer.Request request) throws Exception {
        JSONObject shop = _shopRoutes.shop(request);
        if (!shop.getBoolean("can_add_player")) {
            throw new EpayServer.Failure(403, "This shop may not create players");
        }
        JSONObject vendor = attachedVendor(shop, request.param("selected_vendor"));
        String memberId = "";
        if (!request.param("id").isEmpty()) {
            memberId = _server.require("members", "id", request.param("id"), "Unknown member").getString("id");
            if (players(memberId, vendor.getString("id")).size() >= MAX_PLAYERS_PER_VENDOR) {
                throw new EpayServer.Failure(400, "The member already has " + MAX_PLAYERS_PER_VENDOR + " players of "
                        + vendor.getString("name"));
            }
        }
        String id = String.valueOf(nextPlayerId());
        JSONObject player = new JSONObject().put("id", id).put("vendor_id", vendor.getString("id"))
                .put("username", vendor.getString("short_name").toLowerCase() + id).put("password", ShopRoutes.sixDigits())
                .put("score", 0.0).put("disabled", false).put("member_id", memberId).put("shop_guid", shop.getString("guid"))
                .put("created", ShopRoutes.now());
        _server.state().getJSONArray("players").put(player);
        return EpayServer.ok(new JSONObject().put("player_id", id).put("vendor_username", player.getString("username"))
                .put("wallet_balance", 0.0).put("password", player.getString("password"))
                .put("downloadUrlAndroid", vendor.getString("downloadUrlAndroid"))
                .put("downloadUrlIOS", vendor.getString("downloadUrlIOS")).put("createdDateTime", player.getString("created")));
    }

    /** Player ids are numbers: one above the highest so far. */
    private long nextPlayerId() throws JSONException {
        long highest = 0;
        JSONArray players = _server.state().getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            highest = Math.max(highest, Long.parseLong(players.getJSONObject(i).getString("id")));
        }
        return highest + 1;
    }

    /** One call blocks an active player and unblocks a blocked one. */
    private Object disablePlayer(EpayServer.Request request) throws Exception {
        _shopRoutes.shop(request);
        JSONObject player = player(request.param("player_id"), request.param("selected_vendor"));
        player.put("disabled", !player.getBoolean("disabled"));
        return EpayServer.ok(new JSONObject().put("player_id", player.getString("id")).put("disabled", player.getBoolean("disabled")));
    }

    /** A new password for the player; a member id, when given, must be the player's owner. */
    private Object resetPassword(EpayServer.Request request) throws Exception {
        _shopRoutes.shop(request);
        JSONObject player = player(request.param("player_id"), request.param("selected_vendor"));
        String memberId = request.param("id");
        if (!memberId.isEmpty() && !memberId.equalsIgnoreCase(player.getString("member_id"))) {
            throw new EpayServer.Failure(400, "The player doesn't belong to member " + memberId);
        }
        player.put("password", ShopRoutes.sixDigits());
        JSONObject vendor = _server.require("vendors", "id", player.getString("vendor_id"), "Unknown vendor");
        return EpayServer.ok(new JSONObject().put("password", player.getString("password"))
                .put("downloadUrlAndroid", vendor.getString("downloadUrlAndroid"))
                .put("downloadUrlIOS", vendor.getString("downloadUrlIOS")).put("createdDateTime", player.getString("created")));
    }

    private Object deletePlayer(EpayServer.Request request) throws Exception {
        _shopRoutes.shop(request);
        JSONObject player = player(request.param("player_id"), request.param("selected_vendor"));
        player.put("deleted", true);
        return EpayServer.ok(new JSONObject().put("player_id", player.getString("id")));
    }

    /** The players this shop created, newest first, one page; ids are numbers. */
    private Object shopPlayers(EpayServer.Request request) throws Exception {
        JSONObject shop = _shopRoutes.shop(request);
        JSONArray rows = new JSONArray();
        JSONArray players = _server.state().getJSONArray("players");
        for (int i = players.length() - 1; i >= 0; i--) {
            JSONObject player = players.getJSONObject(i);
            if (player.getString("shop_guid").equals(shop.getString("guid"))) {
                JSONObject vendor = _server.require("vendors", "id", player.getString("vendor_id"), "Unknown vendor");
                rows.put(new JSONObject().put("playerId", Long.parseLong(player.getString("id")))
                        .put("username", player.getString("username")).put("createdAt", player.getString("created"))
                        .put("vendorId", Long.parseLong(vendor.getString("id"))).put("vendorName", vendor.getString("name"))
                        .put("vendorShortName", vendor.getString("short_name")));
            }
        }
        int page = Math.max(1, parseInt(request.param("pagenum"), 1));
        int size = Math.max(1, parseInt(request.param("pagesize"), 10));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < rows.length() && i < page * size; i++) {
            data.put(rows.get(i));
        }
        return EpayServer.ok(new JSONObject().put("totalCount", rows.length()).put("data", data));
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ----- set-score -----

    /**
     * A deposit (positive score) is done at once from the shop's limit. A withdrawal from a member's player
     * waits for the member (a transaction request); one from a player without a member needs the player's
     * password as "pin" and is done at once.
     */
    private Object setScore(EpayServer.Request request) throws Exception {
        JSONObject shop = _shopRoutes.shop(request);
        String confirm = request.param("confirm_my_id");
        if (!confirm.isEmpty() && !confirm.equalsIgnoreCase(shop.getString("guid"))) {
            throw new EpayServer.Failure(403, "confirm_my_id is not this shop");
        }
        JSONObject player = player(request.param("player_id"), request.param("vendor_id"));
        if (player.getBoolean("disabled")) {
            throw new EpayServer.Failure(400, "The player " + player.getString("username") + " is blocked");
        }
        double amount;
        try {
            amount = Double.parseDouble(request.param("score"));
        } catch (NumberFormatException e) {
            throw new EpayServer.Failure(400, "Bad score " + request.param("score"));
        }
        if (amount == 0) {
            throw new EpayServer.Failure(400, "The score must not be 0");
        }
        JSONObject member = null;
        if (!request.param("member_id").isEmpty()) {
            member = _server.require("members", "id", request.param("member_id"), "Unknown member");
            if (!member.getString("id").equalsIgnoreCase(player.getString("member_id"))) {
                throw new EpayServer.Failure(400, "The player doesn't belong to member " + member.getString("id"));
            }
        }
        if (amount < 0 && player.getDouble("score") + amount < 0) {
            throw new EpayServer.Failure(400, "The player's score is not enough");
        }
        if (amount < 0 && member != null) {
            JSONObject pending = _transactions.request(shop, member, player, amount, Transactions.OPEN);
            return EpayServer.ok(_transactions.reply(shop, member, player, amount, "", pending));
        }
        if (amount < 0 && !request.param("pin").equals(player.getString("password"))) {
            throw new EpayServer.Failure(400, "Wrong player PIN");
        }
        String transactionId = _transactions.apply(shop, member, player, amount);
        return EpayServer.ok(_transactions.reply(shop, member, player, amount, transactionId, null));
    }
}
