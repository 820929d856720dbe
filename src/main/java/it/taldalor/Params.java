/*
 * Builds the three server addresses from one base string, at class load and again on each
 * setServer call. It also keeps the fixed action names that the request code pairs with them.
 */
package it.taldalor;

import android.os.Build;

/**
 * Indirizzi del server dei contenuti e valori ctx/act delle chiamate a kaboto.
 * Il server e' questa macchina: la property di sistema "kaboto.server" (o setServer) lo cambia.
 */
public class Params {

	public static String URL_KABOTO;
	public static String URL_DEPLOY;
	public static String URL_DEPLOY_KOLUMBUS;

	/**
	 * The %s is filled with a collection's Play Store id by String.format in
	 * AEdicola.openCollection.
	 */
	public static final String URL_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=%s";

	static {
		setServer(System.getProperty("kaboto.server", "http://localhost:8080"));
	}

	/**
	 * The base is joined as given, with no slash added or removed: a base S gives S +
	 * "/service/service.php", S + "/deploy/" and S + "/kolumbus/". The fields are public and not
	 * final, so code that reads them after this call sees the new base.
	 */
	public static void setServer(String server) {
		URL_KABOTO = server + "/service/service.php";
		URL_DEPLOY = server + "/deploy/";
		URL_DEPLOY_KOLUMBUS = server + "/kolumbus/";
	}

	public static String getUserAgent() {
		// Ends with the device's Android release string: a release of 9 gives
		// "DigitalEditions/Android 9".
		return "DigitalEditions/Android " + Build.VERSION.RELEASE;
	}

	public static class DEVICE {
		public static final String ACT = "device";
		public static final String ACT_COLLECTION = "collection";
		public static final String ACT_PUSH = "getpush";
		public static final String ACT_REG_PUSH = "regpush";
		public static final String ACT_BIND = "bind";
		public static final String ACT_UNBIND = "unbind";
		public static final String ACT_LOGIN = "login";
		/**
		 * Same value as KOLUMBUS.ACT_TIMONE, under a different ACT.
		 */
		public static final String ACT_TIMONE = "timone";
		public static final String ACT_PURCHASE = "purchase";
		public static final String ACT_PROFILE_URL = "profileurl";
		public static final String ACT_SET_AVATAR = "setavatar";
	}

	public static class KOLUMBUS {
		public static final String ACT = "kolumbus";
		public static final String ACT_TIMONE = "timone";
	}

	public static class PRODMAN {
		public static final String ACT = "prodman";
		public static final String ACT_CATEGORIES = "categories";
		public static final String ACT_TYPE = "type";
		public static final String ACT_CATEGORY = "category";
		public static final String ACT_COUNTRIES = "countries";
		public static final String ACT_FEATURED = "featured";
	}

	public static class USER {
		public static final String ACT = "user";
		public static final String ACT_GET_BOOKMARKS = "getbookmarks";
		public static final String ACT_SAVE_BOOKMARKS = "savebookmarks";
		public static final String ACT_LIBRARY = "library";
		public static final String ACT_REGISTRATION = "registration";
	}
}
