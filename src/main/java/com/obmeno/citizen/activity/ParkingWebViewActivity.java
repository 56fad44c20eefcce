/*
 * Shows a titled screen that signs the stored user into a web booking page. onCreate reads the
 * title extra and fixes the address, then setupViews binds the toolbar and views, applies the
 * title and calls loadWebPage. loadWebPage either just hides the progress overlay, or posts the
 * saved credentials to the address and hides the overlay once the page finishes.
 */
package com.obmeno.citizen.activity;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;

public class ParkingWebViewActivity extends AppCompatActivity {

    /**
     * title stays null when the launching intent has no extras or no "title" key, which leaves the
     * toolbar text empty.
     */
    private String title, url;

    private TextView actionBarTitle;
    private FrameLayout progressContainer;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_web_view);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
        }

        url = "https://booking-portal.example:5155/UnitBooking/Login?APIKey=YOUR_API_KEY";

        Logger.info("loaded url");

        // Runs after title and url are set, since applyTitle and loadWebPage read both.
        setupViews();
    }

    private void setupViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        webView = (WebView) findViewById(R.id.webViewParking);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressContainer = (FrameLayout) findViewById(R.id.flProgress);

        // Views must already be bound here, because applyTitle writes to actionBarTitle.
        applyTitle();

        loadWebPage();
    }

    private void loadWebPage() {
        // A true result skips loading entirely and only hides the overlay, so the web view stays
        // blank.
        if (isNetworkAvailable()) {
            progressContainer.setVisibility(View.GONE);
        } else {
            // JavaScript and the client are set before postUrl so the first page can run scripts
            // and its finish hides the overlay; each credential is percent-encoded so a & or =
            // inside it cannot split the form fields.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressContainer.setVisibility(View.GONE);
                }
            });
            // The sign-in goes in the form body, not the address.
            webView.postUrl(url, ("username=" + Uri.encode(UMApp.getInstance().getPrefs().getUsername()) + "&password="
                    + Uri.encode(UMApp.getInstance().getPrefs().getPassword())).getBytes());
        }
    }

    void applyTitle() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        actionBarTitle.setTypeface(typeface);

        actionBarTitle.setText(title);
    }

    // Returns true when there is no connection
    protected boolean isNetworkAvailable() {
        return AppUtils.showNoInternetDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow reports this id and is handled like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Public and taking a View so a layout can bind it as a click handler; it closes the screen
     * without setting a result.
     */
    public void onCancelClick(View view) {
        finish();
    }
}
