/*
 * Turns one level's JSON text into a LevelData: a name, two optional multiplicators, two optional
 * reduction flags, a points array of x/y objects and a folds array whose entries each hold an
 * origin and a direction point. getLevel is static and keeps no state. It builds the LevelData
 * only after every point and fold has been read, so a caller gets either a complete object or
 * null. Any JSONException, such as a missing required key or a non-numeric coordinate, is logged
 * and yields null.
 */
package by.briretor.paperama.levels;

import android.text.TextUtils;

import by.briretor.paperama.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pythagoras.f.Point;

public class LevelParser {

    private static final String KEY_NAME = "name";
    private static final String KEY_INNER_MULTIPLICATOR = "innerMultiplicator";
    private static final String KEY_OUTER_MULTIPLICATOR = "outerMultiplicator";
    private static final String KEY_DISABLE_INNER_REDUCTION = "disableInnerReduction";
    private static final String KEY_DISABLE_OUTER_REDUCTION = "disableOuterReduction";
    private static final String KEY_POINTS = "points";
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_FOLDS = "folds";
    private static final String KEY_ORIGIN = "origin";
    private static final String KEY_DIRECTION = "direction";

    /**
     * Example:
     * {"name":"a","points":[{"x":0,"y":1}],"folds":[{"origin":{"x":0,"y":0},"direction":{"x":1,"y":0}}]}
     * gives a level with one point and one fold, both multiplicators at -1 and both reductions
     * false.
     */
    public static LevelData getLevel(String text) {
        // Stays null on every failure path, including the empty-name branch, which only logs.
        LevelData result = null;
        try {
            JSONObject json = new JSONObject(text);
            // getString throws JSONException when the key is absent, so a missing name ends in the
            // catch block; an empty string reaches the check below.
            String levelName = json.getString(KEY_NAME);
            if (TextUtils.isEmpty(levelName)) {
                Log.e("LevelParser", "can't parse: no name");
            } else {
                // -1 marks a multiplicator that the JSON did not give; the inner one below uses
                // the same default.
                float outerMultiplicator = -1;
                if (json.has(KEY_OUTER_MULTIPLICATOR)) {
                    outerMultiplicator = (float) json.getDouble(KEY_OUTER_MULTIPLICATOR);
                }
                float innerMultiplicator = -1;
                if (json.has(KEY_INNER_MULTIPLICATOR)) {
                    innerMultiplicator = (float) json.getDouble(KEY_INNER_MULTIPLICATOR);
                }
                // Both reduction flags default to false when their keys are absent; a present but
                // non-boolean value throws and fails the whole parse.
                boolean disableInnerReduction = false;
                if (json.has(KEY_DISABLE_INNER_REDUCTION)) {
                    disableInnerReduction = json.getBoolean(KEY_DISABLE_INNER_REDUCTION);
                }
                boolean disableOuterReduction = false;
                if (json.has(KEY_DISABLE_OUTER_REDUCTION)) {
                    disableOuterReduction = json.getBoolean(KEY_DISABLE_OUTER_REDUCTION);
                }
                JSONArray pointsJson = json.getJSONArray(KEY_POINTS);
                if (pointsJson == null) {
                    Log.e("LevelParser", "can't parse: no points");
                    return null;
                } else {
                    int pointsCount = pointsJson.length();
                    // Points keep the array's order, so JSON index i becomes points[i]; each
                    // coordinate is read as a double and narrowed to float.
                    Point[] points = new Point[pointsCount];
                    for (int i = 0; i < pointsCount; i++) {
                        JSONObject pointJson = pointsJson.getJSONObject(i);
                        float x = (float) pointJson.getDouble(KEY_X);
                        float y = (float) pointJson.getDouble(KEY_Y);
                        points[i] = new Point(x, y);
                    }

                    JSONArray foldsJson = json.getJSONArray(KEY_FOLDS);
                    if (foldsJson == null) {
                        Log.e("LevelParser", "can't parse: no folds");
                        return null;
                    } else {
                        int foldsCount = foldsJson.length();
                        LevelData.PointRay[] folds = new LevelData.PointRay[foldsCount];
                        for (int i = 0; i < foldsCount; i++) {
                            JSONObject foldJson = foldsJson.getJSONObject(i);
                            // A fold that lacks origin or direction, or whose origin or direction
                            // lacks x or y, throws and discards the whole level.
                            JSONObject originJson = foldJson.getJSONObject(KEY_ORIGIN);
                            JSONObject directionJson = foldJson.getJSONObject(KEY_DIRECTION);
                            float originX = (float) originJson.getDouble(KEY_X);
                            float originY = (float) originJson.getDouble(KEY_Y);
                            float directionX = (float) directionJson.getDouble(KEY_X);
                            float directionY = (float) directionJson.getDouble(KEY_Y);
                            folds[i] = new LevelData.PointRay(originX, originY, directionX, directionY);
                        }
                        // The setters run only here, after both loops have finished without an
                        // exception.
                        result = new LevelData();
                        result.setName(levelName);
                        result.setDisableInnerReduction(disableInnerReduction);
                        result.setDisableOuterReduction(disableOuterReduction);
                        result.setOuterMultiplicator(outerMultiplicator);
                        result.setInnerMultiplicator(innerMultiplicator);
                        result.setFolds(folds);
                        result.setPoints(points);
                    }
                }
            }
        } catch (JSONException e) {
            // The exception is logged with its stack trace and result is returned as null.
            Log.e("LevelParser", "can't parse", e);
        }
        return result;
    }

}
