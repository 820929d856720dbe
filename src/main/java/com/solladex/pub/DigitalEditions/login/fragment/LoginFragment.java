/*
 * Inflates a login panel whose buttons hand clicks to the host activity through
 * ILoginFragmentEvents. If the host does not implement that interface, the clicks do nothing. The
 * anonymous option is hidden unless SettingsHandler allows anonymous use.
 */
package com.solladex.pub.DigitalEditions.login.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.login.ILoginFragmentEvents;

import it.taldalor.solladex.SettingsHandler;
import it.taldalor.utility.AnimationUtils;

public class LoginFragment extends Fragment {
    /**
     * The host is looked up on every click rather than cached, so the current activity always gets
     * the call. When the fragment is detached, getActivity() is null, instanceof is false, and the
     * click is ignored.
     */
    private View.OnClickListener buttonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                int id = view.getId();

            if(getActivity() instanceof ILoginFragmentEvents) {

                ILoginFragmentEvents events = (ILoginFragmentEvents)getActivity();
                switch (id) {
                    case R.id.btn_login:
                        events.onLoginClick();
                        break;
                    case R.id.forgot_password:
                        AnimationUtils.fadeIn(view);
                        events.onForgotPasswordClick();
                        break;
                    case R.id.btn_free_account:
                        events.onRegistrationClick();
                        break;
                    case R.id.btn_joinnow:
                        events.onJoinNowClick();
                        break;
                    case R.id.btn_privacy:
                        events.onPrivacyClick();
                        break;

                }

            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_login_fragment, container, false);

        Button btnLogin = (Button) v.findViewById(R.id.btn_login);
        Button btnFreeAccount = (Button) v.findViewById(R.id.btn_free_account);
        Button btnJoinNow = (Button) v.findViewById(R.id.btn_joinnow);
        TextView btnPrivacy = (TextView) v.findViewById(R.id.btn_privacy);
        String text = getString(R.string.FOOTER_BUTTON_PRIVACY_TEXT);
        // Underlines the privacy label by wrapping it in u tags, as the activity's own form does.
        btnPrivacy.setText(Html.fromHtml(String.format("<u>%s</u>", text)));

        btnLogin.setOnClickListener(buttonHandler);
        btnFreeAccount.setOnClickListener(buttonHandler);
        btnJoinNow.setOnClickListener(buttonHandler);
        btnPrivacy.setOnClickListener(buttonHandler);

        View containerAnonymous = v.findViewById(R.id.container_anonymous);

        // INVISIBLE hides the anonymous option but keeps its space, so the panel layout does not
        // shift, unlike GONE in LoginActivity.
        if(!SettingsHandler.isAllowedAnonymous(getContext()))
            containerAnonymous.setVisibility(View.INVISIBLE);
        else
            containerAnonymous.setVisibility(View.VISIBLE);

        return v;
    }
}
