/*
 * Polygon builder that records points in its own list and writes them into the Android path only
 * when close() runs. lineTo drops a point less than one unit from the last kept point and reports
 * through wasLined() whether it was kept, while moveTo always records. reset clears both stores,
 * and the copy constructor shares the source's point list object instead of copying it.
 */
package by.briretor.paperama.geom;

import java.util.ArrayList;
import java.util.List;

import pythagoras.f.Point;

public class Path extends android.graphics.Path {
    /**
     * Squared-distance threshold, so points under 1 unit apart count as too close; e.g. (0,0) and
     * (0.6,0.7) give 0.85.
     */
    private static final float MIN_DIST_2_BETWEEN_POINTS = 1f;
    private boolean lined;

    public Path() {
        this.points = new ArrayList<Point>();
    }

    public Path(Path src) {
        super(src);
        this.points = src.points;
    }

    public final List<Point> points;

    public List<Point> getPoints() {
        return points;
    }

    @Override
    public void moveTo(float x, float y) {
        // Only records the point; the Android path itself is not touched until close().
        points.add(new Point(x, y));
    }

    private static float dist2(Point p1, Point p2) {
        return (p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y);
    }

    public static boolean arePointsTooClose(Point base, Point point) {
        return dist2(base, point) < MIN_DIST_2_BETWEEN_POINTS;
    }

    public boolean wasLined() {
        return lined;
    }

    @Override
    public void lineTo(float x, float y) {
        final Point point = new Point(x, y);
        // The first point is always kept, since there is no previous point to compare it with.
        if (!points.isEmpty()) {
            Point prev = points.get(points.size() - 1);
            boolean tooClose = arePointsTooClose(prev, point);
            if (tooClose) {
                lined = false;
                return;
            }
        }
        lined = true;
        points.add(point);
    }

    @Override
    public void close() {
        if (points.isEmpty()) {
            super.close();
        } else {

            // Replays the recorded points into the Android path as one closed contour, so point
            // edits made after this call do not reach the Android path until close runs again.
            final Point point = points.get(0);
            super.moveTo(point.x, point.y);

            for (int i = 1; i < points.size(); i++) {
                final Point point1 = points.get(i);
                super.lineTo(point1.x, point1.y);
            }
            super.close();
        }
    }

    @Override
    public void reset() {
        super.reset();
        points.clear();
    }
}
