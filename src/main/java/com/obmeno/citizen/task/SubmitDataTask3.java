/*
 * Thirteen fields are set one by one before execution and sent in a single applyCertificate call.
 * Any field not set is sent as null, and nothing here checks which fields go with which
 * certificateType. The two image paths are the only values transformed: each non-null path becomes
 * a File, and a null path is passed as null. Success requires a response flagged as success, and
 * getResponse returns it.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

import java.io.File;

/**
 * Applies for a birth or death certificate, with the two attached images, through
 * CitizenApi.applyCertificate.
 */
public class SubmitDataTask3 extends TaskCallbacks {

    private String childName;
    private String childNameHindi;
    private String dob;
    private String deathDate;
    private String fatherName;
    private String motherName;
    private String hospitalName;
    private String cremationPlace;
    private String address;
    /**
     * Holds a file path, not image data, and is wrapped in a File only at send time, with no
     * existence check.
     */
    private String aadhaarImage;
    private String dischargeImage;
    private String certificateType;
    private String gender;
    private SubmitResponse result;

    public SubmitDataTask3(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The parameter order differs from the field order: child name, hospital, address,
            // cremation place, birth date, death date, mother, father, type, the two images, then
            // the Hindi name and gender. Any change here has to keep to this sequence.
            result = new CitizenApi().applyCertificate(childName, hospitalName, address, cremationPlace, dob, deathDate, motherName, fatherName, certificateType, aadhaarImage != null ? new File(aadhaarImage) : null, dischargeImage != null ? new File(dischargeImage) : null, childNameHindi, gender);
            return result != null && result.isSuccess();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SubmitResponse getResponse() {
        return result;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setChildNameHindi(String childNameHindi) {
        this.childNameHindi = childNameHindi;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setDeathDate(String deathDate) {
        this.deathDate = deathDate;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setCremationPlace(String cremationPlace) {
        this.cremationPlace = cremationPlace;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAadhaarImage(String aadhaarImage) {
        this.aadhaarImage = aadhaarImage;
    }

    public void setDischargeImage(String dischargeImage) {
        this.dischargeImage = dischargeImage;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
