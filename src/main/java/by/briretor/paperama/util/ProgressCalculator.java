/*
 * Turns pixel counts from a drawn shape into an integer progress percentage, with rules that
 * change with the device's physical screen diagonal. The diagonal is computed once from display
 * metrics and cached in a static field, so the WindowManager passed on the first call decides it
 * for the whole process. Outer and inner wrong pixels are weighted, then scaled by a multiplier
 * that grows with how much of the grid the pattern covers. The share of target pixels left over is
 * then curved into the score.
 */
package by.briretor.paperama.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ProgressCalculator {

	private static final float BIG_SCREEN = 6F;
	private static final float PATTERN_RATIO_THRESHOLD_BIG = 0.265F;
	private static final float PATTERN_RATIO_THRESHOLD_SMALL = 0.3F;
	private static final float PATTERN_MAX_REDUCTION_BIG = 0.085F;
	private static final float PATTERN_MAX_REDUCTION_SMALL = 0.05F;
	/**
	 * -1 means the diagonal has not been measured yet; a measured diagonal is never negative.
	 */
	private static float sScreenSize = -1F;

	private static float getScreenSize(WindowManager windowManager) {
		if (sScreenSize < 0F) {
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			// Pixels divided by dots per inch gives inches, and Pythagoras gives the diagonal; for
			// example, 1080 by 1920 at 420 dpi gives about 2.57 and 4.57 inches, which is roughly
			// 5.25 inches.
			double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
			double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
			sScreenSize = (float) Math.sqrt(x + y);
			Log.d("ProgressCalculator", "screen size: " + sScreenSize);
		}
		return sScreenSize;
	}

	public static boolean isBigScreen(WindowManager windowManager) {
		return getScreenSize(windowManager) > BIG_SCREEN;
	}

	public static int calculateProgress(WindowManager windowManager, int resolution,
			int nonFilledInnerPixelsSize, int innerIncorrectFilledPixelsSize,
			int outerIncorrectFilledPixelsSize, boolean hasNoInner, boolean hasNoOuter,
			float outerMultiplicator, float innerMultiplicator) {
		int progress = 0;
		// With zero target pixels the result is 0 straight away, which also keeps the division
		// further down from dividing by zero.
		if (nonFilledInnerPixelsSize == 0) {
			progress = 0;
		} else {
			float screenSize = getScreenSize(windowManager);
			boolean isBigScreen = screenSize > BIG_SCREEN;
			int pixels = resolution * resolution;
			float ratio = (float) nonFilledInnerPixelsSize / pixels;
			float ratioThreshold = isBigScreen ? PATTERN_RATIO_THRESHOLD_BIG
					: PATTERN_RATIO_THRESHOLD_SMALL;
			float maxReduction = (isBigScreen ? PATTERN_MAX_REDUCTION_BIG
					: PATTERN_MAX_REDUCTION_SMALL);
			// The multiplier rises linearly from maxReduction at ratio 0 to 1 at ratioThreshold
			// and is then clamped. For example, on a small screen a ratio of 0.15 gives 0.05 + 0.5
			// * 0.95 = 0.525, so a pattern that covers little of the grid counts only about half
			// of each mistake.
			float mult = maxReduction + (ratio / ratioThreshold) * (1 - maxReduction);
			if (mult < maxReduction) {
				mult = maxReduction;
			} else if (mult >= 1) {
				mult = 1;
			}

			int innerPixelsToCompare = 0;
			int outerPixelsToCompare = 0;
			if (outerMultiplicator > 0) {
				// The compound assignment multiplies in float and truncates back to int; for
				// example, 7 pixels times 1.5 become 10.
				outerIncorrectFilledPixelsSize *= outerMultiplicator;
			}
			if (innerMultiplicator > 0) {
				innerIncorrectFilledPixelsSize *= innerMultiplicator;
			}
			// A region flagged as absent keeps its weighted mistake count as it is, without the
			// coverage multiplier.
			if (hasNoOuter) {
				outerPixelsToCompare = outerIncorrectFilledPixelsSize;
			} else {
				outerPixelsToCompare = Math.round(outerIncorrectFilledPixelsSize * mult);
			}
			if (hasNoInner) {
				innerPixelsToCompare = innerIncorrectFilledPixelsSize;
			} else {
				innerPixelsToCompare = Math.round(innerIncorrectFilledPixelsSize * mult);
			}
			// p is the fraction of target pixels not cancelled out by weighted mistakes; it goes
			// negative when the mistakes outnumber the target pixels, and it is clamped to 0
			// below.
			float p = 1F - (float) (outerPixelsToCompare + innerPixelsToCompare)
					/ nonFilledInnerPixelsSize;
			if (isBigScreen) {
				if (p < 0) {
					progress = 0;
				} else if (p < 0.95F) {
					// Below the cut, p is squared, which lowers weaker results; for example, p =
					// 0.9 scores 81 on a big screen.
					progress = (int) Math.round(Math.pow(p, 2) * 100);
				} else {
					progress = (int) Math.ceil(p * 100);
				}
			} else {
				if (p < 0) {
					progress = 0;
				} else if (p < 0.75F) {
					// On small screens the cut is lower, so the score jumps from about 56 to 75 as
					// p reaches 0.75; the linear branch rounds up with ceil.
					progress = (int) Math.round(Math.pow(p, 2) * 100);
				} else {
					progress = (int) Math.ceil(p * 100);
				}
			}
		}
		return progress;
	}
}
