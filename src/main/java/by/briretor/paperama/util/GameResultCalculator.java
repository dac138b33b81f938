/*
 * Maps a percentage score to one of four grades using three descending thresholds: 97 and up, 90
 * to 96, 80 to 89, and below 80.
 */
package by.briretor.paperama.util;

public class GameResultCalculator {

    /**
     * These fields are public and not final, and getGameResult reads whatever values they hold at
     * the time of the call.
     */
    public static int MIN_SCORE = 80;
    public static int AVERAGE_SCORE = 90;
    public static int BEST_SCORE = 97;

    public enum GameResult {
        FAIL, OK, GOOD, AWESAME
    }

    public static GameResult getGameResult(int progress) {
        GameResult result = null;
        // Thresholds are tested from highest down, so a score lands in the first band it reaches;
        // for example, 92 fails the 97 test and gets GOOD.
        if (progress >= BEST_SCORE) {
            result = GameResult.AWESAME;
        } else if (progress >= AVERAGE_SCORE) {
            result = GameResult.GOOD;
        } else if (progress >= MIN_SCORE) {
            result = GameResult.OK;
        } else {
            result = GameResult.FAIL;
        }
        return result;
    }
}
