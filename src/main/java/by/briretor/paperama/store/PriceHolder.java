/*
 * Keeps the display prices of three hint packs in a private shared-preferences file, reached
 * through one process-wide instance built on the application context. Each getter returns the
 * stored price or, when none is stored, a price from the string resources, and each setter writes
 * its key and commits synchronously. hasPrices reports whether all three stored prices are
 * present, so callers can tell whether the resource fallbacks are in use.
 */
package by.briretor.paperama.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.fdgentertainment.paperama.R;

public class PriceHolder {

    private static PriceHolder instance;
    private SharedPreferences prefs;
    private Context ctx;

    public static synchronized PriceHolder getInstance(Context ctx) {
        if (instance == null) {
            // Only the application context is kept, so this long-lived static never holds on to
            // the caller's activity.
            instance = new PriceHolder(ctx.getApplicationContext());
        }
        return instance;
    }

    private PriceHolder(Context ctx) {
        this.ctx = ctx;
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static final String PREFS_NAME = "price_holder";
    private static final String HINT_1_PRICE_KEY = "hint1_price";
    private static final String HINT_2_PRICE_KEY = "hint2_price";
    private static final String HINT_3_PRICE_KEY = "hint3_price";

    public String getHint1Price() {
        String result = prefs.getString(HINT_1_PRICE_KEY, null);
        // A missing key (null) and an empty stored string are both treated as no price, and both
        // fall back to the resource text.
        if (TextUtils.isEmpty(result)) {
            result = ctx.getString(R.string.store_hint_price_1);
        }
        return result;
    }

    public String getHint2Price() {
        String result = prefs.getString(HINT_2_PRICE_KEY, null);
        if (TextUtils.isEmpty(result)) {
            result = ctx.getString(R.string.store_hint_price_2);
        }
        return result;
    }

    public String getHint3Price() {
        String result = prefs.getString(HINT_3_PRICE_KEY, null);
        if (TextUtils.isEmpty(result)) {
            result = ctx.getString(R.string.store_hint_price_3);
        }
        return result;
    }

    private void setString(String key, String price) {
        Editor ed = prefs.edit();
        ed.putString(key, price);
        // commit writes to disk before returning, so a read right after a setter sees the new
        // price.
        ed.commit();
    }

    public void setHint1Price(String price) {
        setString(HINT_1_PRICE_KEY, price);
    }

    public void setHint2Price(String price) {
        setString(HINT_2_PRICE_KEY, price);
    }

    public void setHint3Price(String price) {
        setString(HINT_3_PRICE_KEY, price);
    }

    public boolean hasPrices() {
        String hint1 = prefs.getString(HINT_1_PRICE_KEY, null);
        String hint2 = prefs.getString(HINT_2_PRICE_KEY, null);
        String hint3 = prefs.getString(HINT_3_PRICE_KEY, null);

        // True only when every one of the three keys holds a non-empty string; a single missing
        // price makes it false even when the other two are set.
        return !TextUtils.isEmpty(hint1) && !TextUtils.isEmpty(hint2) && !TextUtils.isEmpty(hint3);
    }
}
