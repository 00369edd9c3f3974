// Account calls: SMS codes, login (password or code), registration, password reset and log-off.
package socialstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import socialstub.SocialServer.Failure;
import socialstub.SocialServer.Reply;
import socialstub.SocialServer.Request;

class AccountRoutes {
    static final List<String> SCENES = Arrays.asList("login", "register", "forget_password", "forget_pay_password", "log_off");
    /** A code is good for ten minutes, and for one use. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private final SocialServer _server;
    private final SecureRandom _random = new SecureRandom();

    AccountRoutes(SocialServer server) {
        _server = server;
    }

    void register() {
        _server.route("/api/sendCode", true, this::sendCode);
        _server.route("/api/login", true, this::login);
        _server.route("/api/register", true, this::registerUser);
        _server.route("/api/password/reset", true, this::resetPassword);
        _server.route("/api/logoff", false, this::logOff);
    }

    static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private Object sendCode(Request request) throws Exception {
        String mobile = request.param("mobile").trim();
        String scene = request.param("scene").trim();
        if (!isMobile(mobile)) {
            throw new Failure(SocialServer.REFUSED, "Please enter a valid mobile number");
        }
        if (!SCENES.contains(scene)) {
            throw new Failure(SocialServer.REFUSED, "Unknown code scene: " + scene);
        }
        JSONObject user = _server.find("users", "mobile", mobile);
        if (scene.equals("register") && user != null) {
            throw new Failure(SocialServer.REFUSED, "This mobile number is already registered");
        }
        if (!scene.equals("register") && (user == null || isClosed(user))) {
            throw new Failure(SocialServer.REFUSED, "This mobile number is not registered");
        }
        String code = String.format("%06d", _random.nextInt(1000000));
        _server.state().getJSONObject("sms").put(mobile + "/" + scene,
                new JSONObject().put("code", code).put("time", System.currentTimeMillis()).put("used", false));
        // Unlike a real SMS service, this stub sends no text message: the six-digit code is only
        // printed to standard output, though the reply still says "Code sent". Whoever drives a
        // login, registration, password reset or log-off through this stub must read the code from
        // that output and pass it back as the "code" parameter, where useCode checks it.
        System.out.println("[sms] to " + mobile + " (" + scene + "): your code is " + code);
        return new Reply(null, "Code sent");
    }

    /** Checks the code sent to mobile for scene and uses it up; a wrong, used or stale code is refused. */
    void useCode(String mobile, String scene, String code) throws Failure, JSONException {
        JSONObject record = _server.state().getJSONObject("sms").optJSONObject(mobile + "/" + scene);
        if (code == null || code.trim().isEmpty()) {
            throw new Failure(SocialServer.REFUSED, "Please enter the verification code");
        }
        if (record == null || record.getBoolean("used") || !record.getString("code").equals(code.trim())) {
            throw new Failure(SocialServer.REFUSED, "Wrong verification code");
        }
        if (System.currentTimeMillis() - record.getLong("time") > CODE_LIFETIME_MS) {
            throw new Failure(SocialServer.REFUSED, "The verification code has expired, please get a new one");
        }
        record.put("used", true);
    }

    static boolean isClosed(JSONObject user) {
        return "off".equals(user.optString("status"));
    }

    /** A new token for the user, kept in the state's "tokens" (token to user id). */
    private JSONObject signIn(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        _server.state().getJSONObject("tokens").put(token, user.getInt("user_id"));
        user.put("last_login", now());
        return new JSONObject().put("token", token).put("user_id", user.getInt("user_id"));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private Object login(Request request) throws Exception {
        int type = request.intParam("type");
        String mobile = request.param("mobile").trim();
        if (!isMobile(mobile)) {
            throw new Failure(SocialServer.REFUSED, "Please enter a valid mobile number");
        }
        JSONObject user = _server.find("users", "mobile", mobile);
        if (type == 1) {
            if (user == null || !user.getString("password").equals(request.param("password"))) {
                throw new Failure(SocialServer.REFUSED, "Wrong mobile number or password");
            }
        } else if (type == 2) {
            if (user == null) {
                throw new Failure(SocialServer.REFUSED, "This mobile number is not registered");
            }
            useCode(mobile, "login", request.param("code"));
        } else {
            throw new Failure(SocialServer.REFUSED, "Unknown login type " + type);
        }
        if (isClosed(user)) {
            throw new Failure(SocialServer.REFUSED, "This account has been closed");
        }
        String wxId = request.param("wx_id").trim();
        if (!wxId.isEmpty()) {
            user.put("weixin_id", wxId).put("weixin_type", "1");
        }
        return new Reply(signIn(user), "Login successful");
    }

    private Object registerUser(Request request) throws Exception {
        String nickname = request.param("nickname").trim();
        String mobile = request.param("mobile").trim();
        String password = request.param("password");
        String birthday = request.param("birthday").trim();
        int sex = request.intParam("sex", 0);
        if (nickname.isEmpty() || nickname.length() > 20) {
            throw new Failure(SocialServer.REFUSED, "Please enter a nickname of up to 20 characters");
        }
        if (!isMobile(mobile)) {
            throw new Failure(SocialServer.REFUSED, "Please enter a valid mobile number");
        }
        if (_server.find("users", "mobile", mobile) != null) {
            throw new Failure(SocialServer.REFUSED, "This mobile number is already registered");
        }
        if (password.length() < 6 || password.length() > 20) {
            throw new Failure(SocialServer.REFUSED, "The password must have 6 to 20 characters");
        }
        if (sex < 0 || sex > 2) {
            throw new Failure(SocialServer.REFUSED, "Please choose a sex");
        }
        checkBirthday(birthday);
        String parent = request.param("parent").trim();
        JSONObject inviter = null;
        if (!parent.isEmpty()) {
            inviter = _server.find("users", "invite_code", parent);
            if (inviter == null) {
                throw new Failure(SocialServer.REFUSED, "Unknown invite code");
            }
        }
        useCode(mobile, "register", request.param("code"));
        int id = Math.max(_server.next("user_id", 1000), maxId(_server.array("users"), "user_id") + 1);
        JSONObject user = new JSONObject()
                .put("user_id", id).put("mobile", mobile).put("password", password).put("pay_password", "")
                .put("nickname", nickname).put("sex", String.valueOf(sex)).put("birthday", birthday)
                .put("profile", "").put("like", "").put("img", "")
                .put("invite_code", "S" + id).put("parent", inviter == null ? 0 : inviter.getInt("user_id"))
                .put("auth", "0").put("is_vip", "0").put("active", "1").put("huoyuedu", "0")
                .put("weixin_type", "0").put("weixin_name", "").put("shop_address", "")
                .put("longitude", "116.397").put("latitude", "39.908")
                .put("status", "on").put("created", now());
        _server.array("users").put(user);
        return new Reply(signIn(user), "Registration successful");
    }

    static void checkBirthday(String birthday) throws Failure {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            if (date.after(new Date())) {
                throw new Failure(SocialServer.REFUSED, "The birthday can't be in the future");
            }
        } catch (ParseException e) {
            throw new Failure(SocialServer.REFUSED, "Please choose a birthday");
        }
    }

    static int maxId(JSONArray records, String field) throws JSONException {
        int max = 0;
        for (int i = 0; i < records.length(); i++) {
            max = Math.max(max, records.getJSONObject(i).optInt(field));
        }
        return max;
    }

    /**
     * type 1 = pay password, 2 = login password. The account is the signed-in one when a token comes with the
     * call, else the one whose mobile the code was sent to (forgotten password from the login screen).
     */
    private Object resetPassword(Request request) throws Exception {
        int type = request.intParam("type");
        if (type != 1 && type != 2) {
            throw new Failure(SocialServer.REFUSED, "Unknown password type " + type);
        }
        String scene = type == 1 ? "forget_pay_password" : "forget_password";
        String password = request.param("new_password");
        if (!password.equals(request.param("new_password2"))) {
            throw new Failure(SocialServer.REFUSED, "The two passwords differ");
        }
        if (type == 2 && (password.length() < 6 || password.length() > 20)) {
            throw new Failure(SocialServer.REFUSED, "The password must have 6 to 20 characters");
        }
        if (type == 1 && !password.matches("\\d{6}")) {
            throw new Failure(SocialServer.REFUSED, "The pay password must be 6 digits");
        }
        JSONObject user;
        if (!request.token.isEmpty()) {
            user = request.user();
        } else {
            user = null;
            String code = request.param("code").trim();
            JSONObject sms = _server.state().getJSONObject("sms");
            for (java.util.Iterator<String> keys = sms.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject record = sms.getJSONObject(key);
                if (key.endsWith("/" + scene) && record.getString("code").equals(code) && !record.getBoolean("used")) {
                    user = _server.find("users", "mobile", key.substring(0, key.indexOf('/')));
                }
            }
            if (user == null) {
                throw new Failure(SocialServer.REFUSED, "Wrong verification code");
            }
        }
        useCode(user.getString("mobile"), scene, request.param("code"));
        user.put(type == 1 ? "pay_password" : "password", password);
        if (type == 2) {
            // A new login password signs the account out everywhere.
            dropTokens(user.getInt("user_id"));
        }
        return new Reply(null, type == 1 ? "Pay password changed" : "Password changed, please log in again");
    }

    void dropTokens(int userId) throws JSONException {
        JSONObject tokens = _server.state().getJSONObject("tokens");
        for (java.util.Iterator<String> keys = tokens.keys(); keys.hasNext(); ) {
            if (tokens.getInt(keys.next()) == userId) {
                keys.remove();
            }
        }
    }

    /** Closes the signed-in account after checking the log_off code; its tokens stop working. */
    private Object logOff(Request request) throws Exception {
        JSONObject user = request.user();
        useCode(user.getString("mobile"), "log_off", request.param("code"));
        user.put("status", "off");
        dropTokens(user.getInt("user_id"));
        return new Reply(null, "Your account has been closed");
    }
}
