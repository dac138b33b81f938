/*
 * Draws the lower layer of a horizontal page turn for a progress value from 0 to 1. The screen is
 * first drawn rotated about its vertical centre line and darkened. It is then drawn flat over its
 * right half, so the rotated image stays visible only on the left.
 */
package by.briretor.paperama.screen.transformation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import by.briretor.paperama.screen.Screen;

public class HorizontalLowerLayerTransformation extends Transformation {

    private final Camera camera;

    private final Matrix matrix;

    public HorizontalLowerLayerTransformation() {
        camera = new Camera();
        matrix = new Matrix();
    }

    private void getMatrix(float interpolatedTime, int width, int height) {
        // Goes from 90 degrees at 0 to flat at 1; at 0.5 the page stands at 45 degrees.
        final float angle = 90 - (interpolatedTime * 90);

        matrix.reset();
        camera.save();
        camera.rotateY(angle);
        camera.getMatrix(matrix);
        camera.restore();
        // Camera rotates about the origin, so moving the centre there first and back afterwards
        // makes the screen centre the pivot.
        matrix.preTranslate(-width / 2, -height / 2);
        matrix.postTranslate(width / 2, height / 2);
    }

    @Override
    public void draw(float interpolatedTime, Canvas canvas, Screen screen, int width, int height) {
        getMatrix(interpolatedTime, width, height);

        canvas.setMatrix(matrix);
        screen.doDraw(canvas);
        // The shade lightens as the turn ends: alpha is 69 at progress 0 and 5 at progress 1.
        drawFade(canvas, 1.0f - interpolatedTime, width, height);

        canvas.setMatrix(IDENTITY);
        // clip so the lower layer is drawn only from the middle of the screen to its right edge
        canvas.save();
        canvas.clipRect(width / 2, 0, width, height);
        screen.doDraw(canvas);
        canvas.restore();
    }
}
