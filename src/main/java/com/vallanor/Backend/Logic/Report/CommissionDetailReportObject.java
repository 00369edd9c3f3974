/*
 * Read-only report row for one commission entry: transaction date, player id, amount, percentage
 * and profit, set once by the constructor.
 */
package com.vallanor.Backend.Logic.Report;

import java.io.Serializable;
import java.util.Date;

public class CommissionDetailReportObject implements Serializable {
    private double _percentage;
    private double _profit;
    private Date _transactionDate;
    private String _playerId;
    private double _amount;

    /**
     * Takes the values in the order date, player, amount, percentage, profit. The three doubles
     * share a type, so swapping them compiles but mislabels the row.
     */
    public CommissionDetailReportObject(Date transactionDate, String playerId, double amount, double percentage, double profit)
    {
        _percentage = percentage;
        _profit = profit;
        _playerId = playerId;
        _amount = amount;
        _transactionDate = transactionDate;
    }

    public double getProfit()
    {
        return _profit;
    }

    public String getPlayerId() { return _playerId; }

    public double getAmount() { return  _amount; }

    public Date getTransactionDate()
    {
        return _transactionDate;
    }

    public double getPercentage()
    {
        return _percentage;
    }
}
