/*
 * A data-binding base class that exposes the inflated layout's submit button as a final field.
 * Concrete bindings pass the button to this constructor along with the root view and the binding
 * component.
 */
package com.obmeno.citizen.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Base for the layout that holds only a submit button.
 */
public abstract class SubmitButtonBinding extends android.databinding.ViewDataBinding {

    public final android.widget.Button submitButton;

    protected SubmitButtonBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button submitButton
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
    }
}
