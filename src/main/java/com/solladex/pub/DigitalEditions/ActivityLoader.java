/*
 * Runs one network request on a background thread behind a full-screen loading screen and hands
 * the parsed response back to the caller as an activity result. A caller builds the request with
 * createBundle, which holds the parameter map and the response class, wraps it with newInstance
 * and starts this activity for a result. onCreate unpacks the bundle and starts run. run performs
 * the call, saves a country list after a login, and posts an alert to the main thread through the
 * handler. Dismissing the alert returns any response still held under ARG_RESPONSE with RESULT_OK,
 * then finishes.
 */
package com.solladex.pub.DigitalEditions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import it.taldalor.Params;
import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.CountryList;
import it.taldalor.solladex.models.Login;
import it.taldalor.solladex.models.Response;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.utility.Alert;

import java.util.HashMap;

/**
 * classe utilizzata per caricare i dati in rete, con possibilita' di inserire una dialog con un avviso
 */
public class ActivityLoader extends AppCompatActivity implements Runnable {

	private static final String ARG_BUNDLE = "ARG_BUNDLE";

	private static final String ARG_LOADING_MESSAGE = "ARG_LOADING_MESSAGE";
	private static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";

	public static final String ARG_CLASS = "ARG_CLASS";
	public static final String ARG_PARAMS = "ARG_PARAMS";

	public static final String ARG_RESPONSE = "ARG_RESPONSE";

	/**
	 * Request codes for callers; onCreate falls back to 1020 when the intent has no
	 * ARG_REQUEST_CODE.
	 */
	public static int DEFAULT_REQUEST_CODE = 1020;
	public static int LOGIN_REQUEST_CODE = 1021;
	public static int LOGOUT_REQUEST_CODE = 1022;
	public static int REGISTER_REQUEST_CODE = 1023;

	private int currentRequestCode;

	private HashMap<String, String> params;
	private Class paramClass;

	private Handler handler;
	private Thread thread;

	/**
	 * Written by the background thread in run and read by the dialog listener on the main thread;
	 * when it is null, no result is returned.
	 */
	private Response response;

	/**
	 * prepara l'intent per caricare i dati, possibilita' di cambiare il messaggio di attesa
	 */
	public static Intent newInstance(Context context, int requestCode, int loadingMessage, Bundle args) {
		Intent loader = new Intent(context, ActivityLoader.class);
		loader.putExtra(ARG_REQUEST_CODE, requestCode);
		loader.putExtra(ARG_BUNDLE, args);

		String message = null;
		// -1 means no custom message: ARG_LOADING_MESSAGE is stored as null and the layout keeps
		// its default text. Any other value is resolved as a string resource id.
		if(loadingMessage != -1) {
			message = context.getResources().getString(loadingMessage);
		}
		loader.putExtra(ARG_LOADING_MESSAGE, message);

		return loader;
	}

	public static Intent newInstance(Context context, int requestCode, Bundle args) {
		return ActivityLoader.newInstance(context, requestCode, -1, args);
	}

	/**
	 * crea il bundle da passare all'activity
	 */
	public static Bundle createBundle(Class paramClass, HashMap<String, String> params) {
		Bundle args = new Bundle();
		args.putSerializable(ActivityLoader.ARG_PARAMS, params);
		args.putSerializable(ActivityLoader.ARG_CLASS, paramClass);
		return args;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_loader);

		// Created on the main thread, so alerts posted from the worker thread show on the UI
		// thread.
		handler = new Handler();

		Intent i = getIntent();
		Bundle args = i.getBundleExtra(ARG_BUNDLE);
		// Requires the intent to carry the bundle from createBundle; without it args is null and
		// this line throws.
		params = (HashMap<String, String>) args.getSerializable(ARG_PARAMS);
		paramClass = (Class) args.getSerializable(ARG_CLASS);

		TextView textMsg = (TextView) findViewById(R.id.loading_message);
		currentRequestCode = getIntent().getIntExtra(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE);

		String message = getIntent().getStringExtra(ARG_LOADING_MESSAGE);
		if (textMsg != null && message != null) {
			textMsg.setText(message);
		}

		thread = new Thread(this);
		thread.start();

		// disattiva l'animazione di apertura dell'activity
		overridePendingTransition(0, 0);
	}

	@Override
	public void finish() {
		super.finish();
		// disattiva l'animazione per l'uscita dall'activity
		overridePendingTransition(0, 0);
	}

	@Override
	public void run() {
		// chiamata alla rete
		response = (Response) CallHandler.call(this, Params.URL_KABOTO, params, paramClass);
		// After a login response, a second call fetches the country list and saves it in settings
		// before any alert is shown.
		if(response instanceof Login){
			CountryList countryList = CallHandler.call(this, Params.URL_KABOTO, KabotoHandler.getParamsCountries(this), CountryList.class);
			SettingsHandler.setCountryList(this, countryList);
		}

		if(response != null){
			if(response.hasMsg()){
				showAlert(response.getMsg(), dismissDialogClick);
			}
			// A failed response is cleared, so the dismiss listener sets no result and the caller
			// gets RESULT_CANCELED. With no message there is no dialog to wait for, so the
			// activity finishes at once.
			if (!response.isOk()) {
				if (!response.hasMsg()) {
					response = null;
					finish();
				}
				response = null;
			}
		}else{
			// A null response is treated as a connection failure; dismissing this alert finishes
			// with no result.
			showAlert(getString(R.string.CONNECTION_ERROR_TITLE_TEXT), dismissDialogClick);
		}
	}

	/**
	 * chiude la dialog di avviso, restituisce l'eventuale risposta e termina l'activity
	 */
	private OnClickListener dismissDialogClick = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (response != null) {
				Intent i = new Intent();
				i.putExtra(ARG_RESPONSE, response);
				setResult(Activity.RESULT_OK, i);
			}
			finish();
		}
	};

	private void showAlert(final String message, final OnClickListener dismissDialogClick) {
		// run calls this from the worker thread, so the dialog is built and shown on the main
		// thread through the handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Alert.customAlert(ActivityLoader.this, message, dismissDialogClick, null).show();
			}
		});
	}
}
