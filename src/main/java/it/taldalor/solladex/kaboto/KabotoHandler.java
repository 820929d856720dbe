/*
 * Builds the parameter maps for a backend's catalogue, device, user, push and purchase calls, and
 * runs the purchase verification request. Every map begins with getBasicParams (app id, version
 * name, device type, platform and device id). getDefaultParams adds the "act" and "ctx" keys, and
 * the per-call builders add country keys and call-specific keys on top. A later put replaces an
 * earlier value for the same key. googlepay is the only method here that starts a request, and it
 * reports the outcome through KabotoEvents.
 */
package it.taldalor.solladex.kaboto;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import it.taldalor.Params;
import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.kaboto.response.KabotoEvents;
import it.taldalor.solladex.kaboto.response.KabotoPurchase;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.Country;
import it.taldalor.downloader.jsondownloader.DownloadJSON;
import it.taldalor.downloader.jsondownloader.inferfaces.IParser;
import it.taldalor.hydra.R;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class KabotoHandler {

	private static final String TAG = KabotoHandler.class.getSimpleName();

	/**
	 * Stores act under "act" and ctrl under "ctx". The four getParams group helpers differ only in
	 * the ctx value they pass.
	 */
	private static HashMap<String, String> getDefaultParams(Context context, String act, String ctrl) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("act", act);
		params.put("ctx", ctrl);
		return getBasicParams(context, params);
	}

	/**
	 * Fills and returns the same map it was given. If the package lookup fails, it throws before
	 * any put, so none of the basic keys are added.
	 */
	private static HashMap<String, String> getBasicParams(Context context, HashMap<String, String> params) {
		try {
			final String appID = context.getPackageName();
			final String appVersion = context.getPackageManager().getPackageInfo(appID, 0).versionName;
			params.put("appid", appID);
			params.put("appv", appVersion);
			params.put("devicetype", "android");
			params.put("platform", "google");
			params.put("deviceid", UUIDHandler.getDeviceId(context));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Produces "&key=value" pairs with each value URL-encoded as UTF-8, for example
	 * "&appid=...&store=google". It starts with "&" so it can be appended after an existing query.
	 * The order follows HashMap iteration and keys are not encoded.
	 */
	public static String getQueryString(Context context) {
		String queryString = "";
		HashMap<String, String> params = getBasicParams(context, new HashMap<String, String>());
		params = addCountryParams(context, params);

		for (String key : params.keySet()) {
			try {
				queryString += "&" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return queryString;
	}

	/**
	 * Adds the default country's ISO code as "sic" and its id as "country", the app's configured
	 * language as "locale", the store, and the device language as "devicelang". It changes and
	 * returns the map it was given.
	 */
	public static HashMap<String, String> addCountryParams(Context context, HashMap<String, String> params) {
		Country country = SettingsHandler.getDefaultCountry(context);
		params.put("sic", country.getIso_code());
		params.put("locale", context.getResources().getString(R.string.CONFIG_LANGUAGE_ISO_CODE));
		params.put("store", "google");
		params.put("devicelang", Locale.getDefault().getLanguage());
		params.put("country", country.getId());
		return params;
	}

	public static HashMap<String, String> getParamsCategories(Context context) {
		return addCountryParams(context, getParamsProdman(context, Params.PRODMAN.ACT_CATEGORIES));
	}

	public static HashMap<String, String> getParamsType(Context context, String typeCode) {
		HashMap<String, String> params = getParamsProdman(context, Params.PRODMAN.ACT_TYPE);
		params = addCountryParams(context, params);
		params.put("type", typeCode);
		return params;
	}

	public static HashMap<String, String> getParamsCategory(Context context, String categoryId) {
		HashMap<String, String> params = getParamsProdman(context, Params.PRODMAN.ACT_CATEGORY);
		params = addCountryParams(context, params);
		params.put("category", categoryId);
		return params;
	}

	public static HashMap<String, String> getParamsCountries(Context context) {
		// Unlike the other catalogue calls, the country list request carries no country keys.
		return getParamsProdman(context, Params.PRODMAN.ACT_COUNTRIES);
	}

	public static HashMap<String, String> getParamsFeatured(Context context) {
		return addCountryParams(context, getParamsProdman(context, Params.PRODMAN.ACT_FEATURED));
	}

	public static HashMap<String, String> getParamsCollectionDetail(Context context, String collectionCode) {
		HashMap<String, String> params = getParamsDevice(context, Params.DEVICE.ACT_COLLECTION);
		params = addCountryParams(context, params);
		params.put("collection", collectionCode);
		return params;
	}

	public static HashMap<String, String> getParamsGetPush(Context context) {
		return getParamsDevice(context, Params.DEVICE.ACT_PUSH);
	}

	public static HashMap<String, String> getParamsRegPush(Context context, String registrationId) {
		HashMap<String, String> params = getParamsDevice(context, Params.DEVICE.ACT_REG_PUSH);
		params = addCountryParams(context, params);
		params.put("deviceosn", "android");
		params.put("deviceosv", String.valueOf(Build.VERSION.SDK_INT));
		params.put("devicemodel", Utility.getDeviceName());
		params.put("token", registrationId);
		return params;
	}

	public static HashMap<String, String> getParamsGetBookmarks(Context context) {
		return getParamsUser(context, Params.USER.ACT_GET_BOOKMARKS);
	}

	public static HashMap<String, String> getParamsSaveBookmarks(Context context) {
		return getParamsUser(context, Params.USER.ACT_SAVE_BOOKMARKS);
	}

	public static HashMap<String, String> getParamsBind(Context context, String username, String password) {
		HashMap<String, String> params = getParamsDevice(context, Params.DEVICE.ACT_BIND);
		params = addCountryParams(context, params);
		params.put("username", username);
		params.put("password", password);
		return params;
	}

	public static HashMap<String, String> getParamsUnbind(Context context) {
		return addCountryParams(context, getParamsDevice(context, Params.DEVICE.ACT_UNBIND));
	}

	public static HashMap<String, String> getParamsLogin(Context context) {
		HashMap<String, String> params = getParamsDevice(context, Params.DEVICE.ACT_LOGIN);
		return addCountryParams(context, params);
	}

	public static HashMap<String, String> getParamsDevice(Context context, String act) {
		return getDefaultParams(context, act, Params.DEVICE.ACT);
	}

	public static HashMap<String, String> getParamsKolumbus(Context context, String act) {
		return getDefaultParams(context, act, Params.KOLUMBUS.ACT);
	}

	public static HashMap<String, String> getParamsProdman(Context context, String act) {
		return getDefaultParams(context, act, Params.PRODMAN.ACT);
	}

	public static HashMap<String, String> getParamsUser(Context context, String act) {
		return getDefaultParams(context, act, Params.USER.ACT);
	}

	public static HashMap<String, String> getParamsMyLibrary(Context context) {
		HashMap<String, String> params = getParamsUser(context, Params.USER.ACT_LIBRARY);
		params = addCountryParams(context, params);
		return params;
	}

	public static HashMap<String, String> getParamsTimone(Context context, Book book) {
		// Sends the book's collection code, code and issue as newspaper, edition and issue.
		return getParamsTimone(context, book.getCollectionCode(), book.getCode(), book.getIssue());
	}

	public static HashMap<String, String> getParamsTimone(Context context, String collectionCode, String code, String issue) {
		// Timone requests add no country or locale keys.
		HashMap<String, String> params = getParamsDevice(context, Params.DEVICE.ACT_TIMONE);
		params.put("newspaper", collectionCode);
		params.put("edition", code);
		params.put("issue", issue);
		return params;
	}

	/**
	 * Uses the same keys as getParamsTimone, but under the Kolumbus ctx and with the newspaper
	 * code taken from the CollectionInfo.
	 */
	public static HashMap<String, String> getParamsTimoneKbs(Context context, CollectionInfo collection, Book book) {
		HashMap<String, String> params = getParamsKolumbus(context, Params.KOLUMBUS.ACT_TIMONE);
		params.put("newspaper", collection.getCode());
		params.put("edition", book.getCode());
		params.put("issue", book.getIssue());
		return params;
	}

	/**
	 * signedData must be JSON containing purchaseToken and productId, or a JSONException
	 * propagates. The control code is the MD5 of the current time in milliseconds. The hash is the
	 * MD5 of device id, product id, control code and a fixed suffix joined with ":", so each
	 * request carries a fresh code and a hash tied to it.
	 */
	public static HashMap<String, String> getParamsPurchase(Context context, String signature, String signedData) throws JSONException {
		HashMap<String, String> params = getParamsDevice(context, Params.DEVICE.ACT_PURCHASE);

		final JSONObject receiptSignedData = new JSONObject(signedData);
		final long time = System.currentTimeMillis();
		final String controlCode = Utility.MD5(String.valueOf(time));
		final String token = receiptSignedData.getString("purchaseToken");
		final String sku = receiptSignedData.getString("productId");
		final String deviceID = UUIDHandler.getDeviceId(context);
		final String hash = Utility.MD5(deviceID + ":" + sku + ":" + controlCode + ":secret");

		params.put("cntrlcd", controlCode);
		params.put("hash", hash);
		params.put("productid", sku);
		params.put("signed_data", signedData);
		params.put("signature", signature);
		params.put("purchasetoken", token);
		return params;
	}

	public static HashMap<String, String> getParamsEditProfile(Context context) {
		HashMap<String, String> params = getParamsDevice(context, Params.DEVICE.ACT_PROFILE_URL);
		// Adds the Base64 credentials stored in settings.
		params.put("b64cred", SettingsHandler.getB64Cred(context));
		return params;
	}

	public static HashMap<String, String> getParamsForgotPassword(Context context) {
		// Uses the same action as the profile edit, but flags a password reset instead of sending
		// credentials.
		HashMap<String, String> params = getParamsDevice(context, Params.DEVICE.ACT_PROFILE_URL);
		params.put("forgot", "password");
		return params;
	}

	public static HashMap<String, String> getParamsAvatar(Context context, String base64) {
		HashMap<String, String> params = getParamsDevice(context, Params.DEVICE.ACT_SET_AVATAR);
		params = addCountryParams(context, params);
		params.put("avatar", base64);
		return params;
	}

	public static HashMap<String, String> getParamsRegister(Context context, String email, String dob, String name, String surname, String gender, String city, String country, boolean privacy1, boolean privacy2, boolean privacy3, String password) {
		HashMap<String, String> params = getParamsUser(context, Params.USER.ACT_REGISTRATION);
		params = addCountryParams(context, params);
		params.put("username", email);
		params.put("birthdate", dob);
		params.put("firstname", name);
		params.put("surname", surname);
		params.put("gender", gender);
		params.put("city", city);
		// Replaces the "country" value that addCountryParams set from the default country with the
		// user's choice, so this put must follow addCountryParams.
		params.put("country", country);
		// Boolean consents are sent as "1" or "0".
		params.put("privacy1", privacy1 ? "1" : "0");
		params.put("privacy2", privacy2 ? "1" : "0");
		params.put("privacy3", privacy3 ? "1" : "0");
		params.put("password", password);
		return params;
	}

	/**
	 * product is the signed purchase JSON and becomes signedData. A malformed value throws
	 * JSONException before any request starts. The response is parsed with KabotoPurchase and sent
	 * to responseOK, and any parse or status error calls responseKO.
	 */
	public static void googlepay(Context context, final KabotoEvents kabotoEvents, String signature, String product) throws JSONException {
		HashMap<String, String> params = getParamsPurchase(context, signature, product);
		params = addCountryParams(context, params);
		final DownloadJSON downloadJSON = new DownloadJSON(context, Params.URL_KABOTO, params, new KabotoPurchase());
		downloadJSON.setiParser(new IParser() {
			@Override
			public void parseCompleted(Object response) {
				kabotoEvents.responseOK(response);
			}

			@Override
			public void parseError(boolean isStatusError) {
				kabotoEvents.responseKO();
			}
		});
		downloadJSON.start();
	}
}
