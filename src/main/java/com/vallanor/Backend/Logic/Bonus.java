/*
 * Serializable bonus record whose identity is its numeric id. Its claim state comes from the raw
 * claim-date string, which getClaimDate reformats for display.
 */
package com.vallanor.Backend.Logic;

import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.EPayAppException;

import java.io.Serializable;
import java.util.Date;

public class Bonus implements Serializable {

    private int _id;

    private String _name;

    private double _amount;

    private String _claimDate;

    public int getId() {
        return _id;
    }

    public Bonus(int id, String name, double amount, String claimDate) {
        _id = id;
        _name = name;
        _amount = amount;
        _claimDate = claimDate;
    }

    public double getAmount(){
        return _amount;
    }

    /**
     * A null or empty claim date means unclaimed; any other text counts as claimed, even text that
     * cannot be parsed.
     */
    public boolean isClaimed() {

        if (_claimDate != null && !_claimDate.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Parses the stored timestamp with the millisecond pattern and renders it again without the
     * 'T' and the milliseconds. A parse failure is swallowed and falls through to "N/A", the same
     * result an unclaimed bonus gets.
     */
    public String getClaimDate() {

        if (this.isClaimed()) {
            try {
                Date date = ApplicationUtil.convertStringToDate(_claimDate, "yyyy-MM-dd'T'HH:mm:ss.SSS");
                return ApplicationUtil.convertDateToString(date, "yyyy-MM-dd HH:mm:ss");
            } catch (EPayAppException epayAppEx) {
            }
        }

        return "N/A";
    }

    public String getName() {
        return _name;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof Bonus) {
            Bonus bonus = (Bonus) obj;
            return bonus.getId() ==this.getId();
        }

        return false;
    }

    @Override
    public int hashCode() {
        return _id;
    }
}
