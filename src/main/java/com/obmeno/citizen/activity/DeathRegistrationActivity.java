/*
 * Builds a death registration form screen with four collapsible sections and fields that are
 * filled from pickers. onCreate inflates the layout, then initViews looks up the views, sets each
 * section's starting visibility and routes field taps to onClick, and setupExpandListeners
 * attaches show/hide toggles to the section icons. onClick sends the date fields to date picker
 * dialogs and the city/village and gender fields to radio-button dialogs, which write the chosen
 * label back into the tapped field. Four boolean flags keep each section's shown or hidden state
 * between touches, and both date pickers share one Calendar field.
 */
package com.obmeno.citizen.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DeathRegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView actionBarTitle;

    private ImageView legalExpandIcon;
    private ImageView birthPlaceExpandIcon;
    private ImageView informantExpandIcon;
    private ImageView statisticalExpandIcon;

    private LinearLayout legalInfoView;
    private LinearLayout birthPlaceLayout;
    private LinearLayout informantLayout;
    private LinearLayout statisticalInfoLayout;

    private TypefaceTextView dateOfBirth;
    private TypefaceTextView informationDate;
    private TypefaceTextView informationCityVillage;
    private TypefaceTextView cityVillage;
    private TypefaceTextView cityVillageTwo;
    private TypefaceTextView gender;
    private TypefaceTextView birthPlaceCityVillage;

    /**
     * Created on the first date picker tap and then shared by both pickers, so each dialog opens
     * on the last date chosen in either one, or on the current date before any choice.
     */
    private Calendar calendar;

    /**
     * Each flag is true while its section is hidden and false while it is shown, and the touch
     * listeners flip it together with the icon and the visibility. Only the legal section starts
     * shown, so its flag alone starts false.
     */
    boolean legalExpanded = false;
    boolean birthPlaceExpanded = true;
    boolean informantExpanded = true;
    boolean statisticalExpanded = true;

    /**
     * Formats picked dates as abbreviated month, two-digit day and four-digit year in US English,
     * so month index 2 with day 5 shows as "Mar 05" whatever the device language is.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_death_registration);
        // initViews must run before setupExpandListeners, because the listeners attach to icon
        // fields that initViews fills, and both need the layout that was set just above.
        initViews();
        setupExpandListeners();
        // Reports this screen's title string to the UMApp tracker each time onCreate runs.
        UMApp.getInstance().trackScreen(getString(R.string.death_registration), DeathRegistrationActivity.this);
    }

    /**
     * Needs setContentView to have run, since every lookup here reads the inflated layout.
     */
    void initViews() {
        /*
        Toolbar
        */
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The custom tvActionBarTitle view shows the title in place of the built-in one, and the
        // home arrow leads to onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(getString(R.string.death_registration));

        /*
        Legal Infomration
         */
        legalExpandIcon = (ImageView) findViewById(R.id.iv_expand_leagal);
        legalInfoView = (LinearLayout) findViewById(R.id.linear_legal_info_view);
        dateOfBirth = (TypefaceTextView) findViewById(R.id.tv_date_of_birth);
        cityVillage = (TypefaceTextView) findViewById(R.id.tv_city_village);
        cityVillageTwo = (TypefaceTextView) findViewById(R.id.tv_city_village_two);
        gender = (TypefaceTextView) findViewById(R.id.tv_gender);
        // legalExpanded is still false here, so the else branch runs and the legal section starts
        // shown with the close icon.
        if (legalExpanded) {
            legalExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand));
            legalInfoView.setVisibility(View.GONE);
            legalExpanded = true;
        } else {
            legalExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ex_close));
            legalInfoView.setVisibility(View.VISIBLE);
            legalExpanded = false;
        }

        /*
        Birth Place Information
         */

        birthPlaceExpandIcon = (ImageView) findViewById(R.id.iv_expand_birth_place);
        birthPlaceCityVillage = (TypefaceTextView) findViewById(R.id.tv_birth_place_city_village);
        birthPlaceLayout = (LinearLayout) findViewById(R.id.linear_birth_place);
        // The other three sections start hidden, which matches their flags' initial true values,
        // so the first touch on each of their icons shows the section.
        birthPlaceLayout.setVisibility(View.GONE);

        informantExpandIcon = (ImageView) findViewById(R.id.iv_expand_informare);
        informantLayout = (LinearLayout) findViewById(R.id.linear_informar);
        informationDate = (TypefaceTextView) findViewById(R.id.tv_information_date);
        informationCityVillage = (TypefaceTextView) findViewById(R.id.tv_information_city_village);
        informantLayout.setVisibility(View.GONE);

        statisticalInfoLayout = (LinearLayout) findViewById(R.id.linear_statical_info);
        statisticalExpandIcon = (ImageView) findViewById(R.id.iv_expand_statical_information);
        statisticalInfoLayout.setVisibility(View.GONE);

        // All seven fields send their taps to onClick, which chooses a dialog by view id.
        dateOfBirth.setOnClickListener(this);
        informationDate.setOnClickListener(this);
        informationCityVillage.setOnClickListener(this);
        cityVillage.setOnClickListener(this);
        cityVillageTwo.setOnClickListener(this);
        gender.setOnClickListener(this);
        birthPlaceCityVillage.setOnClickListener(this);
        statisticalExpandIcon.setOnClickListener(this);
    }

    /**
     * Each of the four icons toggles its own section in the same way: when the flag is false the
     * section is hidden and the expand icon is shown, otherwise the section is shown with the
     * close icon, and the flag is flipped either way.
     */
    void setupExpandListeners() {
        legalExpandIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acting only on ACTION_DOWN makes one tap toggle once rather than again on
                // release, and returning true consumes every event of the gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!legalExpanded) {
                        legalExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand));
                        legalInfoView.setVisibility(View.GONE);
                        legalExpanded = true;
                    }else {
                        legalExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ex_close));
                        legalInfoView.setVisibility(View.VISIBLE);
                        legalExpanded = false;
                    }
                }
                return true;
            }
        });

        // Same toggle for the birth place section. Its flag starts true, so the first touch shows
        // it.
        birthPlaceExpandIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!birthPlaceExpanded) {
                        birthPlaceExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand));
                        birthPlaceLayout.setVisibility(View.GONE);
                        birthPlaceExpanded = true;
                    }else {
                        birthPlaceExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ex_close));
                        birthPlaceLayout.setVisibility(View.VISIBLE);
                        birthPlaceExpanded = false;
                    }
                }
                return true;
            }
        });

        // Same toggle for the informant section, which also starts hidden with its flag true.
        informantExpandIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!informantExpanded) {
                        informantExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand));
                        informantLayout.setVisibility(View.GONE);
                        informantExpanded = true;
                    }else {
                        informantExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ex_close));
                        informantLayout.setVisibility(View.VISIBLE);
                        informantExpanded = false;
                    }
                }
                return true;
            }
        });

        // Same toggle for the statistical section, which also starts hidden with its flag true.
        statisticalExpandIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!statisticalExpanded) {
                        statisticalExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand));
                        statisticalInfoLayout.setVisibility(View.GONE);
                        statisticalExpanded = true;
                    }else {
                        statisticalExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ex_close));
                        statisticalInfoLayout.setVisibility(View.VISIBLE);
                        statisticalExpanded = false;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The four city/village fields share one dialog, and the tapped view is passed along so
        // the dialog knows which field to fill. Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.tv_date_of_birth:
                onDatePickerClick(view);
                break;

            case R.id.tv_information_date:
                onDatePickerInformationDate(view);
                break;

            case R.id.tv_birth_place_city_village:
                showCityVillageDialog(view);
                break;

            case R.id.tv_information_city_village:
                showCityVillageDialog(view);
                break;

            case R.id.tv_city_village:
                showCityVillageDialog(view);
                break;

            case R.id.tv_city_village_two:
                showCityVillageDialog(view);
                break;

            case R.id.tv_gender:
                showGenderDialog(view);
                break;
        }
    }

    /**
     * Builds a new untitled dialog on each call. Picking a radio button writes its trimmed label
     * into the field whose id matches the tapped view and then closes the dialog. Cancelling with
     * back leaves the field unchanged.
     */
    private void showCityVillageDialog(final View view) {
        final Dialog dialog = new Dialog(DeathRegistrationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_city_village);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radios);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the id of the newly checked button, which is looked up inside the
                // dialog to read its label.
                RadioButton selectedRadioButton = (RadioButton) dialog.findViewById(checkedId);
                switch (view.getId()) {
                    case R.id.tv_information_city_village:
                        informationCityVillage.setText(selectedRadioButton.getText().toString().trim());
                        break;
                    case R.id.tv_birth_place_city_village:
                        birthPlaceCityVillage.setText(selectedRadioButton.getText().toString().trim());
                        break;
                    case R.id.tv_city_village_two:
                        cityVillageTwo.setText(selectedRadioButton.getText().toString().trim());
                        break;
                    case R.id.tv_city_village:
                        cityVillage.setText(selectedRadioButton.getText().toString().trim());
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same flow as the city/village dialog but with the gender layout. Only a view with the
     * tv_gender id receives the chosen label, and onClick passes no other view.
     */
    private void showGenderDialog(final View view) {
        final Dialog dialog = new Dialog(DeathRegistrationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_gender_select);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radios_gender);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selectedRadioButton = (RadioButton) dialog.findViewById(checkedId);
                if (view.getId() == R.id.tv_gender) {
                    gender.setText(selectedRadioButton.getText().toString().trim());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a date picker started from the shared calendar. On confirmation it stores the year,
     * zero-based month and day into that calendar and shows the formatted result in the date of
     * birth field, while the calendar's other fields, such as time of day, keep their earlier
     * values.
     */
    public void onDatePickerClick(View view) {
        if (calendar == null) calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(DeathRegistrationActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar.MONTH, so it is stored
                        // unchanged: 0 means January and formats as "Jan".
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String dateText = dateFormat.format(calendar.getTime());
                        dateOfBirth.setText(dateText);
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The maximum is now, so later dates cannot be chosen while past dates stay selectable.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Same flow as onDatePickerClick, but it writes the information date field. Because the
     * calendar is shared, a date chosen here also becomes the starting date of the date of birth
     * picker.
     */
    public void onDatePickerInformationDate(View view) {
        if (calendar == null) calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(DeathRegistrationActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String dateText = dateFormat.format(calendar.getTime());
                        informationDate.setText(dateText);
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Only today or later can be picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Treats the toolbar's home arrow as back and consumes the event, while other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
