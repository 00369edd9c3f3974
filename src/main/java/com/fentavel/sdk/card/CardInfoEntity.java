package com.fentavel.sdk.card;

/**
 * Card information
 * Used to package the information of the card found by a search.
 */

public class CardInfoEntity {
    /**
     * Each search fills only the fields for the reader that hit: cardExistslot always, rfCardType
     * and RFuid only for an RF hit. Track, number and date fields stay null unless set elsewhere.
     */
    private String cardNo;//return value:card  No.
    private CardReaderTypeEnum cardExistslot;//return value:type of the card that was found
    private byte cardSlot;//return value:card slot
    private byte rfCardType;// Noncontact card reader Return value: type of rf card
    private byte[] RFuid;// Noncontact card reader Return value: Noncontact card UID
    private String csn;//return value:card sn No
    private String tk1;//return value:track 1 data
    private String tk2;//return value:track 2 data
    private String tk3;//return value:track 3 data
    private String expiredDate;//return value:card expire date
    private String serviceCode;//return value: card service code
    /**
     * Holds 0 until set; the search methods in CardReaderManager never set it.
     */
    private int resultcode; //Error code
    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public CardReaderTypeEnum getCardExistslot() {
        return cardExistslot;
    }

    /**
     *
     * @param cardExistslot type of the card that was found
     */
    public void setCardExistslot(CardReaderTypeEnum cardExistslot) {
        this.cardExistslot = cardExistslot;
    }

    public byte getCardSlot() {
        return cardSlot;
    }

    public void setCardSlot(byte cardSlot) {
        this.cardSlot = cardSlot;
    }

    public byte getRfCardType() {
        return rfCardType;
    }

    public void setRfCardType(byte rfCardType) {
        this.rfCardType = rfCardType;
    }

    public byte[] getRFuid() {
        return RFuid;
    }

    public void setRFuid(byte[] RFuid) {
        // The array is kept by reference, not copied. The search stores its whole 300-byte buffer
        // here, so the array length is not the UID length.
        this.RFuid = RFuid;
    }

    public String getCsn() {
        return csn;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public String getTk1() {
        return tk1;
    }

    public void setTk1(String tk1) {
        this.tk1 = tk1;
    }

    public String getTk2() {
        return tk2;
    }

    public void setTk2(String tk2) {
        this.tk2 = tk2;
    }

    public String getTk3() {
        return tk3;
    }

    public void setTk3(String tk3) {
        this.tk3 = tk3;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public int getResultcode() {
        return resultcode;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }
}
