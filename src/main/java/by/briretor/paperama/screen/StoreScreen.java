/*
 * Shows the store screen with three hint packs, each with a count label, a price label and a buy
 * button. Once inflated, it fills the labels, wires each button to a purchase of its own SKU
 * resource, and registers a receiver for the local "PRODUCT_DATA_RETRIEVED" broadcast. On
 * entering, it asks the in-app manager for prices when none are held yet, and the receiver
 * rewrites the price labels when that broadcast arrives. Every refresh rereads the shared
 * PriceHolder, so the labels show whatever it holds at that moment. onDestroy unregisters the
 * receiver.
 */
package by.briretor.paperama.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import by.briretor.paperama.store.PriceHolder;
import by.briretor.paperama.util.Log;

import com.fdgentertainment.paperama.R;

import java.lang.ref.WeakReference;

public class StoreScreen extends Screen {

    private static final String TAG = StoreScreen.class.getSimpleName();

    /**
     * Built once in the constructor, registered in onFinishInflate and unregistered in onDestroy;
     * the same instance has to reach both calls for the unregister to match the registration.
     */
    private final BroadcastReceiver receiver;

    public StoreScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        receiver = new IapBroadcastReceiver(this);
        // Target of back navigation; onBackPressed animates the container backward to this screen.
        prevId = R.id.screen_splash_menu;
    }

    @Override
    public void onBackPressed() {
        container.animateBackwardTo(prevId);
    }

    @Override
    protected void onEntering() {
        PriceHolder prices = PriceHolder.getInstance(getContext().getApplicationContext());
        // A refresh only starts the request; the new prices arrive later through the broadcast,
        // which calls invalidatePrices again. The call below still runs at once, so the labels
        // show whatever PriceHolder holds now.
        if (!prices.hasPrices()) {
            Log.d(TAG, "don't have prices, will request them");
            getActivity().getInAppManager().refresh();
        }
        invalidatePrices();
    }

    /**
     * Writes the three price strings from the application-wide PriceHolder into their labels. It
     * is called from onFinishInflate, onEntering and the receiver, so it touches views and must
     * run on the UI thread.
     */
    private void invalidatePrices() {
        Log.d(TAG, "invalidating prices...");
        PriceHolder prices = PriceHolder.getInstance(getContext().getApplicationContext());
        TextView price1 = findViewById(R.id.store_hint_price_1);
        price1.setText(prices.getHint1Price());
        TextView price2 = findViewById(R.id.store_hint_price_2);
        price2.setText(prices.getHint2Price());
        TextView price3 = findViewById(R.id.store_hint_price_3);
        price3.setText(prices.getHint3Price());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A failure here is only logged, so the rest of destruction is not interrupted.
        try {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext().getApplicationContext());
            lbm.unregisterReceiver(receiver);
            Log.d(TAG, "iap receiver unregistered");
        } catch (Exception ex) {
            Log.e(TAG, "error unregistering receiver", ex);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skipped in the layout editor preview, where there is no running activity, price store or
        // broadcast manager; only the inflated layout is shown there.
        if (!isInEditMode()) {
            invalidatePrices();

            // hint counts are set from code so they can be dynamic
            TextView hintsPlus1 = findViewById(R.id.store_hints_plus_1);
            String hintsCount1 = getString(R.string.store_hint_count_1);
            // The first pack uses its own format string, store_plus_n_hints_1, while the other two
            // share store_plus_n_hints; each count string is passed in as the format argument.
            hintsPlus1.setText(getResources().getString(R.string.store_plus_n_hints_1, hintsCount1));
            TextView hintsPlus2 = findViewById(R.id.store_hints_plus_2);
            String hintsCount2 = getString(R.string.store_hint_count_2);
            hintsPlus2.setText(getResources().getString(R.string.store_plus_n_hints, hintsCount2));
            TextView hintsPlus3 = findViewById(R.id.store_hints_plus_3);
            String hintsCount3 = getString(R.string.store_hint_count_3);
            hintsPlus3.setText(getResources().getString(R.string.store_plus_n_hints, hintsCount3));

            View hintBuy1 = findViewById(R.id.store_hint_buy_1);
            // Each button hands only a string resource id naming its SKU to the activity, which
            // runs the purchase flow.
            hintBuy1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startPurchaseHints(R.string.store_hint_sku_1);
                }
            });
            View hintBuy2 = findViewById(R.id.store_hint_buy_2);
            hintBuy2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startPurchaseHints(R.string.store_hint_sku_2);
                }
            });
            View hintBuy3 = findViewById(R.id.store_hint_buy_3);
            hintBuy3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startPurchaseHints(R.string.store_hint_sku_3);
                }
            });

            // Registered with the application context's manager; onDestroy uses the same context,
            // so both calls reach the same manager instance.
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext().getApplicationContext());
            IntentFilter filter = new IntentFilter("PRODUCT_DATA_RETRIEVED");
            lbm.registerReceiver(receiver, filter);
            Log.d(TAG, "iap receiver registered");
        }
    }

    /**
     * Static, with only a weak reference to the screen, so the receiver held by the
     * application-wide manager does not keep the screen alive by itself.
     */
    private static class IapBroadcastReceiver extends BroadcastReceiver {

        private WeakReference<StoreScreen> mStore;

        public IapBroadcastReceiver(StoreScreen store) {
            mStore = new WeakReference<StoreScreen>(store);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            StoreScreen store = mStore.get();
            // The screen has already been collected, so the broadcast is logged and dropped.
            if (store == null) {
                Log.e(TAG, "no ref to StoreScreen in receiver");
                return;
            }

            // onReceive runs on UI thread by default
            Log.d(TAG, "iap product prices updated");
            store.invalidatePrices();
        }
    }
}
