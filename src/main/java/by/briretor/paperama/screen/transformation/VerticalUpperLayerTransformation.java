/*
 * Draws the upper layer of a vertical page turn for progress 0 to 1. The screen tips from flat to
 * 90 degrees about its horizontal centre line and is shaded more as it turns. A flat copy over its
 * top half keeps that half still, so only the bottom half is seen folding away.
 */
package by.briretor.paperama.screen.transformation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import by.briretor.paperama.screen.Screen;

public class VerticalUpperLayerTransformation extends Transformation {

    private final Camera camera;

    private final Matrix matrix;

    public VerticalUpperLayerTransformation() {
        camera = new Camera();
        matrix = new Matrix();
    }

    private void getMatrix(float interpolatedTime, int width, int height) {
        // 0 degrees at progress 0 and 90 at 1; at 0.25 it is 22.5.
        final float angle = interpolatedTime * 90;

        matrix.reset();
        camera.save();
        camera.rotateX(angle);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-width / 2, -height / 2);
        matrix.postTranslate(width / 2, height / 2);
    }

    @Override
    public void draw(float interpolatedTime, Canvas canvas, Screen screen, int width, int height) {
        getMatrix(interpolatedTime, width, height);

        canvas.setMatrix(matrix);
        screen.doDraw(canvas);
        // Shade follows progress, from alpha 5 at the start to 69 at the end.
        drawFade(canvas, interpolatedTime, width, height);

        canvas.setMatrix(IDENTITY);
        canvas.save();
        canvas.clipRect(0, 0, width, height / 2);
        screen.doDraw(canvas);
        canvas.restore();
    }
}
