/*
 * Holds the description of one level: polygon points, fold rays, a display name and settings for
 * outer and inner reduction. Everything is set through setters and read back unchanged; arrays and
 * points are stored and returned by reference. The name comes either from a string resource or
 * from a literal key, with the resource preferred when its id is positive.
 */
package by.briretor.paperama.levels;

import android.content.Context;

import pythagoras.f.Point;

public class LevelData {

    private Point[] points;
    private PointRay[] folds;

    private String name;

    private boolean disableOuterReduction = false;
    private boolean disableInnerReduction = false;

    /**
     * Both multipliers stay -1 until a setter is called; this class does not interpret the value.
     */
    private float outerMultiplicator = -1;
    private float innerMultiplicator = -1;

    /**
     * -1 means there is no resource. getName uses the id only when it is greater than 0, so an id
     * of 0 also falls back to the literal name.
     */
    private int resId = -1;

    public Point[] getPoints() {
        return points;
    }

    public PointRay[] getFolds() {
        return folds;
    }

    public void setPoints(Point[] points) {
        this.points = points;
    }

    public void setFolds(PointRay[] folds) {
        this.folds = folds;
    }

    public String getName(Context ctx) {
        // Example: with resId 0 or -1 and name "x", this returns "x", whatever the context holds.
        return resId > 0 ? ctx.getString(resId) : name;
    }

    public void setNameResId(int resId) {
        this.resId = resId;
    }

    public String getNameKey() {
        // Returns the literal name even when a resource id is set; LevelInfo.toString uses this
        // value.
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDisableOuterReduction() {
        return disableOuterReduction;
    }

    public void setDisableOuterReduction(boolean disableOuterReduction) {
        this.disableOuterReduction = disableOuterReduction;
    }

    public boolean isDisableInnerReduction() {
        return disableInnerReduction;
    }

    public void setDisableInnerReduction(boolean disableInnerReduction) {
        this.disableInnerReduction = disableInnerReduction;
    }

    public void setOuterMultiplicator(float outerMultiplicator) {
        this.outerMultiplicator = outerMultiplicator;
    }

    public float getOuterMultiplicator() {
        return outerMultiplicator;
    }

    public void setInnerMultiplicator(float innerMultiplicator) {
        this.innerMultiplicator = innerMultiplicator;
    }

    public float getInnerMultiplicator() {
        return innerMultiplicator;
    }

    /**
     * A fold line given as an origin point plus a direction point.
     */
    public static class PointRay {
        public Point origin;
        public Point direction;

        public PointRay(float originx, float orgiginy, float dirx, float diry) {
            this.origin = new Point(originx, orgiginy);
            this.direction = new Point(dirx, diry);
        }

        /**
         * The no-argument constructor leaves origin and direction null until the setters are
         * called.
         */
        public PointRay() {
        }

        public Point getOrigin() {
            return origin;
        }

        public void setOrigin(Point origin) {
            this.origin = origin;
        }

        public Point getDirection() {
            return direction;
        }

        public void setDirection(Point direction) {
            this.direction = direction;
        }

    }
}
