/*
 * Opens the store from the menu and checks its price and hint labels. It then makes a purchase
 * that billing refuses, followed by one that is paid. For the paid one, InAppManager's private
 * mHelper is replaced by reflection with an IabHelper subclass. That subclass reports success at
 * once and counts consumes in the consumed field. Leaving the store with back returns to the
 * splash menu screen.
 */
package by.briretor.paperama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import by.briretor.paperama.billing.IabHelper;
import by.briretor.paperama.billing.IabResult;
import by.briretor.paperama.billing.Purchase;
import by.briretor.paperama.iab.InAppManager;
import by.briretor.paperama.store.PriceHolder;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

/** The store's prices and purchases through billing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StoreTest {

	/**
	 * JUnit makes a new test instance for each test, so this count starts at 0 and only the
	 * subclass below raises it.
	 */
	private int consumed;

	@Test
	public void refusedPurchaseGrantsNothingAndAPaidOneGrantsOnce() throws Exception {
		PaperamaActivity activity = Game.startToMenu();
		SettingsManager settings = SettingsManager.getInstance(activity);
		int hints = settings.getHintPoints();
		// Set before the store opens, so the pack 3 label shows this text; pack 1's label comes
		// from whatever PriceHolder already holds.
		PriceHolder.getInstance(activity).setHint3Price("3,00 €");
		Game.click(activity, R.id.menu_store);
		assertEquals(R.id.screen_store, activity.getScreenContainer().findVisibleScreen().getId());
		assertEquals("$0.99", text(activity, R.id.store_hint_price_1));
		assertEquals("3,00 €", text(activity, R.id.store_hint_price_3));
		assertEquals("+5 hints to start", text(activity, R.id.store_hints_plus_1));
		assertEquals("+15 hints", text(activity, R.id.store_hints_plus_2));

		// the billing stand-in refuses
		Game.click(activity, R.id.store_hint_buy_1);
		// A refused purchase leaves the hint points unchanged and shows no toast.
		assertEquals(hints, settings.getHintPoints());
		assertNull(ShadowToast.getLatestToast());

		// a paid answer, set here in the test
		Field helper = InAppManager.class.getDeclaredField("mHelper");
		helper.setAccessible(true);
		helper.set(activity.getInAppManager(), new IabHelper(activity, "") {
			@Override
			public void launchPurchaseFlow(Activity act, String sku, int requestCode,
					OnIabPurchaseFinishedListener listener, String extraData) {
				// Response code 0 with a Purchase for the SKU asked for, delivered synchronously
				// inside the click.
				listener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase(sku));
			}

			@Override
			public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
				consumed++;
				listener.onConsumeFinished(purchase, new IabResult(0, "consumed"));
			}
		});
		Game.click(activity, R.id.store_hint_buy_2);
		// Pack 2 adds 15 hints exactly once, its purchase is consumed once, and a toast confirms
		// the grant.
		assertEquals(hints + 15, settings.getHintPoints());
		assertEquals(1, consumed);
		assertEquals("You got 15 hints", ShadowToast.getTextOfLatestToast());

		activity.onBackPressed();
		Game.idle(2000);
		// Back from the store returns to the splash menu screen.
		assertEquals(R.id.screen_splash_menu, activity.getScreenContainer().findVisibleScreen().getId());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
