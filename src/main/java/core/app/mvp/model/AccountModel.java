package core.app.mvp.model;

import com.vallanor.bean.LoginBean;

import core.app.mvp.http.ApiCallback;
import core.app.mvp.http.ApiClient;
import core.app.mvp.http.ApiPaths;

import java.util.HashMap;
import java.util.Map;

/**
 * Account calls: login, verification codes, registration, password reset and log-off.
 */
public class AccountModel {

    /**
     * type 1 = password login (secret is the password), 2 = code login (secret is the SMS code).
     */
    public void login(ApiCallback<LoginBean> callback, int type, String mobile, String secret, String wxId) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("mobile", mobile);
        if (type == 1)
            params.put("password", secret);
        else
            params.put("code", secret);
        params.put("wx_id", wxId == null ? "" : wxId);
        ApiClient.post(ApiPaths.LOGIN, params, callback);
    }

    /**
     * scene: login, register, forget_password, forget_pay_password or log_off.
     */
    public void sendCode(ApiCallback<String> callback, String scene, String mobile) {
        Map<String, Object> params = new HashMap<>();
        params.put("scene", scene);
        params.put("mobile", mobile);
        ApiClient.post(ApiPaths.SEND_CODE, params, callback);
    }

    /**
     * params: nickname, mobile, password, code, parent, sex, birthday.
     */
    public void register(ApiCallback<LoginBean> callback, Map<String, Object> params) {
        ApiClient.post(ApiPaths.REGISTER, params, callback);
    }

    /**
     * params: type (1 pay password, 2 login password), new_password, new_password2, code.
     */
    public void resetPassword(ApiCallback<String> callback, Map<String, Object> params) {
        ApiClient.post(ApiPaths.PASSWORD_RESET, params, callback);
    }

    public void logOff(ApiCallback<String> callback, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        ApiClient.post(ApiPaths.LOG_OFF, params, callback);
    }
}
