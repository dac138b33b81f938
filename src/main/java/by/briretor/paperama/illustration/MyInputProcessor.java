/*
 * Every callback returns false, which in libGDX marks the event as not consumed, so an input
 * multiplexer passes it to the next processor. An override returns true to stop that.
 */
package by.briretor.paperama.illustration;

import com.badlogic.gdx.InputProcessor;

/**
 * Input processor that handles nothing; subclasses override the events they need.
 */
public class MyInputProcessor implements InputProcessor {

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }
}
