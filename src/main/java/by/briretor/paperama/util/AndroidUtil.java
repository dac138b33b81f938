/*
 * Reports whether the app runs on an emulator by matching the build product name, and only while
 * the debug flag is on; otherwise it returns false.
 */
package by.briretor.paperama.util;

import android.os.Build;

import by.briretor.paperama.Consts;

public class AndroidUtil {

	public static boolean isAndroidEmulator() {
		boolean isEmulator = false;
		if (Consts.DEBUG) {
			String product = Build.PRODUCT;
			if (product != null) {
				isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
			}
		}
		return isEmulator;
	}
}
