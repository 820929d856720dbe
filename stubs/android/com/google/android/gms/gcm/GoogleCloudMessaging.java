// Stands in for Google Cloud Messaging: register gives this install's registration id, made from
// its device id, without a push service.
package com.google.android.gms.gcm;

import android.content.Context;

import it.taldalor.utility.UUIDHandler;

import java.io.IOException;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		return "gcm-" + UUIDHandler.getDeviceId(context);
	}
}
