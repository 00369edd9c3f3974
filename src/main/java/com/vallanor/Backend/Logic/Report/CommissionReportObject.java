/*
 * Read-only report row for one transaction in a commission report. It holds member, model, phone,
 * player and vendor details, a status text, the date, the score and the deposit amount. isSuccess
 * reads the status text. Rows are equal when their model ids match ignoring case.
 */
package com.vallanor.Backend.Logic.Report;

import java.io.Serializable;
import java.util.Date;

public class CommissionReportObject implements Serializable {
    private String _memberId;
    private String _playerId;
    private String _modelId;
    private String _phone;
    private String _vendorName;
    private String _status;
    private Date _transactionDate;
    private double _score;
    private double _depositAmount;

    /**
     * Takes memberId before modelId, while the fields are assigned in another order. Every String
     * parameter shares a type, so a swapped argument compiles silently.
     */
    public CommissionReportObject(String memberId, String modelId, String phoneNumber, String playerId, String vendorName,
                                  String status, Date transactionDate, double score, double depositAmount)
    {
        _modelId = modelId;
        _memberId = memberId;
        _phone = phoneNumber;
        _playerId = playerId;
        _vendorName= vendorName;
        _status = status;
        _transactionDate = transactionDate;
        _score = score;
        _depositAmount = depositAmount;
    }

    public String getModelId()
    {
        return _modelId;
    }

    public String getPhoneNumber()
    {
        return _phone;
    }

    public String getPlayerId()
    {
        return _playerId;
    }

    public String getVendorName()
    {
        return _vendorName;
    }

    public String getStatus()
    {
        return _status;
    }

    /**
     * A row counts as successful only when its status is "completed" in any letter case. A null
     * status throws a NullPointerException.
     */
    public boolean isSuccess()
    {
        return _status.equalsIgnoreCase("completed");
    }

    public Date getTransactionDate()
    {
        return _transactionDate;
    }

    public double getScore()
    {
        return _score;
    }

    public String getMemberId()
    {
        return _memberId;
    }

    public double getDepositAmount(){return _depositAmount;}

    /**
     * Equality ignores every field except the model id. For example, rows with model ids "M1" and
     * "m1" are equal even if their players differ. A null model id on the other row throws.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if(o instanceof CommissionReportObject)
        {
            result = ((CommissionReportObject) o).getModelId().equalsIgnoreCase(getModelId());
        }
        return result;
    }
}
