/*
 * Binds the patient form layout, which has no data variables, by mapping twelve view ids to slots
 * and handing the found views to PatientFormBinding. The public constructor calls mapBindings with
 * a 13-slot array, where slot 0 is the root LinearLayout. The private constructor then casts each
 * slot into the matching parent field. The dirty flag is the only state: invalidateAll sets it,
 * hasPendingBindings reads it and executeBindings clears it, each under the instance lock.
 */
package com.obmeno.citizen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.obmeno.sanand.R;

public class PatientFormBindingImpl extends PatientFormBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to a slot; e.g. R.id.txtName fills slot 1, passed on as nameView, and
     * R.id.btnCancel fills slot 12, passed on as cancelButton.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtName, 1);
        sViewsWithIds.put(R.id.txtGender, 2);
        sViewsWithIds.put(R.id.txtAge, 3);
        sViewsWithIds.put(R.id.txtPositiveDate, 4);
        sViewsWithIds.put(R.id.txtAddress, 5);
        sViewsWithIds.put(R.id.txtOxygen, 6);
        sViewsWithIds.put(R.id.txtHart, 7);
        sViewsWithIds.put(R.id.llSymptom, 8);
        sViewsWithIds.put(R.id.rvsymptom, 9);
        sViewsWithIds.put(R.id.txtOther, 10);
        sViewsWithIds.put(R.id.btnSubmit, 11);
        sViewsWithIds.put(R.id.btnCancel, 12);
    }
    private final LinearLayout rootLayout;

    public PatientFormBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 13 is one root slot plus the twelve ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private PatientFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, because there are no observable variables for the binding to watch.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[11]
            , (android.widget.LinearLayout) bindings[8]
            , (android.support.v7.widget.RecyclerView) bindings[9]
            , (com.obmeno.citizen.view.TypefaceTextView) bindings[5]
            , (com.obmeno.citizen.view.TypefaceTextView) bindings[3]
            , (com.obmeno.citizen.view.TypefaceTextView) bindings[2]
            , (com.obmeno.citizen.view.TypefaceEditText) bindings[7]
            , (com.obmeno.citizen.view.TypefaceTextView) bindings[1]
            , (com.obmeno.citizen.view.TypefaceEditText) bindings[10]
            , (com.obmeno.citizen.view.TypefaceEditText) bindings[6]
            , (com.obmeno.citizen.view.TypefaceTextView) bindings[4]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the root's layout tag after mapping; setRootTag then stores this binding on the
        // root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Setting 0x1L marks the binding dirty. hasPendingBindings() then returns true until executeBindings() resets it.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no variables there is nothing to write to the views; clearing the flags makes
        // hasPendingBindings return false.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
