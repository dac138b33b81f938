/*
 * Plays a short illustrated cut scene of a fox in a windy wood, drawn in three layers: a
 * background batch for sky, trees and clouds, a fox batch whose shader takes a mixTexColor
 * uniform, and the background batch again for a full-screen overlay. create builds the atlas
 * sprites, animations, shader and clouds, starts an endless wind tween on the trees, then hands
 * control to one of three State objects chosen by startState. Each state's render advances its own
 * timers from the frame delta and calls stateFinished when done. The clouds state finishes once
 * every cloud reports it is in position; the other two step through small enums.
 */
package by.briretor.paperama.illustration;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Sine;

import by.briretor.paperama.util.Log;
import by.briretor.paperama.illustration.fox.Cloud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

public class FoxGdxGame extends CutSceneGdxGame {

    /**
     * Values for startState; create maps 0 to cloudsState, 1 to reviveState and 2 to runState, and
     * any other value switches to no state.
     */
    public static final int START_STATE_CLOUDS_WIND = 0;
    public static final int START_STATE_LITTLE_MOVE = 1;
    public static final int START_STATE_RUN_AWAY = 2;

    /**
     * Seconds per animation frame: the revive animation uses 1.5, stand-up and run use 1.
     */
    private static final float FOX_FRAME_DURATION = 1.5f;
    private static final float FOX_FAST_FRAME_DURATION = 1f;
    private static final float CLOUD_FLIGHT_TIME = 7f;

    private TextureAtlas foxPack;

    private ShaderProgram paperShader;
    private SpriteBatch foxBatch;
    private SpriteBatch backgroundBatch;

    private Sprite overlay;
    private Sprite background;
    private Sprite tree;
    private Sprite farTree;
    private Sprite fox;

    private Animation reviveAnimation;
    private Animation standupAnimation;
    private Animation runAnimation;

    /**
     * Eight clouds in a fixed order, filled in createClouds, which moveCloudsToPositions pairs
     * with its position tables by index.
     */
    private List<Cloud> clouds = new ArrayList<Cloud>();

    // Sways the trees once and re-registers itself, so the wind never stops.
    private final TweenCallback windCallback = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            // Each gust lasts d in [1.5, 2) seconds out and d back. The callback is attached only
            // to the near tree's tween, so the next gust starts when that tween completes, while
            // the far tree, delayed by d/3, is still finishing.
            final float d = MathUtils.random() * 0.5f + 1.5f;
            // Targets scale with sprite height, so the sway is proportional on any screen; the far
            // trees bend 3% against 2% for the near tree.
            final float t1 = -0.02f * tree.getHeight();
            final float t2 = -0.03f * farTree.getHeight();

            Timeline.createParallel()
                .push(Tween.to(tree, SpriteAccessor.SKEW_X2X3, d).target(t1, t1).ease(Sine.INOUT).repeatYoyo(1, 0).setCallback(windCallback))
                .push(Tween.to(farTree, SpriteAccessor.SKEW_X2X3, d).target(t2, t2).ease(Sine.INOUT).delay(d / 3).repeatYoyo(1, 0))
                .start(tweenManager);
        }
    };

    /**
     * Revive scene: fades the fox in through the shader, plays the revive frames, then fades it
     * back out and finishes.
     */
    private final State reviveState = new State() {
        private static final float PAPER_DURATION = 2f;

        private ReviveState state = ReviveState.REVIVE;

        private float paperTime = 0;
        private float moveTime = 0;

        private void renderRevive() {
            fox.draw(foxBatch);
            // mixTexColor ramps from 0 toward 1 over two seconds, e.g. 0.5 after one second; once
            // paperTime reaches 2 the state moves to ANIMATE without setting the uniform again.
            final float progress = paperTime / PAPER_DURATION;
            if (progress < 1) {
                paperShader.setUniformf("mixTexColor", progress);
                paperTime += Gdx.graphics.getDeltaTime();
            } else {
                state = ReviveState.ANIMATE;
            }
        }

        private void renderPaperize() {
            fox.draw(foxBatch);
            final float progress = paperTime / PAPER_DURATION;
            if (progress < 1) {
                // The same two-second ramp in reverse, 1 toward 0. renderAnimate reset paperTime
                // to 0 before entering, and stateFinished is reached once it gets back to 2.
                paperShader.setUniformf("mixTexColor", 1 - progress);
                paperTime += Gdx.graphics.getDeltaTime();
            } else {
                stateFinished();
            }
        }

        private void renderAnimate() {
            final float frameDurationAlphaThrehold = 0.3f;
            final float inFrameTime = moveTime % reviveAnimation.getFrameDuration();
            float alpha = 1;
            // In the last 0.3 s of each 1.5 s frame, alpha falls linearly into the range 0.7 to 1;
            // e.g. 0.15 s before the frame ends it is 0.5, mapped to 0.85, dimming the fox just
            // before the frame changes.
            if (reviveAnimation.getFrameDuration() - inFrameTime < frameDurationAlphaThrehold) {
                alpha = (reviveAnimation.getFrameDuration() - inFrameTime) / frameDurationAlphaThrehold;
                alpha = 0.3f * alpha + 0.7f;
            }

            // The animation lasts 5 × 1.5 = 7.5 s, so from 6 s, when the closing copy of frame 1
            // starts, the state switches to PAPERIZE; the current call still draws that frame.
            if (moveTime >= reviveAnimation.getAnimationDuration() - reviveAnimation.getFrameDuration()) {
                state = ReviveState.PAPERIZE;
                paperTime = 0;
            }
            final TextureRegion frame = reviveAnimation.getKeyFrame(moveTime);
            fox.setAlpha(alpha);
            fox.setRegion(frame);
            fox.draw(foxBatch);
            moveTime += Gdx.graphics.getDeltaTime();
        }

        @Override
        void render() {
            // Cloud.render draws through backgroundBatch, which each cloud received in
            // createClouds, so the clouds must be drawn inside this begin/end pair.
            backgroundBatch.begin();

            background.draw(backgroundBatch);
            farTree.draw(backgroundBatch);
            tree.draw(backgroundBatch);
            for (Cloud cloud : clouds) {
                cloud.render();
            }

            backgroundBatch.end();

            foxBatch.begin();
            switch (state) {
                case REVIVE:
                    renderRevive();
                    break;

                case ANIMATE:
                    renderAnimate();
                    break;

                case PAPERIZE:
                    renderPaperize();
                    break;
            }
            foxBatch.end();

            // The overlay is drawn in a second pass after the fox batch ends, so it covers the fox
            // as well as the background.
            backgroundBatch.begin();
            overlay.draw(backgroundBatch);

            backgroundBatch.end();
        }

        @Override
        void prepare() {
            paperTime = 0;

            state = ReviveState.REVIVE;
            // Destinations are set before moveToDest is called on each cloud, so that call works
            // with this scene's positions.
            moveCloudsToPositions();
            for (Cloud cloud : clouds) {
                cloud.moveToDest();
            }
        }
    };

    /**
     * Waits for the clouds: the fox is drawn still, and the state finishes on the first frame in
     * which every cloud reports it is in position.
     */
    private final State cloudsState = new State() {
        @Override
        void render() {
            backgroundBatch.begin();

            background.draw(backgroundBatch);
            farTree.draw(backgroundBatch);
            tree.draw(backgroundBatch);
            // Starts true and any cloud out of place clears it; with an empty list it stays true
            // and the state finishes at once.
            boolean locked = true;
            for (Cloud cloud : clouds) {
                cloud.render();
                if (!cloud.isInPosition()) {
                    locked = false;
                }
            }

            backgroundBatch.end();

            // stateFinished is called mid-render, yet the fox and overlay are still drawn for this
            // frame.
            if (locked) {
                stateFinished();
            }

            foxBatch.begin();

            fox.draw(foxBatch);

            foxBatch.end();

            backgroundBatch.begin();

            overlay.draw(backgroundBatch);

            backgroundBatch.end();
        }

        @Override
        void prepare() {

        }
    };

    /**
     * Run scene: fades the fox in, plays the stand-up frames, then bounces the fox leftwards off
     * screen.
     */
    private final State runState = new State() {
        private static final float PAPER_DURATION = 1f;
        private static final float RUN_DURATION = 6f;

        private RunState state = RunState.REVIVE;

        private float paperTime = 0;
        private float moveTime = 0;
        private Vector2 position = new Vector2();
        private int foxFrameIndex = -1;

        private void renderRevive() {
            fox.draw(foxBatch);
            final float progress = paperTime / PAPER_DURATION;
            if (progress < 1) {
                paperShader.setUniformf("mixTexColor", progress);
                paperTime += Gdx.graphics.getDeltaTime();
            } else {
                state = RunState.STANDUP;
            }
        }

        private void renderRun() {
            final float frameDurationAlphaThrehold = 0.3f;
            final float inFrameTime = moveTime % runAnimation.getFrameDuration();
            float alpha = 1;
            // Unlike the other two animations, alpha here falls all the way to 0 at each frame
            // end; e.g. 0.15 s before the end it is 0.5.
            if (runAnimation.getFrameDuration() - inFrameTime < frameDurationAlphaThrehold) {
                alpha = (runAnimation.getFrameDuration() - inFrameTime) / frameDurationAlphaThrehold;
            }
            // frm counts whole one-second frames since the run began; x is recomputed only when
            // frm changes, so the fox hops once a second rather than gliding. foxFrameIndex
            // starting at -1 makes frame 0 set the first position.
            final int frm = (int) (moveTime / runAnimation.getFrameDuration());
            if (frm != foxFrameIndex) {
                final float progress = moveTime / RUN_DURATION;
                if (progress < 1) {
                    foxFrameIndex = frm;
                    // A linear path from 20% of the fox's width left of the start x to fully off
                    // the left edge over 6 s; e.g. at moveTime 3 (frm 3) the fox sits halfway.
                    position.x = Interpolation.linear.apply(getFoxStartX() - fox.getWidth() * 0.2f, -fox.getWidth(), progress);
                } else {
                    // From 6 s the fox is parked just past the left edge and the state reports
                    // that it has finished.
                    position.x = -fox.getWidth();
                    stateFinished();
                }
            }
            // Even frames lift the fox by 8% of its height and odd frames drop it; with the
            // two-frame loop that puts frame 5 up and frame 6 down.
            if (frm % 2 == 0) {
                position.y = getFoxStartYRun() + fox.getHeight() * 0.08f;
            } else {
                position.y = getFoxStartYRun();
            }

            final TextureRegion frame = runAnimation.getKeyFrame(moveTime);
            fox.setX(position.x);
            fox.setY(position.y);
            fox.setAlpha(alpha);
            fox.setRegion(frame);
            fox.draw(foxBatch);
            moveTime += Gdx.graphics.getDeltaTime();
        }

        private void renderStandUp() {
            final float frameDurationAlphaThrehold = 0.3f;
            final float inFrameTime = moveTime % standupAnimation.getFrameDuration();
            float alpha = 1;
            if (standupAnimation.getFrameDuration() - inFrameTime < frameDurationAlphaThrehold) {
                alpha = (standupAnimation.getFrameDuration() - inFrameTime) / frameDurationAlphaThrehold;
                alpha = 0.3f * alpha + 0.7f;
            }

            // Five one-second frames make 5 s; at 4 s it switches to RUN and resets moveTime so
            // the run starts at time 0. The frame is taken first, so the switching render draws
            // the last stand-up frame, not frame 1.
            final TextureRegion frame = standupAnimation.getKeyFrame(moveTime);
            if (moveTime >= standupAnimation.getAnimationDuration() - standupAnimation.getFrameDuration()) {
                state = RunState.RUN;
                moveTime = 0;
            }
            fox.setAlpha(alpha);
            fox.setRegion(frame);
            fox.draw(foxBatch);
            moveTime += Gdx.graphics.getDeltaTime();
        }

        @Override
        void render() {
            backgroundBatch.begin();

            // Here the clouds sit behind the far trees, and the near tree is drawn after the fox,
            // so the fox runs behind it.
            background.draw(backgroundBatch);
            for (Cloud cloud : clouds) {
                cloud.render();
            }
            farTree.draw(backgroundBatch);

            backgroundBatch.end();

            foxBatch.begin();
            switch (state) {
                case REVIVE:
                    renderRevive();
                    break;

                case STANDUP:
                    renderStandUp();
                    break;

                case RUN:
                    renderRun();
                    break;
            }
            foxBatch.end();

            backgroundBatch.begin();
            tree.draw(backgroundBatch);
            overlay.draw(backgroundBatch);

            backgroundBatch.end();
        }

        @Override
        void prepare() {
            // Places the fox at the run height, 18% of the tree height rather than the 10% set in
            // create.
            fox.setY(getFoxStartYRun());
            paperTime = 0;

            state = RunState.REVIVE;

            moveCloudsToPositions();
            for (Cloud cloud : clouds) {
                cloud.moveToDest();
            }
        }
    };
    private final int startState;

    private enum ReviveState {
        REVIVE,
        ANIMATE,
        PAPERIZE,
    }

    private enum RunState {
        REVIVE,
        STANDUP,
        RUN
    }

    /**
     * startState is read once in create to pick the opening State.
     */
    public FoxGdxGame(CutSceneActivityBridge bridge, int startState) {
        super(bridge);
        this.startState = startState;
    }

    public FoxGdxGame(CutSceneActivityBridge bridge) {
        this(bridge, START_STATE_RUN_AWAY);
    }

    @Override
    public void create() {
        // super.create must run first: it sets width, height and scale, which the sprite sizes and
        // positions below use.
        super.create();
        startBackgroundMusic("sound/movie_02.mp3");
        foxPack = new TextureAtlas("data/fox_illustration.pack");

        overlay = createSprite("fox_dirt", false);
        // Overlay and background are stretched to the screen instead of being scaled by the
        // texture factor.
        overlay.setSize(width, height);

        background = createSprite("fox_background", false);
        background.setSize(width, height);

        tree = createSprite("fox_tree", true);
        farTree = createSprite("fox_far_trees", true);
        farTree.setPosition(0, height * 0.3f);
        // Fires windCallback once right away; after that it keeps rescheduling itself.
        Tween.call(windCallback)
            .start(tweenManager);

        fox = createSprite("fox_frame", 1, true);
        // Bottom-right start: x puts the fox's right edge on the screen edge, and y is 10% of the
        // tree height, so tree must be created first.
        fox.setPosition(getFoxStartX(), getFoxStartY());
        final TextureRegion foxFrame1 = foxPack.findRegion("fox_frame", 1);
        final TextureRegion foxFrame2 = foxPack.findRegion("fox_frame", 2);
        final TextureRegion foxFrame3 = foxPack.findRegion("fox_frame", 3);
        final TextureRegion foxFrame4 = foxPack.findRegion("fox_frame", 4);
        final TextureRegion foxFrame5 = foxPack.findRegion("fox_frame", 5);
        final TextureRegion foxFrame6 = foxPack.findRegion("fox_frame", 6);
        {
            // Revive: frames 1-2-3-4 and back to 1, 1.5 s each, played once.
            final TextureRegion[] frames = new TextureRegion[] {
                foxFrame1, foxFrame2, foxFrame3, foxFrame4, foxFrame1,
            };
            reviveAnimation = new Animation(FOX_FRAME_DURATION, frames);
        }
        {
            // Stand-up: frame 1, then 3 and 4 alternating, 1 s each, played once.
            final TextureRegion[] frames = new TextureRegion[] {
                foxFrame1, foxFrame3, foxFrame4, foxFrame3, foxFrame4,
            };
            standupAnimation = new Animation(FOX_FAST_FRAME_DURATION, frames);
        }
        {
            // Run: frames 5 and 6 looping, which renderRun's even/odd bounce relies on.
            final TextureRegion[] frames = new TextureRegion[] {
                foxFrame5, foxFrame6
            };
            runAnimation = new Animation(FOX_FAST_FRAME_DURATION, frames);
            runAnimation.setPlayMode(Animation.PlayMode.LOOP);
        }

        final String shaderVertText = Gdx.files.internal("data/shader.vert").readString();
        final String shaderFragText = Gdx.files.internal("data/fox_paper_shader.frag").readString();
        paperShader = new ShaderProgram(shaderVertText, shaderFragText);
        // Any text in the shader log is written to the debug log.
        if (paperShader.getLog().length() != 0) {
            Log.d(paperShader.getLog());
        }

        foxBatch = new SpriteBatch();
        // Only fox draws go through paperShader, so mixTexColor affects the fox alone.
        foxBatch.setShader(paperShader);

        backgroundBatch = new SpriteBatch();

        // Clouds are created after backgroundBatch exists because each Cloud is handed that batch;
        // their positions are then set from the tables.
        createClouds();
        moveCloudsToPositions();

        switch (this.startState) {
            case START_STATE_CLOUDS_WIND:
                switchState(cloudsState);
                break;

            case START_STATE_LITTLE_MOVE:
                switchState(reviveState);
                break;

            case START_STATE_RUN_AWAY:
                switchState(runState);
                break;
        }
    }

    private float getFoxStartX() {
        return width - fox.getWidth();
    }

    private float getFoxStartY() {
        return tree.getHeight() * 0.1f;
    }

    private float getFoxStartYRun() {
        return tree.getHeight() * 0.18f;
    }

    private void createClouds() {
        final Sprite cloud1 = createSprite("fox_cloud", 2, true);
        final Sprite cloud2 = createSprite("fox_cloud", 1, true);

        // Eight clouds share two sprites, five with the flag true and three with it false; their
        // order matters to moveCloudsToPositions.
        clouds.add(new Cloud(backgroundBatch, cloud1, width, true, CLOUD_FLIGHT_TIME));
        clouds.add(new Cloud(backgroundBatch, cloud1, width, true, CLOUD_FLIGHT_TIME));
        clouds.add(new Cloud(backgroundBatch, cloud2, width, true, CLOUD_FLIGHT_TIME));
        clouds.add(new Cloud(backgroundBatch, cloud2, width, true, CLOUD_FLIGHT_TIME));
        clouds.add(new Cloud(backgroundBatch, cloud1, width, true, CLOUD_FLIGHT_TIME));

        clouds.add(new Cloud(backgroundBatch, cloud2, width, false, CLOUD_FLIGHT_TIME));
        clouds.add(new Cloud(backgroundBatch, cloud1, width, false, CLOUD_FLIGHT_TIME));
        clouds.add(new Cloud(backgroundBatch, cloud2, width, false, CLOUD_FLIGHT_TIME));
    }

    private void moveCloudsToPositions() {
        // Fractions of the screen, one pair per cloud in list order, with y counted down from the
        // top; e.g. on a 1280 × 720 screen the first cloud's destination is (33.28, 666.72). A
        // list longer than eight would run past these arrays.
        final float[] xPos = new float[] {0.026f, 0.058f, 0.18f, 0.21f, 0.39f, 0.544f, 0.734f, 0.888f};
        final float[] yPos = new float[] {0.074f, 0.281f, 0.101f, 0.31f, 0.212f, 0.243f, 0.125f, 0.165f};
        int iPos = 0;
        for (Cloud cloud : clouds) {
            cloud.setDestX(xPos[iPos] * width);
            cloud.setDestY(height - yPos[iPos] * height);
            iPos++;
        }
    }


    /**
     * These wrappers read from foxPack, so they work only after create has loaded the atlas.
     */
    private Sprite createSprite(String regionName, int index, boolean scale) {
        return createSprite(foxPack, regionName, index, scale);
    }

    private Sprite createSprite(String regionName, boolean scale) {
        return createSprite(foxPack, regionName, scale);
    }

    @Override
    public void dispose() {
        // Releases the atlas, both batches and the shader built in create.
        super.dispose();
        foxPack.dispose();
        foxBatch.dispose();
        backgroundBatch.dispose();
        paperShader.dispose();
    }

}
