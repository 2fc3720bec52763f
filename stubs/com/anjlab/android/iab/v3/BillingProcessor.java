// Stand-in for the in-app billing library and the store behind it, which are not rebuilt here. It
// always answers unpaid: it is ready at once, owns nothing, and every purchase ends in an error.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;

public class BillingProcessor {
    /** The error code a refused purchase reports. */
    public static final int BILLING_UNAVAILABLE = 3;

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        handler.onBillingInitialized();
    }

    public PurchaseInfo getPurchaseInfo(String productId) {
        return null;
    }

    public boolean purchase(Activity activity, String productId) {
        handler.onBillingError(BILLING_UNAVAILABLE, new IllegalStateException("Billing is not available"));
        return false;
    }

    public void release() {
    }
}
