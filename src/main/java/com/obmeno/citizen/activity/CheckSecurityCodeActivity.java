/*
 * Locks the screen behind a four-digit security PIN until the user enters the PIN stored in the
 * app preferences. Four one-character boxes share this activity as their TextWatcher, so
 * afterTextChanged moves focus along them as digits are typed or removed. btnVerifyClick checks
 * that every box is filled, joins the digits and compares them with the stored PIN; a match sets
 * UMApp.logEnabled and closes the screen. Back is swallowed, so verifying or resetting through
 * VerifyOTPActivity are the ways out.
 */
package com.obmeno.citizen.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obmeno.citizen.UMApp;
import com.obmeno.sanand.R;

public class CheckSecurityCodeActivity extends AppCompatActivity implements TextWatcher {

    /**
     * The four PIN boxes, in order; both the focus handling and the PIN comparison assume this
     * order.
     */
    EditText pinDigit1, pinDigit2, pinDigit3, pinDigit4;
    ImageView profileImage;
    TextView userNameView;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_check_security_code);
        setupViews();
    }

    private void setupViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        TextView textView = (TextView) findViewById(R.id.tvActionBarTitle);

        pinDigit1 = (EditText) findViewById(R.id.editTextone);
        pinDigit2 = (EditText) findViewById(R.id.editTexttwo);
        pinDigit3 = (EditText) findViewById(R.id.editTextthree);
        pinDigit4 = (EditText) findViewById(R.id.editTextfour);
        userNameView = (TextView) findViewById(R.id.tvUserNameTitle);


        profileImage = (ImageView) findViewById(R.id.imgProfile);

        textView.setText(getString(R.string.security_code));

        // Both names come from preferences and are joined with one space, then uppercased for the
        // header.
        String name = UMApp.getInstance().getPrefs().getFirstName() + " " + UMApp.getInstance().getPrefs().getLastName();
        userNameView.setText(name.toUpperCase());

        // The avatar is loaded and circle-cropped only when a URL is stored; otherwise the
        // ImageView is left as inflated.
        if (UMApp.getInstance().getPrefs().getAvatarUrl() != null) {
            Glide.with(CheckSecurityCodeActivity.this).load(UMApp.getInstance().getPrefs().getAvatarUrl()).apply(RequestOptions.circleCropTransform()).into(profileImage);
        }

        // One watcher serves all four boxes, so afterTextChanged cannot tell which box changed and
        // inspects every box's length instead.
        pinDigit1.addTextChangedListener(this);
        pinDigit2.addTextChangedListener(this);
        pinDigit3.addTextChangedListener(this);
        pinDigit4.addTextChangedListener(this);

    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    // Moves focus forward after a digit is typed and back after one is deleted.
    public void afterTextChanged(Editable editable) {
        // The checks run in order and the last requestFocus wins: typing into box 1 while boxes 2
        // and 3 are filled sends focus on to box 4, while with boxes 2 and 3 empty it stops at box
        // 2.
        if (editable.length() == 1) {
            if (pinDigit1.length() == 1) {
                pinDigit2.requestFocus();
            }
            if (pinDigit2.length() == 1) {
                pinDigit3.requestFocus();
            }
            if (pinDigit3.length() == 1) {
                pinDigit4.requestFocus();
            }
        } else if (editable.length() == 0) {
            // Deleting walks back the same way: clearing box 2 while boxes 3 and 4 still hold
            // digits skips the first two checks and lands on box 1.
            if (pinDigit4.length() == 0) {
                pinDigit3.requestFocus();
            }
            if (pinDigit3.length() == 0) {
                pinDigit2.requestFocus();
            }
            if (pinDigit2.length() == 0) {
                pinDigit1.requestFocus();
            }
        }
    }

    /**
     * Left empty so the back key cannot dismiss the PIN screen.
     */
    public void onBackPressed() {
    }

    public void btnVerifyClick(View view) {
        hideKeyboard(this);
        String validatePin = validatePin();
        // validatePin returns an empty string when every box has text, so an empty result means
        // the PIN can be compared.
        if (TextUtils.isEmpty(validatePin)) {
            String securityPin = UMApp.getInstance().getPrefs().getSecurityPin();
            // Each box is trimmed and the four are concatenated, so digits 1, 2, 3, 4 become
            // "1234"; equals returns false for a null stored PIN, which leads to the mismatch
            // message.
            if ((pinDigit1.getText().toString().trim() + pinDigit2.getText().toString().trim() + pinDigit3.getText().toString().trim() + pinDigit4.getText().toString().trim()).equals(securityPin)) {
                // The static flag is the only state changed on a match; the stored PIN is
                // untouched.
                UMApp.logEnabled = true;
                finish();
                return;
            }
            showMessage(getString(R.string.security_pin_match_alert));
            return;
        }
        showMessage(validatePin);
    }

    private String validatePin() {
        if (pinDigit1.getText().toString().trim().isEmpty() || pinDigit2.getText().toString().trim().isEmpty() || pinDigit3.getText().toString().trim().isEmpty() || pinDigit4.getText().toString().trim().isEmpty()) {
            return getString(R.string.security_pin_alert);
        }
        return "";
    }

    private void hideKeyboard(Activity activity) {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * These dialogs only dismiss on OK and never close the activity, so the user can retry.
     */
    public void showMessage(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckSecurityCodeActivity.this);
        builder.setCancelable(false);
        builder.setMessage(str).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void resetSecurityPinClick(View view) {
        // The extra tells VerifyOTPActivity it was opened from the PIN screen; this screen
        // finishes so it does not remain behind it.
        Intent intent = new Intent(this, VerifyOTPActivity.class);
        intent.putExtra("extra_from_security", true);
        startActivity(intent);
        finish();
    }

}
