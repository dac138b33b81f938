/*
 * Lets the tween engine animate a Music object's volume: for VOLUME, getValues reports the current
 * volume as one value and setValues writes the tweened value back, while other types return -1 or
 * are ignored.
 */
package by.briretor.paperama.illustration;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.audio.Music;

public class MusicAccessor implements TweenAccessor<Music> {

    public static final int VOLUME = 1;

    @Override
    public int getValues(Music target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case VOLUME:
                returnValues[0] = target.getVolume();
                return 1;

            default:
                return -1;
        }
    }

    @Override
    public void setValues(Music target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case VOLUME:
                target.setVolume(newValues[0]);
                break;
        }
    }
}
