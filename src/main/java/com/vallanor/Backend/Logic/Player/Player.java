/*
 * Holds one player's account data as plain fields with getters and setters: id, status, score,
 * username, vendor, password, app download URLs and creation time. Only the id is required to
 * build a player. Two players are equal when their ids match ignoring case. update copies the
 * changing fields from a newer copy of the same player into this one.
 */
package com.vallanor.Backend.Logic.Player;

import com.vallanor.Backend.Logic.Vendor;

import java.io.Serializable;

public class Player implements Serializable
{
    private String _id;
    public PlayerStatusEnum _status;
    public double _score;
    private String _username;
    public Vendor _vendor;
    public String _password;
    public String _androidUrl;
    public String _iosUrl;
    public String _createdDateTime;

    public Player(String id, double score) {
        _id = id;
        _score = score;
    }

    public Player(String id) {
        _id = id;
    }

    public void setScore(double score) {
        _score = score;
    }

    public double getScore() {
        return _score;
    }

    public void setStatus(PlayerStatusEnum status) {
        _status = status;
    }

    public PlayerStatusEnum getStatus() {
        return _status;
    }

    public String getId() { return _id; }

    public String getUsername() {
        return _username;
    }

    /**
     * Status is not set by either constructor, so setStatus must run before this is called or it
     * throws a NullPointerException.
     */
    public boolean isActive() {
        return _status.equals(PlayerStatusEnum.ACTIVE);
    }

    public void setUsername(String username) {
        _username = username;
    }

    public Vendor getVendor() {
        return _vendor;
    }

    public void setVendor(Vendor vendor) {
        _vendor = vendor;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        this._password = password;
    }

    public String getAndroidUrl() {
        return _androidUrl;
    }

    public void setAndroidUrl(String androidUrl) {
        this._androidUrl = androidUrl;
    }

    public String getIosUrl() {
        return _iosUrl;
    }

    public void setIosUrl(String iosUrl) {
        this._iosUrl = iosUrl;
    }

    public String getCreatedDateTime() {
        return _createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this._createdDateTime = createdDateTime;
    }

    /**
     * Players are matched by id ignoring case, so ids "P01" and "p01" are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o instanceof Player)
        {
            // The other player's id is read first, so a null id on it throws.
            result = ((Player)o).getId().equalsIgnoreCase(getId());
        }
        return result;
    }

    /**
     * Only username, status and score are copied. Id, vendor, password, URLs and creation time
     * keep their current values.
     */
    public void update(Player playerNew)
    {
        setUsername(playerNew.getUsername());
        setStatus(playerNew.getStatus());
        setScore(playerNew.getScore());
    }
}
