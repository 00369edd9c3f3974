// Part of the epay server stand-in (EpayServer): a member's wallet at the shop (credit reload, reward claim,
// bonuses) and the transaction requests the shop settles or scans. The money rules are Transactions'.
// A credit deposit is done at once; a credit withdrawal or a reward claim waits as a transaction request until
// the member confirms it at the shop with their PIN or the request's TAC. A reward claim pays the member cash
// for reward points: the points go down, the shop's limit goes up (as for any withdrawal), the credit stays.
// A claimed bonus goes to the member's credit.
package epaystub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class ReloadRoutes {
    private final EpayServer _server;
    private final ShopRoutes _shopRoutes;
    private final Transactions _transactions;

    ReloadRoutes(EpayServer server) {
        _server = server;
        _shopRoutes = new ShopRoutes(server);
        _transactions = new Transactions(server);
    }

    void register() {
        _server.shopRoute("POST", "/Shop/PerformCreditReload", this::performCreditReload);
        _server.shopRoute("POST", "/shop/SettleTransactionRequest", this::settleTransactionRequest);
        _server.shopRoute("GET", "/member/GetTransactionRequest", this::getTransactionRequest);
        _server.shopRoute("GET", "/member/ScanQRCode", this::scanQrCode);
        _server.shopRoute("POST", "/Reward/ClaimReward", this::claimReward);
        _server.shopRoute("GET", "/Member/GetUserEntitledBonus", this::entitledBonus);
        _server.shopRoute("POST", "/Member/ClaimBonus", this::claimBonus);
    }

    private Object performCreditReload(EpayServer.Request request) throws Exception {
        JSONObject shop = _shopRoutes.shop(request);
        JSONObject member = _server.require("members", "id", request.param("member_id"), "Unknown member");
        double amount = amount(request.param("score"));
        if (amount > 0) {
            String transactionId = _transactions.apply(shop, member, null, amount);
            return EpayServer.ok(_transactions.reply(shop, member, null, amount, transactionId, null));
        }
        if (member.getDouble("total_credit") + amount < 0) {
            throw new EpayServer.Failure(400, "The member's credit is not enough");
        }
        JSONObject pending = _transactions.request(shop, member, null, amount, Transactions.OPEN)
                .put("transactionTypeId", Transactions.TYPE_CREDIT).put("transactionTypeName", "CREDIT_WITHDRAW");
        return EpayServer.ok(_transactions.reply(shop, member, null, amount, "", pending));
    }

    private Object claimReward(EpayServer.Request request) throws Exception {
        JSONObject shop = _shopRoutes.shop(request);
        JSONObject member = _server.require("members", "id", request.param("MemberId"), "Unknown member");
        double claimed = amount(request.param("RewardClaimed"));
        double points = member.getDouble("total_reward_point");
        if (claimed <= 0 || points < 5) {
            throw new EpayServer.Failure(400, "Rewards can be claimed from 5 points");
        }
        if (claimed > points) {
            throw new EpayServer.Failure(400, "The member has only " + points + " reward points");
        }
        JSONObject pending = _transactions.request(shop, member, null, -claimed, Transactions.OPEN)
                .put("transactionTypeId", Transactions.TYPE_REWARD).put("transactionTypeName", "REWARD_CLAIM");
        return EpayServer.ok(_transactions.reply(shop, member, null, -claimed, "", pending));
    }

    private Object settleTransactionRequest(EpayServer.Request request) throws Exception {
        JSONObject shop = _shopRoutes.shop(request);
        JSONObject pending = _transactions.find(request.param("code"));
        if (pending.getInt("status") == Transactions.EXPIRED) {
            // The app shows an expired request as such (status 3).
            return EpayServer.ok(Transactions.requestReply(pending));
        }
        if (pending.optString("guid").isEmpty()) {
            // A request the member made in their app belongs to the shop that settles it.
            pending.put("guid", shop.getString("guid"));
        }
        if (!pending.getString("guid").equals(shop.getString("guid"))) {
            throw new EpayServer.Failure(403, "The transaction request belongs to another shop");
        }
        int status;
        try {
            status = Integer.parseInt(request.param("status"));
        } catch (NumberFormatException e) {
            throw new EpayServer.Failure(400, "Unknown status " + request.param("status"));
        }
        return EpayServer.ok(Transactions.requestReply(_transactions.settle(shop, request.param("code"), status, request.param("password"))));
    }

    private Object getTransactionRequest(EpayServer.Request request) throws Exception {
        _shopRoutes.shop(request);
        return EpayServer.ok(Transactions.requestReply(_transactions.find(request.param("code"))));
    }

    /** A scanned code: a transaction request's code, or a member's phone, card or id. */
    private Object scanQrCode(EpayServer.Request request) throws Exception {
        _shopRoutes.shop(request);
        String code = request.param("code");
        if (!code.isEmpty() && _server.find("transaction_requests", "code", code) != null) {
            return EpayServer.ok(Transactions.requestReply(_transactions.find(code)).put("searchType", "TRANSACTION_REQUEST_SEARCH"));
        }
        JSONObject member = _shopRoutes.member(code);
        if (member == null) {
            throw new EpayServer.Failure(400, "Nothing found for the code " + code);
        }
        return EpayServer.ok(ShopRoutes.memberReply(member).put("searchType", "MEMBER_SEARCH"));
    }

    private Object entitledBonus(EpayServer.Request request) throws Exception {
        _shopRoutes.shop(request);
        JSONObject member = _server.require("members", "id", request.param("MemberId"), "Unknown member");
        JSONArray bonuses = _server.state().getJSONArray("bonuses");
        JSONArray list = new JSONArray();
        for (int i = 0; i < bonuses.length(); i++) {
            JSONObject bonus = bonuses.getJSONObject(i);
            if (bonus.getString("member_id").equals(member.getString("id"))) {
                list.put(bonusReply(bonus));
            }
        }
        return EpayServer.ok(new JSONObject().put("bonus_list", list));
    }

    private Object claimBonus(EpayServer.Request request) throws Exception {
        _shopRoutes.shop(request);
        JSONObject member = _server.require("members", "id", request.param("userid"), "Unknown member");
        JSONObject bonus = null;
        JSONArray bonuses = _server.state().getJSONArray("bonuses");
        for (int i = 0; i < bonuses.length(); i++) {
            JSONObject candidate = bonuses.getJSONObject(i);
            if (candidate.getString("member_id").equals(member.getString("id"))
                    && String.valueOf(candidate.getInt("promotion_item_id")).equals(request.param("promotionid"))) {
                bonus = candidate;
            }
        }
        if (bonus == null) {
            throw new EpayServer.Failure(400, "The member has no bonus " + request.param("promotionid"));
        }
        if (!bonus.isNull("claimed_date")) {
            throw new EpayServer.Failure(400, "The bonus was already claimed");
        }
        bonus.put("claimed_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()))
                .put("claimed_ip", request.param("ip"));
        member.put("total_credit", member.getDouble("total_credit") + bonus.getDouble("bonus_amount"));
        return EpayServer.ok(bonusReply(bonus));
    }

    private static JSONObject bonusReply(JSONObject bonus) throws Exception {
        return new JSONObject().put("promotion_item_id", bonus.getInt("promotion_item_id"))
                .put("bonus_name", bonus.getString("bonus_name")).put("bonus_amount", bonus.getDouble("bonus_amount"))
                .put("claimed_date", bonus.get("claimed_date"));
    }

    private static double amount(String text) throws EpayServer.Failure {
        try {
            double amount = Double.parseDouble(text);
            if (amount == 0 || Double.isNaN(amount) || Double.isInfinite(amount)) {
                throw new NumberFormatException();
            }
            return amount;
        } catch (NumberFormatException e) {
            throw new EpayServer.Failure(400, "The amount must be a number other than 0");
        }
    }
}
