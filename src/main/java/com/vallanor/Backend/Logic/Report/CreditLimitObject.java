/*
 * Describes one shop credit-limit request: a numeric status with its display name, the requested
 * limit, the request date, the shop and manager names, and a server id set separately. All values
 * can be changed through setters. Two requests count as equal when their dates are equal.
 */
package com.vallanor.Backend.Logic.Report;

import java.io.Serializable;
import java.util.Date;

public class CreditLimitObject implements Serializable
{
    /**
     * The numeric status and _statusName are set independently, so changing one through its setter
     * leaves the other as it was.
     */
    private int _status;
    private double _shopLimit;
    private Date _date;
    private String _shopName;
    private String _managerName;
    private String _statusName;
    /**
     * Not set by the constructor, so it stays 0 until setId is called.
     */
    private int _id;

    public CreditLimitObject(int status, String statusName, double shopLimit, Date date, String shopName, String managerName) {
        _status = status;
        _statusName = statusName;
        _shopLimit = shopLimit;
        _date = date;
        _shopName = shopName;
        _managerName = managerName;
    }

    /**
     * The request's id on the server, which an approval or rejection names.
     */
    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public int getStatus() {
        return _status;
    }

    public void setStatus(int status) {
        this._status = status;
    }

    public double getShopLimit() {
        return _shopLimit;
    }

    /**
     * Takes an int, so only whole limits can be set here. The value widens into the double field.
     */
    public void setShopLimit(int shopLimit) {
        this._shopLimit = shopLimit;
    }

    public Date getDate() {
        return _date;
    }

    public void setDate(Date date) {
        this._date = date;
    }

    public String getShopName() {
        return _shopName;
    }

    public void setShopName(String shopName) {
        this._shopName = shopName;
    }

    public String getManagerName() {
        return _managerName;
    }

    public void setManagerName(String managerName) {
        this._managerName = managerName;
    }

    public String getStatusName() {
        return _statusName;
    }

    public void setStatusName(String statusName) {
        this._statusName = statusName;
    }

    /**
     * Equality uses only the date. Two requests for different shops that share the same Date are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if(o instanceof CreditLimitObject){
            // The other object's date is dereferenced, so a null date on it throws.
            result = ((CreditLimitObject)o).getDate().equals(this.getDate());
        }

        return result;
    }
}
