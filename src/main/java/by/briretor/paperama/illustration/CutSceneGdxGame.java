/*
 * Cut-scene runner on libGDX. A subclass drives the scene through State objects installed with
 * switchState, and render() delegates each frame to the current state. The tween manager animates
 * the overlay text alpha, sprites and music volume. Two seconds after create, a pulsing skip hint
 * fades in. When a state calls stateFinished, the exit message replaces it. A touch hides the
 * scene through the bridge once skipping is allowed or the scene has finished.
 */
package by.briretor.paperama.illustration;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;

import by.briretor.paperama.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

/**
 * GdxGame for specific kind of games bound to Cut Scenes
 * 
 */
public abstract class CutSceneGdxGame extends GdxGame {

    protected static final float TEXTURE_WIDTH = 1020f;
    protected static final float TEXTURE_HEIGHT = 587f;

    /**
     * Seconds for background music to rise from silence to the bridge volume.
     */
    protected static final float MUSIC_FADE_IN_DURATION = 2f;

    protected TweenManager tweenManager;
    /**
     * Alpha of the overlay text, driven only through TextAlphaAccessor.
     */
    private float textAlpha = 0;

    private long createTime;
    private boolean canSkip = false;

    private BitmapFont font;
    private SpriteBatch textBatch;
    private String exitMessage;
    private String skipMessage;
    private boolean finished;
    private boolean skipTextFadeStarted;

    /**
     * Must be set with switchState before the first render, which calls it unconditionally.
     */
    protected State state;
    
    private Music audio;

    protected abstract class State {
        abstract void render();

        abstract void prepare();
    }

    public CutSceneGdxGame(CutSceneActivityBridge bridge) {
        super(bridge);
        setCanSkip(true);
    }

    protected float getTextureWidth() {
        return TEXTURE_WIDTH;
    }

    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }

    protected void startBackgroundMusic(String resourceName) {
        // With zero volume no music is created, so audio stays null and dispose skips it. This
        // must run after create, which builds tweenManager.
        if (bridge.getVolume() > 0f) {
            audio = createSound(resourceName);
            audio.setVolume(0f);
            audio.play();
            // tween type 1 fades the music volume in from silence
            Tween.to(audio, MusicAccessor.VOLUME, MUSIC_FADE_IN_DURATION).cast(Music.class).target(bridge.getVolume())
                    .ease(Linear.INOUT).start(tweenManager);
        }
    }

    protected boolean onTouchUp(int x, int y, int pointer, int button) {
        // Always returns true, so every touch-up is consumed even when nothing is hidden.
        if (isAvailableForSkip() || finished) {
            bridge.hide();
        }
        return true;
    }

    protected Music createSound(String soundResource) {
        return Gdx.audio.newMusic(Gdx.files.internal(soundResource));
    }

    @Override
    public final void render() {
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // The state draws before the tween update, so this frame shows values from the previous
        // update.
        state.render();
        tweenManager.update(Gdx.graphics.getDeltaTime());

        // The exit message takes precedence. Once finished, the skip hint is no longer drawn.
        if (finished) {
            drawText(exitMessage);
        } else if (isAvailableForSkip()) {
            if (!skipTextFadeStarted) {
                startTextFadeIn();
                skipTextFadeStarted = true;
            }
            drawText(skipMessage);
        }
    }

    private boolean isAvailableForSkip() {
        // Skipping opens 2000 ms after create; setCanSkip(false) suppresses it entirely.
        return canSkip && System.currentTimeMillis() - createTime > 2000;
    }

    private void drawText(String text) {
        final BitmapFont.TextBounds bounds = font.getBounds(text);
        textBatch.begin();
        font.setColor(1f, 1f, 1f, textAlpha);
        // Centred horizontally, with the baseline 1.3 text heights above the bottom edge.
        font.draw(textBatch, text, (width - bounds.width) / 2f, bounds.height * 1.3f);
        textBatch.end();
    }

    /**
     * Toggles current {@link State}.
     */
    public void switchState(State state) {
        this.state = state;
        this.state.prepare();
    }

    @Override
    public void create() {
        super.create();
        Gdx.app.debug("GdxGame", "create");
        exitMessage = bridge.getString(ActivityBridge.STRING_ID_EXIT);
        skipMessage = bridge.getString(ActivityBridge.STRING_ID_SKIP);

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("font/AldotheApache.ttf"));
        // Font size is one eighth of the screen height. Only the glyphs of the two messages are
        // generated.
        font = generator.generateFont(height / 8, createAlphabet(exitMessage, skipMessage), false);
        generator.dispose();

        final float widthExit = font.getBounds(exitMessage).width;
        final float widthSkip = font.getBounds(skipMessage).width;

        float maxWidth = Math.max(widthExit, widthSkip);
        // Shrinks the text to fit 90% of the width. For example, a width of 800 and a widest
        // message of 900 give a scale of 720/900 = 0.8.
        if (maxWidth > width * 0.9f) {
            font.setScale(width * 0.9f / maxWidth);
        }

        textBatch = new SpriteBatch();

        tweenManager = new TweenManager();
        // Accessors are registered per class, so sprites and music created by subclasses can be
        // tweened with the same manager.
        Tween.registerAccessor(CutSceneGdxGame.class, new TextAlphaAccessor());
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());
        Tween.registerAccessor(Music.class, new MusicAccessor());

        // With skipping enabled, the pulse starts at 0.8 alpha immediately, though text is not
        // drawn until the skip window opens.
        if (canSkip) {
            textAlpha = 0.8f;
            startTextFadePulse();
        }

        // Marks the start of the two-second skip delay.
        createTime = System.currentTimeMillis();

        Gdx.app.debug("GdxGame", "create completed");
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    public boolean isFinished() {
        return finished;
    }

    private void startTextFadePulse() {
        // Clearing earlier alpha tweens leaves only this pulse, which swings between the current
        // alpha and 0.3 each second, forever.
        tweenManager.killTarget(this);
        Tween.to(this, 0, 1f).target(0.3f).ease(TweenEquations.easeNone).repeatYoyo(-1, 0f).start(tweenManager);
    }

    private void startTextFadeIn() {
        // After a one-second delay, the alpha rises to full over one second. Completion hands over
        // to the endless pulse.
        Tween.to(this, 0, 1f).target(1f).ease(TweenEquations.easeNone).delay(1f)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        if (COMPLETE == type) {
                            startTextFadePulse();
                        }
                    }
                }).start(tweenManager);
    }

    protected final void stateFinished() {
        // Repeat calls are ignored, so the exit fade-in starts once.
        if (!finished) {
            finished = true;
            Log.d("State finished");
            startTextFadeIn();
        }
    }

    @Override
    public void dispose() {
        // Font and batch are created in create, so dispose must not run before create.
        if (audio != null) {
            if (audio.isPlaying()) {
                audio.stop();
            }
            audio.dispose();
        }
        font.dispose();
        textBatch.dispose();
    }

    /**
     * Ignores the tween type and always moves the single text alpha value.
     */
    private static class TextAlphaAccessor implements TweenAccessor<CutSceneGdxGame> {

        @Override
        public int getValues(CutSceneGdxGame target, int tweenType, float[] returnValues) {
            returnValues[0] = target.textAlpha;
            return 1;
        }

        @Override
        public void setValues(CutSceneGdxGame target, int tweenType, float[] newValues) {
            target.textAlpha = newValues[0];

        }

    }

}
