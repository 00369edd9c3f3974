/*
 * Carries the fields of one set-score record: a double score plus ten string ids, codes and times.
 * The constructor fills every field. Each field can then be read or replaced through a getter and
 * setter, or directly, since all fields are public.
 */
package com.vallanor.Backend.Logic.Player;

import java.io.Serializable;

public class PlayerSetScore implements Serializable
{
    /**
     * Fields are public, so code can bypass the setters and assign them directly.
     */
    public String _member_id;
    public double _score;
    public String _ip;
    public String _player_id;
    public String _vendor_id;
    public String _shop_id;
    public String _confirm_my_id;
    public String _transaction_id;
    public String _id;
    public String _code;
    public String _expired_time;

    /**
     * Apart from score, every parameter is a String. Swapping any two of them compiles without
     * error but stores values under the wrong field, so callers must keep this order.
     */
    public PlayerSetScore(String member_id, double score, String ip, String player_id, String vendor_id,
                          String shop_id, String confirm_my_id, String transaction_id, String id,
                          String code, String expired_time)
    {
        this._member_id = member_id;
        this._score = score;
        this._ip = ip;
        this._player_id = player_id;
        this._vendor_id = vendor_id;
        this._shop_id = shop_id;
        this._confirm_my_id = confirm_my_id;
        this._transaction_id = transaction_id;
        // _id is a separate field from _member_id, _player_id and _transaction_id, and is filled
        // from its own argument.
        this._id = id;
        this._code = code;
        this._expired_time = expired_time;
    }

    public String getMember_id() {
        return  this._member_id;
    }

    public void setMember_id(String member_id) {
        this._member_id = member_id;
    }

    public double getScore() {
        return this._score;
    }

    public void setScore(double score) {
        this._score = score;
    }

    public String getIp() {
        return this._ip;
    }

    public void setIp(String ip) {
        this._ip = ip;
    }

    public String getPlayer_id() {
        return this._player_id;
    }

    public void setPlayer_id(String player_id) {
        this._player_id = player_id;
    }

    public String getVendor_id() {
        return this._vendor_id;
    }

    public void setVendor_id(String vendor_id) {
        this._vendor_id = vendor_id;
    }

    public String getShop_id() {
        return this._shop_id;
    }

    public void setShop_id(String shop_id) {
        this._shop_id = shop_id;
    }

    public String getConfirm_my_id() {
        return this._confirm_my_id;
    }

    public void setConfirm_my_id(String confirm_my_id) {
        this._confirm_my_id = confirm_my_id;
    }

    public String getTransaction_id() {
        return this._transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this._transaction_id = transaction_id;
    }

    public String getId() {
        return this._id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getCode() {
        return this._code;
    }

    public void setCode(String code) {
        this._code = code;
    }

    public String getExpired_time() {
        return this._expired_time;
    }

    /**
     * The setter is named setExpiredTime while the getter is getExpired_time, so code that pairs
     * accessors by name will not match these two.
     */
    public void setExpiredTime(String expired_time) {
        this._expired_time = expired_time;
    }
}
