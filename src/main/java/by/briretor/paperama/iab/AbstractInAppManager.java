/*
 * Base class for the in-app billing managers. Subclasses supply setup, refresh, teardown, purchase
 * launch and activity-result handling. onSkuBought holds the shared crediting step. It matches a
 * purchased SKU id against three SKU string resources, reads that pack's hint count from a
 * parallel count resource, and adds the count to the stored hint points. It then records a
 * statistics event and shows a toast.
 */
package by.briretor.paperama.iab;

import android.content.Intent;
import android.widget.Toast;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.statistics.StatisticsFacade;
import by.briretor.paperama.util.Log;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

public abstract class AbstractInAppManager {
    private static final String TAG = AbstractInAppManager.class.getSimpleName();

    /**
     * Local broadcast action that tells receivers product prices have been fetched.
     */
    public static final String ACTION_PRODUCT_DATA_RETRIEVED = "PRODUCT_DATA_RETRIEVED";

    protected final PaperamaActivity activity;

    public AbstractInAppManager(PaperamaActivity activity) {
        this.activity = activity;
    }

    public abstract void setup();

    public abstract void refresh();

    public abstract void destroy();

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public boolean onSkuBought(String skuId) {
        Log.d(TAG, "onSkuBought:" + skuId);
        String[] skus =
                new String[]{activity.getString(R.string.store_hint_sku_1), activity.getString(R.string.store_hint_sku_2),
                        activity.getString(R.string.store_hint_sku_3)};
        int skuNumber = -1;

        // The match index selects the count resource below, so the SKU and count arrays must stay
        // in the same order.
        for (int i = 0; i < skus.length; i++) {
            String currentSku = skus[i];
            if (currentSku.equals(skuId)) {
                skuNumber = i;
                break;
            }
        }

        if (skuNumber >= 0) {
            String[] hintsString =
                    new String[]{activity.getString(R.string.store_hint_count_1),
                            activity.getString(R.string.store_hint_count_2), activity.getString(R.string.store_hint_count_3)};
            // Falls back to 3 hints when the count resource does not parse as an integer.
            int hints = 3;
            try {
                hints = Integer.parseInt(hintsString[skuNumber]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "can't parse" + hintsString[skuNumber], e);
            }
            activity.getStatistics().onEvent(activity, StatisticsFacade.CATEGORY_STORE, StatisticsFacade.EVENT_PURCHASED, skuId);
            SettingsManager sm = SettingsManager.getInstance(activity.getApplicationContext());
            int hintPoints = sm.getHintPoints();
            // A negative stored balance counts as zero before crediting. For example, a stored -2
            // plus a pack of 10 gives 10, not 8.
            if (hintPoints < 0) {
                hintPoints = 0;
            }
            hintPoints += hints;
            sm.setHintPoints(hintPoints);
            Log.d(TAG,
                    "User bought hints pack: " + skuId + " and gets " + hints + " extra hints. Now have hints: "
                            + sm.getHintPoints());
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.hints_purchase_succeed, Integer.valueOf(hints)), Toast.LENGTH_SHORT).show();
            return true;

        } else {
            // An unknown SKU credits nothing and records no statistics event; the false return is
            // the only signal.
            Log.e(TAG, "unknown sku: " + skuId);
            return false;
        }

    }

    public abstract void startPurchase(String skuId);
}
