// User calls: own info and its changes, identity, hobbies, another user's page, blocking, follows and fans.
package socialstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import socialstub.SocialServer.Failure;
import socialstub.SocialServer.Reply;
import socialstub.SocialServer.Request;

class UserRoutes {
    private final SocialServer _server;

    UserRoutes(SocialServer server) {
        _server = server;
    }

    void register() {
        _server.route("/api/user/info", false, this::info);
        _server.route("/api/user/update", false, this::update);
        _server.route("/api/identity", false, this::identity);
        _server.route("/api/hobby/list", false, request -> _server.state().getJSONArray("hobbies"));
        _server.route("/api/hobby/set", false, this::setHobby);
        _server.route("/api/user/detail", false, this::detail);
        _server.route("/api/user/black", false, this::black);
        _server.route("/api/follow", false, this::follow);
        _server.route("/api/fans", false, this::fans);
        _server.route("/api/follows", false, this::follows);
    }

    // ----- shared views of the state -----

    /** Age in whole years from a "yyyy-MM-dd" birthday, as text; "" when unknown. */
    static String age(JSONObject user) {
        String birthday = user.optString("birthday");
        if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        int monthDay = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        if (monthDay < Integer.parseInt(birthday.substring(5, 7)) * 100 + Integer.parseInt(birthday.substring(8, 10))) {
            years--;
        }
        return String.valueOf(Math.max(0, years));
    }

    static boolean follows(SocialServer server, int userId, int followId) throws JSONException {
        JSONArray follows = server.array("follows");
        for (int i = 0; i < follows.length(); i++) {
            JSONObject follow = follows.getJSONObject(i);
            if (follow.getInt("user_id") == userId && follow.getInt("follow_id") == followId) {
                return true;
            }
        }
        return false;
    }

    /** Ids the user follows (following = true) or who follow the user, newest first. */
    static List<Integer> followIds(SocialServer server, int userId, boolean following) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        JSONArray follows = server.array("follows");
        for (int i = follows.length() - 1; i >= 0; i--) {
            JSONObject follow = follows.getJSONObject(i);
            if (following && follow.getInt("user_id") == userId) {
                ids.add(follow.getInt("follow_id"));
            } else if (!following && follow.getInt("follow_id") == userId) {
                ids.add(follow.getInt("user_id"));
            }
        }
        return ids;
    }

    /** True when either user blocked the other. */
    static boolean blocked(SocialServer server, int a, int b) throws JSONException {
        JSONArray blacks = server.array("blacks");
        for (int i = 0; i < blacks.length(); i++) {
            JSONObject black = blacks.getJSONObject(i);
            int from = black.getInt("user_id");
            int to = black.getInt("black_id");
            if ((from == a && to == b) || (from == b && to == a)) {
                return true;
            }
        }
        return false;
    }

    static int dynamicCount(SocialServer server, int userId) throws JSONException {
        int count = 0;
        JSONArray dynamics = server.array("dynamics");
        for (int i = 0; i < dynamics.length(); i++) {
            if (dynamics.getJSONObject(i).getInt("user_id") == userId) {
                count++;
            }
        }
        return count;
    }

    /** Distance between two users in km, as "1.2" (the screens add "km"); "" when either has no position. */
    static String distance(JSONObject a, JSONObject b) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(a.optString("latitude")));
            double lon1 = Math.toRadians(Double.parseDouble(a.optString("longitude")));
            double lat2 = Math.toRadians(Double.parseDouble(b.optString("latitude")));
            double lon2 = Math.toRadians(Double.parseDouble(b.optString("longitude")));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
            double km = 2 * 6371 * Math.asin(Math.sqrt(h));
            return String.format(java.util.Locale.ROOT, "%.1f", km);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The fields every user view shares: nickname, img, sex, age, profile, user_id. */
    static JSONObject card(SocialServer server, JSONObject user) throws JSONException {
        return new JSONObject().put("user_id", user.getInt("user_id")).put("nickname", user.getString("nickname"))
                .put("img", server.absolute(user.optString("img"))).put("sex", user.optString("sex", "0"))
                .put("age", age(user)).put("profile", user.optString("profile"));
    }

    // ----- routes -----

    /** UserInfoBean of the signed-in user. */
    private Object info(Request request) throws Exception {
        JSONObject user = request.user();
        int id = user.getInt("user_id");
        JSONObject info = card(_server, user)
                .put("birthday", user.optString("birthday")).put("like", user.optString("like"))
                .put("auth", user.optString("auth", "0")).put("is_vip", user.optString("is_vip", "0"))
                .put("active", user.optString("active", "0")).put("huoyuedu", user.optString("huoyuedu", "0"))
                .put("my_dynamic", String.valueOf(dynamicCount(_server, id)))
                .put("my_follow", String.valueOf(followIds(_server, id, true).size()))
                .put("my_fans", String.valueOf(followIds(_server, id, false).size()))
                .put("my_gift", user.optString("my_gift", "0")).put("my_biao", user.optString("my_biao", "0"))
                .put("pay_password", user.optString("pay_password").isEmpty() ? "0" : "1")
                .put("weixin_type", user.optString("weixin_type", "0")).put("weixin_name", user.optString("weixin_name"))
                .put("shop_address", user.optString("shop_address"));
        info.remove("age");
        return info;
    }

    /** type 1 img, 2 nickname, 3 sex, 4 birthday, 5 profile (signature), 7 like (hobby labels). */
    private Object update(Request request) throws Exception {
        JSONObject user = request.user();
        int type = request.intParam("type");
        switch (type) {
            case 1: {
                String img = request.param("img").trim();
                if (img.isEmpty()) {
                    throw new Failure(SocialServer.REFUSED, "Please choose a picture");
                }
                user.put("img", img);
                return new Reply(null, "Avatar changed");
            }
            case 2: {
                String nickname = request.param("nickname").trim();
                if (nickname.isEmpty() || nickname.length() > 20) {
                    throw new Failure(SocialServer.REFUSED, "Please enter a nickname of up to 20 characters");
                }
                user.put("nickname", nickname);
                return new Reply(null, "Nickname changed");
            }
            case 3: {
                int sex = request.intParam("sex");
                if (sex < 1 || sex > 2) {
                    throw new Failure(SocialServer.REFUSED, "Please choose male or female");
                }
                user.put("sex", String.valueOf(sex));
                return new Reply(null, "Sex changed");
            }
            case 4: {
                String birthday = request.param("birthday").trim();
                AccountRoutes.checkBirthday(birthday);
                user.put("birthday", birthday);
                return new Reply(null, "Birthday changed");
            }
            case 5: {
                String profile = request.param("profile").trim();
                // The signature screen takes up to 100 characters.
                if (profile.length() > 100) {
                    throw new Failure(SocialServer.REFUSED, "The signature can have up to 100 characters");
                }
                user.put("profile", profile);
                return new Reply(null, "Signature changed");
            }
            case 7:
                user.put("like", hobbies(request.param("like")));
                return new Reply(null, "Hobbies saved");
            default:
                throw new Failure(SocialServer.REFUSED, "Unknown change type " + type);
        }
    }

    /** The labels joined by ",", each a known hobby label, without repeats; at most five. */
    private String hobbies(String like) throws Failure, JSONException {
        Set<String> chosen = new LinkedHashSet<>();
        JSONArray known = _server.state().getJSONArray("hobbies");
        for (String label : like.split(",")) {
            String trimmed = label.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            boolean found = false;
            for (int i = 0; i < known.length(); i++) {
                found |= known.getString(i).equals(trimmed);
            }
            if (!found) {
                throw new Failure(SocialServer.REFUSED, "Unknown hobby: " + trimmed);
            }
            chosen.add(trimmed);
        }
        if (chosen.isEmpty()) {
            throw new Failure(SocialServer.REFUSED, "Please choose at least one hobby");
        }
        if (chosen.size() > 5) {
            throw new Failure(SocialServer.REFUSED, "Please choose at most five hobbies");
        }
        return String.join(",", chosen);
    }

    private Object setHobby(Request request) throws Exception {
        JSONObject user = request.user();
        if (request.intParam("type", 7) != 7) {
            throw new Failure(SocialServer.REFUSED, "Unknown change type " + request.param("type"));
        }
        user.put("like", hobbies(request.param("like")));
        return new Reply(null, "Hobbies saved");
    }

    /** Real-name check: the seed's "real_name" decides; an account without one is refused. */
    private Object identity(Request request) throws Exception {
        JSONObject user = request.user();
        if ("1".equals(user.optString("auth"))) {
            return new Reply(null, "Your identity is already verified");
        }
        if (user.optString("real_name").isEmpty()) {
            throw new Failure(SocialServer.REFUSED, "No real-name record for this account; please contact support");
        }
        user.put("auth", "1");
        return new Reply(null, "Identity verified: " + user.getString("real_name"));
    }

    /** UserDetailBean: another user's card, counts, follow state and their visible dynamics, paged. */
    private Object detail(Request request) throws Exception {
        JSONObject me = request.user();
        int myId = me.getInt("user_id");
        int userId = request.intParam("user_id");
        JSONObject user = _server.user(userId);
        if (user == null || AccountRoutes.isClosed(user)) {
            throw new Failure(SocialServer.NOT_FOUND, "This user does not exist");
        }
        if (userId != myId && blocked(_server, myId, userId)) {
            throw new Failure(SocialServer.REFUSED, "You can't view this user");
        }
        JSONObject info = card(_server, user)
                .put("is_vip", user.optString("is_vip", "0")).put("active", user.optString("active", "0"))
                .put("my_dynamic", String.valueOf(dynamicCount(_server, userId)))
                .put("my_fans", String.valueOf(followIds(_server, userId, false).size()))
                .put("my_follow", String.valueOf(followIds(_server, userId, true).size()))
                .put("my_gift", user.optString("my_gift", "0")).put("my_naming", user.optString("my_naming", "0"))
                .put("my_biao", user.optString("my_biao", "0"))
                .put("friend", follows(_server, myId, userId) && follows(_server, userId, myId) ? "1" : "0")
                .put("follow", follows(_server, myId, userId) ? "1" : "0");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject dynamic : DynamicRoutes.visible(_server, me)) {
            if (dynamic.getInt("user_id") == userId) {
                rows.add(DynamicRoutes.row(_server, dynamic, me));
            }
        }
        return SocialServer.page(rows, request.intParam("page", 1), SocialServer.PAGE_SIZE).put("info", info);
    }

    /** type 2 blocks the user (and ends follows both ways); any other type lifts the block. */
    private Object black(Request request) throws Exception {
        int myId = request.userId();
        int userId = request.intParam("user_id");
        if (_server.user(userId) == null) {
            throw new Failure(SocialServer.NOT_FOUND, "This user does not exist");
        }
        if (userId == myId) {
            throw new Failure(SocialServer.REFUSED, "You can't block yourself");
        }
        JSONArray blacks = _server.array("blacks");
        int type = request.intParam("type");
        for (int i = blacks.length() - 1; i >= 0; i--) {
            JSONObject black = blacks.getJSONObject(i);
            if (black.getInt("user_id") == myId && black.getInt("black_id") == userId) {
                if (type == 2) {
                    return new Reply(null, "Already blocked");
                }
                blacks.remove(i);
            }
        }
        if (type != 2) {
            return new Reply(null, "Block lifted");
        }
        blacks.put(new JSONObject().put("user_id", myId).put("black_id", userId).put("time", AccountRoutes.now()));
        unfollow(myId, userId);
        unfollow(userId, myId);
        return new Reply(null, "Blocked");
    }

    private boolean unfollow(int userId, int followId) throws JSONException {
        JSONArray follows = _server.array("follows");
        for (int i = follows.length() - 1; i >= 0; i--) {
            JSONObject follow = follows.getJSONObject(i);
            if (follow.getInt("user_id") == userId && follow.getInt("follow_id") == followId) {
                follows.remove(i);
                return true;
            }
        }
        return false;
    }

    /** type "on" follows, "off" unfollows. */
    private Object follow(Request request) throws Exception {
        int myId = request.userId();
        int userId = request.intParam("user_id");
        String type = request.param("type");
        JSONObject user = _server.user(userId);
        if (user == null || AccountRoutes.isClosed(user)) {
            throw new Failure(SocialServer.NOT_FOUND, "This user does not exist");
        }
        if (type.equals("on")) {
            if (userId == myId) {
                throw new Failure(SocialServer.REFUSED, "You can't follow yourself");
            }
            if (blocked(_server, myId, userId)) {
                throw new Failure(SocialServer.REFUSED, "You can't follow this user");
            }
            if (!follows(_server, myId, userId)) {
                _server.array("follows").put(new JSONObject().put("user_id", myId).put("follow_id", userId).put("time", AccountRoutes.now()));
            }
            return new Reply(null, "Followed");
        }
        if (type.equals("off")) {
            unfollow(myId, userId);
            return new Reply(null, "Unfollowed");
        }
        throw new Failure(SocialServer.REFUSED, "Unknown follow type " + type);
    }

    /** MyFansBean: who follows me; a row's type "1" when I follow them back. */
    private Object fans(Request request) throws Exception {
        JSONObject me = request.user();
        int myId = me.getInt("user_id");
        List<JSONObject> rows = new ArrayList<>();
        for (int id : followIds(_server, myId, false)) {
            JSONObject user = _server.user(id);
            if (user == null || AccountRoutes.isClosed(user)) {
                continue;
            }
            rows.add(new JSONObject().put("user_id", id).put("nickname", user.getString("nickname"))
                    .put("img", _server.absolute(user.optString("img"))).put("is_vip", user.optString("is_vip", "0"))
                    .put("active", user.optString("active", "0")).put("type", follows(_server, myId, id) ? "1" : "0"));
        }
        return SocialServer.page(rows, request.intParam("page", 1), SocialServer.PAGE_SIZE)
                .put("fans", String.valueOf(rows.size())).put("active", me.optString("active", "0"));
    }

    /** MyFollowBean: whom I follow. */
    private Object follows(Request request) throws Exception {
        int myId = request.userId();
        List<JSONObject> rows = new ArrayList<>();
        for (int id : followIds(_server, myId, true)) {
            JSONObject user = _server.user(id);
            if (user != null && !AccountRoutes.isClosed(user)) {
                rows.add(card(_server, user));
            }
        }
        return SocialServer.page(rows, request.intParam("page", 1), SocialServer.PAGE_SIZE)
                .put("follow", String.valueOf(rows.size()));
    }
}
