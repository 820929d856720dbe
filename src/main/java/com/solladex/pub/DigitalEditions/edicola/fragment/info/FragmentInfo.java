/*
 * Shows the info screen: a toolbar with up navigation, buttons for store country, restoring
 * purchases, help, credits and logout, and an inline login form with registration and
 * forgot-password links. Every click goes through one listener that dispatches on the view id. The
 * saved login decides whether the form or the logout button is hidden. A login started here comes
 * back through onActivityResult, which then opens the library or reloads Edicola. Picking a
 * country in the selector calls back itemChanged, which asks the host events to change store.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.FragmentThread;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;
import com.solladex.pub.DigitalEditions.login.LoginActivity;

import it.taldalor.Params;
import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.controls.CountrySelectorAvailable;
import it.taldalor.solladex.controls.WebchildProfile;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.Login;
import it.taldalor.solladex.models.objects.Country;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.Utility;
import it.taldalor.utility.WebChild;

public class FragmentInfo extends FragmentThread implements CountrySelectorAvailable.CountryChangedEvent {
	public static final String TAG = "FragmentInfo";

	private View btnLogout, containerLogin;
	private EditText editUsername, editPassword;
	private CountrySelectorAvailable countrySelector;

	public static FragmentInfo newInstance() {
		return new FragmentInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CURRENT_STACK = "MyLibrary";
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		// The toolbar must be installed as the support action bar first, or getSupportActionBar
		// below would not return it for the title and up-button setup.
		activity.setSupportActionBar(toolbar);

		if (activity.getSupportActionBar() != null) {
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			activity.getSupportActionBar().setHomeButtonEnabled(true);
			activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
			activity.getSupportActionBar().setTitle(R.string.ME_HEADER_INFO_TEXT);
		}

		View btnChangedStore = view.findViewById(R.id.btn_changestore);
		View btnRestorePurchases = view.findViewById(R.id.btn_restorepurchases);
		View btnFaq = view.findViewById(R.id.btn_faq);
		View btnCredits = view.findViewById(R.id.btn_credits);
		btnLogout = view.findViewById(R.id.btn_logout);
		View btnLogin = view.findViewById(R.id.btn_login);
		View btnFreeAccount = view.findViewById(R.id.btn_free_account);
		containerLogin = view.findViewById(R.id.container_login);

		TextView forgotPassword = view.findViewById(R.id.forgot_password);
		String forgot = getString(R.string.LOGIN_BUTTON_FORGOT_PASSWORD_TEXT);
		// The localized label is wrapped in an underline HTML tag, and Html.fromHtml renders it
		// underlined so the text reads like a link.
		forgotPassword.setText(Html.fromHtml(String.format("<u>%s</u>", forgot)));

		editUsername = view.findViewById(R.id.edit_username);
		editPassword = view.findViewById(R.id.edit_password);

		// All these views share buttonHandler, so a new clickable view needs both a listener here
		// and a case in that handler's switch on the id.
		btnChangedStore.setOnClickListener(buttonHandler);
		btnFaq.setOnClickListener(buttonHandler);
		btnRestorePurchases.setOnClickListener(buttonHandler);
		btnCredits.setOnClickListener(buttonHandler);
		btnLogout.setOnClickListener(buttonHandler);
		btnLogin.setOnClickListener(buttonHandler);
		btnFreeAccount.setOnClickListener(buttonHandler);
		forgotPassword.setOnClickListener(buttonHandler);

		// The store button shows the icon of the saved default country. The selector opens its
		// dialog from that same button and reports a choice back to this fragment through
		// itemChanged.
		CountrySelectorAvailable.bindIcon(SettingsHandler.getDefaultCountry(container.getContext()), (Button) btnChangedStore);
		countrySelector = new CountrySelectorAvailable(getContext(), (Button) btnChangedStore);
		countrySelector.setEvent(this);

		bindView();
		return view;
	}

	/**
	 * Runs on each view creation. A saved login whose isLogged is true hides the login form. No
	 * saved login, or one that is not logged, hides the logout button instead. Visibility is never
	 * restored here, so this relies on a freshly inflated layout.
	 */
	private void bindView() {
		Login login = SettingsHandler.getLastLogin(getContext());
		boolean isLogged = login != null && login.isLogged();

		if (isLogged)
			containerLogin.setVisibility(View.GONE);
		else
			btnLogout.setVisibility(View.GONE);
	}

	/**
	 * Registration opens only when the host events are available; otherwise the click does
	 * nothing.
	 */
	private void btnFreeAccount() {

		if (getEvents() != null)
			getEvents().openRegistration();
	}

	@Override
	public void itemChanged(Country country) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				getEvents().changeStore();
			}
		});
	}

	/**
	 * These FragmentThread hooks are left empty and getResultCall returns null, because the screen
	 * is built entirely in onCreateView.
	 */
	@Override
	protected void beforeInit() {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initLoader() {

	}

	@Override
	protected <T> T getResultCall() {
		return null;
	}

	private View.OnClickListener buttonHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view plays the fade-in animation before its action runs.
			AnimationUtils.fadeIn(v);

			switch (v.getId()) {
				case R.id.btn_login:
					login();
					break;
				case R.id.forgot_password:
					startActivity(WebchildProfile.getIntent(getContext(), WebchildProfile.TYPE.FORGOT_PASSWORD));
					break;
				case R.id.btn_free_account:
					btnFreeAccount();
					break;
				case R.id.btn_changestore:
					countrySelector.openCountryDialog();
					break;
				// The host activity is cast straight to EdicolaEvents, so it must implement that
				// interface.
				case R.id.btn_restorepurchases:
					((EdicolaEvents) getActivity()).restorePurchases();
					break;
				// The help URL is Params.URL_KABOTO plus an act=help query and the parameters from
				// KabotoHandler.getQueryString. It opens in WebChild under the help title.
				case R.id.btn_faq:
					startActivity(WebChild.getIntent(getContext(),
							Params.URL_KABOTO + "?act=help" + KabotoHandler.getQueryString(getContext()),
							getString(R.string.NAVBAR_PROFILE_REGISTERED_HELP_TEXT)));
					break;
				case R.id.btn_credits:
					startActivity(WebChild.getIntent(getContext(),
							getString(R.string.POPOVER_CREDITS_TEXT), getString(R.string.POPOVER_CREDITS_TITLE_TEXT), true));
					break;
				case R.id.btn_logout:
					logout();
					break;
			}
		}
	};

	private void logout() {
		LoginActivity.logout(this);
	}

	/**
	 * LoginActivity.checkLogin validates the input first, and the login starts only if that check
	 * passes. The result arrives later in onActivityResult.
	 */
	private void login() {
		String username = editUsername.getText().toString();
		String password = editPassword.getText().toString();

		if (LoginActivity.checkLogin(getActivity(), username, password))
			LoginActivity.login(this, editUsername.getText().toString(), editPassword.getText().toString());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final Login login = LoginActivity.getLoginResponse(getContext(), requestCode, resultCode, data);

		if (login != null)
			if (Utility.isNormalScreen(getContext()))
				getEvents().openLibrary();
			else
				startActivity(Edicola.newInstanceReload(getContext(), true));
	}
}
