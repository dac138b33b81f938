/*
 * Plays an animated heron cut scene in layers: a flat sky with a sunrise glow shader and the sun,
 * the background with swaying grass, a puddle and clouds, then the heron drawn through a paper
 * shader, then the front grass and a dirt overlay on top. create loads the atlas, shaders and
 * batches, builds the animations and clouds, and picks one of three scene states from startState.
 * Those states are a sunrise with incoming clouds, a short move that turns the heron from paper to
 * colour and back, and a stand-up followed by a flight out of the screen. The states share every
 * sprite, batch and shader and keep their own timers, which advance by the frame delta on each
 * render. Each state reports its end through stateFinished.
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
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws and animates heron
 */
public class HeronGdxGame extends CutSceneGdxGame {

	/**
	 * Values accepted by the constructor to choose which scene state create switches to; any other
	 * value makes create switch to no state.
	 */
	public static final int START_STATE_SUN_CLOUDS = 0;
	public static final int START_STATE_LITTLE_MOVE = 1;
	public static final int START_STATE_FLY_AWAY = 2;

	/**
	 * Flight time handed to every Cloud.
	 */
	private static final float CLOUDS_FLIGHT_TIME = 9f;
	/**
	 * Seconds per frame for the stand-up and flight animations.
	 */
	private static final float HERON_FRAME_DURATION = 1f;
	/**
	 * Seconds per frame for the revive animation, so its five frames last 8.5 s.
	 */
	private static final float HERON_FRAME_MOVE_DURATION = 1.7f;
	/**
	 * Factor applied to the heron sprite's size once in create.
	 */
	private static final float HERON_UP_SCALE = 1.2f;

	private final int startState;

	/**
	 * Draws background, grass, puddle, clouds and overlay with the default shader; each Cloud also
	 * draws through it, so cloud.render must run between its begin and end.
	 */
	private SpriteBatch backgroundBatch;
	/**
	 * Uses paperShader, so its mixTexColor uniform applies to everything drawn with it.
	 */
	private SpriteBatch heronBatch;
	/**
	 * Uses sunriseShader to put the sun glow over the sky.
	 */
	private SpriteBatch skyBatch;

	private Sprite background;
	private Sprite[] grass;
	private Sprite sun;
	private Sprite overlay;
	private Sprite sky;
	/**
	 * Kept so its texture can be rebuilt on reload; dispose frees it.
	 */
	private Pixmap skyColor;
	private Sprite heron;
	private Sprite puddle;

	private List<Cloud> clouds = new ArrayList<Cloud>();

	private Animation flyAnimation;
	private Animation standupAnimation;
	private Animation reviveAnimation;

	private TextureAtlas heronPack;

	private ShaderProgram paperShader;
	private ShaderProgram sunriseShader;

	/**
	 * Runs one gust: each grass sprite skews to 3% of its height and back once, with start delays
	 * of d/4, d/2 and 2d/3. Only grass[0]'s tween carries this callback, so its end starts the
	 * next gust. Example: with d = 1.8, grass[0] ends at 3.6 s and a new gust begins while
	 * grass[3] runs until 4.8 s.
	 */
	private final TweenCallback windCallback = new TweenCallback() {

		@Override
		public void onEvent(int type, BaseTween<?> source) {
			// Gust half-period, between 1.5 and 2 seconds.
			float d = MathUtils.random() * 0.5f + 1.5f;
			float t1 = -0.03f * grass[0].getHeight();
			float t2 = -0.03f * grass[1].getHeight();
			float t3 = -0.03f * grass[2].getHeight();
			float t4 = -0.03f * grass[3].getHeight();

			Timeline.createParallel()
					.push(Tween.to(grass[0], SpriteAccessor.SKEW_X2X3, d).target(t1, t1).ease(Sine.INOUT).repeatYoyo(1, 0f).setCallback(windCallback))
					.push(Tween.to(grass[1], SpriteAccessor.SKEW_X2X3, d).target(t2, t2).ease(Sine.INOUT).delay(d / 4f).repeatYoyo(1, 0f))
					.push(Tween.to(grass[2], SpriteAccessor.SKEW_X2X3, d).target(t3, t3).ease(Sine.INOUT).delay(d / 2f).repeatYoyo(1, 0f))
					.push(Tween.to(grass[3], SpriteAccessor.SKEW_X2X3, d).target(t4, t4).ease(Sine.INOUT).delay(d / 3f * 2f).repeatYoyo(1, 0f))
					.start(tweenManager);
		}
	};

	/**
	 * Turns the heron from paper to colour (REVIVE), plays the stand-up (STANDUP), then moves it
	 * toward the top right corner (FLY), calling stateFinished when the flight ends.
	 */
	private final State flyState = new State() {

		private static final float HERON_FLIGHT_DURATION = 6f;
		private static final float PAPER_DURATION = 1.5f;

		private FlyState state = FlyState.REVIVE;
		private float paperTime = 0;
		private float moveTime = 0;
		private Vector2 position = new Vector2();

		// Index of the last flight frame that moved the heron; the starting -1 makes the first
		// flight render count as a frame change.
		private int frameIndex = -1;

		// Ramps mixTexColor from 0 to 1 over PAPER_DURATION, then moves to STANDUP. draw only
		// queues the sprite and the batch flushes at end(), so the uniform set after draw already
		// applies to this frame. Example: paperTime 0.75 gives mix 0.5.
		private void renderRevive() {
			heron.draw(heronBatch);

			float progress = paperTime / PAPER_DURATION;

			if (progress < 1f) {
				paperShader.setUniformf("mixTexColor", progress);
				paperTime += Gdx.graphics.getDeltaTime();
			} else {
				state = FlyState.STANDUP;
			}
		}

		// Fades the heron out over the last 0.3 s of each 1 s frame and fades it back in at the
		// next frame. Example: moveTime 2.85 leaves 0.15 s in the frame, so alpha is 0.5.
		private void renderFly() {
			//fade out in the end
			final float frameDurationAlphaThrehold = 0.3f;
			final float flyAnimTime = moveTime % flyAnimation.getFrameDuration();
			float alpha;
			if (flyAnimation.getFrameDuration() - flyAnimTime < frameDurationAlphaThrehold) {
				alpha = (flyAnimation.getFrameDuration() - flyAnimTime) / frameDurationAlphaThrehold;
			} else {
				alpha = 1f;
			}

			// The position changes only when the frame index changes, so the heron jumps once per
			// frame instead of sliding.
			final int currentFrame = (int) (moveTime / flyAnimation.getFrameDuration());
			if (currentFrame != frameIndex) {
				//animate moving if frame changed.
				float progress = (moveTime / HERON_FLIGHT_DURATION);
				if (progress < 1f) {
					frameIndex = currentFrame;
					position.x = Interpolation.linear.apply(getHeronStartX(), width, progress);
					// The target y leaves three quarters of the heron above the top edge.
					position.y = Interpolation.linear.apply(getHeronStartY(), height - heron.getHeight() * 0.25f, progress);
				} else {
					position.x = width;
					position.y = height;
					stateFinished();
				}
			}
			final TextureRegion frame = flyAnimation.getKeyFrame(moveTime);

			heron.setX(position.x);
			heron.setY(position.y);
			heron.setAlpha(alpha);
			heron.setRegion(frame);
			heron.draw(heronBatch);

			moveTime += Gdx.graphics.getDeltaTime();
		}

		// Same fade as in flight, but alpha only drops to 0.7 at the frame's end. Example: 0.15 s
		// left gives f 0.5 and alpha 0.85.
		private void renderStandUp() {
			final float frameDurationAlphaThrehold = 0.3f;
			final float standAnimTime = moveTime % standupAnimation.getFrameDuration();
			float alpha;
			if (standupAnimation.getFrameDuration() - standAnimTime < frameDurationAlphaThrehold) {
				final float f = (standupAnimation.getFrameDuration() - standAnimTime) / frameDurationAlphaThrehold;
				alpha = 0.3f * f + 0.7f;
			} else {
				alpha = 1f;
			}

			// Standing up has 5 frames of 1 s, so this switches at 4 s, at the start of the last
			// frame (frame 5). That is also the first frame of the flight loop. The frame is taken
			// first, so the switching render draws frame 5, not frame 1. moveTime is reset so the
			// flight starts from its first frame.
			final TextureRegion frame = standupAnimation.getKeyFrame(moveTime);
			if (moveTime >= standupAnimation.getAnimationDuration() - standupAnimation.getFrameDuration()) {
				state = FlyState.FLY;
				moveTime = 0f;
			}

			heron.setAlpha(alpha);
			heron.setRegion(frame);
			heron.draw(heronBatch);

			moveTime += Gdx.graphics.getDeltaTime();
		}

		// Draws the layers back to front: sky and sun, background, grass 1 to 3, puddle and
		// clouds, then the heron, then grass[0] and the overlay so they cover the heron.
		@Override
		void render() {
			skyBatch.begin();

			// glowCoord is the sun's centre as a fraction of the screen; the sun sits at its
			// destination here, so the glow stays fixed at radius 2.
			sunriseShader.setUniformf("resolution", width, height);
			sunriseShader.setUniformf("glowCoord",
					(sun.getX() + sun.getWidth() / 2f) / width,
					(sun.getY() + sun.getHeight() / 2f) / height);
			sunriseShader.setUniformf("glowRadius", 2f);

			sky.draw(skyBatch);
			sun.draw(skyBatch);
			skyBatch.end();

			backgroundBatch.begin();
			background.draw(backgroundBatch);
			for (int i = 1; i < grass.length; ++i) {
				grass[i].draw(backgroundBatch);
			}
			puddle.draw(backgroundBatch);
			for (Cloud cloud : clouds) {
				cloud.render();
			}
			backgroundBatch.end();

			heronBatch.begin();
			switch (state) {
				case REVIVE:
					renderRevive();
					break;
				case STANDUP:
					renderStandUp();
					break;
				case FLY:
					renderFly();
					break;
			}
			heronBatch.end();

			backgroundBatch.begin();
			grass[0].draw(backgroundBatch);
			overlay.draw(backgroundBatch);
			backgroundBatch.end();
		}

		@Override
		void prepare() {
			sun.setPosition(getSunDestX(), getSunDestY());
			paperTime = 0f;
			state = FlyState.REVIVE;
			moveCloudsToPositions();
			for (Cloud cloud : clouds) {
				cloud.moveToDest();
			}
		}

	};

	private enum FlyState {
		REVIVE, STANDUP, FLY
	}

	/**
	 * Turns the heron from paper to colour (REVIVE), plays the five-frame revive move (ANIMATE),
	 * then fades back to paper (PAPERIZE) before calling stateFinished.
	 */
	private final State reviveState = new State() {

		private static final float PAPER_DURATION = 2f;

		private ReviveState state = ReviveState.REVIVE;
		private float paperTime = 0;
		private float moveTime = 0;

		// Ramps mixTexColor from 0 to 1 over 2 s, then switches to ANIMATE.
		private void renderRevive() {
			heron.draw(heronBatch);

			float progress = paperTime / PAPER_DURATION;

			if (progress < 1f) {
				paperShader.setUniformf("mixTexColor", progress);
				paperTime += Gdx.graphics.getDeltaTime();
			} else {
				state = ReviveState.ANIMATE;
			}
		}

		// Mirrors renderRevive: mix goes from 1 back to 0 over 2 s. The heron keeps the last
		// region that renderAnimate set.
		private void renderPaperize() {
			heron.draw(heronBatch);

			float progress = paperTime / PAPER_DURATION;

			if (progress < 1f) {
				paperShader.setUniformf("mixTexColor", (1f - progress));
				paperTime += Gdx.graphics.getDeltaTime();
			} else {
				stateFinished();
			}
		}

		// Alpha dips to 0.7 over the last 0.3 s of each 1.7 s frame.
		private void renderAnimate() {
			//dim at the end of each frame
			final float frameDurationAlphaThrehold = 0.3f;
			final float reviveAnimTime = moveTime % reviveAnimation.getFrameDuration();
			float alpha;
			if (reviveAnimation.getFrameDuration() - reviveAnimTime < frameDurationAlphaThrehold) {
				final float f = (reviveAnimation.getFrameDuration() - reviveAnimTime) / frameDurationAlphaThrehold;
				alpha = 0.3f * f + 0.7f;
			} else {
				alpha = 1f;
			}

			// The animation lasts 8.5 s, so at 6.8 s, the start of the last frame (frame 1 again),
			// it hands over to PAPERIZE. moveTime is not reset, so this render still draws that
			// last frame.
			if (moveTime >= reviveAnimation.getAnimationDuration() - reviveAnimation.getFrameDuration()) {
				state = ReviveState.PAPERIZE;
				paperTime = 0f;
			}

			final TextureRegion frame = reviveAnimation.getKeyFrame(moveTime);
			heron.setAlpha(alpha);
			heron.setRegion(frame);
			heron.draw(heronBatch);

			moveTime += Gdx.graphics.getDeltaTime();
		}

		@Override
		void render() {
			skyBatch.begin();

			sunriseShader.setUniformf("resolution", width, height);
			sunriseShader.setUniformf("glowCoord",
					(sun.getX() + sun.getWidth() / 2f) / width,
					(sun.getY() + sun.getHeight() / 2f) / height);
			sunriseShader.setUniformf("glowRadius", 2f);

			sky.draw(skyBatch);
			sun.draw(skyBatch);
			skyBatch.end();

			backgroundBatch.begin();
			background.draw(backgroundBatch);
			for (int i = 1; i < grass.length; ++i) {
				grass[i].draw(backgroundBatch);
			}
			puddle.draw(backgroundBatch);
			for (Cloud cloud : clouds) {
				cloud.render();
			}
			backgroundBatch.end();

			heronBatch.begin();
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
			heronBatch.end();

			backgroundBatch.begin();
			grass[0].draw(backgroundBatch);
			overlay.draw(backgroundBatch);
			backgroundBatch.end();
		}

		@Override
		void prepare() {
			sun.setPosition(getSunDestX(), getSunDestY());
			paperTime = 0f;
			state = ReviveState.REVIVE;
			moveCloudsToPositions();
			for (Cloud cloud : clouds) {
				cloud.moveToDest();
			}
		}

	};

	private enum ReviveState {
		REVIVE, ANIMATE, PAPERIZE
	}

	/**
	 * Raises the sun and brings the clouds in while the whole scene, apart from the overlay,
	 * brightens from a blue tint to white. The state ends when every cloud is in position, whether
	 * or not the sun has arrived.
	 */
	private final State cloudsState = new State() {

		private static final float SUNRISE_DURATION = 8f;

		private float sunriseTime;
		private Color tintColor = new Color();

		// Over SUNRISE_DURATION seconds the sun's x follows exp5In, so it barely moves at first
		// and speeds up near the end, while y, glow radius and tint change linearly. Example:
		// progress 0.5 gives glow 1.15 and tint (0.65, 0.65, 0.875). After that it holds glow 2
		// and white.
		private void animateSun() {
			float progress;
			float x, y, glow;
			progress = sunriseTime / SUNRISE_DURATION;

			if (progress < 1f) {
				x = Interpolation.exp5In.apply(getSunStartX(), getSunDestX(), progress);
				y = Interpolation.linear.apply(getSunStartY(), getSunDestY(), progress);

				glow = Interpolation.linear.apply(0.3f, 2f, progress);
				tintColor.set(
						0.3f + 0.7f * progress,
						0.3f + 0.7f * progress,
						0.75f + 0.25f * progress,
						1f);
				sun.setPosition(x, y);
			} else {
				glow = 2f;
				tintColor.set(1f, 1f, 1f, 1f);
			}

			sunriseShader.setUniformf("resolution", width, height);
			sunriseShader.setUniformf("glowCoord",
					(sun.getX() + sun.getWidth() / 2f) / width,
					(sun.getY() + sun.getHeight() / 2f) / height);
			sunriseShader.setUniformf("glowRadius", glow);

			sunriseTime += Gdx.graphics.getDeltaTime();
		}

		// setColor stays on the sprite, so the last tint remains after this state.
		private void drawTinted(SpriteBatch batch, Sprite sprite) {
			sprite.setColor(tintColor);
			sprite.draw(batch);
		}

		@Override
		void render() {
			skyBatch.begin();
			sky.draw(skyBatch);
			// Runs between begin and sun.draw so the new sun position and uniforms apply to this
			// frame.
			animateSun();
			sun.draw(skyBatch);
			skyBatch.end();

			backgroundBatch.begin();
			drawTinted(backgroundBatch, background);
			for (int i = 1; i < grass.length; ++i) {
				drawTinted(backgroundBatch, grass[i]);
			}
			drawTinted(backgroundBatch, puddle);
			// Stays true only if every cloud reports it is in position.
			boolean finished = true;
			for (Cloud cloud : clouds) {
				cloud.setColor(tintColor);
				cloud.render();
				if (!cloud.isInPosition()) {
					finished = false;
				}
			}
			backgroundBatch.end();
			if (finished) {
				stateFinished();
			}

			heronBatch.begin();
			drawTinted(heronBatch, heron);
			heronBatch.end();

			backgroundBatch.begin();
			drawTinted(backgroundBatch, grass[0]);
			overlay.draw(backgroundBatch);
			backgroundBatch.end();
		}

		@Override
		void prepare() {
			sunriseTime = 0f;
			tintColor.set(0.3f, 0.3f, 0.75f, 1f);
		}

	};

	public HeronGdxGame(CutSceneActivityBridge parentActivity, int startState) {
		super(parentActivity);
		this.startState = startState;
	}

	/**
	 * Without a start state the scene begins with the flight.
	 */
	public HeronGdxGame(CutSceneActivityBridge parentActivity) {
		this(parentActivity, START_STATE_FLY_AWAY);
	}

	@Override
	public void create() {
		// The parent's create runs first, as width, height and tweenManager are used below.
		super.create();
		startBackgroundMusic("sound/movie_03.mp3");

		heronPack = new TextureAtlas("data/heron_illustration.pack");

		// A 1x1 pixmap stretched to the screen gives a flat sky colour.
		skyColor = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		skyColor.drawPixel(0, 0, Color.rgba8888(0.59375f, 0.8359375f, 0.84765625f, 1f));
		Texture skyTexture = new Texture(new PixmapTextureData(skyColor, skyColor.getFormat(), false, false, true));
		sky = new Sprite(skyTexture);
		sky.setSize(width, height);

		overlay = createSprite("heron_dirt", false);
		overlay.setSize(width, height);
		background = createSprite("heron_background", true);
		puddle = createSprite("heron_puddle", true);

		grass = new Sprite[4];
		grass[0] = createSprite("heron_grass", 1, true);
		grass[1] = createSprite("heron_grass", 2, true);
		grass[2] = createSprite("heron_grass", 3, true);
		grass[3] = createSprite("heron_grass", 4, true);
		grass[0].setPosition(0, 0);
		grass[1].setPosition(0, height * 0.16f);
		grass[2].setPosition(width * 0.27f, height * 0.19f);
		grass[3].setPosition(width * 0.435f, height * 0.17f);

		// Fires the wind callback once to start the first gust; each gust then schedules the next.
		Tween.call(windCallback).start(tweenManager);

		sun = createSprite("heron_sun", true);
		sun.setPosition(getSunStartX(), getSunStartY());

		heron = createSprite("heron_frame", 1, true);
		heron.setPosition(getHeronStartX(), getHeronStartY());
		// The size is set after the position, so scaling grows the heron up and to the right from
		// (0, 0).
		heron.setSize(heron.getWidth() * HERON_UP_SCALE, heron.getHeight() * HERON_UP_SCALE);

		final TextureRegion heronFrame1 = heronPack.findRegion("heron_frame", 1);
		final TextureRegion heronFrame2 = heronPack.findRegion("heron_frame", 2);
		final TextureRegion heronFrame3 = heronPack.findRegion("heron_frame", 3);
		final TextureRegion heronFrame4 = heronPack.findRegion("heron_frame", 4);
		final TextureRegion heronFrame5 = heronPack.findRegion("heron_frame", 5);
		final TextureRegion heronFrame6 = heronPack.findRegion("heron_frame", 6);

		// Revive order is frames 1, 2, 4, 3 and back to 1, so it ends on its first pose.
		TextureRegion[] frames = new TextureRegion[]{heronFrame1, heronFrame2, heronFrame4, heronFrame3, heronFrame1};
		reviveAnimation = new Animation(HERON_FRAME_MOVE_DURATION, frames);

		frames = new TextureRegion[]{heronFrame1, heronFrame2, heronFrame3, heronFrame4, heronFrame5};
		standupAnimation = new Animation(HERON_FRAME_DURATION, frames);

		// The flight loops between frames 5 and 6, and frame 5 also ends the stand-up.
		frames = new TextureRegion[]{heronFrame5, heronFrame6};
		flyAnimation = new Animation(HERON_FRAME_DURATION, frames);
		flyAnimation.setPlayMode(Animation.PlayMode.LOOP);

		String shaderVertText = Gdx.files.internal("data/shader.vert").readString();
		String shaderFragText = Gdx.files.internal("data/heron_paper_shader.frag").readString();

		paperShader = new ShaderProgram(shaderVertText, shaderFragText);
		// A non-empty shader log is only written out, and the program is used either way.
		if (paperShader.getLog().length() != 0) {
			Log.d(paperShader.getLog());
		}

		heronBatch = new SpriteBatch();
		heronBatch.setShader(paperShader);
		backgroundBatch = new SpriteBatch();

		shaderFragText = Gdx.files.internal("data/heron_sunrise_shader.frag").readString();
		sunriseShader = new ShaderProgram(shaderVertText, shaderFragText);
		if (sunriseShader.getLog().length() != 0) {
			Log.d(sunriseShader.getLog());
		}
		skyBatch = new SpriteBatch();
		skyBatch.setShader(sunriseShader);

		// Must follow the backgroundBatch setup, since every Cloud receives that batch.
		createClouds();
		moveCloudsToPositions();

		switch (startState) {
			case START_STATE_SUN_CLOUDS:
				switchState(cloudsState);
				break;
			case START_STATE_LITTLE_MOVE:
				switchState(reviveState);
				break;
			case START_STATE_FLY_AWAY:
				switchState(flyState);
				break;
		}
	}

	private float getSunStartX() {
		return sun.getWidth() * 0.2f;
	}

	private float getSunStartY() {
		// Based on the background's height, so the sun starts below its destination.
		return background.getHeight() - sun.getHeight() * 2f;
	}

	private float getSunDestX() {
		return sun.getWidth() * 0.7f;
	}

	private float getSunDestY() {
		return height - sun.getHeight() * 1.5f;
	}

	private float getHeronStartX() {
		return 0f;
	}

	private float getHeronStartY() {
		return 0f;
	}

	/**
	 * Five clouds are created with true and five with false. The two sprites are each passed to
	 * several Cloud objects.
	 */
	private void createClouds() {
		final Sprite cloud1 = createSprite("heron_cloud", 2, true);
		final Sprite cloud2 = createSprite("heron_cloud", 1, true);
		clouds.add(new Cloud(backgroundBatch, cloud1, width, true, CLOUDS_FLIGHT_TIME));
		clouds.add(new Cloud(backgroundBatch, cloud2, width, true, CLOUDS_FLIGHT_TIME));
		clouds.add(new Cloud(backgroundBatch, cloud1, width, true, CLOUDS_FLIGHT_TIME));
		clouds.add(new Cloud(backgroundBatch, cloud1, width, true, CLOUDS_FLIGHT_TIME));
		clouds.add(new Cloud(backgroundBatch, cloud2, width, true, CLOUDS_FLIGHT_TIME));

		clouds.add(new Cloud(backgroundBatch, cloud2, width, false, CLOUDS_FLIGHT_TIME));
		clouds.add(new Cloud(backgroundBatch, cloud1, width, false, CLOUDS_FLIGHT_TIME));
		clouds.add(new Cloud(backgroundBatch, cloud1, width, false, CLOUDS_FLIGHT_TIME));
		clouds.add(new Cloud(backgroundBatch, cloud2, width, false, CLOUDS_FLIGHT_TIME));
		clouds.add(new Cloud(backgroundBatch, cloud2, width, false, CLOUDS_FLIGHT_TIME));
	}

	/**
	 * Gives the clouds, in list order, destinations from ten fractions of the screen; y is
	 * measured down from the top. The list must not hold more than ten clouds or the index runs
	 * past the arrays. Example: the first cloud goes to (0.03 width, 0.928 height).
	 */
	private void moveCloudsToPositions() {
		final float[] xPos = {0.03f, 0.19f, 0.26f, 0.34f, 0.41f, 0.49f, 0.61f, 0.7f, 0.76f, 0.86f};
		final float[] yPos = {0.072f, 0.11f, 0.25f, 0.1f, 0.28f, 0.13f, 0.28f, 0.1f, 0.32f, 0.13f};
		int iPos = 0;
		for (Cloud cloud : clouds) {
			cloud.setDestX(xPos[iPos] * width);
			cloud.setDestY(height - yPos[iPos] * height);
			iPos++;
		}
	}

	private Sprite createSprite(String regionName, int index, boolean scale) {
		return createSprite(heronPack, regionName, index, scale);
	}

	private Sprite createSprite(String regionName, boolean scale) {
		return createSprite(heronPack, regionName, scale);
	}

	@Override
	public void dispose() {
		super.dispose();
		heronPack.dispose();
		backgroundBatch.dispose();
		skyBatch.dispose();
		heronBatch.dispose();
		paperShader.dispose();
		sunriseShader.dispose();
		// The sky texture is made here, not from the atlas, and keeps its pixmap for reloads.
		sky.getTexture().dispose();
		skyColor.dispose();
	}

}
