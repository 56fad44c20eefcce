/*
 * Runs a birth registration form whose fields are split into four collapsible sections: legal,
 * birth place, informer and statistical. onCreate builds the date formatter, binds the views in
 * initViews and then attaches the section toggles, so those calls must stay in that order. Every
 * form field routes its taps through onClick, which picks a date picker or a radio-button dialog
 * by the tapped view's id. Each dialog writes the chosen value back into the field that opened it.
 * The two date pickers share one Calendar and one formatter.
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

/**
 * Acts as the single click listener for all form fields, so any new clickable field needs both a
 * setOnClickListener call in initViews and a matching case in onClick.
 */
public class BirthRegistrationActivity extends AppCompatActivity implements View.OnClickListener{


    private TextView actionBarTitle;
    private ImageView legalExpandIcon,birthPlaceExpandIcon,informerExpandIcon,statisticalExpandIcon;
    private LinearLayout legalInfoView,birthPlaceView, informerView,statisticalInfoView;
    /**
     * Fields that open a date picker or a city/village, gender or other choice dialog, and then
     * display the picked value.
     */
    private TypefaceTextView dateOfBirthText, informationDateText,informationCityVillageText, cityVillageText, genderText,
            birthPlaceCityVillageText, cityOfBirthText;

    private TypefaceTextView fatherEducationText,motherEducationText,attenderTimeOfDeliveryText,
            modeOfDeliveryText, statCityVillageText;

    /**
     * Created lazily by the first date picker opened and then shared by both pickers. Each dialog
     * therefore starts at whatever date was last set in either one.
     */
    private Calendar cal ;


    /**
     * One flag per section, in order: legal, birth place, informer, statistical. A flag is true
     * while its section is hidden, so the three sections that start hidden begin true.
     */
    boolean isCollapsed, isCollapsed1 = true, isCollapsed2 = true, isCollapsed3 = true;
    /**
     * Formats picked dates for display as an abbreviated month, a two-digit day and a four-digit
     * year.
     */
    private DateFormat sdf;



    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_registration);
        // Locale.US keeps the month abbreviations in English whatever the device language is. The
        // formatter must exist before any date dialog can fire.
        sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        initViews();
        setupExpandListeners();
        // Reports this screen to the application singleton's tracker, using the same title string
        // that the toolbar shows.
        UMApp.getInstance().trackScreen(getString(R.string.birth_registration), this);

    }

    /**
     * Looks up every view once and keeps it in a field, sets each section's first visibility, and
     * registers this activity as the click listener. It must run after setContentView, or every
     * findViewById returns null.
     */
    void initViews(){
        // Set the Action Bar Title for Birth Registration
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the toolbar's built-in title because a custom TextView shows it instead. The up
        // arrow enabled next is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarTitle =(TextView) findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(getString(R.string.birth_registration));


        legalExpandIcon = (ImageView) findViewById(R.id.iv_expand_leagal);

        legalInfoView = (LinearLayout) findViewById(R.id.linear_legal_info_view);
        dateOfBirthText = (TypefaceTextView) findViewById(R.id.tv_date_of_birth);
        cityVillageText = (TypefaceTextView) findViewById(R.id.tv_city_village);
        cityOfBirthText = (TypefaceTextView) findViewById(R.id.tv_city_of_birth_time);
        genderText = (TypefaceTextView) findViewById(R.id.tv_gender);


        // isCollapsed starts false, so at creation the else branch runs: the legal section is
        // shown with the close icon. The other three sections start hidden without their icons
        // being set here.
        if(isCollapsed) {
            legalExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand));
            legalInfoView.setVisibility(View.GONE);
            isCollapsed=true;
        } else {
            legalExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ex_close));
            legalInfoView.setVisibility(View.VISIBLE);
            isCollapsed=false;
        }


        birthPlaceExpandIcon = (ImageView) findViewById(R.id.iv_expand_birth_place);
        birthPlaceCityVillageText = (TypefaceTextView) findViewById(R.id.tv_birth_place_city_village);
        birthPlaceView= (LinearLayout) findViewById(R.id.linear_birth_place);
        // Hidden at start to match isCollapsed1 being true. If the layout's default visibility is
        // left in place, the first tap inverts the wrong way.
        birthPlaceView.setVisibility(View.GONE);

        informerExpandIcon = (ImageView) findViewById(R.id.iv_expand_informare);
        informerView = (LinearLayout) findViewById(R.id.linear_informar);
        informationDateText = (TypefaceTextView) findViewById(R.id.tv_information_date);
        informationCityVillageText = (TypefaceTextView) findViewById(R.id.tv_information_city_village);
        informerView.setVisibility(View.GONE);
        statisticalInfoView = (LinearLayout) findViewById(R.id.linear_statical_info);
        statisticalExpandIcon = (ImageView) findViewById(R.id.iv_expand_statical_information);
        fatherEducationText = (TypefaceTextView) findViewById(R.id.tv_stat_father_education);
        motherEducationText = (TypefaceTextView) findViewById(R.id.tv_stat_mother_education);
        attenderTimeOfDeliveryText = (TypefaceTextView) findViewById(R.id.tv_stat_attander_time_of_delivery);
        modeOfDeliveryText = (TypefaceTextView) findViewById(R.id.tv_stat_mode_of_delivery);
        statCityVillageText = (TypefaceTextView) findViewById(R.id.tv_stat_city_village);

        statisticalInfoView.setVisibility(View.GONE);

        dateOfBirthText.setOnClickListener(this);
        informationDateText.setOnClickListener(this);
        informationCityVillageText.setOnClickListener(this);
        cityVillageText.setOnClickListener(this);
        genderText.setOnClickListener(this);
        birthPlaceCityVillageText.setOnClickListener(this);
        cityOfBirthText.setOnClickListener(this);
        // This icon also gets a touch listener that returns true for every event. Its taps are
        // therefore handled by that toggle, and onClick has no case for its id.
        statisticalExpandIcon.setOnClickListener(this);

        fatherEducationText.setOnClickListener(this);
        motherEducationText.setOnClickListener(this);
        attenderTimeOfDeliveryText.setOnClickListener(this);
        modeOfDeliveryText.setOnClickListener(this);
        statCityVillageText.setOnClickListener(this);



    }

    /**
     * Attaches one touch handler per section header icon, each flipping its own flag, icon and
     * content view together. All four must stay in step, because the next tap reads the flag to
     * decide which way to flip.
     */
    void setupExpandListeners() {
        legalExpandIcon.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The section toggles on ACTION_DOWN, so it flips as soon as the finger lands. A
                // press followed by a drag still counts as a toggle.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // PRESSED
                        if(!isCollapsed) {
                            legalExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand));
                            legalInfoView.setVisibility(View.GONE);
                            isCollapsed=true;
                        } else {
                            legalExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ex_close));
                            legalInfoView.setVisibility(View.VISIBLE);
                            isCollapsed=false;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // RELEASED
                        return true;
                }
                // Returning true for every action, such as move or cancel, consumes the whole
                // gesture. No further touch or click handling reaches the icon.
                return true;
            }
        });

        // The same toggle pattern as the legal section, driven by isCollapsed1. Because the flag
        // starts true, the first press expands the birth place section.
        birthPlaceExpandIcon.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // PRESSED
                        if(!isCollapsed1) {
                            birthPlaceExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand));
                            birthPlaceView.setVisibility(View.GONE);
                            isCollapsed1=true;
                        } else {
                            birthPlaceExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ex_close));
                            birthPlaceView.setVisibility(View.VISIBLE);
                            isCollapsed1=false;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // RELEASED
                        return true;
                }
                return true;
            }
        });

        // The same toggle, driven by isCollapsed2 for the informer section, which also starts
        // collapsed.
        informerExpandIcon.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // PRESSED
                        if(!isCollapsed2) {
                            informerExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand));
                            informerView.setVisibility(View.GONE);
                            isCollapsed2=true;
                        } else {
                            informerExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ex_close));
                            informerView.setVisibility(View.VISIBLE);
                            isCollapsed2=false;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // RELEASED
                        return true;
                }
                return true;
            }
        });

        // The same toggle, driven by isCollapsed3 for the statistical section, which also starts
        // collapsed.
        statisticalExpandIcon.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // PRESSED
                        if(!isCollapsed3) {
                            statisticalExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand));
                            statisticalInfoView.setVisibility(View.GONE);
                            isCollapsed3 =true;
                        } else {
                            statisticalExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ex_close));
                            statisticalInfoView.setVisibility(View.VISIBLE);
                            isCollapsed3 =false;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // RELEASED
                        return true;
                }
                return true;
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id. Five different fields share showCityVillageDialog,
        // and three share showOccupationDialog. Each dialog receives the view so it can tell which
        // field to fill.
        switch (view.getId()){
            case R.id.tv_date_of_birth:
                onDatePickerClick(view);
                break;
            case R.id.tv_information_date:
                onDatePickerInformationDate(view);
                break;
            case R.id.tv_city_village:
                showCityVillageDialog(view);
                break;
            case R.id.tv_information_city_village:
                showCityVillageDialog(view);
                break;
            case R.id.tv_gender:
                showGenderDialog(view);
                break;
            case R.id.tv_birth_place_city_village:
                showCityVillageDialog(view);
                break;
            case R.id.tv_city_of_birth_time:
                showCityVillageDialog(view);
                break;
            case R.id.tv_stat_father_education:
                showOccupationDialog(view);
                break;
            case R.id.tv_stat_mother_education:
                showOccupationDialog(view);
                break;
            case R.id.tv_stat_attander_time_of_delivery:
                showOccupationDialog(view);
                break;
            case R.id.tv_stat_mode_of_delivery:
                showModeOfDeliveryDialog(view);
                break;
            case R.id.tv_stat_city_village:
                showCityVillageDialog(view);
                break;

        }
    }

    /**
     * Builds a new untitled, cancelable dialog on each call, so no option is ever checked
     * beforehand. Any tap on a radio button fires onCheckedChanged. The captured view picks which
     * of the five city/village fields gets the trimmed label of the chosen button.
     */
    private void showCityVillageDialog(final View view){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_city_village);

        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radios);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {

                // arg1 is the id of the newly checked button. Looking it up in the dialog finds
                // that button so its label can be read.
                RadioButton btn = (RadioButton) dialog.findViewById(arg1);

                switch (view.getId()){
                    case R.id.tv_city_village:
                        cityVillageText.setText(btn.getText().toString().trim());
                        break;
                    case R.id.tv_information_city_village:
                        informationCityVillageText.setText(btn.getText().toString().trim());
                        break;
                    case R.id.tv_birth_place_city_village:
                        birthPlaceCityVillageText.setText(btn.getText().toString().trim());
                        break;
                    case R.id.tv_city_of_birth_time:
                        cityOfBirthText.setText(btn.getText().toString().trim());
                        break;
                    case R.id.tv_stat_city_village:
                        statCityVillageText.setText(btn.getText().toString().trim());
                        break;

                }
                // Dismisses after any choice, even when the field id matches no case and nothing
                // gets written.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Works like the city/village dialog, but uses the gender layout and fills only the gender
     * field.
     */
    private void showGenderDialog(final View view){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_gender_select);

        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radios_gender);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {

                RadioButton btn = (RadioButton) dialog.findViewById(arg1);

                switch (view.getId()){
                    case R.id.tv_gender:
                        genderText.setText(btn.getText().toString().trim());
                        break;

                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Works like the city/village dialog, but uses the delivery-mode layout and fills only the
     * mode-of-delivery field.
     */
    private void showModeOfDeliveryDialog(final View view){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_mode_of_delivery);

        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radios_mode_of_delivery);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {

                RadioButton btn = (RadioButton) dialog.findViewById(arg1);

                switch (view.getId()){
                    case R.id.tv_stat_mode_of_delivery:
                        modeOfDeliveryText.setText(btn.getText().toString().trim());
                        break;

                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Uses one layout holding two option blocks. The father and mother education fields see the
     * occupation block, and the attender field sees the attender block. Each block's radio group
     * writes only to the fields that can show it.
     */
    private void showOccupationDialog(final View view){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_ocupasion);
        LinearLayout occupissaion = (LinearLayout) dialog.findViewById(R.id.linear_occupissaion);
        LinearLayout attander = (LinearLayout) dialog.findViewById(R.id.linear_attander);

        // Only one block is visible for each field, so a choice always comes from the group whose
        // listener handles that field.
        switch (view.getId()){
            case R.id.tv_stat_father_education:
                attander.setVisibility(View.GONE);
                occupissaion.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_stat_mother_education:
                attander.setVisibility(View.GONE);
                occupissaion.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_stat_attander_time_of_delivery:
                attander.setVisibility(View.VISIBLE);
                occupissaion.setVisibility(View.GONE);
                break;

        }


        // Both groups are looked up and wired whichever block is visible. The hidden group simply
        // never receives a check.
        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radios_occupasion);
        RadioGroup rg1= (RadioGroup) dialog.findViewById(R.id.radios_attander);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {

                RadioButton btn = (RadioButton) dialog.findViewById(arg1);

                switch (view.getId()){
                    case R.id.tv_stat_father_education:
                        fatherEducationText.setText(btn.getText().toString().trim());
                        break;
                    case R.id.tv_stat_mother_education:
                        motherEducationText.setText(btn.getText().toString().trim());
                        break;
                }
                dialog.dismiss();
            }
        });

        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {

                RadioButton btn = (RadioButton) dialog.findViewById(arg1);

                switch (view.getId()){
                    case R.id.tv_stat_attander_time_of_delivery:
                        attenderTimeOfDeliveryText.setText(btn.getText().toString().trim());
                        break;

                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens a date picker that starts at the shared Calendar's date, or at the current moment on
     * first use. It writes the picked date into the date-of-birth field.
     */
    public void onDatePickerClick(View view){
        if (cal == null){
            cal = Calendar.getInstance();
        }

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // DatePicker months are zero-based like Calendar.MONTH, so the picked month goes
                // in unchanged. A picked month of 0 formats as Jan. The time of day kept in the
                // Calendar does not affect the formatted text.
                cal.set(Calendar.YEAR, i);
                cal.set(Calendar.MONTH, i1);
                cal.set(Calendar.DATE, i2);

                // The picked date also stays in cal, so the information-date picker opens at this
                // date next time.
                String date = sdf.format(cal.getTime());

                dateOfBirthText.setText(date);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        DatePicker picker = dialog.getDatePicker();
        // The maximum is one second before the current time, so today can still be picked and
        // later days cannot.
        long now = System.currentTimeMillis() - 1000;
        picker.setMaxDate(now);

        dialog.show();
    }

    /**
     * Works like the birth-date picker, but fills the information date and bounds the range from
     * below instead of above.
     */
    public void onDatePickerInformationDate(View view){
        if (cal == null){
            cal = Calendar.getInstance();
        }

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                cal.set(Calendar.YEAR, i);
                cal.set(Calendar.MONTH, i1);
                cal.set(Calendar.DATE, i2);

                String date = sdf.format(cal.getTime());

                informationDateText.setText(date);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        DatePicker picker = dialog.getDatePicker();
        // The minimum is one second before the current time, so today and later days can be picked
        // but earlier days cannot.
        long now = System.currentTimeMillis() - 1000;
        picker.setMinDate(now);

        dialog.show();
    }

    /**
     * Handles the toolbar's up arrow, enabled in initViews, by doing the same thing as the back
     * button. Other menu items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



}
