package net.obvolio.photogo.util;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Store purchase look-ups through the billing processor.
 */
public class PurchaseChecker {

    /**
     * For each product id ("<type>.<key_id>") the billing processor owns: "purchased"; otherwise
     * its listed price text. Ids with neither are left out, so callers keep the store's price.
     */
    public HashMap<String, String> checkPurchases(Context context, BillingProcessor billingProcessor, ArrayList<String> productIds) {
        HashMap<String, String> result = new HashMap<>();
        for (String productId : productIds) {
            if (billingProcessor.isPurchased(productId)) {
                result.put(productId, "purchased");
            } else {
                SkuDetails details = billingProcessor.getPurchaseListingDetails(productId);
                if (details != null)
                    result.put(productId, details.priceText);
            }
        }
        return result;
    }

    /**
     * StorePreviewAdapter.startDownload returns without downloading when this is true. Nothing in
     * the code names a state that should refuse a download, so none does.
     */
    public boolean isPurchased(Context context) {
        return false;
    }
}
