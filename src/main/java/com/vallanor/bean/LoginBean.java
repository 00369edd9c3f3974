package com.vallanor.bean;

/**
 * Result of a login or registration: the auth token (cached as app_user_token) and the user id.
 */
public class LoginBean {

    public String token;
    public int user_id;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
