// Part of the epay server stand-in (EpayServer): the agent reload of agent shops, the reports (commission of a
// region agent with its rollover withdrawals, set-score) and the shop's credit-limit requests.
// An agent's credit moves against the shop's credit limit (Transactions.moveShopLimit): a deposit to an agent
// takes from the shop's limit, a withdrawal gives it back and can't take more than the agent's credit. An agent's
// PIN is checked by /Member/ValidateMember (ShopRoutes) like a member's. Approving a pending credit-limit request
// sets the shop's credit limit to the requested limit.
package epaystub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

class AgentReportRoutes {
    static final int LIMIT_PENDING = 0, LIMIT_APPROVED = 1, LIMIT_REJECTED = 2;
    private final EpayServer _server;
    private final ShopRoutes _shops;
    private final Transactions _transactions;

    AgentReportRoutes(EpayServer server) {
        _server = server;
        _shops = new ShopRoutes(server);
        _transactions = new Transactions(server);
    }

    void register() {
        _server.shopRoute("GET", "/agent/search/", this::searchAgent);
        _server.shopRoute("POST", "/agent/setCredit/", this::setAgentCredit);
        _server.shopRoute("POST", "/Report/GetAgentCommissionReport", this::commissionReport);
        _server.shopRoute("GET", "/Report/GetRolloverWithdrawDetails", this::rolloverWithdrawDetails);
        _server.shopRoute("POST", "/Report/GetSetScoreReport", this::setScoreReport);
        _server.shopRoute("POST", "/Shop/ApproveOrRejectSetShopLimitRequest", this::approveOrRejectLimitRequest);
    }

    // ----- agents -----

    /** The agents of the shop whose id or username is the text: the client wants exactly one. */
    private Object searchAgent(EpayServer.Request request) throws Exception {
        JSONObject shop = agentShop(request);
        String text = request.lastSegment();
        JSONArray found = new JSONArray();
        JSONArray agents = _server.state().getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            JSONObject agent = agents.getJSONObject(i);
            if (agent.getString("shop_guid").equals(shop.getString("guid"))
                    && (agent.getString("id").equalsIgnoreCase(text) || agent.getString("username").equalsIgnoreCase(text))) {
                found.put(agentReply(agent));
            }
        }
        return EpayServer.ok(found);
    }

    /** Deposits to (amount > 0) or withdraws from (amount < 0) an agent's credit, against the shop's limit. */
    private Object setAgentCredit(EpayServer.Request request) throws Exception {
        JSONObject shop = agentShop(request);
        JSONObject agent = _server.require("agents", "id", request.lastSegment(), "Unknown agent");
        if (!agent.getString("shop_guid").equals(shop.getString("guid"))) {
            throw new EpayServer.Failure(403, "This agent belongs to another shop");
        }
        double amount = Double.parseDouble(request.param("amount"));
        if (amount == 0) {
            throw new EpayServer.Failure(400, "The amount must not be zero");
        }
        if (agent.getDouble("credit") + amount < 0) {
            throw new EpayServer.Failure(400, "The agent's credit is not enough");
        }
        _transactions.moveShopLimit(shop, amount);
        agent.put("credit", agent.getDouble("credit") + amount);
        JSONObject record = new JSONObject().put("id", "AC" + _server.next("agent_credit", "agent_credits", "id")).put("agentId", agent.getString("id"))
                .put("guid", shop.getString("guid")).put("amount", amount).put("credit", agent.getDouble("credit"))
                .put("creation_date", Transactions.format(new Date()));
        _server.state().getJSONArray("agent_credits").put(record);
        return EpayServer.ok(agentReply(agent).put("amount", amount));
    }

    private JSONObject agentShop(EpayServer.Request request) throws Exception {
        JSONObject shop = _shops.shop(request);
        if (!shop.getBoolean("agent_reload")) {
            throw new EpayServer.Failure(403, "This shop may not reload agents");
        }
        return shop;
    }

    private static JSONObject agentReply(JSONObject agent) throws JSONException {
        return new JSONObject().put("id", agent.getString("id")).put("username", agent.getString("username"))
                .put("regionId", agent.getInt("regionId")).put("regionName", agent.getString("regionName"))
                .put("creditLimit", agent.getDouble("creditLimit")).put("credit", agent.getDouble("credit"));
    }

    // ----- reports -----

    /** The shop's commission records of the dates, newest first, one page (pagenum from 1). */
    private Object commissionReport(EpayServer.Request request) throws Exception {
        JSONObject shop = _shops.shop(request);
        if (!"agent".equalsIgnoreCase(shop.getString("region")) && !"agent".equalsIgnoreCase(shop.getString("shoptype"))) {
            throw new EpayServer.Failure(403, "Only region agents have a commission report");
        }
        JSONArray rows = select("commissions", shop, request, null);
        JSONArray page = page(rows, request, 10);
        JSONArray data = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            JSONObject row = new JSONObject(page.getJSONObject(i).toString());
            row.remove("guid");
            row.remove("withdrawals");
            data.put(row);
        }
        return EpayServer.ok(data).put("count", rows.length());
    }

    /** The withdrawals of one of the shop's commission records (rollOverId is its "Id"). */
    private Object rolloverWithdrawDetails(EpayServer.Request request) throws Exception {
        JSONObject shop = _shops.shop(request);
        JSONObject rollover = _server.require("commissions", "Id", request.param("rollOverId"), "No rollover " + request.param("rollOverId"));
        if (!rollover.getString("guid").equals(shop.getString("guid"))) {
            throw new EpayServer.Failure(403, "This rollover belongs to another shop");
        }
        return EpayServer.ok(rollover.getJSONArray("withdrawals"));
    }

    /** The set-score records of the shops asked for (the caller's own only), of the dates and the player. */
    private Object setScoreReport(EpayServer.Request request) throws Exception {
        JSONObject shop = _shops.shop(request);
        JSONArray rows = select("set_scores", shop, request, request.param("playerid"));
        JSONArray page = page(rows, request, 20);
        JSONArray data = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            JSONObject row = new JSONObject(page.getJSONObject(i).toString());
            row.remove("guid");
            data.put(row);
        }
        return EpayServer.ok(data).put("count", rows.length());
    }

    /**
     * The records of an array that belong to the shop (which must be among the request's operatedshops), whose
     * creation_date lies within startdate..enddate and, when given, whose player_id is the player; newest first.
     */
    private JSONArray select(String array, JSONObject shop, EpayServer.Request request, String player) throws Exception {
        JSONArray operated = request.json.optJSONArray("operatedshops");
        boolean own = false;
        for (int i = 0; operated != null && i < operated.length(); i++) {
            own |= operated.getString(i).equals(shop.getString("guid"));
        }
        if (!own) {
            throw new EpayServer.Failure(403, "A shop can only read its own report");
        }
        Date start = time(request.param("startdate"));
        Date end = time(request.param("enddate"));
        JSONArray rows = new JSONArray();
        JSONArray records = _server.state().getJSONArray(array);
        for (int i = records.length() - 1; i >= 0; i--) {
            JSONObject record = records.getJSONObject(i);
            Date created = Transactions.parse(record.getString("creation_date"));
            if (record.getString("guid").equals(shop.getString("guid")) && !created.before(start) && !created.after(end)
                    && (player == null || player.isEmpty() || record.getString("player_id").equalsIgnoreCase(player))) {
                rows.put(record);
            }
        }
        return rows;
    }

    /** A report time such as 2026-03-01T00:00:00.000Z: the client writes its local time with a literal Z. */
    private static Date time(String text) throws EpayServer.Failure {
        if (text.length() < 19) {
            throw new EpayServer.Failure(400, "A start and an end date are required");
        }
        return Transactions.parse(text.substring(0, 19));
    }

    private static JSONArray page(JSONArray rows, EpayServer.Request request, int defaultSize) throws JSONException {
        int number = Math.max(1, parseInt(request.query.get("pagenum"), 1));
        int size = Math.max(1, parseInt(request.query.get("pagesize"), defaultSize));
        JSONArray page = new JSONArray();
        for (int i = (number - 1) * size; i < rows.length() && i < number * size; i++) {
            page.put(rows.get(i));
        }
        return page;
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ----- credit-limit requests -----

    /**
     * Whether a limit request passes the log's filter: startdate/enddate (the request's date within them; empty
     * for no date filter) and status ("0,1,2" or one status; empty for all). ShopRoutes.shopLimitRequestLogs uses
     * it.
     */
    static boolean matches(JSONObject row, EpayServer.Request request) throws Exception {
        String start = request.param("startdate");
        String end = request.param("enddate");
        Date date = Transactions.parse(row.getString("date"));
        if ((!start.isEmpty() && date.before(time(start))) || (!end.isEmpty() && date.after(time(end)))) {
            return false;
        }
        String status = request.param("status");
        List<String> statuses = Arrays.asList(status.replace(" ", "").split(","));
        return status.isEmpty() || statuses.contains(String.valueOf(row.getInt("status")));
    }

    /** Approves (status 1: the shop's credit limit becomes the requested limit) or rejects (2) a pending request. */
    private Object approveOrRejectLimitRequest(EpayServer.Request request) throws Exception {
        JSONObject shop = _shops.shop(request);
        JSONObject row = _server.require("limit_requests", "id", request.param("id"), "No credit-limit request " + request.param("id"));
        if (!row.getString("guid").equals(shop.getString("guid"))) {
            throw new EpayServer.Failure(403, "This request belongs to another shop");
        }
        if (row.getInt("status") != LIMIT_PENDING) {
            throw new EpayServer.Failure(400, "The request is already " + row.getString("statusName").toLowerCase());
        }
        int status = parseInt(request.param("status"), -1);
        if (status == LIMIT_APPROVED) {
            shop.put("credit_limit", row.getDouble("shopLimit"));
            row.put("status", LIMIT_APPROVED).put("statusName", "Approved");
        } else if (status == LIMIT_REJECTED) {
            row.put("status", LIMIT_REJECTED).put("statusName", "Rejected");
        } else {
            throw new EpayServer.Failure(400, "Unknown status " + request.param("status"));
        }
        row.put("updatedTime", Transactions.format(new Date()));
        return EpayServer.ok(new JSONObject(row.toString()).put("credit_limit", shop.getDouble("credit_limit")));
    }
}
