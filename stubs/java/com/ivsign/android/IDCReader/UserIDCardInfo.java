/*
 * Stand-in for com.ivsign's IDCReader library (the ID card decoder the fentavel SDK's IDCard
 * uses), which no package registry serves. Holds the text fields of a second-generation ID card.
 */
package com.ivsign.android.IDCReader;

public class UserIDCardInfo {
    private String name;
    private String sex;
    private String nation;
    private String birthday;
    private String address;
    private String idNumber;
    private String issuer;
    private String validFrom;
    private String validTo;
    private String photoPath;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getNation() { return nation; }
    public void setNation(String nation) { this.nation = nation; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getIdNumber() { return idNumber; }
    public void setIdNumber(String idNumber) { this.idNumber = idNumber; }
    public String getIssuer() { return issuer; }
    public void setIssuer(String issuer) { this.issuer = issuer; }
    public String getValidFrom() { return validFrom; }
    public void setValidFrom(String validFrom) { this.validFrom = validFrom; }
    public String getValidTo() { return validTo; }
    public void setValidTo(String validTo) { this.validTo = validTo; }
    /** Where the card's raw photo block was written, or null when no path was given. */
    public String getPhotoPath() { return photoPath; }
    public void setPhotoPath(String photoPath) { this.photoPath = photoPath; }
}
