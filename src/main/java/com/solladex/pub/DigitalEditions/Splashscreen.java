/*
 * Runs the app's startup work on a background thread: it clears the call cache, prepares the
 * database, fetches countries, categories and login, starts queued downloads, warms cached calls,
 * syncs bookmarks and push data, and registers for push. ARG_TYPE picks the mode. TYPE_DEFAULT
 * shows the splash layout and then opens Edicola or LoginActivity depending on the login. Any
 * other type shows the loader layout with the ARG_TITLE message and returns the online state as an
 * activity result. The back button and the exit animation follow the same mode.
 */
package com.solladex.pub.DigitalEditions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.login.LoginActivity;

import it.taldalor.Params;
import it.taldalor.solladex.Database;
import it.taldalor.solladex.DatabaseDownloadQueue;
import it.taldalor.solladex.HandlerBookmark;
import it.taldalor.solladex.HandlerPush;
import it.taldalor.solladex.HandlerSearch;
import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.download.DownloadQueue;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.CountryList;
import it.taldalor.solladex.models.Featured;
import it.taldalor.solladex.models.ListCategories;
import it.taldalor.solladex.models.Login;
import it.taldalor.solladex.models.MyLibrary;
import it.taldalor.solladex.models.SimpleResponse;
import it.taldalor.solladex.push.PushAndroid;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.network.CheckNetworkConnection;

public class Splashscreen extends AppCompatActivity implements Runnable {

	private static final String TAG="Splashscreen";

	public static final int REQUEST_CODE = 10000;

	public static final int REQUEST_CODE_CHANGESTORE = 10001;
	public static final int TYPE_CHANGESTORE = 2;

	public static final int TYPE_RELOAD = 1;
	public static final int TYPE_DEFAULT = 0;

	/** 0 implica che parte la splashscreen, altrimenti si usa come loader */
	public static final String ARG_TYPE = "ARG_TYPE";
	private static final String ARG_TITLE = "ARG_TITLE";

	// riferimento per il caricamento iniziale
	private Handler handler;
	private Thread loadingThread;

	private int type;

	/**
	 * msg is a string resource id, resolved here and passed on as text.
	 */
	public static Intent getIntent(Context context, int type, int msg) {
		return getIntent(context, type, context.getString(msg));
	}

	public static Intent getIntent(Context context, int type, String msg) {
		Intent i = new Intent(context, Splashscreen.class);
		i.putExtra(ARG_TYPE, type);
		i.putExtra(ARG_TITLE, msg);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DSLog.d(TAG,"Chiamato onCreate "+TAG);

		type = getIntent().getIntExtra(ARG_TYPE, TYPE_DEFAULT);

		// Other types reuse the loader layout, set its message and skip the opening animation.
		if (type == TYPE_DEFAULT) {
			setContentView(R.layout.activity_splashscreen);
		} else {
			String value = getIntent().getStringExtra(ARG_TITLE);
			setContentView(R.layout.activity_loader);

			TextView tv = (TextView) findViewById(R.id.loading_message);
			tv.setText(value);

			// disattiva l'animazione di apertura dell'activity
			overridePendingTransition(0, 0);
		}

		handler = new Handler();

		loadingThread = new Thread(this);
		loadingThread.start();
	}


	@Override
	public void run() {
		Context context = getApplicationContext();

		DSLog.d(TAG, "Chiamato run " + TAG);

		// The cache is cleared before any call, so the callCached requests below start from an
		// empty cache.
		CallHandler.clearCache(context);
		// inizializzazione del database di base
		Database.initDB(context);

		DatabaseDownloadQueue.checkCollectionUser(context);

		// chiamate a kaboto: paesi, categorie e login
		CountryList countryList = CallHandler.callRetry(context, Params.URL_KABOTO, KabotoHandler.getParamsCountries(context), CountryList.class);
		// The country list fetched with callRetry sets the default country.
		SettingsHandler.setDefaultCountry(context, countryList);

		// The category list is requested, but the result is not kept in this method.
		CallHandler.callRetry(context, Params.URL_KABOTO, KabotoHandler.getParamsCategories(context), ListCategories.class);
		Login login = CallHandler.callRetry(context, Params.URL_KABOTO, KabotoHandler.getParamsLogin(context), Login.class);
		// If the login call returns null, the last saved login is used instead, so an offline
		// start can still open Edicola when that login was logged in.
		if (login != null) {
			SettingsHandler.setLogin(context, login);
		} else {
			login = SettingsHandler.getLastLogin(context);
		}

		HandlerSearch.downloadSearchDB(context);

		//reset the download queue
		DownloadQueue.resetQueue(context);
		//start the download queue
		DownloadQueue.resumeQueue(context);

		/*
		 * chiamate al server per warmup della cache della chiamata featured, mylibrary e della getPush
		 */
		CallHandler.callCached(context, Params.URL_KABOTO, KabotoHandler.getParamsFeatured(context), Featured.class);
		CallHandler.callCached(context, Params.URL_KABOTO, KabotoHandler.getParamsMyLibrary(context), MyLibrary.class);
		CallHandler.callCached(context, Params.URL_KABOTO, KabotoHandler.getParamsGetPush(context), SimpleResponse.class);

		HandlerBookmark.download(context);

		HandlerPush.download(context);

		// registrazione per le notifiche push
		PushAndroid.sendPushReg(context);

		// se il tipo e' diverso da 0 l'activity parte come activity di loading
		final boolean online = CheckNetworkConnection.isConnected(context);
		// online is read after all the calls above. TYPE_DEFAULT opens Edicola only for a login
		// that is present and logged in, and otherwise opens LoginActivity.
		if (type == TYPE_DEFAULT) {
			if (login != null && login.isLogged()) {
				startActivity(Edicola.newInstance(getApplicationContext(), online));
			} else {
				startActivity(LoginActivity.newInstance(getApplicationContext(), online));
			}
		} else {
			// Loader mode hands back the online flag under Edicola.ARG_ONLINE with RESULT_OK and
			// closes.
			Intent i = new Intent();
			i.putExtra(Edicola.ARG_ONLINE, online);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// In loader mode back is ignored, so the user cannot leave before the startup work ends.
		if (type == TYPE_DEFAULT) {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Matches onCreate: only loader mode skips the transition animation.
		if (type != TYPE_DEFAULT) {
			// disattiva l'animazione per l'uscita dall'activity
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		DSLog.d(TAG, "Chiamato onDestroy " + TAG);
		handler = null;
		// The worker thread is interrupted when the activity is destroyed; the handler reference
		// is dropped first.
		loadingThread.interrupt();
		loadingThread = null;
		super.onDestroy();
	}
}
