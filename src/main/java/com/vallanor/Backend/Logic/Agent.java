/*
 * Serializable holder for an agent's id, username, region and credit figures, filled either
 * through the six-argument constructor or through the no-argument constructor followed by setters.
 */
package com.vallanor.Backend.Logic;

import java.io.Serializable;

public class Agent implements Serializable {

    /**
     * Leaves every field at its default (null strings, zero numbers), so callers must use the
     * setters before reading.
     */
    public Agent(){

    }
    /**
     * Arguments map one-to-one onto the fields in the order they are declared.
     */
    public Agent(String id, String username, int regionId, String regionName, double creditLimit, double credit) {
        _id = id;
        _username = username;
        _regionId = regionId;
        _regionName = regionName;
        _creditLimit = creditLimit;
        _credit = credit;
    }

    private String _id;

    private String _username;

    private int _regionId;

    private String _regionName;

    /**
     * Kept separately from _credit; no code here checks that the credit stays within this limit.
     */
    private double _creditLimit;

    private double _credit;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getUsername() {
        return _username;
    }

    public void setUsername(String username) {
        this._username = username;
    }

    public int getRegionId() {
        return _regionId;
    }

    public void setRegionId(int regionId) {
        this._regionId = regionId;
    }

    public String getRegionName() {
        return _regionName;
    }

    public void setRegionName(String regionName) {
        this._regionName = regionName;
    }

    public double getCreditLimit() {
        return _creditLimit;
    }

    public void setCreditLimit(double creditLimit) {
        this._creditLimit = creditLimit;
    }

    public double getCredit() {
        return _credit;
    }

    public void setCredit(double credit) {
        this._credit = credit;
    }
}
