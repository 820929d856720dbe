package it.taldalor.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.Splashscreen;
import com.solladex.pub.DigitalEditions.edicola.Edicola;

import it.taldalor.ServerTestCase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests' paid store, bound by the tests alone where the app binds its billing service (the
 * stand-in of stubs/ answers unpaid): as Play answers, a buy intent for each product, then the
 * products owned.
 */
public class PaidBilling extends IInAppBillingService.Stub {

	/** sku -> type ("inapp" or "subs") */
	public final Map<String, String> owned = new LinkedHashMap<>();
	public final ArrayList<String> consumed = new ArrayList<>();
	public String sku;

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The paid store, bound from now on in place of the stand-in */
	public static PaidBilling bind() {
		PaidBilling billing = new PaidBilling();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		return billing;
	}

	static String purchase(String sku) throws JSONException {
		return new JSONObject().put("packageName", context().getPackageName()).put("productId", sku)
				.put("purchaseToken", "token-" + sku).put("purchaseState", 0).toString();
	}

	/** The store's screen, opened by the buy intent, and its answer: paid */
	public void paid(Activity activity) throws Exception {
		assertEquals(sku, shadowOf(activity).getNextStartedActivity().getAction());
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase(sku)).putExtra("INAPP_DATA_SIGNATURE", "signature");
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, data);
	}

	/**
	 * The collection's offer bought as a user buys it: its store page, the offer's button, the
	 * store's answer; the server checks it, then the reload that the app starts runs. Returns the
	 * reload's intent.
	 */
	public Intent subscribe(Edicola edicola, String collection) throws Exception {
		edicola.openCollection(ServerTestCase.collection(collection).getInfo(), false);
		ServerTestCase.waitUntil(() -> edicola.findViewById(R.id.sale_button) != null);
		edicola.findViewById(R.id.sale_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		paid(edicola);
		Intent reload = ServerTestCase.nextStarted(edicola);
		Activity loader = Robolectric.buildActivity(Splashscreen.class, reload).setup().get();
		ServerTestCase.waitUntil(loader::isFinishing);
		return reload;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		this.sku = sku;
		owned.put(sku, type);
		Bundle bundle = new Bundle();
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context(), 0, new Intent(sku), PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<>(), skus = new ArrayList<>(), signatures = new ArrayList<>();
		for (Map.Entry<String, String> item : owned.entrySet())
			if (item.getValue().equals(type)) {
				try {
					data.add(purchase(item.getKey()));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				skus.add(item.getKey());
				signatures.add("signature");
			}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		return new Bundle();
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		consumed.add(purchaseToken);
		return 0;
	}
}
