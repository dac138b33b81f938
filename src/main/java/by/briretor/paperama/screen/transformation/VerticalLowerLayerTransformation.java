/*
 * Draws the lower layer of a vertical page turn for progress 0 to 1. The screen is drawn rotated
 * about its horizontal centre line with a shade that fades as progress grows. It is then drawn
 * flat over its bottom half, so the rotation shows only in the top half.
 */
package by.briretor.paperama.screen.transformation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import by.briretor.paperama.screen.Screen;

public class VerticalLowerLayerTransformation extends Transformation {

    private final Camera camera;

    private final Matrix matrix;

    public VerticalLowerLayerTransformation() {
        camera = new Camera();
        matrix = new Matrix();
    }

    private void getMatrix(float interpolatedTime, int width, int height) {
        // interpolatedTime is in range of [0; 1]
        final float angle = 270 + (interpolatedTime * 90);

        matrix.reset();
        camera.save();
        // Runs from 270 degrees at 0 to 360, which is flat, at 1; at 0.5 it is 315.
        camera.rotateX(angle);
        camera.getMatrix(matrix);
        camera.restore();
        // Camera rotates about the origin, so shifting the centre there and back makes the
        // horizontal centre line the hinge.
        matrix.preTranslate(-width / 2, -height / 2);
        matrix.postTranslate(width / 2, height / 2);
    }

    @Override
    public void draw(float interpolatedTime, Canvas canvas, Screen screen, int width, int height) {
        getMatrix(interpolatedTime, width, height);

        canvas.setMatrix(matrix);
        screen.doDraw(canvas);
        // Shade is strongest at the start (alpha 69) and faintest at the end (alpha 5).
        drawFade(canvas, 1.0f - interpolatedTime, width, height);

        canvas.setMatrix(IDENTITY);
        // clip so the lower layer is drawn only from the middle of the screen to its bottom edge
        canvas.save();
        canvas.clipRect(0, height / 2, width, height);
        screen.doDraw(canvas);
        canvas.restore();
    }
}
