/*
 * Base for the page-turn layers. Subclasses draw a screen for a progress value, reset the canvas
 * with the shared identity matrix, and darken the frame with drawFade, which fills the area with
 * black at alpha round(64·t + 5).
 */
package by.briretor.paperama.screen.transformation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import by.briretor.paperama.screen.Screen;

public abstract class Transformation {

    protected static final Matrix IDENTITY;

    static {
        IDENTITY = new Matrix();
    }

    protected void drawFade(Canvas canvas, float interpolatedTime, int width, int height) {
        int alpha = Math.round(64f * interpolatedTime + 5);
        int color = Color.argb(alpha, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRect(0, 0, width, height, paint);
    }

    /**
     * One paint per instance, reused on every fade call; only its colour changes between frames.
     */
    private final Paint paint = new Paint();

    public abstract void draw(float interpolatedTime, Canvas canvas, Screen screen, int width, int height);
}
