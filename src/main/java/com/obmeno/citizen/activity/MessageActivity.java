/*
 * Shows a message that arrives through intent extras, either as plain text in a scroll view or as
 * HTML in a WebView, chosen by the "is_from" extra. The positive button's action depends on the
 * same extra. When the mock-location flag is set, that flag takes precedence: the button is
 * relabelled and opens the developer settings. Every button press finishes this screen.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.sanand.R;

public class MessageActivity extends AppCompatActivity {

    private TextView titleText;
    private Button yesButton, noButton;
    private TextView messageText;
    private ScrollView messageScrollView;
    private String message;
    private String isFrom;
    private WebView webView;
    /**
     * Set from the "is_for_mock_location" extra. When true, it relabels the yes button and takes
     * priority over is_from in onPositiveButtonClick.
     */
    boolean isForMockLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Each extra is read only if present. Without extras, message and isFrom stay null and
        // setupViews falls through to the WebView branch.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("message")) {
                message = extras.getString("message");
            }
            if (extras.containsKey("is_from"))
                isFrom = extras.getString("is_from");
            if (extras.containsKey("is_for_mock_location"))
                isForMockLocation = extras.getBoolean("is_for_mock_location");

        }
        setupViews();
        UMApp.getInstance().trackScreen(getString(R.string.title_activity_message), this);
    }

    void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = (TextView) findViewById(R.id.tvActionBarTitle);
        messageText = (TextView) findViewById(R.id.tvMessage);
        messageScrollView = (ScrollView) findViewById(R.id.scrollView);
        webView = (WebView) findViewById(R.id.webView);
        yesButton = (Button) findViewById(R.id.btnYes);
        noButton = (Button) findViewById(R.id.btnNo);

        // The "submit_issue" and "registration" modes show the message as plain text. Only
        // "submit_issue" also sets the yes/no labels. Any other value, including null, loads the
        // message as HTML in the WebView with no base URL.
        if (isFrom != null && isFrom.equals("submit_issue")) {
            yesButton.setText(R.string.yes);
            noButton.setText(R.string.no);
            messageScrollView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            messageText.setText(message);
        } else if (isFrom != null && isFrom.equals("registration")) {
            messageScrollView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            messageText.setText(message);
        } else {
            messageScrollView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
        }

        if (isForMockLocation) {
            yesButton.setText("Turn Off");
        }

        applyTypeface();
    }

    void applyTypeface() {
        // Typeface index 3 is applied to the title and the yes button only.
        Typeface font = UMApp.getInstance().getTypeface(3);
        titleText.setTypeface(font);
        titleText.setText(getString(R.string.title_activity_message));
        yesButton.setTypeface(font);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onNegativeButtonClick(View view) {
        finish();
    }

    /**
     * Checks the mock-location flag first, then the is_from mode. With neither set, no screen is
     * opened and the activity just finishes.
     */
    public void onPositiveButtonClick(View view) {
        Intent intent;
        if(isForMockLocation){
            intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            startActivity(intent);
        }else if (isFrom != null && isFrom.equals("registration")) {
            intent = new Intent(this, StartActivity.class);
            startActivity(intent);
        } else if (isFrom != null && isFrom.equals("submit_issue")) {
            intent = new Intent(this, EditProfileActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
