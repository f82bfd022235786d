/*
 * Wraps an in-app billing helper to sell a fixed set of consumable goods, and records in shared
 * preferences whether a purchase has succeeded. The activity must call onCreate before any
 * purchase, pass its results to onActivityResult and call onDestroy at the end. A successful setup
 * marks billing as supported and queries the inventory. Purchases start from buy, either directly
 * or through the Handler, whose message code picks the goods. A verified purchase, or one found in
 * the inventory, is consumed, and a successful consumption calls onPurchaseSuccess on the matching
 * goods. Each callback returns early once onDestroy has cleared the helper.
 */
package com.belvizo.blockBreaker.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belvizo.blockBreaker.billing.util.IabHelper;
import com.belvizo.blockBreaker.billing.util.IabResult;
import com.belvizo.blockBreaker.billing.util.Inventory;
import com.belvizo.blockBreaker.billing.util.Purchase;

public class Store {
    /**
     * Request code passed to launchPurchaseFlow and matched in onActivityResult to recognise the
     * billing result.
     */
    private final static int RC_REQUEST = 10001;
    private final static String TAG = "DoodleStore";
    private final static String KEY_HAS_PURCHASED="has-purchased";
    private final static String Pref_Location="store";
    /**
     * Becomes true only when helper setup succeeds; until then buy shows a toast instead of
     * starting a purchase.
     */
    private boolean supportInAppBilling=false;
    private boolean debugLogging=false;
    /**
     * Loaded from preferences in onCreate, and set true and saved by any verified purchase,
     * whatever its goods.
     */
    private boolean purchased=false;

    private Handler billingHandler;
    private Goods[] goodsArray;

    public Store(String base64EncodedPublicKey,Goods... goods) {
        this.base64EncodedPublicKey = base64EncodedPublicKey;
        // The array is cloned so later changes to the caller's array do not alter which goods each
        // index refers to.
        goodsArray=goods.clone();

        // The Handler binds to the looper of the constructing thread, so the Store must be created
        // on a thread with a looper, and buy then runs on that thread. msg.what indexes the
        // constructor's goods: what 0 buys the first goods, and an index outside the array throws.
        billingHandler= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int whichGoods= msg.what;
                buy(goodsArray[whichGoods]);
            }
        };
    }

    public Handler getBillingHandler() {
        return billingHandler;
    }

    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    String base64EncodedPublicKey;

    // The helper object
    IabHelper mHelper;
    Activity mainActivity;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            // Only the first owned goods with a matching payload is consumed per query, because
            // the loop returns after starting one consumption. Any others stay owned until a later
            // query.
            for(Goods goods:goodsArray) {
                Purchase gasPurchase = inventory.getPurchase(goods.getSku());
                if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                    Log.d(TAG, "We have gas. Consuming it.");
                    try {
                        // An IllegalStateException from the helper is printed and otherwise
                        // ignored, so a failed start leaves the purchase unconsumed.
                        mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }
            Log.d(TAG, "Purchase successful.");
            alert("Thank you!");
            // The flag is committed before consumption starts, so it survives a restart even if
            // consumption later fails.
            purchased=true;
            SharedPreferences sp=mainActivity.getSharedPreferences(Pref_Location, Context.MODE_PRIVATE);
            sp.edit().putBoolean(KEY_HAS_PURCHASED,purchased).commit();

            // Consumption starts once for each goods entry whose sku matches the purchase.
            for( Goods goods:goodsArray) {
                if (purchase.getSku().equals(goods.getSku())) {
                    Log.d(TAG, "Purchase is "+goods.getSku()+". Starting consumption.");
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            // A matching goods gets onPurchaseSuccess only after a successful consumption; a
            // failed one is only logged.
            if (result.isSuccess()) {
                for(Goods goods:goodsArray) {
                    if (purchase.getSku().equals(goods.getSku())) {
                        goods.onPurchaseSuccess();
                    }
                }
            } else {
                Log.d(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Must run before buy, alert or onActivityResult, because it sets the activity and creates the
     * helper. Setup finishes asynchronously, so supportInAppBilling stays false until the callback
     * runs.
     */
    public void onCreate(Activity activity) {
        mainActivity=activity;
        SharedPreferences sp=mainActivity.getSharedPreferences(Pref_Location, Context.MODE_PRIVATE);
        purchased=sp.getBoolean(KEY_HAS_PURCHASED, false);
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(debugLogging);

        Log.d(TAG, "Starting setup.");
        try {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    // After a failed setup billing stays unsupported and no inventory query is
                    // made.
                    if (!result.isSuccess()) {
                        return;
                    }
                    // have we been disposed of in the meantime? if so, quit.
                    if (mHelper == null) return;
                    supportInAppBilling = true;
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void buy(Goods goods) {
        if (!supportInAppBilling) {
            complain("Not support, sorry!");
        } else {
            Log.d(TAG, "Buy start.");
                // The sku itself becomes the developer payload, which is what
                // verifyDeveloperPayload checks when the purchase returns.
                String payload = goods.getSku();
                try {
                    mHelper.launchPurchaseFlow(mainActivity, goods.getSku(), RC_REQUEST, mPurchaseFinishedListener, payload);
                } catch (IllegalStateException e) {
                    Log.d(TAG, e.getMessage());
                    e.printStackTrace();
                }
        }
    }

    /**
     * Returns true when the result belongs to the billing request and was handled here, and false
     * otherwise so the activity can handle it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (requestCode == RC_REQUEST) {
            // After onDestroy the billing result is still reported as handled, though nothing is
            // done with it.
            if (mHelper == null) return true;

            // A null data intent for the billing request triggers a fresh inventory query, so an
            // item bought without a returned result is still found and consumed.
            if(data==null && requestCode==RC_REQUEST) {
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the helper
                return false;
            }
            else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
                return true;
            }
        }
        return false;
    }

    /**
     * A purchase passes when its developer payload equals, ignoring case, the sku of any goods in
     * the store; for example payload "coins" matches a goods with sku "COINS".
     */
    boolean verifyDeveloperPayload(Purchase p) {
        for(Goods good:goodsArray) {
            String payload=good.getSku();
            if(payload.equalsIgnoreCase(p.getDeveloperPayload())) return true;
        }
        return false;
    }

    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    public boolean inAppBillingSupported() {
        return supportInAppBilling;
    }
    public boolean hasPurchased(){
        return purchased;
    }

    /**
     * Logs the message as an error and shows it to the user as a toast.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert(message);
    }

    /**
     * Needs mainActivity from onCreate, and Toast must be shown from a thread with a looper,
     * normally the UI thread.
     */
    void alert(String message) {
        Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
    }
}
