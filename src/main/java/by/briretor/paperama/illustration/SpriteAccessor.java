/*
 * Lets the Universal Tween Engine skew a Sprite's top edge sideways by reading and writing two
 * corner x coordinates in its vertex array.
 */
package by.briretor.paperama.illustration;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class SpriteAccessor implements TweenAccessor<Sprite> {
    public static final int SKEW_X2X3 = 1;

    @Override
    public int getValues(Sprite target, int tweenType, float[] returnValues) {
        // Returns how many values were written: 2 for SKEW_X2X3 and -1 for any other type.
        int i = -1;
        switch (tweenType) {
            case SKEW_X2X3:
                float[] vs = target.getVertices();
                // A Sprite keeps 5 floats per corner, so indices 5 and 10 are the x of the
                // top-left and top-right corners. Each value is an offset from the matching edge:
                // with x 100, width 50 and top-right at 160, the second value is 10.
                returnValues[0] = vs[5] - target.getX();
                returnValues[1] = vs[10] - target.getX() - target.getWidth();
                i = 2;
                break;
        }
        return i;
    }

    @Override
    public void setValues(Sprite target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case SKEW_X2X3:
                float targetX = target.getX();
                float targetX2 = targetX + target.getWidth();
                // Writes straight into the array getVertices returns, changing only those two x
                // values; the sprite's edges are read again on each call.
                float[] vs = target.getVertices();
                vs[5] = newValues[0] + targetX;
                vs[10] = newValues[1] + targetX2;
                break;
        }
    }
}
