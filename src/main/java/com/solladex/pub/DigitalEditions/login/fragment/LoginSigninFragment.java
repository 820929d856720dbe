/*
 * Shows the sign-in form and routes its buttons to the host activity. The toolbar becomes the
 * host's action bar, and the privacy and forgot-password links are drawn underlined. One click
 * listener handles all four buttons. Registration, privacy and forgot-password go to the host
 * through ILoginFragmentEvents, while sign-in is checked and performed through LoginActivity's
 * static methods.
 */
package com.solladex.pub.DigitalEditions.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.login.ILoginFragmentEvents;
import com.solladex.pub.DigitalEditions.login.LoginActivity;

import it.taldalor.utility.AnimationUtils;

public class LoginSigninFragment extends Fragment {

    private EditText editUsername;
    private EditText editPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_signin_fragment, container, false);

        // The host must be an AppCompatActivity for this cast to succeed.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        appCompatActivity.setSupportActionBar(toolbar);
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setTitle(null);
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            appCompatActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Button btnFreeAccount = (Button) view.findViewById(R.id.btn_free_account);
        Button btnLogin = (Button) view.findViewById(R.id.btn_login);
        TextView btnPrivacy = (TextView) view.findViewById(R.id.btn_privacy);
        TextView forgotPassword = (TextView) view.findViewById(R.id.forgot_password);
        editUsername = (EditText) view.findViewById(R.id.edit_username);
        editPassword = (EditText) view.findViewById(R.id.edit_password);

        String privacyText = getString(R.string.FOOTER_BUTTON_PRIVACY_TEXT);
        // Wraps the localized text in u tags so Html.fromHtml renders it underlined like a link.
        btnPrivacy.setText(Html.fromHtml(String.format("<u>%s</u>", privacyText)));

        btnFreeAccount.setOnClickListener(buttonHandler);
        btnPrivacy.setOnClickListener(buttonHandler);
        btnLogin.setOnClickListener(buttonHandler);
        forgotPassword.setOnClickListener(buttonHandler);

        btnFreeAccount.setSelected(true);

        String forgot = getString(R.string.LOGIN_BUTTON_FORGOT_PASSWORD_TEXT);
        forgotPassword.setText(Html.fromHtml(String.format("<u>%s</u>", forgot)));

        return view;
    }

    private View.OnClickListener buttonHandler = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();

            // If the host does not implement ILoginFragmentEvents, every button does nothing,
            // sign-in included.
            if (getActivity() instanceof ILoginFragmentEvents) {

                ILoginFragmentEvents router = (ILoginFragmentEvents) getActivity();

                switch (id) {
                    case R.id.btn_free_account:
                        router.onRegistrationClick();
                        break;
                    case R.id.btn_privacy:
                        router.onPrivacyClick();
                        break;
                    case R.id.btn_login:
                        login();
                        break;
                    case R.id.forgot_password:
                        // The fade runs on the tapped link before the host handles the request.
                        AnimationUtils.fadeIn(view);
                        router.onForgotPasswordClick();
                        break;
                    default:
                        break;
                }
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adds nothing to the base handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void login() {
        // Username and password are passed exactly as typed, without trimming.
        String username = editUsername.getText().toString();
        String password = editPassword.getText().toString();

        // checkLogin decides whether the entered values are acceptable; login runs only when it
        // returns true.
        if (LoginActivity.checkLogin(getActivity(), username, password)) {
            LoginActivity.login(getActivity(), username, password);
        }
    }

}
