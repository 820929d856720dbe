// Stands in for Google Play's in-app billing service (v3). The stand-in answers unpaid: nothing
// owned, no prices, every buy refused with BILLING_UNAVAILABLE. Only a bound IInAppBillingService
// binder (a test's) answers otherwise.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		private static final int BILLING_UNAVAILABLE = 3;

		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder instanceof IInAppBillingService) {
				return (IInAppBillingService) binder;
			}
			// Unlike a generated AIDL Stub, which gives null for a null binder and otherwise wraps
			// the binder in a proxy that calls the service, this stub answers with these fixed
			// replies for any binder that is not itself an IInAppBillingService, null included.
			return new IInAppBillingService() {
				@Override
				public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
					Bundle bundle = new Bundle();
					bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
					return bundle;
				}

				@Override
				public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
					Bundle bundle = new Bundle();
					bundle.putInt("RESPONSE_CODE", 0);
					bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
					bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
					bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
					return bundle;
				}

				@Override
				public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
					Bundle bundle = new Bundle();
					bundle.putInt("RESPONSE_CODE", 0);
					bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
					return bundle;
				}

				@Override
				public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
					return BILLING_UNAVAILABLE;
				}
			};
		}
	}
}
