/*
 * Serializable member profile with ids, phone number, reward points, credit, a membership flag and
 * a temporary PIN. Points and credit pass through MathUtil.roundToPlaces with 2 before they are
 * stored, and equality compares only _id.
 */
package com.vallanor.Backend.Logic;

import com.vallanor.Util.Common.MathUtil;

import java.io.Serializable;

public class Member implements Serializable {

    private String _memberId;

    private String _phoneNumber;

    private double _rewardedPoint;

    private double _memberCredit;

    private boolean _isMember;

    private String _id;

    /**
     * Reward points needed to claim: 4.99 points fail isAllowedToClaimReward, while 5.00 passes.
     */
    private final double MIN_CLAIM_REWARD_COUNT = 5;

    private String _temporaryPin;

    public Member() {

    }

    /**
     * Sets only the ids and the phone number; points, credit, the membership flag and the PIN need
     * their setters.
     */
    public Member(String id, String memberId, String phoneNumber) {
        _phoneNumber = phoneNumber;
        _memberId = memberId;
        _id = id;
    }

    public void setMemberId(String memberId) {
        this._memberId = memberId;
    }
    public void setPhoneNumber(String phoneNumber) {
        this._phoneNumber = phoneNumber;
    }
    public void setRewardedPoint(double rewardedPoint){this._rewardedPoint = MathUtil.roundToPlaces(rewardedPoint, 2);}
    public void setMemberCredit(double memberCredit){this._memberCredit = MathUtil.roundToPlaces(memberCredit, 2);}
    public void setIsMember(boolean isMember){this._isMember = isMember;}
    public String getMemberId(){return this._memberId;}
    public String getPhoneNumber(){return this._phoneNumber;}
    public double getRewardedPoint(){return this._rewardedPoint;}
    public double getMemberCredit(){return this._memberCredit;}
    public boolean getIsMember(){return this._isMember;}
    public boolean isAllowedToClaimReward() {return this._rewardedPoint >= MIN_CLAIM_REWARD_COUNT;}
    public String getId(){return this._id;}
    public void  setTemporaryPin(String temporaryPin){_temporaryPin = temporaryPin;}
    public String getTemporaryPin(){return _temporaryPin;}

    @Override
    public boolean equals(Object obj) {
        // Matches ids ignoring case, so "ab1" equals "AB1". A null id on the compared member
        // throws NullPointerException, while a null id on this one just gives false.
        if(obj instanceof Member) {
            Member member = (Member) obj;
            return member.getId().equalsIgnoreCase(this.getId());
        }
        else
            return false;
    }
}
