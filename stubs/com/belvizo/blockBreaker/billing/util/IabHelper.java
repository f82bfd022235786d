/*
 * Stand-in for the in-app billing service's client (there is no billing service here). Setup
 * succeeds and the inventory starts empty. A purchase flow answers unpaid (a failed result) unless
 * a test's own call to setPaidForTests(true) has set it to pay; then the purchase is of the SKU
 * asked for, with the given payload, owned until it is consumed, and consuming it succeeds.
 */
package com.belvizo.blockBreaker.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    private static boolean paid;
    private final Inventory inventory = new Inventory();
    private int requestCode = -1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Only tests call this: purchases are paid from then on. */
    public static void setPaidForTests(boolean pay) {
        paid = pay;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(true, "Inventory refreshed."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        // The listener is called before this returns, unlike the real helper, whose purchase
        // result comes later through handleActivityResult.
        if (!paid) {
            listener.onIabPurchaseFinished(new IabResult(false, "Unpaid."), null);
            return;
        }
        Purchase purchase = new Purchase(sku, extraData);
        inventory.purchases.put(sku, purchase);
        listener.onIabPurchaseFinished(new IabResult(true, "Success."), purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned = inventory.purchases.remove(purchase.getSku()) != null;
        listener.onConsumeFinished(purchase, new IabResult(owned, owned ? "Consumed." : "Not owned."));
    }

    /** The flow answers at once, so a result only tells whether it belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == this.requestCode;
    }

    public void dispose() {
    }
}
