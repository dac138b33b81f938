/*
 * Folds a set of polygon paths across a fold line: each path is split where it crosses the line,
 * and the piece on the same side as the press point is reflected to the other side. bendWithResult
 * drives one fold. tryToBend fills the caller's updated list from paths, then the result is
 * checked against the screen bounds and for pieces with fewer than three points. On failure,
 * updated is restored from the snapshot in previous. The fold line comes from the shared
 * BidirectionalRay, and intersection records come from a pool and go back to it after each path.
 */
package by.briretor.paperama.geom;

import by.briretor.paperama.util.Log;

import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pythagoras.f.AffineTransform;
import pythagoras.f.Line;
import pythagoras.f.Point;
import pythagoras.f.Ray2;
import pythagoras.f.Rectangle;
import pythagoras.f.Vector;

public class PathBender {

    private static final String TAG = PathBender.class.getSimpleName();

    private Rectangle screenBounds;

    private final Vector vector1 = new Vector();
    private final Vector vector2 = new Vector();
    private final Vector vector3 = new Vector();

    private final AffineTransform transform = new AffineTransform();
    private final BidirectionalRay ray = new BidirectionalRay();

    /**
     * Source paths; they are read here but never modified.
     */
    private final List<Path> paths;
    /**
     * Output list supplied by the caller; it is rewritten on each fold and, between calls, holds
     * the last accepted result.
     */
    private final List<Path> updated;
    private final List<Path> previous = new ArrayList<Path>();
    /**
     * Reflected pieces, each inserted at the front, so they land after all unreflected pieces, in
     * reverse path order.
     */
    private final List<Path> mirrored = new ArrayList<Path>();

    private final ArrayList<IntersectionPoint> intersections = new ArrayList<IntersectionPoint>();

    /**
     * Outcode bits of the first off-screen point from the last fold, or 0 when none was found.
     */
    private int mask = 0x00;
    
    /**
     * Reusable intersection records; each obtained record must go back through drainToPool or
     * mergeIntersectionPoints.
     */
    private final Pool<IntersectionPoint> pointPool = new Pool<IntersectionPoint>(6, 100) {
        @Override
        protected IntersectionPoint newObject() {
            return new IntersectionPoint();
        }
    };

    public PathBender(List<Path> paths, List<Path> updated) {
        this.paths = paths;
        this.updated = updated;
    }

    public void setScreenBounds(Rectangle screenBounds) {
        this.screenBounds = screenBounds;
    }

    /**
     * Returns true as soon as any point's side differs from the first point's side, and a point on
     * the line (0) counts as different from ±1. MIN_VALUE marks that no point has been seen yet,
     * since relativeCCW only yields -1, 0 or 1.
     */
    private boolean needToBend() {
        Line line = ray.getLine();
        int baseRel = Integer.MIN_VALUE;
        for (Path path : paths) {
            final List<Point> points = path.getPoints();
            for(Point point : points) {
                int rel = line.relativeCCW(point);
                if (baseRel == Integer.MIN_VALUE) {
                    baseRel = rel;
                } else if (baseRel != rel) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the outcode of the first point in updated that lies outside screenBounds. It returns
     * 0 when all points are inside or no bounds were set.
     */
    private int getPointOutOfScreenMask() {
        int mask = 0x00;
        if (screenBounds != null) {
            for (Path path : updated) {
                final List<Point> points = path.getPoints();
                for (Point point : points) {
                    if(!screenBounds.contains(point)) {
                        return screenBounds.outcode(point);
                    }
                }
            }
        }
        return mask;
    }

    /**
     * Snapshots updated into previous before clearing it, so that undoFold can restore the last
     * result. Returns false when no path points lie on both sides of the line.
     */
    private boolean tryToBend(Point pressPoint, Ray2 ray) {
        boolean bent = false;
        previous.clear();
        previous.addAll(updated);
        updated.clear();

        //step 1 - check that there are some points on both sides of folding ray
        this.ray.setNormalRay(ray);
        if (!needToBend()) {
            undoFold();
        } else {
            //bend
            mirrored.clear();
            // A path that bend returns null for is added unchanged; for a split path, the first
            // piece stays in order and the second joins mirrored.
            for (Path path : paths) {
                Path[] bended = bend(path, pressPoint);
                if (bended != null) {
                    updated.add(bended[0]);
                    if (bended.length > 1) {
                        mirrored.add(0, bended[1]);
                    }
                } else {
                    updated.add(path);
                }
            }
            updated.addAll(mirrored);
            bent = true;
        }
        return bent;
    }

    /**
     * Restores the snapshot taken by tryToBend, so it is meaningful only after tryToBend has run
     * in the same fold.
     */
    private void undoFold() {
        updated.clear();
        updated.addAll(previous);
    }
    
    public int getMask() {
        return mask;
    }

    public boolean bend(Point pressPoint, Ray2 ray) {
        BendResult bendResult = bendWithResult(pressPoint, ray);
        return processBendResult(bendResult);
    }
    
    /**
     * HAS_NOT_GROWN counts as success even though updated has been restored to the previous
     * result.
     */
    public boolean processBendResult(BendResult bendResult){
        return bendResult == BendResult.OK || bendResult == BendResult.HAS_NOT_GROWN;
    }

    public BendResult bendWithResult(Point pressPoint, Ray2 ray) {
        mask = 0x00;
        final boolean success = tryToBend(pressPoint, ray);
        final BendResult result;
        if (!success) {
            Log.i(TAG, "bend failed: all points behind the fold line");
            result = BendResult.BEHIND_FOLD_LINE;
        } else {
            //validate out of screen
            mask = getPointOutOfScreenMask();
            if (mask != 0x00) {
                Log.i(TAG, "bend failed: has points out of screen");
                undoFold();
                result = BendResult.POINTS_OUT_OF_SCREEN;
            } else {
                // Pieces with fewer than three points are dropped, and if that leaves no more
                // paths than before the fold, the fold is undone. E.g. with 2 paths before and 4
                // after: one degenerate piece leaves 3 > 2, giving OK; two degenerate pieces leave
                // 2 ≤ 2, so the fold is undone.
                boolean hasRemoved = false;
                for (Iterator<Path> iterator = updated.iterator(); iterator.hasNext();) {
                    Path path = iterator.next();
                    if (path.points.size() < 3) {
                        iterator.remove();
                        hasRemoved = true;
                    }
                }
                if (hasRemoved) {
                    if (updated.size() <= previous.size()) {
                        undoFold();
                        result = BendResult.HAS_NOT_GROWN;
                        Log.w("Bender", "updated paths size decreased, was " + previous.size() + " but now only " + updated.size());
                    } else {
                        result = BendResult.OK;
                    }
                } else {
                    result = BendResult.OK;
                }
            }
        }
        return result;
    }

    /**
     * A crossing of the fold line with the edge that ends at points[index]; index 0 is the closing
     * edge from the last point.
     */
    private static class IntersectionPoint {
        final Point point = new Point();
        int index = 0;

        @Override
        public String toString() {
            return point.toString();
        }
    }

    private void drainToPool(ArrayList<IntersectionPoint> list) {
        if (!list.isEmpty()) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                final IntersectionPoint p = list.get(i);
                pointPool.free(p);
            }
            list.clear();
        }
    }
    
    /**
     * Of each pair closer than one unit, the lower-index entry is kept and the other is freed and
     * nulled. Nulls are removed only after both loops, so indexes stay stable while scanning.
     */
    private void mergeIntersectionPoints(ArrayList<IntersectionPoint> list) {
        if (!list.isEmpty()) {
            final int size = list.size();
            for(int i=0; i<size; i++) {
                for (int j = 0; j < size; j++) {
                    if (i != j) {
                        IntersectionPoint ip1 = list.get(i);
                        IntersectionPoint ip2 = list.get(j);
                        if (ip1 != null && ip2 != null) {
                            final boolean tooClose = Path.arePointsTooClose(ip1.point, ip2.point);
                            if (tooClose) {
                                Log.w(TAG, "points are too close, merging: " + ip1 + " and " + ip2);
                                pointPool.free(ip2);
                                list.set(j, null);
                            }
                        }
                    }
                }
            }
            for(Iterator<IntersectionPoint> iterator=list.iterator(); iterator.hasNext(); ){
                IntersectionPoint ip = iterator.next();
                if (ip == null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Walks every edge, including the closing edge from the last point to the first, and records
     * each crossing with either half of the fold line. The point list must not be empty, since its
     * last point seeds the first edge.
     */
    private void findIntersectionPoints(Path path, ArrayList<IntersectionPoint> intersections) {
        intersections.clear();
        final List<Point> points = path.getPoints();
        Point first = points.get(points.size() - 1);
        Point second;
        for (int i = 0; i < points.size(); i++) {
            second = first;
            first = points.get(i);
            if (second != null && first != null) {
                vector1.x = first.x;
                vector1.y = first.y;
                vector2.x = second.x;
                vector2.y = second.y;
                boolean intersects = ray.getIntersection(vector1, vector2, vector3);
                if (intersects) {
                    final IntersectionPoint intersection = pointPool.obtain();
                    intersection.point.x = vector3.x;
                    intersection.point.y = vector3.y;
                    intersection.index = i;
                    intersections.add(intersection);
                }
            }
        }
    }

    /**
     * Returns null when the path stays as it is, a single reflected copy for an unsplit path on
     * the press side, or two closed pieces. In the two-piece case, result[0] is unreflected
     * whenever either piece is unreflected.
     */
    private Path[] bend(Path path, Point pressPoint) {
        // Side of the press point; a point on the line gives 0, and then this path is left
        // unchanged.
        final int rel = ray.relativeCCW(pressPoint.x, pressPoint.y);
        if (rel == 0) {
            Log.e(TAG, "start point lays on fold ray");
            return null;
        }

        findIntersectionPoints(path, intersections);
        mergeIntersectionPoints(intersections);

        Path[] result = null;
        // Only the first two crossings in edge order are used after merging; any further crossings
        // are logged and ignored.
        if (intersections.size() >= 2) {
            if (intersections.size() > 2) {
                Log.e(TAG, "too many intersections: " + intersections);
            }
            
            Point p1;
            int i1;
            Point p2;
            int i2;
            IntersectionPoint ip = intersections.get(0);
            p1 = ip.point;
            i1 = ip.index;
            ip = intersections.get(1);
            p2 = ip.point;
            i2 = ip.index;
            
            // The freed records are still read through p1 and p2 below, so no pool obtain may
            // happen before their coordinates are copied into new Points.
            drainToPool(intersections);
            
            final int start;
            final int stop;
            // Orders the crossings by edge index so that start..stop walks forward. E.g. the
            // square (0,0),(10,0),(10,10),(0,10) folded on x=5 is crossed on edge 1 at (5,0) and
            // on edge 3 at (5,10), giving start 1 and stop 3.
            if (i1 < i2) {
                start = i1;
                stop = i2;
            } else {
                start = i2;
                stop = i1;
                Point t = p1;
                p1 = p2;
                p2 = t;
            }

            result = new Path[2];
            int reflectIndex = -1;
            final List<Point> points = path.getPoints();
            // First piece: p1, then points start..stop-1, then p2; in the square example this is
            // (5,0),(10,0),(10,10),(5,10).
            result[0] = new Path();
            result[0].moveTo(p1.x, p1.y);
            int pathRel = Integer.MIN_VALUE;
            for (int i = start; i < stop; i++) {
                Point point = points.get(i);
                result[0].lineTo(point.x, point.y);

                final boolean added = result[0].wasLined();
                // The side comes from the first corner actually kept, since corners near a
                // crossing are dropped. If no corner is kept, pathRel stays MIN_VALUE and never
                // matches rel.
                if (added && pathRel == Integer.MIN_VALUE) {
                    pathRel = ray.relativeCCW(point);
                }
                
            }
            result[0].lineTo(p2.x, p2.y);
            
            // Reflection has to come before close(), which copies the points into the Android
            // path.
            if (rel == pathRel) {
                mirror(ray.getLine(), result[0]);
                reflectIndex = 0;
            }
            result[0].close();

            // The second piece wraps around the list: p2, points stop..end, points 0..start-1,
            // then p1; in the example this is (5,10),(0,10),(0,0),(5,0).
            result[1] = new Path();
            result[1].moveTo(p2.x, p2.y);
            pathRel = Integer.MIN_VALUE;
            for (int i = stop; i < points.size(); i++) {
                Point point = points.get(i);
                result[1].lineTo(point.x, point.y);

                final boolean added = result[1].wasLined();
                if (added && pathRel == Integer.MIN_VALUE) {
                    pathRel = ray.relativeCCW(point);
                }
            }

            for (int i = 0; i < start; i++) {
                Point point = points.get(i);
                result[1].lineTo(point.x, point.y);
                final boolean added = result[1].wasLined();
                if (added && pathRel == Integer.MIN_VALUE) {
                    pathRel = ray.relativeCCW(point);
                }
            }
            result[1].lineTo(p1.x, p1.y);

            if (rel == pathRel) {
                mirror(ray.getLine(), result[1]);
                reflectIndex = 1;
            }
            result[1].close();

            // Only the first piece was reflected, so the pieces are swapped to put the reflected
            // one at index 1, which tryToBend sends to the mirrored list.
            if (reflectIndex == 0) {
                final Path tmp = result[0];
                result[0] = result[1];
                result[1] = tmp;
            }

        } else {
            // With fewer than two crossings the path is not split, and it is reflected whole only
            // when most of its points lie on the press side.
            drainToPool(intersections);
            final List<Point> points = path.getPoints();
            if (points.size() < 2) {
                Log.e(TAG, "path is too small, can't process it");
            } else {
                // Sums the sides and reduces the total to its sign; e.g. sides 1,1,1,-1 sum to 2,
                // which becomes 1. A sum of 0 never equals rel, so such a path is left unchanged.
                int pathRel = 0;
                for (Point point : points) {
                    pathRel += ray.relativeCCW(point);
                }
                if (pathRel > 0) {
                    pathRel = 1;
                } else if (pathRel < 0) {
                    pathRel = -1;
                }
                if (pathRel == rel) {
                    // Built with lineTo only: the first point is kept because the list is empty,
                    // and near-duplicates after it are dropped.
                    final Path newPath = new Path();
                    for (Point point : path.getPoints()) {
                        newPath.lineTo(point.x, point.y);
                    }
                    mirror(ray.getLine(), newPath);
                    newPath.close();
                    result = new Path[]{newPath};
                }
            }
        }

        return result;
    }

    /**
     * Direction of the line in radians, from atan2, between -π and π.
     */
    private static float getAngle(Line line) {
        float dx = line.x2 - line.x1;
        float dy = line.y2 - line.y1;
        return (float)Math.atan2(dy,dx);
    }

    /**
     * Reflects the path's points in place across the line. Twice the line angle makes
     * RotationHelper.mirror reflect about a line at that angle through the midpoint, which lies on
     * the line. The Android path is not updated, so close() must follow.
     */
    private void mirror(Line line, Path path) {
        final float x = (line.x1 + line.x2) / 2f;
        final float y = (line.y1 + line.y2) / 2f;
        final float angle = 2f*getAngle(line);

        RotationHelper.mirror(transform, x, y, angle);
        final List<Point> points = path.getPoints();
        for (Point point : points) {
            transform.transform(point, point);
        }
    }

    /**
     * Outcomes of bendWithResult; processBendResult treats OK and HAS_NOT_GROWN as success.
     */
    public static enum BendResult {
        HAS_NOT_GROWN,
        BEHIND_FOLD_LINE,
        POINTS_OUT_OF_SCREEN,
        OK;
    }
}
