/*
 * Wraps the user-related calls. Each method puts its arguments into a JSON body, or sends none,
 * and passes it to ApiClient.post with the caller's typed callback. That callback's data type
 * decides how the server's "data" member is parsed. Methods that take a page argument load one
 * page of a list. Because it extends UploadModel, it can also request the image-upload token.
 */
package core.app.mvp.model;

import com.vallanor.bean.MyFansBean;
import com.vallanor.bean.MyFollowBean;
import com.vallanor.bean.UserDetailBean;
import com.vallanor.bean.UserInfoBean;

import core.app.mvp.http.ApiCallback;
import core.app.mvp.http.ApiClient;
import core.app.mvp.http.ApiPaths;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls about users: own profile, other users' pages, follows, fans, blocking and hobbies.
 */
public class UserModel extends UploadModel {

    public void loadUserInfo(ApiCallback<UserInfoBean> callback) {
        // There are no parameters; only the token header, which ApiClient adds when a token is
        // cached, goes with the request.
        ApiClient.post(ApiPaths.USER_INFO, null, callback);
    }

    /**
     * params: type (2 nickname, 3 sex, 4 birthday, 5 profile, 7 like) and that field.
     */
    public void updateUserInfo(ApiCallback<String> callback, Map<String, Object> params) {
        ApiClient.post(ApiPaths.USER_UPDATE, params, callback);
    }

    public void requestIdentity(ApiCallback<String> callback) {
        ApiClient.post(ApiPaths.IDENTITY, null, callback);
    }

    public void loadUserDetail(ApiCallback<UserDetailBean> callback, int userId, int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("page", page);
        ApiClient.post(ApiPaths.USER_DETAIL, params, callback);
    }

    /**
     * type "on" follows, "off" unfollows.
     */
    public void follow(ApiCallback<String> callback, int userId, String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        // The type string is passed through unchanged, and nothing here checks that it is "on" or
        // "off".
        params.put("type", type);
        ApiClient.post(ApiPaths.FOLLOW, params, callback);
    }

    public void loadFans(ApiCallback<MyFansBean> callback, int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        ApiClient.post(ApiPaths.FANS, params, callback);
    }

    public void loadFollows(ApiCallback<MyFollowBean> callback, int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        ApiClient.post(ApiPaths.FOLLOWS, params, callback);
    }

    public void pullBlack(ApiCallback<String> callback, int userId, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("type", type);
        ApiClient.post(ApiPaths.USER_BLACK, params, callback);
    }

    /**
     * The labels are parsed as a List<String>. If the server's data does not fit that type,
     * ApiClient reports a parse error through onError instead of a success.
     */
    public void loadHobbyLabels(ApiCallback<List<String>> callback) {
        ApiClient.post(ApiPaths.HOBBY_LIST, null, callback);
    }

    /**
     * params: type 7 and like (the labels joined with ",").
     */
    public void setHobby(ApiCallback<String> callback, Map<String, Object> params) {
        // This uses its own path rather than USER_UPDATE, although its params follow
        // updateUserInfo's type 7 (like) form.
        ApiClient.post(ApiPaths.HOBBY_SET, params, callback);
    }
}
