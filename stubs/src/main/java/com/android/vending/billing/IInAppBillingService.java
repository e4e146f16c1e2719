// Stand-in (stubs/) for the Google Play in-app billing service interface; answered in-process by StandInBillingService.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * STAND-IN (stubs/): the Google Play in-app billing service interface (API version 3) as the app
 * calls it. There is no Play Store on this machine: every binder is answered by the in-process
 * {@link StandInBillingService}, which answers unpaid.
 */
public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** Bundle "ITEM_ID_LIST" in; "RESPONSE_CODE" and "DETAILS_LIST" (JSON strings) out. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** "RESPONSE_CODE" and, when 0, "BUY_INTENT" (a PendingIntent) out. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /** "RESPONSE_CODE", "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST" out. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub {
        public static IInAppBillingService asInterface(IBinder binder) {
            return StandInBillingService.getInstance();
        }
    }
}
