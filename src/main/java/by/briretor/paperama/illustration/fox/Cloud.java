/*
 * A sprite that slides horizontally from off-screen to a target x over flightDuration seconds with
 * a pow2Out ease, drawn through a shared batch. setDestY places y at once, while x is animated
 * inside render(), which advances elapsed time by the frame delta before drawing. moveToDest skips
 * the flight.
 */
package by.briretor.paperama.illustration.fox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;

public class Cloud extends Sprite {

    private float destX, destY;
    private float stateTime = 0f;
    private final float flightDuration;
    private int width;
    private SpriteBatch batch;
    private boolean outOfLeftBorder;

    public Cloud(SpriteBatch batch, Sprite sprite, int width, boolean outOfLeftBorder, float flightDuration) {
        super(sprite);
        this.flightDuration = flightDuration;
        this.width = width;
        this.batch = batch;
        this.outOfLeftBorder = outOfLeftBorder;
        setX(getStartX());
    }

    // Off-screen position on the side the cloud flies in from.
    private float getStartX() {
        // Left entry starts two sprite widths left of 0; right entry starts one sprite width past
        // the screen width.
        return outOfLeftBorder ? -getWidth() * 2 : width + getWidth();
    }

    public float getDestX() {
        return destX;
    }

    public void setDestX(float destX) {
        this.destX = destX;
    }

    public float getDestY() {
        return destY;
    }

    public void setDestY(float destY) {
        this.destY = destY;
        setY(destY);
    }

    public void moveToDest() {
        setPosition(destX, destY);
        // Setting elapsed time to the full duration makes isInPosition true and keeps later
        // updates at destX.
        stateTime = flightDuration;
    }

    private void updatePosition() {
        stateTime += Gdx.graphics.getDeltaTime();
        // Example: duration 2s, elapsed 1s gives k 0.5, and pow2Out yields start + 0.75 * (destX -
        // start).
        float k = stateTime / flightDuration;
        if (k < 1) {
            setX(Interpolation.pow2Out.apply(getStartX(), destX, k));
        } else {
            setX(destX);
        }
    }

    public boolean isInPosition() {
       return stateTime / flightDuration >= 1;
    }

    public void render() {
        updatePosition();
        draw(batch);
    }
}
