/*
 * Gson maps one tracking reply onto this class. The kind of application is found by which of
 * record, data or details came back non-null, since each holds a different subclass of
 * Application. Application carries the four keys every kind shares, and each subclass adds its own
 * form fields. Several JSON keys (name, place, aadhar_card, hospital_acknowledgment) are bound to
 * differently named Java fields per subclass. Only the @SerializedName value ties a field to the
 * reply.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.ApiError;
import com.obmeno.citizen.model.CertificateInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Status of a certificate application looked up by registration number. A birth application
 * comes under "record", a death one under "data" and a marriage one under "details". Dates are
 * in seconds.
 */
public class CertificateTrackResponse {

    /**
     * Gson leaves primitives at their defaults when a key is absent, so a missing success reads as
     * false.
     */
    @SerializedName("success") private boolean success;
    @SerializedName("message") private String message;
    @SerializedName("error") private ApiError error;
    /**
     * Each of these three stays null unless its own key appears. A caller tells birth, death and
     * marriage apart by testing which one is set.
     */
    @SerializedName("record") private BirthRecord record;
    @SerializedName("data") private DeathRecord data;
    @SerializedName("details") private MarriageRecord details;

    public boolean isSuccess() { return success; }

    public String getMessage() { return message; }

    public ApiError getError() { return error; }

    public BirthRecord getRecord() { return record; }

    public DeathRecord getData() { return data; }

    public MarriageRecord getDetails() { return details; }

    /** Fields every kind of application has: its certificate (once issued) and its state. */
    public static class Application {
        /**
         * These four keys are read for every subclass too. If a subclass declared another field
         * with one of these serialized names, Gson would refuse to build the class.
         */
        @SerializedName("certificate_id") private String certificateId;
        @SerializedName("certificate") private CertificateInfo certificate;
        @SerializedName("status") private String status;
        @SerializedName("registration_number") private String registrationNumber;

        public String getCertificateId() { return certificateId; }

        public CertificateInfo getCertificate() { return certificate; }

        public String getStatus() { return status; }

        public String getRegistrationNumber() { return registrationNumber; }
    }

    /**
     * A birth application adds the child's details and two uploaded documents on top of the shared
     * Application fields.
     */
    public static class BirthRecord extends Application {
        /**
         * The key "name" holds the child here and the deceased in DeathRecord. Only the Java field
         * name differs.
         */
        @SerializedName("name") private String childName;
        @SerializedName("name_hi") private String childNameHindi;
        /**
         * This is a count of seconds, so millisecond time APIs need it times 1000 (86400 becomes
         * 86400000). It is 0 when the key is missing.
         */
        @SerializedName("birth_date") private long dateOfBirth;
        @SerializedName("gender") private String gender;
        @SerializedName("father_name") private String fatherName;
        @SerializedName("mother_name") private String motherName;
        /**
         * The same "place" key means the hospital here and the place of death in DeathRecord.
         */
        @SerializedName("place") private String hospitalName;
        @SerializedName("address") private String address;
        /**
         * The aadhar_card key is bound to attachment here and in DeathRecord. Renaming the Java
         * field is harmless, but changing the annotation stops the binding.
         */
        @SerializedName("aadhar_card") private CertificateInfo attachment;
        /**
         * hospital_acknowledgment lands in dischargeCard here and in funeralReceipt for a death
         * record. It is the same key with a different meaning per kind.
         */
        @SerializedName("hospital_acknowledgment") private CertificateInfo dischargeCard;

        public String getChildName() { return childName; }

        public String getChildNameHindi() { return childNameHindi; }

        public long getDateOfBirth() { return dateOfBirth; }

        public String getGender() { return gender; }

        public String getFatherName() { return fatherName; }

        public String getMotherName() { return motherName; }

        public String getHospitalName() { return hospitalName; }

        public String getAddress() { return address; }

        public CertificateInfo getAttachment() { return attachment; }

        public CertificateInfo getDischargeCard() { return dischargeCard; }
    }

    /**
     * A death application adds the deceased's details, where they died and were cremated, and two
     * uploaded documents, on top of the shared Application fields.
     */
    public static class DeathRecord extends Application {
        @SerializedName("name") private String deceasedName;
        /**
         * Seconds, like the birth date. Scale by 1000 for millisecond APIs; 0 means the key was
         * absent.
         */
        @SerializedName("death_date") private long deathDate;
        @SerializedName("father_name") private String fatherName;
        @SerializedName("place") private String deathPlace;
        @SerializedName("cremation_place") private String cremationPlace;
        @SerializedName("address") private String homeAddress;
        @SerializedName("gender") private String gender;
        @SerializedName("aadhar_card") private CertificateInfo attachment;
        @SerializedName("hospital_acknowledgment") private CertificateInfo funeralReceipt;

        public String getDeceasedName() { return deceasedName; }

        public long getDeathDate() { return deathDate; }

        public String getFatherName() { return fatherName; }

        public String getDeathPlace() { return deathPlace; }

        public String getCremationPlace() { return cremationPlace; }

        public String getHomeAddress() { return homeAddress; }

        public String getGender() { return gender; }

        public CertificateInfo getAttachment() { return attachment; }

        public CertificateInfo getFuneralReceipt() { return funeralReceipt; }
    }

    /**
     * Groom and bride fields mirror each other key for key under groom_ and bride_ prefixes,
     * followed by the marriage's own date, place and kind.
     */
    public static class MarriageRecord extends Application {
        @SerializedName("groom_name") private String groomName;
        /**
         * Dates of birth arrive as seconds while ages arrive as text. Nothing here derives one
         * from the other, so the two can disagree.
         */
        @SerializedName("groom_dob") private long groomDob;
        @SerializedName("groom_father_name") private String groomFatherName;
        @SerializedName("groom_age") private String groomAge;
        @SerializedName("groom_address") private String groomAddress;
        @SerializedName("groom_district") private String groomDistrict;
        @SerializedName("groom_status") private String groomStatus;
        @SerializedName("groom_photo") private CertificateInfo groomPhoto;
        @SerializedName("bride_name") private String brideName;
        @SerializedName("bride_dob") private long brideDob;
        @SerializedName("bride_father_name") private String brideFatherName;
        @SerializedName("bride_age") private String brideAge;
        @SerializedName("bride_address") private String brideAddress;
        @SerializedName("bride_district") private String brideDistrict;
        @SerializedName("bride_status") private String brideStatus;
        @SerializedName("bride_photo") private CertificateInfo bridePhoto;
        @SerializedName("marriage_date") private long marriageDate;
        @SerializedName("marriage_place") private String marriagePlace;
        @SerializedName("marriage_district") private String marriageDistrict;
        @SerializedName("marriage_kind") private String marriageKind;
        @SerializedName("marriage_place_address") private String marriagePlaceAddress;
        /**
         * A missing key reads as false, indistinguishable from an explicit false.
         */
        @SerializedName("is_marriage_registered") private boolean marriageChecked;
        /**
         * Submission time in seconds, 0 when absent.
         */
        @SerializedName("submission_date") private long submissionDate;
        /**
         * fromTime and toTime stay as the server's text. No format is parsed or checked here.
         */
        @SerializedName("from_time") private String fromTime;
        @SerializedName("to_time") private String toTime;
        @SerializedName("proof") private CertificateInfo proof;

        public String getGroomName() { return groomName; }

        public long getGroomDob() { return groomDob; }

        public String getGroomFatherName() { return groomFatherName; }

        public String getGroomAge() { return groomAge; }

        public String getGroomAddress() { return groomAddress; }

        public String getGroomDistrict() { return groomDistrict; }

        public String getGroomStatus() { return groomStatus; }

        public CertificateInfo getGroomPhoto() { return groomPhoto; }

        public String getBrideName() { return brideName; }

        public long getBrideDob() { return brideDob; }

        public String getBrideFatherName() { return brideFatherName; }

        public String getBrideAge() { return brideAge; }

        public String getBrideAddress() { return brideAddress; }

        public String getBrideDistrict() { return brideDistrict; }

        public String getBrideStatus() { return brideStatus; }

        public CertificateInfo getBridePhoto() { return bridePhoto; }

        public long getMarriageDate() { return marriageDate; }

        public String getMarriagePlace() { return marriagePlace; }

        public String getMarriageDistrict() { return marriageDistrict; }

        public String getMarriageKind() { return marriageKind; }

        public String getMarriagePlaceAddress() { return marriagePlaceAddress; }

        public boolean isMarriageChecked() { return marriageChecked; }

        public long getSubmissionDate() { return submissionDate; }

        public String getFromTime() { return fromTime; }

        public String getToTime() { return toTime; }

        public CertificateInfo getProof() { return proof; }
    }
}
