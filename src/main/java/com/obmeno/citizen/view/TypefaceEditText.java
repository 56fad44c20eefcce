/*
 * An EditText whose constructors all end in the three-argument one. That constructor passes
 * editTextStyle as the default style, so the field keeps its normal look, and then applies the app
 * font through TypefaceTextView.applyAppTypeface.
 */
package com.obmeno.citizen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the app's font, chosen the same way as TypefaceTextView (bold style gives the bold
 * face, otherwise regular).
 */
public class TypefaceEditText extends EditText {

    public TypefaceEditText(Context context) {
        this(context, null);
    }

    public TypefaceEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TypefaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypefaceTextView.applyAppTypeface(this);
    }
}
