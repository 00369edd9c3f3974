// Part of the epay server stand-in (EpayServer): the external-services server (base URL "X"), which the app
// uses after the emergency button or after a login where only the external login works. Its catalogue
// (category -> sub-category -> services per PIN/ETU/PMT), its service images and its payment transactions
// live in the state from stubs/server/seed/50-external.json; the bearer token comes from POST /login
// (ShopRoutes.externalLogin, "external_sessions").
package epaystub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;

class ExternalRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Side of the generated service images, in pixels. */
    private static final int IMAGE_SIZE = 48;
    private final EpayServer _server;

    ExternalRoutes(EpayServer server) {
        _server = server;
    }

    void register() {
        _server.externalRoute("GET", "/services/category/list", this::categories);
        _server.externalRoute("GET", "/services/subcategory/list/", this::subCategories);
        _server.externalRoute("GET", "/services/list/", this::services);
        _server.externalRoute("POST", "/epay/transaction", this::transaction);
        _server.externalRoute("GET", "/images/", this::image);
    }

    // ----- sessions -----

    /** The external account of the bearer token; a missing or unknown token is a 401. */
    private JSONObject account(EpayServer.Request request) throws EpayServer.Failure, JSONException {
        JSONObject session = _server.find("external_sessions", "token", request.token);
        if (request.token.isEmpty() || session == null) {
            throw new EpayServer.Failure(401, "Unauthenticated");
        }
        return _server.require("external_accounts", "username", session.getString("username"), "Unknown account");
    }

    // ----- catalogue -----

    private Object categories(EpayServer.Request request) throws Exception {
        account(request);
        JSONArray rows = new JSONArray();
        JSONArray categories = _server.state().getJSONArray("external_categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            if (category.getInt("status") == 1) {
                rows.put(category);
            }
        }
        return EpayServer.ok(rows);
    }

    private Object subCategories(EpayServer.Request request) throws Exception {
        account(request);
        JSONObject category = _server.require("external_categories", "id", request.lastSegment(), "Unknown category");
        JSONArray rows = new JSONArray();
        JSONArray subCategories = _server.state().getJSONArray("external_subcategories");
        for (int i = 0; i < subCategories.length(); i++) {
            JSONObject sub = subCategories.getJSONObject(i);
            if (sub.getInt("sc_id") == category.getInt("id") && sub.getInt("status") == 1) {
                rows.put(new JSONObject().put("sc_id", sub.getInt("sc_id")).put("id", sub.getInt("id"))
                        .put("img", sub.getString("img")).put("status", sub.getInt("status"))
                        .put("ssc_name", sub.getString("ssc_name")).put("updated_at", sub.getString("updated_at")));
            }
        }
        return EpayServer.ok(rows);
    }

    /** The services of a sub-category, grouped under "pin", "etu" and "pmt" with their input options. */
    private Object services(EpayServer.Request request) throws Exception {
        account(request);
        JSONObject sub = _server.require("external_subcategories", "id", request.lastSegment(), "Unknown sub-category");
        JSONObject data = new JSONObject().put("service_category", sub.getString("service_category"))
                .put("selection_text", sub.getJSONArray("selection_text"));
        JSONArray services = _server.state().getJSONArray("external_services");
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            if (service.getInt("ssc_id") != sub.getInt("id")) {
                continue;
            }
            String type = service.getString("type").toLowerCase();
            if (!data.has(type)) {
                JSONObject group = new JSONObject().put("services", new JSONArray());
                JSONObject input = sub.getJSONObject("input").optJSONObject(type);
                if (input != null) {
                    group.put("input", input);
                }
                data.put(type, group);
            }
            data.getJSONObject(type).getJSONArray("services").put(new JSONObject()
                    .put("ssc_id", service.getInt("ssc_id")).put("id", service.getInt("id"))
                    .put("service_name", service.getString("service_name"))
                    .put("min_denom", service.getDouble("min_denom")).put("max_denom", service.getDouble("max_denom"))
                    .put("product_code", service.getString("product_code"))
                    .put("min_amount_cents", service.getInt("min_amount_cents"))
                    .put("max_amount_cents", service.getInt("max_amount_cents")));
        }
        return EpayServer.ok(data);
    }

    // ----- payments -----

    /**
     * A payment: recorded in "external_transactions" either way. A refused one is still a 200 whose data
     * carries response_code and message, as the payment server answers; a done one carries trans_ref and
     * details, plus the issued PIN and its expiry for a PIN purchase.
     */
    private Object transaction(EpayServer.Request request) throws Exception {
        JSONObject account = account(request);
        String type = request.param("type").toUpperCase();
        String accountNo = request.param("account_no");
        JSONObject record = new JSONObject().put("trans_ref", "EP" + _server.next("external_transaction", "external_transactions", "trans_ref"))
                .put("username", account.getString("username")).put("machine_id", request.param("machine_id"))
                .put("service_id", request.param("service_id")).put("type", type)
                .put("initial_amount", request.param("initial_amount")).put("amount", request.param("amount"))
                .put("account_no", accountNo).put("time", ShopRoutes.now());
        _server.state().getJSONArray("external_transactions").put(record);

        JSONObject service = _server.find("external_services", "id", request.param("service_id"));
        String refusal = refusal(account, service, type, accountNo, request.param("amount"), request.param("machine_id"));
        if (refusal != null) {
            record.put("status", "failed").put("response_code", refusal.substring(0, 2)).put("message", refusal.substring(3));
            return EpayServer.ok(new JSONObject().put("response_code", record.getString("response_code"))
                    .put("message", record.getString("message")));
        }
        int cents = Integer.parseInt(request.param("amount"));
        String details = String.format("%s RM %.2f", service.getString("service_name"), cents / 100.0)
                + (accountNo.isEmpty() ? "" : " to " + accountNo);
        record.put("status", "success").put("details", details).put("product_code", service.getString("product_code"));
        JSONObject reply = new JSONObject().put("trans_ref", record.getString("trans_ref")).put("details", details);
        if (type.equals("PIN")) {
            Calendar expiry = Calendar.getInstance();
            expiry.add(Calendar.DAY_OF_MONTH, service.optInt("pin_valid_days", 180));
            record.put("pin", pin()).put("pin_expiry", new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime()));
            reply.put("pin", record.getString("pin")).put("pin_expiry", record.getString("pin_expiry"));
        }
        return EpayServer.ok(reply);
    }

    /** Why the payment server refuses a payment, as "code message", or null when it goes through. */
    private String refusal(JSONObject account, JSONObject service, String type, String accountNo, String amount,
                           String machineId) throws JSONException {
        if (!account.getString("machine_id").equals(machineId)) {
            return "05 Unknown machine";
        }
        if (service == null || !service.getString("type").equals(type)) {
            return "12 Unknown service";
        }
        int cents;
        try {
            cents = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            return "13 Invalid amount";
        }
        if (cents < service.getInt("min_amount_cents") || cents > service.getInt("max_amount_cents")) {
            return String.format("13 Amount must be between RM %.2f and RM %.2f",
                    service.getInt("min_amount_cents") / 100.0, service.getInt("max_amount_cents") / 100.0);
        }
        JSONObject sub = _server.find("external_subcategories", "id", String.valueOf(service.getInt("ssc_id")));
        String pattern = sub.getJSONObject("account_pattern").optString(type.toLowerCase(), "");
        if (!pattern.isEmpty() && !accountNo.matches(pattern)) {
            return "14 Invalid account number " + accountNo;
        }
        return null;
    }

    private static String pin() {
        StringBuilder pin = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            pin.append(RANDOM.nextInt(10));
        }
        return pin.toString();
    }

    // ----- images -----

    /** A service image: a small PNG of one solid colour, the colour "external_images" gives its name. */
    private Object image(EpayServer.Request request) throws Exception {
        String colour = _server.state().getJSONObject("external_images").optString(request.lastSegment(), "");
        if (colour.isEmpty()) {
            throw new EpayServer.Failure(404, "No such image");
        }
        BufferedImage image = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(colour).getRGB();
        for (int x = 0; x < IMAGE_SIZE; x++) {
            for (int y = 0; y < IMAGE_SIZE; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new EpayServer.Failure(500, "Image not made: " + e.getMessage());
        }
        return png.toByteArray();
    }
}
