/*
 * Turns a ray into the full line perpendicular to it through the ray's origin. That line is kept
 * both as two opposite rays from the origin and as a Line through one step along each.
 * setNormalRay must be called first: the other methods read the rays and line it fills, and every
 * call overwrites them.
 */
package by.briretor.paperama.geom;

import pythagoras.f.AffineTransform;
import pythagoras.f.Line;
import pythagoras.f.Point;
import pythagoras.f.Ray2;
import pythagoras.f.Vector;

public class BidirectionalRay {

    private Ray2 normal;
    private final Ray2 firstRay = new Ray2();
    private final Ray2 secondRay = new Ray2();
    private final Ray2[] rays = new Ray2[]{firstRay, secondRay};
    /**
     * Scratch transform that is reused; RotationHelper.rotate resets it on each use, so its
     * initial value is never read.
     */
    private final AffineTransform transform = new AffineTransform(1, 0, 0, 0);
    private final Vector intersection = new Vector();
    private final Line line = new Line();

    public void setNormalRay(Ray2 ray) {
        normal = ray;

        final float centerX = ray.origin.x;
        final float centerY = ray.origin.y;

        // Rotating about the ray's own origin keeps that origin, so both halves start at one point
        // and face opposite ways. E.g. origin (0,0) and direction (1,0) give directions (0,-1) and
        // (0,1), and the line below then runs from (0,-1) to (0,1).
        RotationHelper.rotate(transform, centerX, centerY, (float) -Math.PI / 2.0f);
        ray.transform(transform, firstRay);
        
        RotationHelper.rotate(transform, centerX, centerY, (float) Math.PI / 2.0f);
        ray.transform(transform, secondRay);

        line.setLine(firstRay.origin.x + firstRay.direction.x, firstRay.origin.y + firstRay.direction.y,
                secondRay.origin.x + secondRay.direction.x, secondRay.origin.y + secondRay.direction.y);
    }

    public boolean getIntersection(Vector first, Vector second, Vector result) {
        boolean intersects = false;
        // Tests the segment against each half in turn and keeps only the first hit, so a crossing
        // anywhere on the full line is found through one of the halves.
        for (Ray2 ray : rays) {
            intersects = ray.getIntersection(first, second, intersection);
            if (intersects) {
                result.x = intersection.x;
                result.y = intersection.y;
                break;
            }
        }
        return intersects;
    }

    public Line getLine() {
        return line;
    }

    public int relativeCCW(Point point) {
        return line.relativeCCW(point);
    }

    public int relativeCCW(float x, float y) {
        return line.relativeCCW(x, y);
    }

    public Ray2 getNormal() {
        return normal;
    }
}
