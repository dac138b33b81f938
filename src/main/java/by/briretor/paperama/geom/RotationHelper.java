/*
 * Resets a transform to one about a center point: a rotation, or a reflection across the line
 * through the center at half the given angle. Both are built by translating to the center and
 * back.
 */
package by.briretor.paperama.geom;

import pythagoras.f.AffineTransform;

public class RotationHelper {

    public static void rotate(AffineTransform transform, float centerX, float centerY, float angle) {
        transform.setTransform(1, 0, 0, 1, 0, 0);
        transform.translate(centerX, centerY);
        transform.rotate(angle);
        transform.translate(-centerX, -centerY);
    }

    public static void mirror(AffineTransform transform, float centerX, float centerY, float angle) {
        transform.setTransform(1, 0, 0, 1, 0, 0);
        transform.translate(centerX, centerY);
        transform.rotate(angle);
        transform.scale(1, -1);
        transform.translate(-centerX, -centerY);
    }
}
