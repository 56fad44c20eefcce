/*
 * Declares typed handles for the patient form's views: two buttons, a symptom container with its
 * list, text views for the patient's details, and three inputs for oxygen, heart rate and other
 * notes. PatientFormBindingImpl finds the views and passes them to the protected constructor. The
 * constructor stores each one in a public final field, so callers reach the views directly.
 */
package com.obmeno.citizen.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

public abstract class PatientFormBinding extends android.databinding.ViewDataBinding {

    /**
     * Callers must pass the views in exactly this order; several share a type, so swapping two
     * TypefaceEditText arguments would still compile but bind the wrong view.
     */
    protected PatientFormBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button cancelButton
        , android.widget.Button submitButton
        , android.widget.LinearLayout symptomLayout
        , android.support.v7.widget.RecyclerView symptomList
        , com.obmeno.citizen.view.TypefaceTextView addressView
        , com.obmeno.citizen.view.TypefaceTextView ageView
        , com.obmeno.citizen.view.TypefaceTextView genderView
        , com.obmeno.citizen.view.TypefaceEditText heartRateInput
        , com.obmeno.citizen.view.TypefaceTextView nameView
        , com.obmeno.citizen.view.TypefaceEditText otherInput
        , com.obmeno.citizen.view.TypefaceEditText oxygenInput
        , com.obmeno.citizen.view.TypefaceTextView positiveDateView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.submitButton = submitButton;
        this.symptomLayout = symptomLayout;
        this.symptomList = symptomList;
        this.addressView = addressView;
        this.ageView = ageView;
        this.genderView = genderView;
        this.heartRateInput = heartRateInput;
        this.nameView = nameView;
        this.otherInput = otherInput;
        this.oxygenInput = oxygenInput;
        this.positiveDateView = positiveDateView;
    }

    /**
     * Each field is assigned once in the constructor, so it refers to the same view for the
     * binding's whole life.
     */
    public final android.widget.Button cancelButton;
    public final android.widget.Button submitButton;
    public final android.widget.LinearLayout symptomLayout;
    public final android.support.v7.widget.RecyclerView symptomList;
    public final com.obmeno.citizen.view.TypefaceTextView addressView;
    public final com.obmeno.citizen.view.TypefaceTextView ageView;
    public final com.obmeno.citizen.view.TypefaceTextView genderView;
    public final com.obmeno.citizen.view.TypefaceEditText heartRateInput;
    public final com.obmeno.citizen.view.TypefaceTextView nameView;
    public final com.obmeno.citizen.view.TypefaceEditText otherInput;
    public final com.obmeno.citizen.view.TypefaceEditText oxygenInput;
    public final com.obmeno.citizen.view.TypefaceTextView positiveDateView;

}
