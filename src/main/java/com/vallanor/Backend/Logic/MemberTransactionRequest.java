/*
 * Serializable record of one member transaction request: the member and player involved, the
 * amount, type, status, who created and approved it, its timestamps and a tac value. It has no
 * logic; each field is read and written through a plain getter and setter, filled either by the
 * twenty-argument constructor or field by field after the empty one. Paired values such as _status
 * and _statusString, or _transactionTypeId and _transactionTypeName, are stored separately, and
 * nothing here keeps them in step.
 */
package com.vallanor.Backend.Logic;

import java.io.Serializable;
import java.util.Date;

public class MemberTransactionRequest implements Serializable {

    private String _id;

    private String _code;

    private int _transactionTypeId;

    /**
     * The amount is a double, so values such as 0.1 are held only approximately.
     */
    private double _amount;

    private String _memberId;

    /**
     * Player fields mirror the member ones: _playerId plus _playerUsername and _playerVendor, each
     * set on its own.
     */
    private String _playerId;

    private int _status;

    private String _scoreTransactionId;

    private String _remark;

    private String _approvedBy;

    private String _createdBy;

    /**
     * Creation and update times are Date objects, but _expiredTime below is a String, so the three
     * cannot be compared directly.
     */
    private Date _createdTime;

    private Date _updatedTime;

    private String _statusString;

    private String _memberUsername;

    private String _playerUsername;

    private String _playerVendor;

    private String _expiredTime;

    private String _transactionTypeName;

    /**
     * Stored and returned exactly as given; no setter here checks or clears it.
     */
    private String _tac;

    /**
     * Leaves every reference null, _amount at 0.0 and the two int fields at 0 until the setters
     * run.
     */
    public MemberTransactionRequest() {}

    /**
     * Parameters follow the order the fields are declared in. Many neighbouring parameters are
     * Strings, so swapped arguments such as memberId and playerId compile without error and land
     * in the wrong fields.
     */
    public MemberTransactionRequest(String id, String code, int transactionTypeId, double amount,
                                    String memberId, String playerId, int status, String scoreTransactionId,
                                    String remark, String approvedBy, String createdBy, Date createdTime,
                                    Date updatedTime, String statusString, String memberUsername, String playerUsername,
                                    String playerVendor, String expiredTime, String transactionTypeName, String tac)
    {
        this._id = id;
        this._code = code;
        this._transactionTypeId = transactionTypeId;
        this._amount = amount;
        this._memberId = memberId;
        this._playerId = playerId;
        this._status = status;
        this._scoreTransactionId = scoreTransactionId;
        this._remark = remark;
        this._approvedBy = approvedBy;
        this._createdBy = createdBy;
        // Stores the caller's Date objects themselves, so later changes to them show through the
        // getters.
        this._createdTime = createdTime;
        this._updatedTime = updatedTime;
        this._statusString = statusString;
        this._memberUsername = memberUsername;
        this._playerUsername = playerUsername;
        this._playerVendor = playerVendor;
        this._expiredTime = expiredTime;
        this._transactionTypeName = transactionTypeName;
        this._tac = tac;
    }

    /**
     * The getters and setters below do no validation, null checks or conversion, so any value,
     * including null or a negative amount, passes straight through.
     */
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getCode() {
        return _code;
    }

    public void setCode(String code) {
        this._code = code;
    }

    public int getTransactionTypeId() {
        return _transactionTypeId;
    }

    public void setTransactionTypeId(int transactionTypeId) {
        this._transactionTypeId = transactionTypeId;
    }

    public double getAmount() {
        return _amount;
    }

    public void setAmount(double amount) {
        this._amount = amount;
    }

    public String getMemberId() {
        return _memberId;
    }

    public void setMemberId(String memberId) {
        this._memberId = memberId;
    }

    public String getPlayerId() {
        return _playerId;
    }

    public void setPlayerId(String playerId) {
        this._playerId = playerId;
    }

    public int getStatus() {
        return _status;
    }

    public void setStatus(int status) {
        this._status = status;
    }

    public String getScoreTransactionId() {
        return _scoreTransactionId;
    }

    public void setScoreTransactionId(String scoreTransactionId) {
        this._scoreTransactionId = scoreTransactionId;
    }

    public String getRemark() {
        return _remark;
    }

    public void setRemark(String remark) {
        this._remark = remark;
    }

    public String getApprovedBy() {
        return _approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this._approvedBy = approvedBy;
    }

    public String getCreatedBy() {
        return _createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this._createdBy = createdBy;
    }

    /**
     * Returns the stored Date itself rather than a copy; changing it changes this record.
     */
    public Date getCreatedTime() {
        return _createdTime;
    }

    /**
     * Replaces the stored reference; passing null clears the creation time.
     */
    public void setCreatedTime(Date createdTime) {
        this._createdTime = createdTime;
    }

    public Date getUpdatedTime() {
        return _updatedTime;
    }

    public void setUpdatedTime(Date updatedTime) {
        this._updatedTime = updatedTime;
    }

    public String getStatusString() {
        return _statusString;
    }

    public void setStatusString(String statusString) {
        this._statusString = statusString;
    }

    public String getMemberUsername() {
        return _memberUsername;
    }

    public void setMemberUsername(String memberUsername) {
        this._memberUsername = memberUsername;
    }

    public String getPlayerUsername() {
        return _playerUsername;
    }

    public void setPlayerUsername(String playerUsername) {
        this._playerUsername = playerUsername;
    }

    public String getPlayerVendor() {
        return _playerVendor;
    }

    public void setPlayerVendor(String playerVendor) {
        this._playerVendor = playerVendor;
    }

    public String getExpiredTime() {
        return _expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this._expiredTime = expiredTime;
    }

    public String getTransactionTypeName() {
        return _transactionTypeName;
    }

    public void setTransactionTypeName(String transactionTypeName) {
        this._transactionTypeName = transactionTypeName;
    }

    public void setTac(String tac) {
        this._tac = tac;
    }

    public String getTac() {
        return _tac;
    }
}
