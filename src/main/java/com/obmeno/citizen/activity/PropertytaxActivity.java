/*
 * Runs a three-stage property tax screen by switching the visibility of three LinearLayouts, with
 * no network calls. First only the tax number form shows. Submitting a non-blank number also
 * reveals secondLayout. Tapping the property id then hides both and shows only propertyListLayout.
 * The toolbar up arrow from that last stage returns to the first stage and clears the input; from
 * any other stage it acts as back.
 */
package com.obmeno.citizen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.view.TypefaceEditText;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

public class PropertytaxActivity extends AppCompatActivity {
    private TextView titleView;
    /**
     * secondLayout is bound to R.id.linear_show_property_list and propertyListLayout to
     * R.id.linear_second. The show* methods go by these field names, not by the ids.
     */
    private LinearLayout mainLayout,secondLayout,propertyListLayout;
    private Button submitButton,makePaymentButton;
    private TypefaceEditText taxNumberInput;
    private TypefaceTextView propertyIdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propertytax);

        initViews();
        setupListeners();

        // Reports this screen to the app's tracking under the property tax title string.
        UMApp.getInstance().trackScreen(getString(R.string.property_tax), this);

    }

    void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView= (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setText(getString(R.string.property_tax));

        mainLayout=(LinearLayout)findViewById(R.id.main_linear);
        propertyListLayout=(LinearLayout)findViewById(R.id.linear_second);
        secondLayout=(LinearLayout)findViewById(R.id.linear_show_property_list);
        taxNumberInput=(TypefaceEditText) findViewById(R.id.edt_tax_number);
        submitButton=(Button) findViewById(R.id.btn_submit);
        makePaymentButton=(Button)findViewById(R.id.btn_make_payment);
        propertyIdView=(TypefaceTextView)findViewById(R.id.tv_propery_id);
        // The screen always starts on the tax number stage.
        showTaxNumberForm();


    }
    void setupListeners(){
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String taxNum=taxNumberInput.getText().toString().trim();
                // The input is trimmed first, so whitespace-only input never advances the screen.
                if(!taxNum.equals("") && !taxNum.equals(null)){
                    showPropertyList();
                }

            }
        });
        propertyIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the property id moves to the last stage, whatever stage is showing.
                showPaymentForm();
            }
        });

    }

    void showTaxNumberForm(){
        mainLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.GONE);
        propertyListLayout.setVisibility(View.GONE);
    }
    void showPropertyList(){
        mainLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.VISIBLE);
        propertyListLayout.setVisibility(View.GONE);
    }
    void showPaymentForm(){
        mainLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.GONE);
        propertyListLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Only the last stage is handled in place. From the other two stages, up leaves
                // the activity.
                if(propertyListLayout.getVisibility() == View.VISIBLE){
                    showTaxNumberForm();
                    taxNumberInput.setText("");
                }else {
                    onBackPressed();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
