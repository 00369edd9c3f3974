/*
 * Serializable data holder for one service transaction. The constructor fills the initial amount,
 * amount, type and account number. The reference, PIN, PIN expiry and details start as null and
 * the success flag starts as false; all of these are filled later through the setters.
 */
package com.vallanor.Backend.Logic.Service;

import java.io.Serializable;

public class ServiceTransaction implements Serializable {
	private String _trans_ref;
    private double _amount;
    private String _pin;
    private String _pin_expiry;
    private double _initial_amount;
    private String _type;
    private String _account_no;
    private String _details;
    /**
     * Stays false until setSuccessful is called.
     */
    private boolean _successful;

    /**
     * The two double arguments come as initial amount first and then amount, so swapping them
     * compiles without error.
     */
    public ServiceTransaction(double initial_amount, double amount, String type, String account_no) {
        this._initial_amount = initial_amount;
        this._amount = amount;
        this._type = type;
        this._account_no = account_no;
    }

    public void setSuccessful(boolean successful) {
        this._successful = successful;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean getSuccessful() {
        return _successful;
    }

    public String getTransRef() {
        return _trans_ref;
    }

    public double getAmount() {
        return _amount;
    }

    public String getPin() {
        return _pin;
    }

    public String getPinExpiry() {
        return _pin_expiry;
    }

    public double getInitialAmount() {
        return _initial_amount;
    }

    public String getType() {
        return _type;
    }

    public String getAccountNo() {
        return _account_no;
    }

    public String getDetails() {
        return _details;
    }

    public void setTransRef(String transRef) {
        this._trans_ref = transRef;
    }

    public void setAmount(int amount) {
        this._amount = amount;
    }

    public void setPin(String pin) {
        this._pin = pin;
    }

    public void setPinExpiry(String pinExpiry) {
        this._pin_expiry = pinExpiry;
    }

    public void setInitialAmount(double initialAmount) {
        this._initial_amount = initialAmount;
    }

    public void setType(String type) {
        this._type = type;
    }

    public void setAccountNo(String accountNo) {
        this._account_no = accountNo;
    }

    public void setDetails(String details) {
        this._details = details;
    }
}
