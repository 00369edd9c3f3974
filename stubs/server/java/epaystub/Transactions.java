// Part of the epay server stand-in (EpayServer): the money rules that reloads, set-scores and transaction
// requests share. A deposit takes the amount from the shop's credit limit; a withdrawal gives it back. A
// withdrawal from a member's wallet or from a member's player waits as a transaction request until the member
// confirms it at the shop with their 6-digit PIN or the request's 4-digit TAC (settle status 1), or it is
// rejected (2) or expires (3). A request the member starts in their own app (scanned at the shop as a QR code)
// is open (0) until the shop approves it, then waits for the member (4).
package epaystub;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

class Transactions {
    static final int OPEN = 0, APPROVED = 1, REJECTED = 2, EXPIRED = 3, WAITING_FOR_MEMBER = 4;
    static final int TYPE_DEPOSIT = 1, TYPE_WITHDRAW = 2;
    /** A member's credit withdrawal and a reward claim (ReloadFragment tells type 5, a credit change, from others). */
    static final int TYPE_CREDIT = 5, TYPE_REWARD = 6;
    static final long EXPIRY_MS = 5 * 60 * 1000;
    private static final String TIME = "yyyy-MM-dd'T'HH:mm:ss";
    private static final Random RANDOM = new Random();
    private final EpayServer _server;

    Transactions(EpayServer server) {
        _server = server;
    }

    /** Takes a deposit from the shop's limit, or gives a withdrawal back to it. */
    void moveShopLimit(JSONObject shop, double amount) throws EpayServer.Failure, JSONException {
        if (amount > 0 && shop.getDouble("credit_limit") < amount) {
            throw new EpayServer.Failure(400, "The shop's credit limit is not enough for this deposit");
        }
        shop.put("credit_limit", shop.getDouble("credit_limit") - amount);
    }

    /** Applies a credit reload (player null) or a set-score (player given) now, and records it. */
    String apply(JSONObject shop, JSONObject member, JSONObject player, double amount) throws EpayServer.Failure, JSONException {
        if (player == null) {
            if (member.getDouble("total_credit") + amount < 0) {
                throw new EpayServer.Failure(400, "The member's credit is not enough");
            }
            moveShopLimit(shop, amount);
            member.put("total_credit", member.getDouble("total_credit") + amount);
        } else {
            if (player.getDouble("score") + amount < 0) {
                throw new EpayServer.Failure(400, "The player's score is not enough");
            }
            moveShopLimit(shop, amount);
            player.put("score", player.getDouble("score") + amount);
        }
        String transactionId = "T" + _server.next("transaction", "set_scores", "id");
        JSONObject vendor = player == null ? null : _server.find("vendors", "id", player.getString("vendor_id"));
        _server.state().getJSONArray("set_scores").put(new JSONObject().put("id", transactionId)
                .put("guid", shop.getString("guid"))
                .put("membership", member == null ? "" : member.getString("id"))
                .put("phone", member == null ? "" : member.getString("phone_number"))
                .put("player_id", player == null ? "" : player.getString("id"))
                .put("vendor", vendor == null ? "" : vendor.getString("name"))
                .put("status", "success").put("creation_date", format(new Date())).put("score", amount));
        return transactionId;
    }

    /** The reply of a set-score or reload: done (id is the transaction) or waiting (id "0" with a code). */
    JSONObject reply(JSONObject shop, JSONObject member, JSONObject player, double amount, String transactionId,
                     JSONObject request) throws JSONException {
        return new JSONObject().put("member_id", member == null ? "" : member.getString("id")).put("score", amount)
                .put("ip", "127.0.0.1").put("player_id", player == null ? "" : player.getString("id"))
                .put("vendor_id", player == null ? "" : player.getString("vendor_id"))
                .put("shop_id", shop.getString("guid")).put("confirm_my_id", shop.getString("guid"))
                .put("transactionId", transactionId).put("id", request == null ? transactionId : "0")
                .put("code", request == null ? "" : request.getString("code"))
                .put("expiredTime", request == null ? "" : request.getString("expiredTime"));
    }

    /** A withdrawal the member must confirm: a new transaction request with a code, a TAC and an expiry. */
    JSONObject request(JSONObject shop, JSONObject member, JSONObject player, double amount, int status) throws JSONException {
        Date now = new Date();
        JSONObject vendor = player == null ? null : _server.find("vendors", "id", player.getString("vendor_id"));
        JSONObject request = new JSONObject().put("id", String.valueOf(_server.next("transaction_request", "transaction_requests", "id")))
                .put("code", code()).put("transactionTypeId", amount > 0 ? TYPE_DEPOSIT : TYPE_WITHDRAW)
                .put("transactionTypeName", amount > 0 ? "Deposit" : "Withdraw").put("amount", amount)
                .put("memberId", member.getString("id")).put("memberUsername", member.getString("phone_number"))
                .put("playerId", player == null ? JSONObject.NULL : player.getString("id"))
                .put("playerUsername", player == null ? "" : player.getString("username"))
                .put("playerVendor", vendor == null ? "" : vendor.getString("name"))
                .put("status", status).put("statusString", statusName(status)).put("scoreTransactionId", "")
                .put("remark", "").put("approvedBy", "").put("createdBy", shop.getString("username"))
                .put("createdTime", format(now)).put("updatedTime", format(now))
                .put("expiredTime", format(new Date(now.getTime() + EXPIRY_MS)))
                .put("tac", String.format("%04d", RANDOM.nextInt(10000))).put("guid", shop.getString("guid"));
        _server.state().getJSONArray("transaction_requests").put(request);
        waitForMember(request);
        return request;
    }

    /** The request with the code, marked expired when its time has passed; a missing one is a failure. */
    JSONObject find(String code) throws EpayServer.Failure, JSONException {
        JSONObject request = _server.require("transaction_requests", "code", code, "No transaction request " + code);
        int status = request.getInt("status");
        if ((status == OPEN || status == WAITING_FOR_MEMBER) && parse(request.getString("expiredTime")).before(new Date())) {
            setStatus(request, EXPIRED);
        }
        return request;
    }

    /**
     * The shop settles a request: status 1 with the member's PIN or TAC completes a withdrawal waiting at the
     * shop; status 1 with no password approves a request the member opened, which then waits for the member;
     * status 2 rejects.
     */
    JSONObject settle(JSONObject shop, String code, int status, String password) throws Exception {
        JSONObject request = find(code);
        if (request.getInt("status") == EXPIRED) {
            throw new EpayServer.Failure(400, "The transaction request has expired");
        }
        if (request.getInt("status") != OPEN) {
            throw new EpayServer.Failure(400, "The transaction request is already " + request.getString("statusString"));
        }
        JSONObject member = _server.require("members", "id", request.getString("memberId"), "Unknown member");
        if (status == REJECTED) {
            setStatus(request, REJECTED);
            request.put("approvedBy", shop.getString("username"));
        } else if (status == APPROVED && password.isEmpty() && request.getString("createdBy").equals(member.getString("id"))) {
            setStatus(request, WAITING_FOR_MEMBER);
            request.put("approvedBy", shop.getString("username"));
        } else if (status == APPROVED) {
            if (!password.equals(member.getString("pin")) && !password.equals(request.getString("tac"))) {
                throw new EpayServer.Failure(400, "Wrong PIN or TAC");
            }
            complete(shop, request);
        } else {
            throw new EpayServer.Failure(400, "Unknown status " + status);
        }
        return request;
    }

    /** Moves the money of a request and marks it approved. */
    void complete(JSONObject shop, JSONObject request) throws Exception {
        JSONObject member = _server.require("members", "id", request.getString("memberId"), "Unknown member");
        JSONObject player = request.isNull("playerId") ? null : _server.require("players", "id", request.getString("playerId"), "Unknown player");
        String transactionId = request.getInt("transactionTypeId") == TYPE_REWARD ? payReward(shop, member, request.getDouble("amount"))
                : apply(shop, member, player, request.getDouble("amount"));
        request.put("scoreTransactionId", transactionId).put("approvedBy", shop.getString("username"));
        setStatus(request, APPROVED);
    }

    /** Pays reward points out in cash (amount is minus the points): the points go down, the shop's limit up. */
    private String payReward(JSONObject shop, JSONObject member, double amount) throws EpayServer.Failure, JSONException {
        if (member.getDouble("total_reward_point") + amount < 0) {
            throw new EpayServer.Failure(400, "The member's reward points are not enough");
        }
        moveShopLimit(shop, amount);
        member.put("total_reward_point", member.getDouble("total_reward_point") + amount);
        return "R" + _server.next("transaction", "set_scores", "id");
    }

    /** The member refused the request. */
    void reject(JSONObject request) throws JSONException {
        setStatus(request, REJECTED);
    }

    /** The reply fields of a request (the guid is the stand-in's own). */
    static JSONObject requestReply(JSONObject request) throws JSONException {
        JSONObject reply = new JSONObject(request.toString());
        reply.remove("guid");
        return reply;
    }

    private void setStatus(JSONObject request, int status) throws JSONException {
        request.put("status", status).put("statusString", statusName(status)).put("updatedTime", format(new Date()));
        if (status == WAITING_FOR_MEMBER) {
            waitForMember(request);
        } else if (status != OPEN) {
            new FirebaseRoutes(_server).write(node(request), null);
        }
    }

    /**
     * While a request waits for the member, its Firebase node exists; the app waits until the node is deleted,
     * then fetches the request.
     */
    private void waitForMember(JSONObject request) throws JSONException {
        new FirebaseRoutes(_server).write(node(request), new JSONObject().put("code", request.getString("code"))
                .put("status", request.getInt("status")));
    }

    private static String node(JSONObject request) throws JSONException {
        return "epayMessageDb/TransactionRequest-" + request.getString("memberId");
    }

    static String statusName(int status) {
        switch (status) {
            case OPEN: return "Open";
            case APPROVED: return "Approved";
            case REJECTED: return "Rejected";
            case EXPIRED: return "Expired";
            case WAITING_FOR_MEMBER: return "Waiting for member";
            default: return "Unknown";
        }
    }

    private static String code() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        return sb.toString();
    }

    static String format(Date date) {
        return new SimpleDateFormat(TIME).format(date);
    }

    static Date parse(String time) throws EpayServer.Failure {
        try {
            return new SimpleDateFormat(TIME).parse(time);
        } catch (ParseException e) {
            throw new EpayServer.Failure(400, "Bad time " + time);
        }
    }
}
