/*
 * Registers the device with Google Cloud Messaging and sends the registration id to the server at
 * Params.URL_KABOTO, and checks whether Google Play services are usable on the device. sendPushReg
 * chains getRegistrationID with a network-only CallHandler.call whose parsed reply is discarded.
 */
package it.taldalor.solladex.push;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.taldalor.Params;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.SimpleResponse;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.utility.DSLog;

import java.io.IOException;
import java.util.HashMap;

public class PushAndroid {
	
	public static String TAG = "PushAndroid";
	/**
	 * Request code the Play services error dialog reports back to the activity with.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	// --------------------------------------------------------------------------------
	// --- Registra il dispositivo su GCM e invia il regid al server (solo se regid != null)
	// --------------------------------------------------------------------------------
	public static void sendPushReg(Context ctx){
		
		// GoogleCloudMessaging.register blocks on network I/O, so this must not run on the main
		// thread.
		String regid = getRegistrationID(ctx);
		
		// A failed registration leaves regid null and nothing is sent.
		if (regid != null) {
			HashMap<String, String> params = KabotoHandler.getParamsRegPush(ctx, regid);
			CallHandler.call(ctx, Params.URL_KABOTO, params, SimpleResponse.class);
		} 
	}
	
	
	/**
	 * Sender id passed to gcm.register; as a public mutable field it can be set before
	 * registering.
	 */
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Returns true only on SUCCESS; for a recoverable error it also shows the Play services dialog
	 * on the given activity.
	 */
	public static boolean checkPlayService(Activity mainactivity) {
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mainactivity);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, mainactivity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				DSLog.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	public static String getRegistrationID(Context ctx) {

		String regid = null;

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ctx);
		try {
			// An IOException is printed and the method returns null.
			regid = gcm.register(SENDER_ID);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return regid;
	}

}
