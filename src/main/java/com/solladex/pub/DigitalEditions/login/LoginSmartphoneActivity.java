package com.solladex.pub.DigitalEditions.login;

import android.os.Bundle;
import android.view.MenuItem;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.login.fragment.LoginFragment;

/**
 * Login screen for normal-size screens: LoginFragment's buttons, then the sign-in and
 * registration fragments that LoginActivity opens over it.
 */
public class LoginSmartphoneActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_fragment);
        if (savedInstanceState == null) {
            openFragment(new LoginFragment(), "LoginFragment", false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
