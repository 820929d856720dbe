package it.taldalor.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;

import com.android.vending.billing.IInAppBillingService;

import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.kaboto.response.KabotoEvents;
import it.taldalor.solladex.kaboto.response.KabotoPurchase;
import it.taldalor.downloader.jsondownloader.inferfaces.IParser;
import it.taldalor.hydra.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class InAppPurchases.
 */
public class InAppPurchases {

	/**
	 * The actions.
	 */
	public static final String ACTION_PURCHASE = "ACTION_PURCHASE";

	/**
	 * The extras.
	 */
	public static final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";
	
	/** The Constant EXTRA_RESULT_CODE. */
	public static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
	
	/** The Constant EXTRA_PURCHASE_DATA. */
	public static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	
	/** The Constant EXTRA_DATA_SIGNATURE. */
	public static final String EXTRA_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	
	/** The in-app billing service. */
	private IInAppBillingService mService;
	
	/** The Constant REQUEST_GOOGLE_PAYMENT. */
	public static final int REQUEST_GOOGLE_PAYMENT = 1001;
	
	/** The Constant TAG. */
	public static final String TAG = "InAppPurchases";
	
	// CODES RESPONSE

	/**
	 * Response code from Google Play server.
	 **/
	public static class BILLING_RESPONSE_RESULT {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}
	
	/**
	 * The type subscription.
	 */
	public static final String TYPE_SUBSCRIPTION = "subs";
	
	/**
	 * The type inapp.
	 */
	public static final String TYPE_INAPP = "inapp";
	
	/**
	 * The context.
	 */
	private Context context;
	
	/**
	 * The progress dialog.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Listener notified when the billing service is bound.
	 */
	public interface OnServiceBind {
		/**
		 * Bound.
		 */
		public void bound();
	}
	
	/**
	 * The connection to the in-app billing service.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// mService is null until this callback runs. Of the methods that use it, getItemsRestore
			// and openPurchase catch the resulting NullPointerException. The context is told only
			// if it implements OnServiceBind.
			mService = IInAppBillingService.Stub.asInterface(service);
			
			// notify the context that the service is connected
			if(context instanceof OnServiceBind)
				((OnServiceBind)context).bound();
		}
	};
	
	/**
	 * Instantiates a new in-app purchases.
	 *
	 * @param context the context
	 */
	public InAppPurchases(Context context) {
		this.context = context;

		// Binds to the service used for in-app billing.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Android 5.0 and later reject implicit service intents, so binding needs an explicit
		// package.
		serviceIntent.setPackage("com.android.vending");

		try {
			// A bind failure is only logged, and mService stays null.
			context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			DSLog.e(TAG,"InAppPurchase - bindService error");
		}
	}
	
	/**
	 * On destroy, unbinds the billing service.
	 */
	public void onDestroy() {
		// Unbinds only while a service is connected. Clearing context stops later bind callbacks
		// from notifying it.
		if (mService != null && context != null && mServiceConn != null) {
			context.unbindService(mServiceConn);
		}

		context = null;
	}
	
	/**
	 * Shows the progress dialog.
	 *
	 * @param context the context
	 * @param message the message
	 */
	private void showProgressDialog (Context context, String message) {
		// Each call replaces the previous dialog reference. Because the dialog is not cancelable,
		// it stays up until code dismisses it.
		progressDialog = new ProgressDialog(context, R.style.CustomAlertDialog);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	/**
	 * Dismisses the progress dialog.
	 */
	private void dismissProgressDialog () {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Dismisses progress dialog and shows an alert dialog.
	 *
	 * @param message the message
	 */
	private void dismissProgressDialogWithAlert (Context context, String message) {
		dismissProgressDialogWithAlert (context, message, null);
	}

	/**
	 * Dismisses progress dialog and shows an alert dialog.
	 *
	 * @param message the message
	 * @param listener the listener
	 */
	private void dismissProgressDialogWithAlert (Context context, String message, DialogInterface.OnClickListener listener) {
		dismissProgressDialog();
		
		AlertDialog.Builder AD;
		AD = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
		AD.setTitle(R.string.ALERT_TITLE_GENERIC);
		AD.setCancelable(false);
		AD.setPositiveButton(android.R.string.ok, listener);
		AD.setMessage(message);
		AD.show();	
	}
	
	/**
	 * Opens a purchase payment.
	 *
	 * @param activity the activity
	 * @param sku the sku
	 * @param subscription the subscription
	 * @return the int
	 */
	public int openPurchase (final Activity activity, String sku, boolean subscription) {
		final Activity m_activity = activity;
		final String m_sku = sku;
		final boolean m_subs = subscription;
		int error = -1;

		DSLog.e(TAG,"openPurchase: " + m_sku + " SUBSCRIPTION: " + m_subs);

		this.showProgressDialog(m_activity, activity.getString(R.string.PURCHASE_LOADING_MESSAGE_TEXT));

		Utility.lockOrientation(m_activity);

		try {
			Bundle buyIntentBundle;
			// Billing API version 3. The developer payload carries the device id prefixed with
			// "DEVID:".
			buyIntentBundle = mService.getBuyIntent(3, m_activity.getPackageName(),
					m_sku, (m_subs ? TYPE_SUBSCRIPTION : TYPE_INAPP), "DEVID:" + UUIDHandler.getDeviceId(m_activity));
			// A missing response code reads as 0, which is OK.
			error = buyIntentBundle.getInt(EXTRA_RESPONSE_CODE, 0);

			DSLog.e(TAG,EXTRA_RESPONSE_CODE + " = " + error);

			if (error == BILLING_RESPONSE_RESULT.OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if (pendingIntent != null) {
					// The result arrives in the activity's onActivityResult with
					// REQUEST_GOOGLE_PAYMENT, to be passed to checkPurchase.
					m_activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_GOOGLE_PAYMENT, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				}	
				this.dismissProgressDialog();

			} else if (error == BILLING_RESPONSE_RESULT.ITEM_ALREADY_OWNED) {
				// For an item already owned, only that SKU is re-sent. restoreCompleted then
				// dismisses the progress dialog with the outcome.
				restorePurchases(m_activity, m_sku);
			}

		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		} catch (RemoteException | NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Any other response code, or none (billing not bound yet), is the store's refusal.
		if (error != BILLING_RESPONSE_RESULT.OK && error != BILLING_RESPONSE_RESULT.ITEM_ALREADY_OWNED) {
			this.dismissProgressDialogWithAlert(m_activity, m_activity.getString(R.string.PURCHASE_FAILED_ERRORE_MESSAGE_TEXT));
		}

		// Returns -1 if an exception was thrown before the response code was read.
		return error;
	}
	
	/* reload items owned */
	/**
	 * Restore purchases.
	 *
	 * @param context the context
	 * @param listener the listener
	 * @throws JSONException the jSON exception
	 * @throws RemoteException 
	 */
	public void restorePurchases (final Context context, final DialogInterface.OnClickListener listener) throws JSONException, RemoteException {			
		this.restorePurchases (context, null, listener);
	}
	
	/**
	 * Restore purchases.
	 *
	 * @param context the context
	 * @param sku the sku
	 * @throws JSONException the jSON exception
	 * @throws RemoteException 
	 */
	private void restorePurchases (Context context, String sku) throws JSONException, RemoteException {			
		this.restorePurchases (context, sku, null);
	}

	/**
	 * Returns three parallel lists, purchase data, product ids and signatures, where one index is
	 * one purchase. Returns null on a non-zero response or when the call fails.
	 */
	private ArrayList[] getItemsRestore(Context context, String type) {
		Bundle owned;
		try {
			owned = mService.getPurchases(3, context.getPackageName(), type, null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> productsIds = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				return new ArrayList[]{purchaseDataList, productsIds, signatureList};
			}
		} catch (RemoteException | NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Subscriptions come first, then in-app items. The three lists are never null and keep their
	 * parallel order. If the data list is present, the other two are assumed present too.
	 */
	private ArrayList[] getItems(Context context) {
		ArrayList<String> purchaseDataList = new ArrayList<>();
		ArrayList<String> productsIds = new ArrayList<>();
		ArrayList<String> signatureList = new ArrayList<>();

		ArrayList[] items = getItemsRestore(context, TYPE_SUBSCRIPTION);
		ArrayList[] items2 = getItemsRestore(context, TYPE_INAPP);

		if(items != null && items[0] != null) {
			purchaseDataList.addAll(items[0]);
			productsIds.addAll(items[1]);
			signatureList.addAll(items[2]);
		}

		if(items2 != null && items2[0] != null) {
			purchaseDataList.addAll(items2[0]);
			productsIds.addAll(items2[1]);
			signatureList.addAll(items2[2]);
		}

		return new ArrayList[]{purchaseDataList, productsIds, signatureList};
	}

	/**
	 * Maps productId to the price string. The map is empty on a non-zero response, and a malformed
	 * details entry throws JSONException.
	 */
	public HashMap<String, String> getPrices(String packageName, ArrayList<String> skuList,  String TYPE_ITEM) throws RemoteException, JSONException {
		HashMap<String, String> prices = new HashMap<>();

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		Bundle skuDetails = mService.getSkuDetails(3, packageName, TYPE_ITEM, querySkus);
		int response = skuDetails.getInt("RESPONSE_CODE");

		ArrayList<String> responseList;

		if (response == 0) {
			responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			if (responseList != null) {
				for (String thisResponse : responseList) {
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					String price = object.getString("price");
					prices.put(sku, price);
				}
			}

		}
		return prices;
	}

	/**
	 * @param context
	 * @param sku
	 * @param listener
	 * @throws JSONException
	 * @throws RemoteException
	 */
	public void restorePurchases (final Context context, String sku, final DialogInterface.OnClickListener listener) throws JSONException, RemoteException {

		final Context m_context = context;
		final String m_sku = sku;
		final DialogInterface.OnClickListener m_listener = listener;

		// The dialog is shown only for a full restore; the single-SKU path comes from
		// openPurchase, which already shows one.
		if (m_sku == null) {
			// show progress dialog
			showProgressDialog(m_context, m_context.getString(R.string.RESTOREPURCHASES_LOADING_MESSAGE_TEXT));
		}

		ArrayList[] items = getItems(m_context);

		ArrayList<String> purchaseDataList = items[0];
		ArrayList<String> productsIds = items[1];
		ArrayList<String> signatureList = items[2];

		if (purchaseDataList.size() > 0) {
			int index = signatureList.size();
			for (int i = 0; i < index; i++) {
				String productID = productsIds.get(i);

				if (m_sku == null || m_sku.equals(productID)) {
					String signatureData = signatureList.get(i);
					String purchaseData = purchaseDataList.get(i);
					JSONObject object = new JSONObject(purchaseData);
					final String purchaseToken = object.getString("purchaseToken");

					DSLog.d(TAG,"DATA SIGNATURE: " + signatureData);
					DSLog.d(TAG,"PURCHASE DATA: " + purchaseData);
					DSLog.d(TAG,"PURCHASE TOKEN " + purchaseToken);

					IParser iParser = null;

					// Exactly one parser is attached, so the completion alert appears once. For a
					// single SKU it goes on each match; for a full restore, only on the last item.
					// With three purchases, the first two are sent with a null parser.
					if (m_sku != null || (index == i + 1)) {
						// index == i + 1, last item
						iParser = new IParser() {
							@Override
							public void parseCompleted(Object object) {
								KabotoPurchase ricevutaAcquistoSSO = (KabotoPurchase)object;
								restoreCompleted(m_context, m_sku, ricevutaAcquistoSSO.getMsg(), ricevutaAcquistoSSO.isResponseOk(), m_listener);

								// The purchase is consumed only after the backend accepts it.
								if(ricevutaAcquistoSSO.isResponseOk())
									consumePurchase(m_context, purchaseToken);
							}

							@Override
							public void parseError(boolean connectionError) {
								// With a null SKU, restoreCompleted shows the generic completion
								// message even on failure.
								restoreCompleted(m_context, m_sku, false);
							}
						};
					}

					sendAquistaAbbonamento(m_context, signatureData, purchaseData, iParser);
				}
			}

		}  else {
			// Nothing is owned, so the completion alert is shown at once.
			this.dismissProgressDialogWithAlert(m_context, context.getString(R.string.ALERT_RESTORE_COMPLETED_MESSAGE), m_listener);
		}
	}
	
	/**
	 * On restore series completed, shows messages based on errors.
	 *
	 * @param context the context
	 * @param sku the sku
	 * @param success the success
	 */
	private void restoreCompleted (Context context, String sku, boolean success) {
		this.restoreCompleted(context, sku, null, success, null);
	}
	
	/**
	 * On restore series completed, shows messages based on errors.
	 *
	 * @param context the context
	 * @param sku the sku
	 * @param success the success
	 * @param listener the listener
	 */
	private void restoreCompleted (Context context, String sku, String message, boolean success, DialogInterface.OnClickListener listener) {
		if (sku == null) {
			// For a full restore the message does not depend on success or on the backend message.
			this.dismissProgressDialogWithAlert(context, context.getString(R.string.ALERT_RESTORE_COMPLETED_MESSAGE), listener);

		} else if (success) {
			this.dismissProgressDialogWithAlert(context, message);
		} else {
			this.dismissProgressDialogWithAlert(context, context.getString(R.string.PURCHASE_FAILED_ERRORE_MESSAGE_TEXT));
		}
	}
	


	/**
	 * Sends aquista abbonamento.
	 *
	 * @param context the context
	 * @param signatureData the signature data
	 * @param purchaseData the purchase data
	 * @param iParser the i parser
	 */
	private void sendAquistaAbbonamento(final Context context, String signatureData, final String purchaseData, final IParser iParser) {
		final Context m_context = context;
		final String m_signatureData = signatureData;

		try {
			JSONObject object = new JSONObject(purchaseData);
			// If the purchase data cannot be parsed, nothing is sent and the parser is never
			// called.
			final String purchaseToken = object.getString("purchaseToken");

			KabotoHandler.googlepay(m_context, new KabotoEvents(){

				public void responseOK(Object obj) {
					KabotoPurchase ricevutaAcquistoSSO = (KabotoPurchase)obj;
					
					// When the backend response reports isCleanOwnership, the purchase is consumed
					// before the parser runs.
					if(ricevutaAcquistoSSO.isCleanOwnership() ) {
						consumePurchase(m_context, purchaseToken);
					}
					
					if(iParser!=null) iParser.parseCompleted(obj);
				}

				public void responseKO() {
					if(iParser!=null) iParser.parseError(false);
				}
				
			}, m_signatureData, purchaseData);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Checks the purchase made. response from the online store.
	 * 
	 * @param context
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param iParser
	 * @return the error code
	 */
	public int checkPurchase (Context context, int requestCode, int resultCode, Intent data, IParser iParser) {
		final Context m_context = context;
		// With no result intent, the returned code is 1, USER_CANCELED.
		int error = 1;
		
		if (data != null) {
			// A missing extra reads as 0, OK.
			error = data.getIntExtra(EXTRA_RESPONSE_CODE, 0);
			int dev_responseCode = data.getIntExtra(EXTRA_RESULT_CODE, 0);
			String purchase_data = data.getStringExtra(EXTRA_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(EXTRA_DATA_SIGNATURE);
			
			DSLog.d(TAG,"ResponseCode [" + resultCode + "] RequestCode [" + requestCode + "]");
			DSLog.d(TAG,"IAP: ResponseCode [" + error + "] ResultCode [" + dev_responseCode + " PurchaseData [" + purchase_data + "] DataSignature [" + dataSignature + "]");

	
			// The purchase is forwarded only when the result is 0 and both data and signature are
			// present. If productId is missing, the JSONException skips sending.
			if (iParser != null && dev_responseCode == 0 && purchase_data != null && dataSignature != null) {
				try {
					JSONObject object = new JSONObject(purchase_data);
					String sku = object.getString("productId");

					DSLog.d(TAG,"SKU " + sku);
					this.sendAquistaAbbonamento(m_context, dataSignature, purchase_data, iParser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}

		return error;
	}
	
	/**
	 * Consume the specified product.
	 *
	 * @param context the context
	 * @param purchaseToken the purchase token
	 * @return the int
	 */
	public int consumePurchase (Context context, String purchaseToken) {
		final Context m_context = context;
		int response = 0;
		
		try {
			// Returns the billing response code. A failed remote call also returns 0, so 0 alone
			// does not prove the purchase was consumed.
			response = mService.consumePurchase(3, m_context.getPackageName(), purchaseToken);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
}
