/*
 * A TextView whose constructors all run applyAppTypeface after the superclass has applied the
 * layout attributes. As a result, the bold test sees the style set in the XML, and only UMApp
 * typefaces 2 and 4 are ever chosen.
 */
package com.obmeno.citizen.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;

/**
 * TextView in the app's font. The weight follows android:textStyle from the layout: bold gives
 * UMApp typeface 4 (bold), anything else typeface 2 (regular). Code can still call setTypeface.
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAppTypeface(this);
    }

    /** Shared with TypefaceEditText. The layout editor has no UMApp, so it keeps its own font. */
    static void applyAppTypeface(TextView view) {
        if (view.isInEditMode()) {
            return;
        }
        Typeface current = view.getTypeface();
        // A null typeface falls back to the regular face, and so does any face that is not bold,
        // italic included. Bold italic still gives the bold face.
        boolean bold = current != null && current.isBold();
        view.setTypeface(UMApp.getInstance().getTypeface(bold ? 4 : 2));
    }
}
