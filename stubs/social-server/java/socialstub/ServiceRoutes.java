// Reports, feedback, the image upload (token, the upload form post, serving files back) and the stand-in's own
// GET pages for a run: the SMS codes sent (/stand-in/sms), the state (/stand-in/state) and a reset.
package socialstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import socialstub.SocialServer.Failure;
import socialstub.SocialServer.Raw;
import socialstub.SocialServer.Reply;
import socialstub.SocialServer.Request;

/**
 * Registers the report, feedback and upload-token calls, which need a token, and open raw paths
 * for the upload post, served files, the SMS codes, a state dump and a reset. Reports and feedback
 * are checked against lists in the state and appended to arrays there. The token handed out must
 * come with the later upload post and lapses after an hour.
 */
class ServiceRoutes {
    private final SocialServer _server;

    ServiceRoutes(SocialServer server) {
        _server = server;
    }

    void register() {
        _server.route("/api/report/items", false, request -> _server.state().getJSONArray("report_items"));
        _server.route("/api/report", false, this::report);
        _server.route("/api/feedback/types", false, request -> _server.state().getJSONArray("feedback_types"));
        _server.route("/api/feedback", false, this::feedback);
        _server.route("/api/feedback/records", false, this::feedbackRecords);
        _server.route("/api/upload/token", false, this::uploadToken);
        _server.rawRoute("POST", "/upload", this::upload);
        _server.rawRoute("GET", "/files/", this::file);
        _server.rawRoute("GET", "/stand-in/sms", this::sms);
        _server.rawRoute("GET", "/stand-in/state", request -> text(200, "application/json; charset=utf-8", _server.state().toString(2)));
        _server.rawRoute("POST", "/stand-in/reset", request -> {
            _server.reset();
            return text(200, "text/plain; charset=utf-8", "reset to the seed\n");
        });
    }

    static Raw text(int status, String type, String text) {
        return new Raw(status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** report_type 1 = a dynamic, 2 = a user; title is one of the report items. One report per target. */
    private Object report(Request request) throws Exception {
        int myId = request.userId();
        int reportId = request.intParam("report_id");
        int reportType = request.intParam("report_type");
        String title = request.param("title").trim();
        if (reportType == 1) {
            _server.require("dynamics", "dynamic_id", reportId, "This post no longer exists");
        } else if (reportType == 2) {
            _server.require("users", "user_id", reportId, "This user does not exist");
        } else {
            throw new Failure(SocialServer.REFUSED, "Unknown report type " + reportType);
        }
        boolean known = false;
        JSONArray items = _server.state().getJSONArray("report_items");
        for (int i = 0; i < items.length(); i++) {
            known |= items.getString(i).equals(title);
        }
        if (!known) {
            throw new Failure(SocialServer.REFUSED, "Please choose a reason");
        }
        JSONArray reports = _server.array("reports");
        for (int i = 0; i < reports.length(); i++) {
            JSONObject report = reports.getJSONObject(i);
            if (report.getInt("user_id") == myId && report.getInt("report_id") == reportId && report.getInt("report_type") == reportType) {
                throw new Failure(SocialServer.REFUSED, "You have already reported this");
            }
        }
        reports.put(new JSONObject().put("user_id", myId).put("report_id", reportId).put("report_type", reportType)
                .put("title", title).put("reason", request.param("reason").trim()).put("time", AccountRoutes.now()));
        return new Reply(null, "Report received, thank you");
    }

    /** A feedback record: cont, feed_id (a feedback type), optional mobile and img URLs joined by ",". */
    private Object feedback(Request request) throws Exception {
        int myId = request.userId();
        String cont = request.param("cont").trim();
        if (cont.isEmpty()) {
            throw new Failure(SocialServer.REFUSED, "Please describe the problem");
        }
        if (cont.length() > 500) {
            throw new Failure(SocialServer.REFUSED, "Feedback can have up to 500 characters");
        }
        JSONObject type = _server.find("feedback_types", "feed_id", request.intParam("feed_id", 0));
        if (type == null) {
            throw new Failure(SocialServer.REFUSED, "Please choose a feedback type");
        }
        String mobile = request.param("mobile").trim();
        if (!mobile.isEmpty() && !AccountRoutes.isMobile(mobile)) {
            throw new Failure(SocialServer.REFUSED, "Please enter a valid mobile number");
        }
        JSONArray images = new JSONArray();
        for (String url : request.param("img").split(",")) {
            if (!url.trim().isEmpty()) {
                images.put(url.trim());
            }
        }
        // Takes the larger of the counter and one past AccountRoutes.maxId of the stored
        // feedbacks. For example, a counter of 1 and a maxId of 7 give 8.
        int id = Math.max(_server.next("feedback_id", 0), AccountRoutes.maxId(_server.array("feedbacks"), "feedback_id") + 1);
        _server.array("feedbacks").put(new JSONObject().put("feedback_id", id).put("user_id", myId)
                .put("feed_id", type.getInt("feed_id")).put("feedback_type", type.getString("feed_name"))
                .put("feedback_content", cont).put("feedback_img", images).put("mobile", mobile)
                .put("feedback_time", AccountRoutes.now()).put("feedback_status", "0")
                .put("feedback_msg", "").put("feedback_time_edit", ""));
        return new Reply(null, "Feedback sent, thank you");
    }

    /** FeedbackRecordBean: my feedback, newest first. */
    private Object feedbackRecords(Request request) throws Exception {
        int myId = request.userId();
        List<JSONObject> rows = new ArrayList<>();
        JSONArray feedbacks = _server.array("feedbacks");
        for (int i = feedbacks.length() - 1; i >= 0; i--) {
            JSONObject record = feedbacks.getJSONObject(i);
            if (record.getInt("user_id") != myId) {
                continue;
            }
            JSONArray images = new JSONArray();
            JSONArray stored = record.optJSONArray("feedback_img");
            for (int j = 0; stored != null && j < stored.length(); j++) {
                images.put(_server.absolute(stored.getString(j)));
            }
            rows.add(new JSONObject().put("feedback_id", record.getInt("feedback_id"))
                    .put("feedback_type", record.optString("feedback_type")).put("feedback_content", record.optString("feedback_content"))
                    .put("feedback_img", images).put("feedback_time", record.optString("feedback_time"))
                    .put("feedback_status", record.optString("feedback_status", "0")).put("feedback_msg", record.optString("feedback_msg"))
                    .put("feedback_time_edit", record.optString("feedback_time_edit")));
        }
        return SocialServer.page(rows, request.intParam("page", 1), SocialServer.PAGE_SIZE);
    }

    /** UploadTokenBean: a one-hour token for this server's own /upload. */
    private Object uploadToken(Request request) throws Exception {
        int myId = request.userId();
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject tokens = _server.state().optJSONObject("upload_tokens");
        if (tokens == null) {
            tokens = new JSONObject();
            _server.state().put("upload_tokens", tokens);
        }
        tokens.put(token, new JSONObject().put("user_id", myId).put("time", System.currentTimeMillis()));
        return new JSONObject().put("filename", "u" + myId).put("qnyurl", _server.url() + "/upload").put("token", token);
    }

    /** The form post of UploadHelper: fields token, key, type, file. Answers {url, key}. */
    private Object upload(Request request) throws Exception {
        JSONObject tokens = _server.state().optJSONObject("upload_tokens");
        JSONObject grant = tokens == null ? null : tokens.optJSONObject(request.param("token"));
        if (grant == null || System.currentTimeMillis() - grant.getLong("time") > 3600_000L) {
            return text(401, "application/json; charset=utf-8", "{\"error\":\"bad or expired upload token\"}");
        }
        byte[] file = request.files.get("file");
        if (file == null || file.length == 0) {
            return text(400, "application/json; charset=utf-8", "{\"error\":\"no file\"}");
        }
        // Any character other than a letter, digit, dot, underscore or dash becomes "_". An empty
        // or already used key gets a random 32-hex prefix and "_", so a stored file is not
        // replaced.
        String key = request.param("key").replaceAll("[^A-Za-z0-9._-]", "_");
        if (key.isEmpty() || _server.files().containsKey(key)) {
            key = UUID.randomUUID().toString().replace("-", "") + "_" + key;
        }
        _server.files().put(key, file);
        String url = _server.url() + "/files/" + key;
        return text(200, "application/json; charset=utf-8", new JSONObject().put("url", url).put("key", key).toString());
    }

    /** An uploaded file, or a plain coloured square for a seed image ("seed-*"). */
    private Object file(Request request) throws Exception {
        String key = request.path.substring(request.path.lastIndexOf('/') + 1);
        byte[] bytes = _server.files().get(key);
        if (bytes == null && key.startsWith("seed-")) {
            bytes = square(key);
        }
        if (bytes == null) {
            return text(404, "text/plain; charset=utf-8", "no such file\n");
        }
        String lower = key.toLowerCase();
        // Only the key's ending picks the type; any other ending is sent as image/jpeg.
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif" : lower.endsWith(".webp") ? "image/webp" : "image/jpeg";
        return new Raw(200, type, bytes);
    }

    private static byte[] square(String key) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // The hue comes from the low 16 bits of the key's hashCode, so a key always gets the same
        // colour.
        graphics.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f));
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The last code sent to mobile for scene (both query parameters), as text; every code when none given. */
    private Object sms(Request request) throws JSONException {
        String mobile = request.param("mobile");
        String scene = request.param("scene");
        if (mobile.isEmpty()) {
            return text(200, "application/json; charset=utf-8", _server.state().getJSONObject("sms").toString(2));
        }
        if (scene.isEmpty()) {
            scene = "login";
        }
        String code = _server.smsCode(mobile, scene);
        return code == null ? text(404, "text/plain; charset=utf-8", "no code sent to " + mobile + " for " + scene + "\n")
                : text(200, "text/plain; charset=utf-8", code + "\n");
    }
}
