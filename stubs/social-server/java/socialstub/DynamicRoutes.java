// Dynamics (posts): the square's lists, my list, detail (counts a view), like toggle, release and delete.
// A dynamic in the state: dynamic_id, user_id, dynamic_cont, dynamic_imgs [urls], dynamic_time "yyyy-MM-dd HH:mm",
// likes [user ids], dynamic_view (a number), dynamic_comment, dynamic_address, scope ("1" all, "2" only the
// author), dian_id, dynamic_type, and the release's audience fields (sex, small_age, large_age, dian_range,
// follow), which are kept as sent.
package socialstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import socialstub.SocialServer.Failure;
import socialstub.SocialServer.Reply;
import socialstub.SocialServer.Request;

class DynamicRoutes {
    /** The square's tabs (type): recommended, latest, nearby, following. */
    static final int TAB_RECOMMENDED = 5;
    static final int TAB_LATEST = 1;
    static final int TAB_NEARBY = 2;
    static final int TAB_FOLLOWING = 4;

    private final SocialServer _server;

    DynamicRoutes(SocialServer server) {
        _server = server;
    }

    void register() {
        _server.route("/api/dynamic/list", false, this::list);
        _server.route("/api/dynamic/mine", false, this::mine);
        _server.route("/api/dynamic/detail", false, this::detail);
        _server.route("/api/dynamic/zan", false, this::zan);
        _server.route("/api/dynamic/release", false, this::release);
        _server.route("/api/dynamic/delete", false, this::delete);
    }

    // ----- shared views -----

    /** The dynamics the viewer may see, newest first: public ones of open, unblocked accounts, and the viewer's own. */
    static List<JSONObject> visible(SocialServer server, JSONObject viewer) throws JSONException {
        int me = viewer.getInt("user_id");
        List<JSONObject> list = new ArrayList<>();
        JSONArray dynamics = server.array("dynamics");
        for (int i = 0; i < dynamics.length(); i++) {
            JSONObject dynamic = dynamics.getJSONObject(i);
            int author = dynamic.getInt("user_id");
            JSONObject user = server.user(author);
            if (author == me || (user != null && !AccountRoutes.isClosed(user)
                    && !"2".equals(dynamic.optString("scope", "1")) && !UserRoutes.blocked(server, me, author))) {
                list.add(dynamic);
            }
        }
        list.sort(Comparator.comparingInt((JSONObject d) -> d.optInt("dynamic_id")).reversed());
        return list;
    }

    static boolean liked(JSONObject dynamic, int userId) throws JSONException {
        JSONArray likes = dynamic.optJSONArray("likes");
        for (int i = 0; likes != null && i < likes.length(); i++) {
            if (likes.getInt(i) == userId) {
                return true;
            }
        }
        return false;
    }

    static int likeCount(JSONObject dynamic) {
        JSONArray likes = dynamic.optJSONArray("likes");
        return likes == null ? 0 : likes.length();
    }

    private static JSONArray images(SocialServer server, JSONObject dynamic) throws JSONException {
        JSONArray images = new JSONArray();
        JSONArray stored = dynamic.optJSONArray("dynamic_imgs");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            images.put(server.absolute(stored.getString(i)));
        }
        return images;
    }

    /** The fields of a dynamic every list shows (the rows of UserDetailBean and MyDynamicListBean). */
    static JSONObject fields(SocialServer server, JSONObject dynamic, JSONObject viewer) throws JSONException {
        return new JSONObject().put("dynamic_id", dynamic.getInt("dynamic_id"))
                .put("dynamic_cont", dynamic.optString("dynamic_cont"))
                .put("dynamic_imgs", images(server, dynamic))
                .put("dynamic_time", dynamic.optString("dynamic_time"))
                .put("dynamic_zan", String.valueOf(likeCount(dynamic)))
                .put("dynamic_view", String.valueOf(dynamic.optInt("dynamic_view")))
                .put("dynamic_comment", dynamic.optString("dynamic_comment", "0"))
                .put("dynamic_address", dynamic.optString("dynamic_address"))
                .put("dynamic_type", dynamic.optString("dynamic_type", "1"))
                .put("dian_id", dynamic.optInt("dian_id"))
                .put("is_zan", liked(dynamic, viewer.getInt("user_id")) ? "1" : "0")
                .put("juli", UserRoutes.distance(viewer, server.user(dynamic.getInt("user_id"))));
    }

    /** A square row (DynamicBean.DataBean): the dynamic with its author's card. */
    static JSONObject row(SocialServer server, JSONObject dynamic, JSONObject viewer) throws JSONException {
        JSONObject author = server.user(dynamic.getInt("user_id"));
        JSONObject row = fields(server, dynamic, viewer);
        JSONObject card = UserRoutes.card(server, author);
        for (java.util.Iterator<String> keys = card.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, card.get(key));
        }
        return row.put("user_longitude", author.optString("longitude")).put("user_latitude", author.optString("latitude"))
                .put("is_gold", "0").put("gold_finish", "0").put("dian_count", "0");
    }

    private JSONObject findVisible(JSONObject viewer, int dynamicId) throws JSONException, Failure {
        for (JSONObject dynamic : visible(_server, viewer)) {
            if (dynamic.getInt("dynamic_id") == dynamicId) {
                return dynamic;
            }
        }
        throw new Failure(SocialServer.NOT_FOUND, "This post no longer exists");
    }

    private static double km(String juli) {
        try {
            return Double.parseDouble(juli.replace("km", ""));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    // ----- routes -----

    /**
     * DynamicBean. "time" is the newest dynamic id when the first page was made: later pages leave out anything
     * newer, so pages don't shift; on page 1, "news" counts the dynamics newer than the time sent.
     */
    private Object list(Request request) throws Exception {
        JSONObject me = request.user();
        int myId = me.getInt("user_id");
        int tab = request.intParam("type", TAB_LATEST);
        int page = request.intParam("page", 1);
        String keyword = request.param("keyword").trim().toLowerCase(Locale.ROOT);
        String time = request.param("time").trim();
        int since = time.matches("\\d+") ? Integer.parseInt(time) : -1;
        if (tab != TAB_RECOMMENDED && tab != TAB_LATEST && tab != TAB_NEARBY && tab != TAB_FOLLOWING) {
            throw new Failure(SocialServer.REFUSED, "Unknown list type " + tab);
        }
        List<JSONObject> rows = new ArrayList<>();
        int newest = 0;
        int news = 0;
        for (JSONObject dynamic : visible(_server, me)) {
            int author = dynamic.getInt("user_id");
            if ("2".equals(dynamic.optString("scope"))) {
                // Private dynamics show only in their author's own list and detail, not on the square.
                continue;
            }
            if (tab == TAB_FOLLOWING && !UserRoutes.follows(_server, myId, author)) {
                continue;
            }
            JSONObject row = row(_server, dynamic, me);
            if (!keyword.isEmpty() && !row.getString("dynamic_cont").toLowerCase(Locale.ROOT).contains(keyword)
                    && !row.getString("nickname").toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            int id = dynamic.getInt("dynamic_id");
            if (page > 1 && since >= 0 && id > since) {
                continue;
            }
            if (page == 1 && since >= 0 && id > since) {
                news++;
            }
            newest = Math.max(newest, id);
            rows.add(row);
        }
        if (tab == TAB_RECOMMENDED) {
            rows.sort(Comparator.comparingInt((JSONObject r) -> Integer.parseInt(r.optString("dynamic_zan")) * 10
                    + Integer.parseInt(r.optString("dynamic_view"))).reversed());
        } else if (tab == TAB_NEARBY) {
            rows.sort(Comparator.comparingDouble(r -> km(r.optString("juli"))));
        }
        JSONObject answer = SocialServer.page(rows, page, SocialServer.PAGE_SIZE);
        return answer.put("time", page > 1 && since >= 0 ? String.valueOf(since) : newest == 0 ? "" : String.valueOf(newest))
                .put("news", String.valueOf(news));
    }

    /** MyDynamicListBean: my card and my dynamics (private ones too). */
    private Object mine(Request request) throws Exception {
        JSONObject me = request.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject dynamic : visible(_server, me)) {
            if (dynamic.getInt("user_id") == me.getInt("user_id")) {
                rows.add(fields(_server, dynamic, me).put("gold_surplus_num", "0").put("gold_bei_num", "0"));
            }
        }
        JSONObject info = UserRoutes.card(_server, me);
        return SocialServer.page(rows, request.intParam("page", 1), SocialServer.PAGE_SIZE).put("info", info);
    }

    /** DynamicDetailBean; each look counts a view. */
    private Object detail(Request request) throws Exception {
        JSONObject me = request.user();
        JSONObject dynamic = findVisible(me, request.intParam("dynamic_id"));
        dynamic.put("dynamic_view", dynamic.optInt("dynamic_view") + 1);
        JSONObject author = _server.user(dynamic.getInt("user_id"));
        return row(_server, dynamic, me)
                .put("follow", UserRoutes.follows(_server, me.getInt("user_id"), author.getInt("user_id")) ? "1" : "0")
                .put("is_vip", author.optString("is_vip", "0")).put("active", author.optString("active", "0"))
                .put("is_report", reported(me.getInt("user_id"), dynamic.getInt("dynamic_id")) ? "1" : "0")
                .put("gold", "0").put("gold_sure_num", "0").put("gold_all_num", "0");
    }

    private boolean reported(int userId, int dynamicId) throws JSONException {
        JSONArray reports = _server.array("reports");
        for (int i = 0; i < reports.length(); i++) {
            JSONObject report = reports.getJSONObject(i);
            if (report.getInt("user_id") == userId && report.getInt("report_type") == 1 && report.getInt("report_id") == dynamicId) {
                return true;
            }
        }
        return false;
    }

    /** Toggles the caller's like of a dynamic (type 1). */
    private Object zan(Request request) throws Exception {
        JSONObject me = request.user();
        int myId = me.getInt("user_id");
        if (request.intParam("type", 1) != 1) {
            throw new Failure(SocialServer.REFUSED, "Only dynamics can be liked");
        }
        JSONObject dynamic = findVisible(me, request.intParam("dynamic_id"));
        JSONArray likes = dynamic.optJSONArray("likes");
        if (likes == null) {
            likes = new JSONArray();
            dynamic.put("likes", likes);
        }
        for (int i = 0; i < likes.length(); i++) {
            if (likes.getInt(i) == myId) {
                likes.remove(i);
                return new Reply(null, "Like removed");
            }
        }
        likes.put(myId);
        return new Reply(null, "Liked");
    }

    /** ReleaseDynamicBean: a new dynamic by the caller; type is its scope (1 all, 2 only me). */
    private Object release(Request request) throws Exception {
        JSONObject me = request.user();
        String cont = request.param("cont").trim();
        JSONArray imgs = new JSONArray();
        for (String url : request.param("imgs").split(",")) {
            if (!url.trim().isEmpty()) {
                imgs.put(url.trim());
            }
        }
        if (cont.isEmpty() && imgs.length() == 0) {
            throw new Failure(SocialServer.REFUSED, "Please write something or add a picture");
        }
        if (cont.length() > 500) {
            throw new Failure(SocialServer.REFUSED, "A post can have up to 500 characters");
        }
        if (imgs.length() > 9) {
            throw new Failure(SocialServer.REFUSED, "A post can have up to 9 pictures");
        }
        int scope = request.intParam("type", 1);
        if (scope != 1 && scope != 2) {
            throw new Failure(SocialServer.REFUSED, "Unknown scope " + scope);
        }
        int id = Math.max(_server.next("dynamic_id", 0), AccountRoutes.maxId(_server.array("dynamics"), "dynamic_id") + 1);
        JSONObject dynamic = new JSONObject().put("dynamic_id", id).put("user_id", me.getInt("user_id"))
                .put("dynamic_cont", cont).put("dynamic_imgs", imgs).put("dynamic_time", AccountRoutes.now())
                .put("likes", new JSONArray()).put("dynamic_view", 0).put("dynamic_comment", "0")
                .put("dynamic_address", me.optString("city")).put("scope", String.valueOf(scope))
                .put("dian_id", request.intParam("dian_id", 0)).put("dynamic_type", imgs.length() > 0 ? "2" : "1")
                .put("sex", request.param("sex")).put("small_age", request.intParam("small_age", 0))
                .put("large_age", request.intParam("large_age", 0)).put("dian_range", request.intParam("dian_range", 0))
                .put("follow", request.intParam("follow", 0));
        _server.array("dynamics").put(dynamic);
        return new Reply(new JSONObject().put("dynamic_id", id), "Posted");
    }

    /** Deletes one of the caller's dynamics. */
    private Object delete(Request request) throws Exception {
        int myId = request.userId();
        int dynamicId = request.intParam("dynamic_id");
        JSONArray dynamics = _server.array("dynamics");
        for (int i = 0; i < dynamics.length(); i++) {
            JSONObject dynamic = dynamics.getJSONObject(i);
            if (dynamic.getInt("dynamic_id") == dynamicId) {
                if (dynamic.getInt("user_id") != myId) {
                    throw new Failure(SocialServer.REFUSED, "You can only delete your own posts");
                }
                dynamics.remove(i);
                return new Reply(null, "Deleted");
            }
        }
        throw new Failure(SocialServer.NOT_FOUND, "This post no longer exists");
    }
}
