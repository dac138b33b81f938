/*
 * Opens this app's store page. It fills a URL template from the string resources with the package
 * name and tries the market-app link first; if no activity can handle that link, it falls back to
 * the web link.
 */
package by.briretor.paperama.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fdgentertainment.paperama.R;

public class MarketLinker {

	private static Uri getUri(String format, Context context) {
		// The template takes the package name through a single format placeholder.
		return Uri.parse(String.format(format, context.getPackageName()));
	}

	public static void openAppInMarket(Activity activity) {
		String uriString = activity.getApplicationContext().getString(R.string.market_url_app);
		Intent intent = new Intent(Intent.ACTION_VIEW, getUri(uriString, activity));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			uriString = activity.getApplicationContext().getString(R.string.market_url_web);
			intent = new Intent(Intent.ACTION_VIEW, getUri(uriString, activity));
			activity.startActivity(intent);
		}
	}
}
