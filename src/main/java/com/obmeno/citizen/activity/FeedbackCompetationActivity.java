package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.task.FormSubmitTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Entry form for the feedback competition. An entry is either a short film link or an audio file
 * chosen on the device, which is copied to the cache and uploaded.
 */
public class FeedbackCompetationActivity extends AppCompatActivity {

    private final int audioRequestCode = 21;
    private EditText nameField, ageField, addressField, cityField, professionField, mobileField;
    private EditText filmUrlField, filmDescriptionField, audioDescriptionField;
    private RadioGroup genderGroup;
    private TextView audioView;
    private String audioPath;
    private FormSubmitTask submitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_competation);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setTypeface(UMApp.getInstance().getTypeface(3));
        titleView.setText(getString(R.string.title_activity_feedback_competition));

        nameField = (EditText) findViewById(R.id.edName);
        ageField = (EditText) findViewById(R.id.edAge);
        addressField = (EditText) findViewById(R.id.edAddress);
        cityField = (EditText) findViewById(R.id.edCity);
        professionField = (EditText) findViewById(R.id.edProfession);
        mobileField = (EditText) findViewById(R.id.edMobileNumber);
        filmUrlField = (EditText) findViewById(R.id.edFilmUrl);
        filmDescriptionField = (EditText) findViewById(R.id.edFilmDescription);
        audioDescriptionField = (EditText) findViewById(R.id.edAudioDescription);
        genderGroup = (RadioGroup) findViewById(R.id.rgGender);
        audioView = (TextView) findViewById(R.id.tvAudio);
    }

    public void onChooseAudioClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(intent, audioRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != audioRequestCode || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        // The upload needs a file path, so the chosen audio is copied to the cache.
        File audioFile = new File(getCacheDir(), "participate_audio");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(audioFile)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
            audioPath = audioFile.getAbsolutePath();
            audioView.setText(data.getData().getLastPathSegment());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String validateForm() {
        if (TextUtils.isEmpty(nameField.getText().toString().trim()))
            return getString(R.string.alert_fill_name);
        if (mobileField.getText().toString().trim().length() != 10)
            return getString(R.string.alert_fill_phone);
        if (TextUtils.isEmpty(filmUrlField.getText().toString().trim()) && audioPath == null)
            return getString(R.string.alert_film_or_audio);
        return "";
    }

    public void onSubmitClick(View view) {
        String message = validateForm();
        if (!TextUtils.isEmpty(message)) {
            showMessage(message, null);
            return;
        }
        if (AppUtils.showNoInternetDialog(this))
            return;

        submitTask = new FormSubmitTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled || isFinishing())
                    return;
                showMessage(getString(success ? R.string.msg_entry_sent : R.string.error_unknown), success ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                } : null);
            }
        }, getString(R.string.progress_dialog_message), true);
        // FormSubmitTask's setters fill CitizenApi.participate's arguments in order: name, gender,
        // age, address, city, profession, contact number, audio description, film link, film
        // description and audio path.
        submitTask.setUserId(nameField.getText().toString().trim());
        submitTask.setToken(genderGroup.getCheckedRadioButtonId() == R.id.rbFemale ? "female" : "male");
        submitTask.setEmail(ageField.getText().toString().trim());
        submitTask.setPassword(addressField.getText().toString().trim());
        submitTask.setName(cityField.getText().toString().trim());
        submitTask.setPhone(professionField.getText().toString().trim());
        submitTask.setAddress(mobileField.getText().toString().trim());
        submitTask.setCity(audioDescriptionField.getText().toString().trim());
        submitTask.setZip(filmUrlField.getText().toString().trim());
        submitTask.setCountry(filmDescriptionField.getText().toString().trim());
        submitTask.setNote(audioPath);
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showMessage(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this).setCancelable(false).setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener).create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
