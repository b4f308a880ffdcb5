// Stand-in for anjlab's in-app billing BillingProcessor: no store is reachable, so it answers unpaid and every
// purchase or subscription ends in a billing error; only a test's own recordPurchase call makes a product owned.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

    private static final Set<String> recorded = new HashSet<>();

    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (BillingProcessor.this.handler != null) {
                    BillingProcessor.this.handler.onBillingInitialized();
                }
            }
        });
    }

    // For tests only: the id then counts as owned, whether product or subscription.
    public static synchronized void recordPurchase(String productId) {
        recorded.add(productId);
    }

    // For tests only.
    public static synchronized void clearPurchases() {
        recorded.clear();
    }

    public boolean isPurchased(String productId) {
        synchronized (BillingProcessor.class) {
            return recorded.contains(productId);
        }
    }

    public boolean isSubscribed(String productId) {
        return isPurchased(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        return unavailable();
    }

    public boolean subscribe(Activity activity, String productId) {
        return unavailable();
    }

    // No listing can be fetched.
    public SkuDetails getPurchaseListingDetails(String productId) {
        return null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }

    private boolean unavailable() {
        if (handler != null) {
            handler.onBillingError(Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        }
        return false;
    }

    public interface IBillingHandler {

        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
