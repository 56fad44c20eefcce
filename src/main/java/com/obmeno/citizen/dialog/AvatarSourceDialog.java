/*
 * The dialog shows a radio group of sources. The first check change dismisses it and passes the
 * checked id to the listener, which must be set through setListener before the dialog is shown.
 */
package com.obmeno.citizen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.obmeno.sanand.R;

/**
 * Lets the user choose where a new profile photo comes from. Picking an option closes the dialog
 * and reports the option's id, R.id.rbCamera or R.id.rbGallery.
 */
public class AvatarSourceDialog extends Dialog {

    public interface SourceSelectListener {
        void onSourceSelected(int resId);
    }

    /**
     * May stay null, in which case the choice is dropped after dismissal.
     */
    private SourceSelectListener listener;

    public AvatarSourceDialog(Context context) {
        super(context);
    }

    public void setListener(SourceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.avatar_source_title);
        setContentView(R.layout.dialog_avatar_source);
        ((RadioGroup) findViewById(R.id.rgAvatarSource)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Dismisses first, so the dialog closes even when no listener is set.
                dismiss();
                if (listener != null) {
                    listener.onSourceSelected(checkedId);
                }
            }
        });
    }
}
