/*
 * Starts the login screen and runs sign-in through ActivityLoader, whose result is read back and
 * saved with SettingsHandler. newInstance picks the smartphone or tablet activity by screen size.
 * On larger screens onCreate builds the form itself and sends every button through one listener to
 * the ILoginFragmentEvents methods. On normal screens, sign-in and registration open fragments
 * instead. onLoginClick checks the fields and calls login, and the result reaches
 * onActivityResult. There getLoginResponse stores the Login, and signInSuccessfull opens Edicola
 * with the online flag taken from the launch intent.
 */
package com.solladex.pub.DigitalEditions.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.ActivityLoader;
import com.solladex.pub.DigitalEditions.AppCompatActivityFragment;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.EdicolaPopupContainer;
import com.solladex.pub.DigitalEditions.login.fragment.LoginRegisterFragment;
import com.solladex.pub.DigitalEditions.login.fragment.LoginSigninFragment;

import it.taldalor.DSApplication;
import it.taldalor.Params;
import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.controls.WebchildProfile;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.Login;
import it.taldalor.utility.Alert;
import it.taldalor.utility.Utility;
import it.taldalor.utility.WebChild;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivityFragment implements ILoginFragmentEvents {
    /**
     * Read from the launch intent in onCreate, defaulting to false, and passed on to Edicola when
     * joining or after sign-in.
     */
    private boolean online = false;
    /**
     * Both fields are set only in onCreate on larger screens; on normal screens they stay null,
     * and onLoginClick opens a fragment there instead of reading them.
     */
    private EditText editPassword;
    private EditText editUsername;
    /**
     * One listener for all form buttons, mapping each view id to its interface callback; any other
     * id does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btn_login: {
                    onLoginClick();
                    break;
                }
                case R.id.forgot_password: {
                    onForgotPasswordClick();
                    break;
                }
                case R.id.btn_free_account: {
                    onRegistrationClick();
                    break;
                }
                case R.id.btn_joinnow: {
                    onJoinNowClick();
                    break;
                }
                case R.id.btn_privacy: {
                    onPrivacyClick();
                    break;
                }

            }

        }
    };

    /**
     * On a normal screen the intent targets LoginSmartphoneActivity, otherwise this class; the
     * online flag travels as the Edicola.ARG_ONLINE extra.
     */
    public static Intent newInstance(Context context, boolean online) {
        Intent intent;
        if (Utility.isNormalScreen(context))
            intent = new Intent(context, LoginSmartphoneActivity.class);
        else
            intent = new Intent(context, LoginActivity.class);
        DSApplication.sendScreen("Home");
        intent.putExtra(Edicola.ARG_ONLINE, online);
        // NEW_TASK with CLEAR_TASK starts the login screen as the root of a fresh task and drops
        // whatever activities were already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Asks ActivityLoader to run a Login request with the unbind parameters, showing the logout
     * loading message while it works.
     */
    private static Intent getIntentLogout(Context context)
    {
        int requestCode = ActivityLoader.LOGOUT_REQUEST_CODE;
        HashMap<String, String> map = KabotoHandler.getParamsUnbind(context);

        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_CLASS", Login.class);
        bundle.putSerializable("ARG_PARAMS", map);
        return ActivityLoader.newInstance(context, requestCode, R.string.LOGOUT_LOADING_MESSAGE_TEXT, bundle);
    }

    /**
     * Same as the logout intent but with bind parameters built from the entered credentials, under
     * the login request code and loading message.
     */
    private static Intent getIntentLogin(Context context, String username, String password)
    {
        int requestCode = ActivityLoader.LOGIN_REQUEST_CODE;
        HashMap<String,String> map = KabotoHandler.getParamsBind(context, username, password);
        Bundle bundle = ActivityLoader.createBundle(Login.class, map);
        return ActivityLoader.newInstance(context, requestCode, R.string.LOGIN_LOADING_MESSAGE_TEXT, bundle);
    }

    /**
     * The request code passed here must be LOGIN_REQUEST_CODE, the value getLoginResponse accepts,
     * or the response is ignored.
     */
    public static void login(Fragment fragment,String username, String password) {
        fragment.startActivityForResult(getIntentLogin(fragment.getActivity(), username, password), ActivityLoader.LOGIN_REQUEST_CODE);
    }

    /**
     * Uses LOGOUT_REQUEST_CODE, which getLoginResponse also accepts, so a successful logout
     * response is stored the same way.
     */
    public static void logout(Fragment fragment) {
        fragment.startActivityForResult(getIntentLogout(fragment.getActivity()), ActivityLoader.LOGOUT_REQUEST_CODE);

    }
    public static void login(Activity activity,String username, String password) {
        activity.startActivityForResult(getIntentLogin(activity, username, password), ActivityLoader.LOGIN_REQUEST_CODE);
    }

    /**
     * Returns null unless the result is RESULT_OK for the login or logout code. For example,
     * RESULT_CANCELED gives null and saves nothing. Otherwise it reads the "ARG_RESPONSE" extra
     * and saves any non-null Login. The intent must be non-null in that case, since it is
     * dereferenced.
     */
    public static Login getLoginResponse(Context context, int requestCode, int resultCode, Intent intent)
    {
        Login login = null;
        if(resultCode == Activity.RESULT_OK  && (requestCode == ActivityLoader.LOGIN_REQUEST_CODE || requestCode == ActivityLoader.LOGOUT_REQUEST_CODE  ))
        {
            login =  (Login) intent.getSerializableExtra("ARG_RESPONSE");
            if(login != null) {
                SettingsHandler.setLogin(context, login);
            }
        }
        return login;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any layout work so the flag is set whichever screen size follows.
        online = getIntent().getBooleanExtra(Edicola.ARG_ONLINE, false);
        // Only larger screens inflate the form here; on normal screens this method sets no content
        // view of its own.
        if (!Utility.isNormalScreen(this)) {

            setContentView(R.layout.activity_login);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);


            // The toolbar stays as the action bar but shows no title text.
            if (getSupportActionBar() != null) {
                //Remove Title
                getSupportActionBar().setTitle(null);
                getSupportActionBar().setDisplayShowTitleEnabled(false);

            }

            TextView btnPrivacy = (TextView) findViewById(R.id.btn_privacy);
            String text = getString(R.string.FOOTER_BUTTON_PRIVACY_TEXT);
            // Wrapping the text in u tags and passing it through Html.fromHtml underlines it. For
            // example, a label "Privacy" becomes "<u>Privacy</u>".
            btnPrivacy.setText(Html.fromHtml(String.format("<u>%s</u>", text)));

            TextView btnForgotPassword = (TextView) findViewById(R.id.forgot_password);
            Button btnFreeAccount = (Button) findViewById(R.id.btn_free_account);
            Button btnLogin = (Button) findViewById(R.id.btn_login);
            Button btnJoinnow = (Button) findViewById(R.id.btn_joinnow);


            btnPrivacy.setOnClickListener(onClickListener);
            btnFreeAccount.setOnClickListener(onClickListener);
            btnLogin.setOnClickListener(onClickListener);
            btnJoinnow.setOnClickListener(onClickListener);
            btnForgotPassword.setOnClickListener(onClickListener);
            // text is reused for the forgot-password label, underlined the same way as the privacy
            // link.
            text = getString(R.string.LOGIN_BUTTON_FORGOT_PASSWORD_TEXT);
            btnForgotPassword.setText(Html.fromHtml(String.format("<u>%s</u>", text)));

            // Kept in fields because onLoginClick reads them later on this screen size.
            editPassword = (EditText) findViewById(R.id.edit_password);
            editUsername = (EditText) findViewById(R.id.edit_username);
            View containerAnonymous = findViewById(R.id.container_anonymous);

            // GONE also frees the space the anonymous option would take when anonymous use is not
            // allowed.
            if (!SettingsHandler.isAllowedAnonymous(this))
                containerAnonymous.setVisibility(View.GONE);
            else
                containerAnonymous.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trims only for the emptiness test; callers still pass the untrimmed values on. For example,
     * a username of "  " fails and shows the empty-login alert. Both arguments must be non-null.
     */
    public static boolean checkLogin(Activity activity, String username, String password)
    {
        if (username.trim().equals("") || password.trim().equals("")) {
            Alert.customAlert(activity, R.string.ALERT_LOGIN_EMPTY_MESSAGE).show();
            return false;
        }
        return true;
    }

    @Override
    public void onLoginClick() {

        // On normal screens the form fields do not exist, so credentials are collected in
        // LoginSigninFragment.
        if(Utility.isNormalScreen(this))
        {
            openFragment(new LoginSigninFragment(), "LoginSmartphoneSigninFragment", true);
        }
        else {
            String username, password;

            username = editUsername.getText().toString();
            password = editPassword.getText().toString();
            // If the check passes, login starts ActivityLoader for a result, which arrives in
            // onActivityResult.
            if (checkLogin(this, username, password))
                login(this, username, password);
        }
    }

    @Override
    public void onRegistrationClick() {

        // As with login, normal screens use a fragment, and larger screens open registration
        // through EdicolaPopupContainer.
        if(Utility.isNormalScreen(this))
        {
            openFragment(new LoginRegisterFragment(), "LoginRegisterFragment", true);
        }
        else
            EdicolaPopupContainer.openRegistation(this);

    }

    @Override
    public void onPrivacyClick() {

        // The privacy page URL is the base URL with act=privacy, followed directly by whatever
        // getQueryString returns.
        String url = Params.URL_KABOTO + "?act=privacy" + KabotoHandler.getQueryString(this);
        startActivity(WebChild.getIntent(this, url, getString(R.string.FOOTER_BUTTON_PRIVACY_TEXT)));
    }

    @Override
    public void onJoinNowClick() {
        startActivity(Edicola.newInstance(this, online));
    }

    @Override
    public void onForgotPasswordClick() {
        startActivity(WebchildProfile.getIntent(this, WebchildProfile.TYPE.FORGOT_PASSWORD));
    }

    @Override
    public void signInSuccessfull() {
        // Called from onActivityResult once a Login response has been stored; it keeps the online
        // flag this screen was started with.
        startActivity(Edicola.newInstance(this, online));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-null result means a response was saved. It triggers the "sign in" event and then
        // the move to Edicola.
        Login login = getLoginResponse(this,requestCode, resultCode, data);
        if (login != null) {
            DSApplication.sendEvent("User", "sign in", "Registered");
            signInSuccessfull(); }



    }


}
