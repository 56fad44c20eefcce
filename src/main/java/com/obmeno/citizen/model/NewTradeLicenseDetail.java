/*
 * Collects a trade-licence application as plain strings and one boolean: where the trade is (zone
 * and ward, each as an id plus a name), who applies, the firm and its address, and the chosen
 * submission date and appointment window. It has no logic of its own. Screens fill it one setter
 * at a time and the sender reads it back through the getters, so any field no screen has set stays
 * null (or false for declaration) when it is sent.
 */
package com.obmeno.citizen.model;

/**
 * A new trade licence application, filled in over two screens and sent by CitizenApi.applyTradeLicense.
 */
public class NewTradeLicenseDetail {

    private String legacyNumber;
    private String tradeType;
    /**
     * Zone and ward are each kept twice, as an id and as a name, and nothing here links the two,
     * so a screen that changes one must set its pair too or they will disagree.
     */
    private String zoneId;
    private String zoneName;
    private String wardId;
    private String wardName;
    private String applicantFirstName;
    private String applicantLastName;
    private String applicantFatherFirstName;
    private String applicantFatherLastName;
    /**
     * Kept as text, so leading zeros and a leading "+" stay exactly as typed; the class enforces
     * no length or format.
     */
    private String mobileNumber;
    private String mail;
    private String propertyId;
    private String firmName;
    private String firmType;
    private String houseNumber;
    private String street;
    /**
     * Text like the mobile number, so a code that starts with 0 keeps every digit instead of
     * losing it as an int would.
     */
    private String pinCode;
    private String partnerName;
    /**
     * submissionDate and submissionDateApi are independent fields; setting one leaves the other
     * unchanged, so a screen that picks a date must fill each form itself.
     */
    private String submissionDate;
    private String submissionDateApi;
    /**
     * The window is two separate strings, and any ordering between the from and to times is up to
     * the caller.
     */
    private String appointmentFromTime;
    private String appointmentToTime;
    /**
     * A primitive, so it starts false and stays false until setDeclaration(true); unlike the
     * string fields it can never be null.
     */
    private boolean declaration;

    public String getLegacyNumber() { return legacyNumber; }

    public void setLegacyNumber(String legacyNumber) { this.legacyNumber = legacyNumber; }

    public String getTradeType() { return tradeType; }

    public void setTradeType(String tradeType) { this.tradeType = tradeType; }

    public String getZoneId() { return zoneId; }

    public void setZoneId(String zoneId) { this.zoneId = zoneId; }

    public String getZoneName() { return zoneName; }

    public void setZoneName(String zoneName) { this.zoneName = zoneName; }

    public String getWardId() { return wardId; }

    public void setWardId(String wardId) { this.wardId = wardId; }

    public String getWardName() { return wardName; }

    public void setWardName(String wardName) { this.wardName = wardName; }

    public String getApplicantFirstName() { return applicantFirstName; }

    public void setApplicantFirstName(String applicantFirstName) { this.applicantFirstName = applicantFirstName; }

    public String getApplicantLastName() { return applicantLastName; }

    public void setApplicantLastName(String applicantLastName) { this.applicantLastName = applicantLastName; }

    public String getApplicantFatherFirstName() { return applicantFatherFirstName; }

    public void setApplicantFatherFirstName(String applicantFatherFirstName) { this.applicantFatherFirstName = applicantFatherFirstName; }

    public String getApplicantFatherLastName() { return applicantFatherLastName; }

    public void setApplicantFatherLastName(String applicantFatherLastName) { this.applicantFatherLastName = applicantFatherLastName; }

    public String getMobileNumber() { return mobileNumber; }

    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }

    public String getMail() { return mail; }

    public void setMail(String mail) { this.mail = mail; }

    public String getPropertyId() { return propertyId; }

    public void setPropertyId(String propertyId) { this.propertyId = propertyId; }

    public String getFirmName() { return firmName; }

    public void setFirmName(String firmName) { this.firmName = firmName; }

    public String getFirmType() { return firmType; }

    public void setFirmType(String firmType) { this.firmType = firmType; }

    public String getHouseNumber() { return houseNumber; }

    public void setHouseNumber(String houseNumber) { this.houseNumber = houseNumber; }

    public String getStreet() { return street; }

    public void setStreet(String street) { this.street = street; }

    public String getPinCode() { return pinCode; }

    public void setPinCode(String pinCode) { this.pinCode = pinCode; }

    public String getPartnerName() { return partnerName; }

    public void setPartnerName(String partnerName) { this.partnerName = partnerName; }

    public void setSubmissionDate(String submissionDate) { this.submissionDate = submissionDate; }

    public String getSubmissionDateApi() { return submissionDateApi; }

    public void setSubmissionDateApi(String submissionDateApi) { this.submissionDateApi = submissionDateApi; }

    public String getAppointmentFromTime() { return appointmentFromTime; }

    public void setAppointmentFromTime(String appointmentFromTime) { this.appointmentFromTime = appointmentFromTime; }

    public String getAppointmentToTime() { return appointmentToTime; }

    public void setAppointmentToTime(String appointmentToTime) { this.appointmentToTime = appointmentToTime; }

    public boolean isDeclaration() { return declaration; }

    public void setDeclaration(boolean declaration) { this.declaration = declaration; }
}
