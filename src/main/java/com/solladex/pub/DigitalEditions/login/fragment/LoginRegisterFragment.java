/*
 * Builds the account registration form, checks its required fields and hands a valid entry to a
 * loader activity that sends the request. onCreateView binds the views and wires one click
 * listener for the country field, the birthdate field and the register button. register() then
 * marks each label and runs three checks in order: password match, country, then required fields.
 * If all pass, it starts ActivityLoader with the request parameters. The birthdate is kept in
 * selectedDate, which the date picker fills and the request reads. The loader's reply arrives in
 * onActivityResult, which leaves the form on success.
 */
package com.solladex.pub.DigitalEditions.login.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.ActivityLoader;
import com.solladex.pub.DigitalEditions.AppCompatActivityFragment;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.Splashscreen;
import com.solladex.pub.DigitalEditions.edicola.Edicola;

import it.taldalor.DSApplication;
import it.taldalor.solladex.controls.CountrySelector;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.SimpleResponse;
import it.taldalor.utility.Alert;

import java.util.HashMap;

/**
 * Implements CountrySelector.CountrySelectorEvent so the selector can call initCompleted back once
 * it has loaded.
 */
public class LoginRegisterFragment extends Fragment implements CountrySelector.CountrySelectorEvent {
    public static final String TAG = "LoginRegisterFragment";

    private TextView txtCountry;
    private TextView lblCountry;
    private TextView txtBirthdate;
    private Button btnRegister;
    /**
     * Created in onCreateView on the thread that builds the view, so runnables posted from
     * initCompleted run there; onDestroy clears it.
     */
    private Handler handler;
    private CountrySelector countrySelector;

    private TextView lblName;
    private TextView lblSurname;
    private TextView lblEmail;
    private TextView lblPassword;
    private TextView lblConfirmPassword;
    private TextView lblBirthdate;
    private TextView lblGender;
    private TextView lblCity;
    private TextView lblMandatoryFields;
    private EditText txtName;
    private EditText txtSurname;
    private EditText txtEmail;
    private EditText txtPassword;
    private EditText txtConfirmPassword;
    private EditText txtCity;
    private RadioGroup radioGender;
    private RadioGroup radioInformation1;
    private RadioGroup radioInformation2;
    private RadioGroup radioInformation3;

    /**
     * Null until the user picks a date; otherwise holds {year, zero-based month, day} as
     * DatePickerDialog reports them.
     */
    private int[] selectedDate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_register_fragment, container, false);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The host must be an AppCompatActivity or this cast throws; the layout's toolbar becomes
        // the action bar with an empty title and an up arrow.
        appCompatActivity.setSupportActionBar(toolbar);
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setTitle(null);
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            appCompatActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // INIT
        handler = new Handler();


        // LABELS
        lblCountry      = (TextView) view.findViewById(R.id.lblCountry);
        lblName         = (TextView) view.findViewById(R.id.lblName);
        lblSurname      = (TextView) view.findViewById(R.id.lblSurname);
        lblEmail        = (TextView) view.findViewById(R.id.lblEmail);
        lblPassword     = (TextView) view.findViewById(R.id.lblPassword);
        lblConfirmPassword = (TextView) view.findViewById(R.id.lblPasswordConfirmation);
        lblGender       = (TextView) view.findViewById(R.id.lblGender);
        lblBirthdate    = (TextView) view.findViewById(R.id.lblBirthdate);
        lblCity         = (TextView) view.findViewById(R.id.lblCity);
        lblMandatoryFields = (TextView) view.findViewById(R.id.lblMandatoryFields);

        // Marks the five required fields with a plain asterisk before any validation has run.
        initLabels();

        // TEXT BOXES
        txtBirthdate = (TextView) view.findViewById(R.id.btn_birthdate);
        txtCountry = (TextView) view.findViewById(R.id.txt_country);
        txtName = (EditText) view.findViewById(R.id.edtName);
        txtSurname = (EditText) view.findViewById(R.id.edtSurname);
        txtEmail = (EditText) view.findViewById(R.id.edtEmail);
        txtPassword = (EditText) view.findViewById(R.id.edtPassword);
        txtConfirmPassword = (EditText) view.findViewById(R.id.edtPasswordConfirmation);
        txtCity = (EditText) view.findViewById(R.id.edtCity);

        // Country and birthdate are text views that open a dialog on tap instead of taking typed
        // input.
        txtCountry.setOnClickListener(buttonHandler);
        txtBirthdate.setOnClickListener(buttonHandler);

        radioGender = (RadioGroup) view.findViewById(R.id.radioGender);
        radioInformation1 = (RadioGroup) view.findViewById(R.id.radioInformativa1);
        radioInformation2 = (RadioGroup) view.findViewById(R.id.radioInformativa2);
        radioInformation3 = (RadioGroup) view.findViewById(R.id.radioInformativa3);

        // BUTTON
        btnRegister = (Button) view.findViewById(R.id.btn_login);
        btnRegister.setOnClickListener(buttonHandler);

        // Uses the container's context, so the fragment must be inflated into a non-null parent.
        countrySelector = new CountrySelector(container.getContext(), txtCountry, this);

        DSApplication.sendScreen("Register");

        return view;
    }

    private void initLabels() {
        setText(lblEmail, R.string.REGISTRATION_FORM_FIELD_EMAIL_TEXT, true);
        setText(lblName, R.string.REGISTRATION_FORM_FIELD_NAME_TEXT, true);
        setText(lblSurname, R.string.REGISTRATION_FORM_FIELD_SURNAME_TEXT, true);
        setText(lblPassword, R.string.REGISTRATION_FORM_FIELD_PASSWORD_TEXT, true);
        setText(lblConfirmPassword, R.string.REGISTRATION_FORM_FIELD_CONFIRM_PASSWORD_TEXT, true);
    }

    /**
     * Appends a required-field asterisk to the label text, red when valida is false; a blank
     * email, for example, turns its label into the email text followed by a red star.
     * Html.fromHtml is needed so the font tag renders.
     */
    private void setText(TextView text, int stringID, boolean valida) {
        String error;
        error = getResources().getString(stringID) + (!valida?" <font color='#ff0000'>*</font>":" *");
        text.setText(Html.fromHtml(error));
    }

    /**
     * Unlike setText, adds no asterisk and, when valida is false, colours the whole string red.
     */
    private void setTextColor(TextView text, int stringID, boolean valida) {
        String error;
        error = getResources().getString(stringID);
        if(!valida) error=String.format("%s" + error + "%s", "<font color='#ff0000'>", "</font>");
        text.setText(Html.fromHtml(error));
    }

    /**
     * One listener shared by the three clickable views, told apart by view id; any other id does
     * nothing.
     */
    private View.OnClickListener buttonHandler = new View.OnClickListener() {
        public void onClick(final View view) {
            final int id = view.getId();
            switch (id) {
                case R.id.btn_login:
                    register();
                    break;
                case R.id.txt_country:
                    countrySelector.openCountryDialog();
                    break;
                case R.id.btn_birthdate:
                    showDatePickerDialog();
                    break;
            }
        }
    };

    /**
     * Every required label is refreshed on each attempt, so a field fixed since the last try loses
     * its red asterisk. Name, surname, email and both passwords are required; city, gender,
     * birthdate and the three consent groups are optional.
     */
    private void register() {
        boolean emailOk = isValidText(txtEmail);
        setText(lblEmail, R.string.REGISTRATION_FORM_FIELD_EMAIL_TEXT, emailOk);

        boolean nameOk = isValidText(txtName);
        setText(lblName, R.string.REGISTRATION_FORM_FIELD_NAME_TEXT, nameOk);

        boolean surnameOk = isValidText(txtSurname);
        setText(lblSurname, R.string.REGISTRATION_FORM_FIELD_SURNAME_TEXT, surnameOk);

        boolean passwordOk = isValidText(txtPassword);
        setText(lblPassword, R.string.REGISTRATION_FORM_FIELD_PASSWORD_TEXT, passwordOk);

        boolean confirmOk = isValidText(txtConfirmPassword);
        setText(lblConfirmPassword, R.string.REGISTRATION_FORM_FIELD_CONFIRM_PASSWORD_TEXT, confirmOk);

        // Compares the untrimmed text while the required checks trim it; two empty boxes count as
        // matching and are then caught by fieldsOk.
        boolean PasswordConfirm = txtConfirmPassword.getText().toString().equals(txtPassword.getText().toString());

        boolean fieldsOk = passwordOk && nameOk && surnameOk && confirmOk && emailOk;
        setTextColor(lblMandatoryFields, R.string.REGISTRATION_FORM_ERROR_MANDATORY_TEXT, fieldsOk);

        // Only one failure is reported per tap: a password mismatch shows an alert and stops
        // before the country and required-field checks, and an unselected country stops before the
        // request even when all fields are filled.
        if (!PasswordConfirm) {
            Alert.customAlert(getContext(), R.string.ALERT_REGISTRATION_PASSWORD_ERROR_MESSAGE).show();
        }
        else if (!countrySelector.isCountrySelected()) {
            setText(lblCountry, R.string.REGISTRATION_FORM_FIELD_COUNTRY_TEXT, false);
        }
        else if (fieldsOk) {
            String gender = "";
            // -1 means no button is checked, leaving gender as an empty string; any checked button
            // other than male is sent as "F".
            if (radioGender.getCheckedRadioButtonId() != -1) {
                boolean male = radioGender.getCheckedRadioButtonId() == R.id.radio_gender_male;
                if (male) {
                    gender = "M";
                } else {
                    gender = "F";
                }
            }
            Context context = getContext();
            String email = getText(txtEmail);
            // Empty string when no date was picked, otherwise year-month-day with a one-based
            // month.
            String birthdate = getDate();
            String name = getText(txtName);
            String surname = getText(txtSurname);
            String city = getText(txtCity);
            String country = countrySelector.getCountryCode();
            // Each consent is true only when the first button of its group is checked; an
            // unchecked group sends false.
            boolean autorizza1 = radioInformation1.getCheckedRadioButtonId() == R.id.inf1_button1;
            boolean autorizza2 = radioInformation2.getCheckedRadioButtonId() == R.id.inf2_button1;
            boolean autorizza3 = radioInformation3.getCheckedRadioButtonId() == R.id.inf3_button_1;

            Class<SimpleResponse> classResponse = SimpleResponse.class;
            // The password is trimmed like the other text fields before it is sent.
            HashMap<String, String> params = KabotoHandler.getParamsRegister(context, email, birthdate, name, surname, gender, city, country, autorizza1, autorizza2, autorizza3, getText(txtPassword));
            Bundle bundle = ActivityLoader.createBundle(classResponse, params);

            // The loader activity shows the loading message and performs the request; its reply
            // returns to onActivityResult under REGISTER_REQUEST_CODE.
            Intent intent = ActivityLoader.newInstance(getContext(), ActivityLoader.REGISTER_REQUEST_CODE, R.string.REGISTRATION_LOADING_MESSAGE_TEXT, bundle);
            startActivityForResult(intent, ActivityLoader.REGISTER_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, leaving the form as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ActivityLoader.REGISTER_REQUEST_CODE) {
                // The loader puts its reply under "ARG_RESPONSE"; a null or not-ok reply keeps the
                // user on the form with no message from here.
                SimpleResponse response = (SimpleResponse) data.getSerializableExtra("ARG_RESPONSE");
                if (response != null && response.isOk()) {
                    DSApplication.sendScreen("Register/Success");
                    ((AppCompatActivityFragment) getActivity()).goBackStack();
                }
            }
            else if (requestCode == Splashscreen.REQUEST_CODE) {
                // Opens the Edicola screen when the splash screen returns RESULT_OK.
                startActivity(Edicola.newInstance(getContext()));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getText(TextView textView) {
        return textView.getText().toString().trim();
    }

    private boolean isValidText(TextView textView) {
        // A field holding only spaces counts as empty.
        return !textView.getText().toString().trim().equalsIgnoreCase("");
    }

    private String getDateString() {
        // Display form day/month/year with the month made one-based; e.g. {1990, 0, 5} shows as
        // "5/1/1990", with no zero-padding.
        return String.format("%s/%s/%s", selectedDate[2], selectedDate[1] + 1, selectedDate[0]);
    }

    private String getDate() {
        if (selectedDate == null) {
            return "";
        }
        // Request form year-month-day; e.g. {1990, 0, 5} becomes "1990-1-5", again without
        // padding.
        return String.format("%s-%s-%s", selectedDate[0], selectedDate[1] + 1, selectedDate[2]);
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stores the raw zero-based month; both formatters add one when producing text.
            selectedDate = new int[]{year, monthOfYear, dayOfMonth};
            txtBirthdate.setText(getDateString());
        }
    };

    public void showDatePickerDialog() {
        // Reopening the picker starts from the last chosen date; before any choice it starts at
        // the fixed default below.
        int[] date = selectedDate;
        if (date == null) {
            // default 16 June 1925 (month is zero-based)
            date = new int[]{1925, 5, 16};
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.CustomDatePicker, onDateSetListener, date[0], date[1], date[2]);
        datePickerDialog.show();
    }

    @Override
    public void initCompleted(final String defaultCountry) {
        // Posted through the handler so the text view is updated on the handler's thread; it shows
        // the placeholder prompt rather than defaultCountry.
        handler.post(new Runnable() {
            @Override
            public void run() {
                txtCountry.setText(R.string.REGISTRATION_FORM_FIELD_COUNTRY_PLACEHOLDER_TEXT);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Passing null drops every pending runnable, so initCompleted cannot update views after
        // the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
