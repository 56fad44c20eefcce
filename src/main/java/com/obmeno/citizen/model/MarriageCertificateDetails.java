/*
 * Plain mutable fields behind getters and setters, with no checks or conversions, so each screen's
 * input reaches the API call exactly as it was stored. The shown and API forms of a date are
 * separate fields. Setting one never updates the other, so a screen that changes a date must set
 * both. Every value is a String, ages included, apart from the two flags, which start out false.
 */
package com.obmeno.citizen.model;

/**
 * The marriage certificate application as it is filled in over several screens (dates as shown and in the API's form) and then sent by CitizenApi.applyMarriageCertificate.
 */
public class MarriageCertificateDetails {

    /**
     * The groom's values, all kept as text. An age such as "27" is stored and read back unparsed,
     * so a blank or non-numeric entry passes through unchanged.
     */
    private String groomName;
    private String groomAge;
    /**
     * A path to the groom's photo as a String. Nothing here checks that the file exists.
     */
    private String groomImagePath;
    private String groomDOB;
    private String groomFatherName;
    private String groomAddress;
    private String groomDistrict;
    private String groomStatus;
    private String brideName;
    private String brideAge;
    private String brideImagePath;
    /**
     * The bride's birth date is held only in the API's form, unlike the groom's, which has a
     * single groomDOB field.
     */
    private String brideApiDOB;
    private String brideFatherName;
    private String brideAddress;
    private String brideDistrict;
    private String brideStatus;
    /**
     * The date as shown on screen. apiMariageDate below holds the same date in the API's form.
     * setMariageDate writes only this field, so both setters must be called for the two to agree.
     */
    private String mariageDate;
    private String apiMariageDate;
    private String marriagePlace;
    private String marriageDistrict;
    private String marriageKind;
    private String marriagePlaceAddress;
    /**
     * Stays false until set; no setter for it appears here.
     */
    private boolean marriageRegisterd;
    /**
     * A path to the proof file as a String. Nothing here checks that it exists.
     */
    private String marriageCertificatePath;
    /**
     * Same pairing as the marriage date: submissiondate is the shown form and apiSubmissiondate
     * the API's form. Each is set on its own.
     */
    private String submissiondate;
    private String apiSubmissiondate;
    /**
     * The appointment window's bounds as plain text. Nothing checks that the from time comes
     * before the to time.
     */
    private String fromSubmissionTime;
    private String toSubmissionTime;
    /**
     * The applicant's acceptance of the declaration. It is false on a new object until
     * setDeclaration(true) is called.
     */
    private boolean declaration;

    public String getGroomName() { return groomName; }

    public void setGroomName(String groomName) { this.groomName = groomName; }

    public String getGroomAge() { return groomAge; }

    public void setGroomAge(String groomAge) { this.groomAge = groomAge; }

    public String getGroomImagePath() { return groomImagePath; }

    public void setGroomImagePath(String groomImagePath) { this.groomImagePath = groomImagePath; }

    public String getGroomDOB() { return groomDOB; }

    public void setGroomDOB(String groomDOB) { this.groomDOB = groomDOB; }

    public String getGroomFatherName() { return groomFatherName; }

    public String getGroomAddress() { return groomAddress; }

    public String getGroomDistrict() { return groomDistrict; }

    public String getGroomStatus() { return groomStatus; }

    public String getBrideName() { return brideName; }

    public void setBrideName(String brideName) { this.brideName = brideName; }

    public String getBrideAge() { return brideAge; }

    public void setBrideAge(String brideAge) { this.brideAge = brideAge; }

    public String getBrideImagePath() { return brideImagePath; }

    public void setBrideImagePath(String brideImagePath) { this.brideImagePath = brideImagePath; }

    public String getBrideApiDOB() { return brideApiDOB; }

    public String getBrideFatherName() { return brideFatherName; }

    public String getBrideAddress() { return brideAddress; }

    public String getBrideDistrict() { return brideDistrict; }

    public String getBrideStatus() { return brideStatus; }

    public void setMariageDate(String mariageDate) { this.mariageDate = mariageDate; }

    public String getApiMariageDate() { return apiMariageDate; }

    public void setApiMariageDate(String apiMariageDate) { this.apiMariageDate = apiMariageDate; }

    public String getMarriagePlace() { return marriagePlace; }

    public void setMarriagePlace(String marriagePlace) { this.marriagePlace = marriagePlace; }

    public String getMarriageDistrict() { return marriageDistrict; }

    public void setMarriageDistrict(String marriageDistrict) { this.marriageDistrict = marriageDistrict; }

    public String getMarriageKind() { return marriageKind; }

    public String getMarriagePlaceAddress() { return marriagePlaceAddress; }

    public boolean isMarriageRegisterd() { return marriageRegisterd; }

    public String getMarriageCertificatePath() { return marriageCertificatePath; }

    public void setMarriageCertificatePath(String marriageCertificatePath) { this.marriageCertificatePath = marriageCertificatePath; }

    public String getSubmissiondate() { return submissiondate; }

    public void setSubmissiondate(String submissiondate) { this.submissiondate = submissiondate; }

    public String getApiSubmissiondate() { return apiSubmissiondate; }

    public void setApiSubmissiondate(String apiSubmissiondate) { this.apiSubmissiondate = apiSubmissiondate; }

    public String getFromSubmissionTime() { return fromSubmissionTime; }

    public void setFromSubmissionTime(String fromSubmissionTime) { this.fromSubmissionTime = fromSubmissionTime; }

    public String getToSubmissionTime() { return toSubmissionTime; }

    public void setToSubmissionTime(String toSubmissionTime) { this.toSubmissionTime = toSubmissionTime; }

    public boolean isDeclaration() { return declaration; }

    public void setDeclaration(boolean declaration) { this.declaration = declaration; }
}
