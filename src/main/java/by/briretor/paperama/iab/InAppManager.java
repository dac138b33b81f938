/*
 * Google Play billing through IabHelper. The constructor creates the helper. setup() starts
 * asynchronous setup, and on success it queries the three hint-pack SKUs. The query listener
 * stores each returned price in PriceHolder and then sends ACTION_PRODUCT_DATA_RETRIEVED as a
 * local broadcast. startPurchase launches the purchase flow. The purchase listener credits hints
 * through onSkuBought and then consumes the purchase. refresh re-runs the price query, but only
 * after setup has succeeded.
 */
package by.briretor.paperama.iab;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import by.briretor.paperama.Consts;
import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.billing.IabHelper;
import by.briretor.paperama.billing.IabResult;
import by.briretor.paperama.billing.Inventory;
import by.briretor.paperama.billing.Purchase;
import by.briretor.paperama.billing.SkuDetails;
import by.briretor.paperama.statistics.StatisticsFacade;
import by.briretor.paperama.store.PriceHolder;
import by.briretor.paperama.util.Log;

import com.fdgentertainment.paperama.R;

import java.util.ArrayList;
import java.util.List;

public class InAppManager extends AbstractInAppManager {
    // In-app billing
    private static final String TAG = InAppManager.class.getSimpleName();

    private static final int RC_REQUEST = 10001; // arbitrary code for the purchase activity

    private final IabHelper mHelper;

    /**
     * Set only by a successful setup callback. It gates refresh so queries are never issued before
     * the helper is ready.
     */
    private boolean setupDone;

    // Stores the prices of the hint packs once the inventory query finishes
    private IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query returns before the broadcast, so receivers get no notification in
            // that case.
            if (result.isFailure()) {
                Log.e(TAG, "failed to fetch iap items: " + result.getMessage());
                return;
            }

            if (inventory == null) {
                return;
            }
            final PriceHolder ph = PriceHolder.getInstance(activity.getApplicationContext());
            // Each missing SKU is skipped on its own, and the prices that did arrive are still
            // stored and broadcast.
            SkuDetails details = inventory.getSkuDetails(activity.getString(R.string.store_hint_sku_1));
            if (details != null) {
                String price = details.getPrice();
                ph.setHint1Price(price);
                Log.d(TAG, "hint 1 price: " + price);
            }

            details = inventory.getSkuDetails(activity.getString(R.string.store_hint_sku_2));
            if (details != null) {
                String price = details.getPrice();
                ph.setHint2Price(price);
                Log.d(TAG, "hint 2 price: " + price);
            }

            details = inventory.getSkuDetails(activity.getString(R.string.store_hint_sku_3));
            if (details != null) {
                String price = details.getPrice();
                ph.setHint3Price(price);
                Log.d(TAG, "hint 3 price: " + price);
            }
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(
                    new Intent(ACTION_PRODUCT_DATA_RETRIEVED));

        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mHintsPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // A failed or cancelled purchase returns before any crediting or consumption.
            if (result.isFailure()) {
                Log.w(TAG, "Error purchasing: " + result);
                return;
            }

            String skuId = purchase.getSku();
            // Hints are credited before consumption and whatever onSkuBought returns; the result
            // is only logged.
            boolean success = onSkuBought(skuId);

            Log.d(TAG, "Purchase successful, processed: " + success);

            // Consuming the purchase lets the same consumable SKU be bought again.
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isFailure()) {
                        Log.w(TAG, "fail to consume purchase, trying once again");
                        // The retry passes no listener, so the result of the second attempt goes
                        // unobserved and nothing retries after it.
                        mHelper.consumeAsync(purchase, null);
                    } else {
                        Log.d(TAG, "successfully consumed");
                    }

                }
            });
        }
    };

    public InAppManager(PaperamaActivity activity) {
        super(activity);
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(Consts.DEBUG);
    }

    private void queryIapItems() {
        List<String> hintsSkuList = new ArrayList<String>();
        hintsSkuList.add(activity.getString(R.string.store_hint_sku_1));
        hintsSkuList.add(activity.getString(R.string.store_hint_sku_2));
        hintsSkuList.add(activity.getString(R.string.store_hint_sku_3));
        try {
            // The true flag asks the helper for SKU details as well as owned items, which is where
            // the prices come from.
            mHelper.queryInventoryAsync(true, hintsSkuList, mQueryFinishedListener);
        } catch (Exception e) {
            Log.e(TAG, "can't query in-apps");
        }
    }

    @Override
    public void setup() {
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Prices are queried right after setup, so the first broadcast follows setup
                // without any call to refresh.
                if (result.isSuccess()) {
                    Log.d(TAG, "Setup finished.");
                    setupDone = true;
                    queryIapItems();
                } else {
                    Log.w(TAG, "Problem setting up in-app billing: " + result);
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Before setup succeeds, or after it fails, this does nothing.
        if (setupDone) {
            queryIapItems();
        }
    }

    @Override
    public void destroy() {
        if (mHelper != null) {
            try {
                // Exceptions from disposal are swallowed so teardown always completes.
                mHelper.dispose();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing the activity result to the helper is what completes the flow started with
        // RC_REQUEST and triggers mHintsPurchaseFinishedListener.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startPurchase(String skuId) {
        try {
            if (mHelper != null) {
                // RC_REQUEST is just a unique code (positive integer) to identify the request in onActivityResult
                mHelper.launchPurchaseFlow(activity, skuId, RC_REQUEST, mHintsPurchaseFinishedListener, "");
                // The "wanted" event is recorded only after launchPurchaseFlow returns without
                // throwing.
                activity.getStatistics().onEvent(activity, StatisticsFacade.CATEGORY_STORE, StatisticsFacade.EVENT_WANTED,
                        skuId);
            } else {
                Toast.makeText(activity.getApplicationContext(), R.string.hints_cant_purchase, Toast.LENGTH_LONG).show();
                Log.e(TAG, "no IAB: can't start purchase hints");
                activity.getStatistics().onEvent(activity, StatisticsFacade.CATEGORY_STORE,
                        StatisticsFacade.EVENT_ERROR_NO_BILLING);
            }
        } catch (Exception e) {
            // Any exception from launching shows the same toast as the no-helper branch but is
            // recorded as a different statistics event.
            Toast.makeText(activity.getApplicationContext(), R.string.hints_cant_purchase, Toast.LENGTH_LONG).show();
            Log.e(TAG, "can't start purchase hints", e);
            activity.getStatistics().onEvent(activity, StatisticsFacade.CATEGORY_STORE,
                    StatisticsFacade.EVENT_ERROR_EXCEPTION);
        }

    }
}
