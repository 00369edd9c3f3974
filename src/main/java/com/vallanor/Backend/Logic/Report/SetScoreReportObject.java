/*
 * Read-only report row for one set-score transaction: member id, phone, player id, vendor name,
 * status text, date and score. isSuccess interprets the status text.
 */
package com.vallanor.Backend.Logic.Report;

import java.io.Serializable;
import java.util.Date;

public class SetScoreReportObject implements Serializable {
    private String _memberId;
    private String _playerId;
    private String _vendorName;
    private String _phone;
    private String _status;
    private double _score;
    private Date _transactionDate;

    /**
     * The phone number comes second, before playerId. All String parameters share a type, so a
     * swapped argument compiles silently.
     */
    public SetScoreReportObject(String memberId, String phone, String playerId, String vendorName,
                                String status, Date transactionDate, double score) {
        _memberId = memberId;
        _phone = phone;
        _playerId = playerId;
        _vendorName= vendorName;
        _status = status;
        _transactionDate = transactionDate;
        _score = score;
    }

    public String getPhoneNumber() {
        return _phone;
    }

    public String getPlayerId() {
        return _playerId;
    }

    public String getVendorName() {
        return _vendorName;
    }

    public String getStatus() {
        return _status;
    }

    /**
     * Success here means the status "success" in any letter case. A null status throws.
     */
    public boolean isSuccess() {
        return _status.equalsIgnoreCase("success");
    }

    public Date getTransactionDate() {
        return _transactionDate;
    }

    /**
     * Boxes the primitive score, so the returned Double is never null.
     */
    public Double getScore() {
        return _score;
    }

    public String getMemberId() {
        return _memberId;
    }
}
