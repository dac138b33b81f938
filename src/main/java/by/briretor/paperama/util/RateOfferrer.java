/*
 * Decides after a finished level whether to show a prompt asking the player to rate the app. When
 * it decides yes, it also records the offer and grants free hint points. The checks run in order:
 * the level info must be present, the level number must be at least 5, fewer than 2 offers may
 * have been made, the offer must not have been accepted, and the score must grade GOOD or better.
 * The first offer needs nothing more; each later offer needs at least 7 levels since the level
 * last offered. All of this state lives in the shared SettingsManager.
 */
package by.briretor.paperama.util;

import android.content.Context;

import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.util.GameResultCalculator.GameResult;

public class RateOfferrer {

    /**
     * Hint points added with each offer; SettingsManager also uses this value as the starting hint
     * balance when none is stored.
     */
    public static final int FREE_HINTS = 3;

    private static final String TAG = RateOfferrer.class.getSimpleName();
    private static final int START_RATE_LEVEL = 5;
    private static final int MAX_OFFERS = 2;
    private static final int DISTANCE_BETWEEN_RATE_LEVELS = 7;

    public static boolean isNeedToOfferRate(Context ctx, LevelInfo info, int starsResult) {
        boolean need = false;

        if (info == null) {
            Log.e(TAG, "level info is null");
        } else if (info.getNumber() < START_RATE_LEVEL) {
            Log.d(TAG, "too early to show rate offer");
        } else {
            SettingsManager sm = SettingsManager.getInstance(ctx.getApplicationContext());
            int offerCount = sm.getRateOfferCounts();
            // With MAX_OFFERS at 2, no more than two offers are ever recorded for stored settings.
            if (offerCount >= MAX_OFFERS) {
                Log.d(TAG, "rate offer already asked too much");
            } else if (sm.isRateOfferAccepted()) {
                Log.d(TAG, "rate offer already accepted");
            } else {
                // starsResult is graded on GameResultCalculator's percentage scale, so it must be
                // 90 or more to qualify.
                GameResult gameResult = GameResultCalculator.getGameResult(starsResult);
                if (gameResult == GameResult.AWESAME || gameResult == GameResult.GOOD) {
                    int lastRateOffer = sm.getLastLevelRateOffered();
                    // the stored level defaults to -1 until an offer was made
                    if (lastRateOffer <= 0) {
                        need = true;
                        Log.d(TAG, "rate was never offered, offering it");
                        // A true result has already counted the offer, stored the level and
                        // credited FREE_HINTS before any prompt is shown.
                        sm.setRateOfferCounts(offerCount + 1);
                        sm.setLastLevelRateOffered(info.getNumber());
                        int hintPoints = sm.getHintPoints();
                        sm.setHintPoints(hintPoints + FREE_HINTS);
                    } else {
                        // For example, with the last offer at level 5, level 11 gives a distance
                        // of 6 and is refused, while level 12 gives 7 and is offered.
                        int distance = info.getNumber() - lastRateOffer;
                        if (distance >= DISTANCE_BETWEEN_RATE_LEVELS) {
                            need = true;
                            Log.d(TAG, "rate is offered, distance is " + distance);
                            sm.setRateOfferCounts(offerCount + 1);
                            sm.setLastLevelRateOffered(info.getNumber());
                            int hintPoints = sm.getHintPoints();
                            sm.setHintPoints(hintPoints + FREE_HINTS);
                        } else {
                            Log.d(TAG, "rate not offered, levels are too close, dist: " + distance);
                        }
                    }
                } else {
                    Log.d(TAG, "result is too bad: " + gameResult);
                }
            }
        }

        return need;
    }
}
