/*
 * Plays an animated scene in three states: a sun rises over layered scenery, bird 2 hops in steps
 * toward the tree top, then both birds fly off screen. create builds every sprite, sound,
 * animation, batch and shader from one atlas, then resetState picks the opening state from
 * startState. Each state's render draws sky and sun through a glow shader, the scenery through a
 * plain batch, and the birds through batches whose paper shaders take a mixTexColor uniform
 * animated between 0 and 1. One bird sprite draws both birds, so code that changes its region or
 * alpha sets it back afterwards. A self-restarting tween sways the near forests the whole time.
 */
package by.briretor.paperama.illustration;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Sine;

import by.briretor.paperama.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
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

import java.util.Random;

/**
 * Birds illustration cut scene
 */

public class BirdsGdxGame extends CutSceneGdxGame {

	/**
	 * Values for startState; resetState maps each to the state the scene opens with, and any other
	 * value leaves the state unchanged.
	 */
	public static final int START_STATE_SUNRISE = 0;

	public static final int START_STATE_RELOCATION = 1;

	public static final int START_STATE_FLY_AWAY = 2;

	/**
	 * Seconds each bird frame is shown; the relocation animation has five frames, so it lasts 5 s,
	 * and the fly-away has twenty.
	 */
	private static final float BIRD_FRAME_DURATION = 1f;

	/**
	 * Glow radius at sunrise start; sunrise grows it linearly to 2, the value
	 * setMaximumSunriseShader uses in the later states.
	 */
	private static final float START_SUN_GLOW_RADIUS = 0.3f;

	/**
	 * Unscaled vertical shift of the mountains from the ground top; it is multiplied by scale, and
	 * a negative value lowers them below that top.
	 */
	private static final float MOUNTAINS_OFFSET = -49;

	/**
	 * Unscaled ground height; the sky begins where the scaled ground ends.
	 */
	private static final float GROUND_HEIGHT = 187f;

	/**
	 * Tree x as a fraction of the far-left forest's width.
	 */
	private static final float TREE_RELATIVE_OFFSET = 0.1f;

	private final Random random = new Random();

	private final int startState;

	/**
	 * Stays null when volume was zero at creation, which playRustleSound and dispose both check.
	 */
	private Sound[] rustleSounds;

	private Sprite tree;

	private SpriteBatch foregroundBatch;

	private SpriteBatch backgroundBatch;

	private Sprite sky;

	/**
	 * One-pixel pixmap behind the sky texture; stretched over the sky area it gives a flat colour.
	 */
	private Pixmap skyColor;

	private Sprite sun;

	private Sprite mountains;

	private Sprite ground;

	private Sprite forestLeftFar;

	private Sprite forestLeftNear;

	private Sprite forestRightFar;

	private Sprite forestRightNear;

	private Sprite overlay;

	private Sprite bird;

	private TextureRegion birdRegion;

	private TextureAtlas birdsPack;

	private SpriteBatch birds1Batch;

	private SpriteBatch birds2Batch;

	private ShaderProgram sunriseShader;

	private ShaderProgram paper1Shader;

	private ShaderProgram paper2Shader;

	private float sunGlowRadius;

	/**
	 * Shared tint applied by drawTinted; sunrise moves it from a dim blue to white.
	 */
	private Color tintColor = new Color();

	/**
	 * Bottom-left corner of bird 1; both birds are drawn with the one bird sprite, moved to the
	 * matching position before each draw.
	 */
	private Vector2 bird1Position = new Vector2();

	/**
	 * Bird 2's corner; revive moves it from its start to its destination, and flyAway's prepare
	 * puts it at that destination.
	 */
	private Vector2 bird2Position = new Vector2();

	private Animation birdRelocationAnimation;

	private Animation birdFlyAwayAnimation;

	/**
	 * Sways both near forests once per call: a yoyo tween of d seconds, between 1.5 and 2, moves
	 * SKEW_X2X3 to minus 3% (left) or 2% (right) of the forest height and back, the right one
	 * delayed by d/3. The left tween carries this same callback, which the tween engine fires on
	 * completion by default, so the sway restarts without end. Example: d = 1.8 gives a 3.6 s
	 * swing with the right side starting 0.6 s later.
	 */
	private final TweenCallback windCallback = new TweenCallback() {
		@Override
		public void onEvent(final int type, final BaseTween<?> source) {
			final float d = (MathUtils.random() * 0.5F) + 1.5F;
			final float t1 = -forestLeftNear.getHeight() * 0.03f;
			final float t2 = -forestRightNear.getHeight() * 0.02f;
			Timeline
				    .createParallel()
						.push(
							    Tween.to(forestLeftNear, SpriteAccessor.SKEW_X2X3, d).target(t1, t1)
									    .ease(Sine.INOUT).repeatYoyo(1, 0f).setCallback(windCallback)
						)
						.push(
							    Tween.to(forestRightNear, SpriteAccessor.SKEW_X2X3, d).target(t2, t2)
									    .ease(Sine.INOUT).delay(d / 3f).repeatYoyo(1, 0f)
						)
						.start(tweenManager);
		}
	};

	/**
	 * Opens at sunrise.
	 */
	public BirdsGdxGame(final CutSceneActivityBridge bridge) {
		this(bridge, START_STATE_SUNRISE);
	}

	/**
	 * startStat picks the opening state with a START_STATE constant; assets are built only later,
	 * in create.
	 */
	public BirdsGdxGame(final CutSceneActivityBridge bridge, final int startStat) {
		super(bridge);
		startState = startStat;
	}

	/**
	 * Order matters because positions read earlier sprites: the sky needs the ground height, the
	 * tree needs the far-left forest width, the sun start needs the mountains, and the bird points
	 * need the tree size. resetState comes last, once every sprite a state may use exists.
	 */
	private void createBirdsGame() {
		startBackgroundMusic("sound/movie_01.mp3");
		// Rustle sounds load only when volume is above zero at this moment.
		if (bridge.getVolume() > 0) {
			rustleSounds = new Sound[4];
			rustleSounds[0] = Gdx.audio.newSound(Gdx.files.internal("sound/movie_rustle_01.mp3"));
			rustleSounds[1] = Gdx.audio.newSound(Gdx.files.internal("sound/movie_rustle_02.mp3"));
			rustleSounds[2] = Gdx.audio.newSound(Gdx.files.internal("sound/movie_rustle_03.mp3"));
			rustleSounds[3] = Gdx.audio.newSound(Gdx.files.internal("sound/movie_rustle_04.mp3"));
		}

		birdsPack = new TextureAtlas("data/birds_illustration.pack");

		overlay = createSprite("birds_dirt", false);
		overlay.setSize(width, height);

		ground = createSprite("birds_ground_pattern", false);
		ground.getTexture().setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		ground.setSize(width, GROUND_HEIGHT * scale);

		skyColor = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		// Each channel is a byte value divided by 256, packed into one RGBA8888 int for the single
		// pixel.
		skyColor.drawPixel(0, 0, Color.rgba8888(172 / 256f, 219 / 256f, 235 / 256f, 1f));
		final Texture skyTexture = new Texture(new PixmapTextureData(
                skyColor, skyColor.getFormat(), false, false, true));

		sky = new Sprite(skyTexture);
		// The sky fills the screen above the ground.
		sky.setSize(width, height - ground.getHeight());
		sky.setPosition(0, ground.getHeight());

		forestRightFar = createSprite("birds_forest_right_far", true);
		// The right forests sit with 2% of their width past the right edge.
		forestRightFar.setPosition(width - forestRightFar.getWidth() * 0.98f, 0f);
		forestLeftFar = createSprite("birds_forest_left_far", true);
		forestLeftFar.setPosition(0, 0f);

		forestRightNear = createSprite("birds_forest_right_near", true);
		forestRightNear.setPosition(width - forestRightNear.getWidth() * 0.98f, 0f);
		forestLeftNear = createSprite("birds_forest_left_near", true);
		forestLeftNear.setPosition(0, 0f);
		// Fires windCallback at once to start the endless sway.
		Tween.call(windCallback).start(tweenManager);

		// Tree and bird scale by screen height over the inherited TEXTURE_HEIGHT; for example a
		// 1080 px screen with a TEXTURE_HEIGHT of 720 makes them 1.5 times their region size.
		final float scaleHeight = height / TEXTURE_HEIGHT;
		tree = createSprite("birds_tree", false);
		tree.setSize(tree.getWidth() * scaleHeight, tree.getHeight() * scaleHeight);
		// The tree sinks 3% of its height below the screen bottom.
		tree.setPosition(forestLeftFar.getWidth() * TREE_RELATIVE_OFFSET, -tree.getHeight() * 0.03f);

		mountains = createSprite("birds_mountains", false);
		mountains.setSize(width, mountains.getHeight() * scale);
		mountains.setPosition(0, ground.getHeight() + (MOUNTAINS_OFFSET * scale));

		sun = createSprite("birds_sun", true);
		sun.setPosition(getSunStartX(), getSunStartY());
		sunGlowRadius = START_SUN_GLOW_RADIUS;

		// birdRegion is the resting first frame that animated draws restore afterwards.
		bird = createSprite("birds_frame", 1, false);
		birdRegion = birdsPack.findRegion("birds_frame");
		bird.setSize(bird.getWidth() * scaleHeight, bird.getHeight() * scaleHeight);
		bird1Position.set(getBird1StartX(), getBird1StartY());
		bird2Position.set(getBird2StartX(), getBird2StartY());

		final TextureRegion birdFrame2 = birdsPack.findRegion("birds_frame", 2);
		final TextureRegion birdFrame3 = birdsPack.findRegion("birds_frame", 3);

		// Wing cycle that starts and ends on the resting frame; revive's animateFly moves bird 2
		// once per frame of it.
		final TextureRegion[] relocationFrames = {birdRegion, birdFrame2, birdFrame3, birdFrame2, birdRegion};
		birdRelocationAnimation = new Animation(BIRD_FRAME_DURATION, relocationFrames);

		final TextureRegion[] flyAwayFrames = {birdRegion, birdFrame2, birdFrame3, birdFrame2, birdFrame3,
				birdFrame2, birdFrame3, birdFrame2, birdFrame3, birdFrame2, birdFrame2, birdFrame3,
				birdFrame2, birdFrame3, birdFrame2, birdFrame2, birdFrame3, birdFrame2, birdFrame3,
				birdFrame2};
		birdFlyAwayAnimation = new Animation(BIRD_FRAME_DURATION, flyAwayFrames);

		foregroundBatch = new SpriteBatch();
		// One vertex shader source pairs with each fragment shader; a non-empty compile log goes
		// to the debug log and setup continues.
		String shaderVertText = Gdx.files.internal("data/shader.vert").readString();
		String shaderFragText = Gdx.files.internal("data/birds_sunrise_shader.frag").readString();
		sunriseShader = new ShaderProgram(shaderVertText, shaderFragText);
		if (sunriseShader.getLog().length() != 0) {
			Log.d(sunriseShader.getLog());
		}
		backgroundBatch = new SpriteBatch();
		// Sky and sun go through the sunrise shader; foregroundBatch keeps the default shader.
		backgroundBatch.setShader(sunriseShader);

		shaderVertText = Gdx.files.internal("data/shader.vert").readString();
		shaderFragText = Gdx.files.internal("data/birds_paper_shader.frag").readString();
		paper1Shader = new ShaderProgram(shaderVertText, shaderFragText);
		if (paper1Shader.getLog().length() != 0) {
			Log.d(paper1Shader.getLog());
		}
		birds1Batch = new SpriteBatch();
		birds1Batch.setShader(paper1Shader);
		// A second program from the same source gives bird 2 its own mixTexColor, since uniforms
		// belong to a program and the two birds take different values in one frame.
		paper2Shader = new ShaderProgram(shaderVertText, shaderFragText);

		birds2Batch = new SpriteBatch();
		birds2Batch.setShader(paper2Shader);

		resetState();
	}

	/**
	 * Reset state to initial
	 */
	public void resetState() {
		switch (startState) {
		case START_STATE_SUNRISE:
			switchState(sunrise);
			break;
		case START_STATE_RELOCATION:
			switchState(revive);
			break;
		case START_STATE_FLY_AWAY:
			switchState(flyAway);
			break;
		default:
			break;
		}
	}

	@Override
	public void create() {
		// Base setup runs before the scene is built.
		super.create();
		createBirdsGame();
	}

	private void playRustleSound() {
		if (rustleSounds != null) {
			// Picks one of the four sounds at random and plays it at the current bridge volume.
			rustleSounds[random.nextInt(rustleSounds.length)].play(bridge.getVolume());
		}
	}

	/**
	 * Looks the region up in this scene's atlas through the inherited overload.
	 */
	private Sprite createSprite(final String regionName, final int index, final boolean scale) {
		return createSprite(birdsPack, regionName, index, scale);
	}

	private Sprite createSprite(final String regionName, final boolean scale) {
		return createSprite(birdsPack, regionName, scale);
	}

	/**
	 * Bird points are fractions of the tree's scaled size, measured from the screen origin.
	 */
	private float getBird1StartX() {
		return tree.getWidth() * 0.74f;
	}

	private float getBird1StartY() {
		return tree.getHeight() * 0.56f;
	}

	private float getBird2StartX() {
		return 0;
	}

	private float getBird2StartY() {
		return tree.getHeight() * 0.61f;
	}

	private float getBird2DestX() {
		return tree.getWidth() * 0.26f;
	}

	/**
	 * Clamped so the bird's top edge stays on screen; for example tree height 1000, screen 700 and
	 * a 60 px bird give min(820, 640) = 640.
	 */
	private float getBird2DestY() {
		return Math.min(tree.getHeight() * 0.82f, height - bird.getHeight());
	}

	/**
	 * The sun starts 1.7 sun widths left of the right edge.
	 */
	private float getSunStartX() {
		return width - sun.getWidth() * 1.7f;
	}

	private float getSunStartY() {
		// One sun height above the mountains' bottom edge.
		return mountains.getY() + sun.getHeight();
	}

	/**
	 * The tint is written into the sprite, so it stays on that sprite until set again.
	 */
	private void drawTinted(final SpriteBatch batch, final Sprite sprite) {
		sprite.setColor(tintColor);
		sprite.draw(batch);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (rustleSounds != null) {
			for (final Sound sound : rustleSounds) {
				sound.dispose();
			}
		}
		birdsPack.dispose();
		foregroundBatch.dispose();
		backgroundBatch.dispose();
		birds1Batch.dispose();
		birds2Batch.dispose();
		sunriseShader.dispose();
		paper1Shader.dispose();
		paper2Shader.dispose();
		// The sky texture is made here, not from the atlas, and keeps its pixmap for reloads.
		sky.getTexture().dispose();
		skyColor.dispose();
	}

	/**
	 * Raises the sun over SUNRISE_DURATION seconds while growing its glow and lifting the tint
	 * from dim blue to white, then reports the state finished.
	 */
	private final State sunrise = new State() {

		private static final float SUNRISE_DURATION = 8f;

		private float deltaY;

		private boolean finished;

		@Override
		void prepare() {
			// Speed in pixels per second that covers the path from the start to 1.1 sun heights
			// below the top in 8 s; a 400 px rise gives 50 px/s.
			deltaY = ((height - sun.getHeight() * 1.1f) - getSunStartY()) / SUNRISE_DURATION;
			finished = false;
		}

		private void animateSun() {
			final float delta = Gdx.graphics.getDeltaTime();
			final float newY = sun.getY() + deltaY * delta;
			// Progress a runs from 0 to 1 along the rise. At a = 0.5 the sun has shifted left by
			// exp5In of half its width, the glow is 1.15 and the tint is (0.65, 0.65, 0.875).
			if (!finished && newY < height - sun.getHeight() * 1.1f) {
				final float a = (newY - getSunStartY())
						/ (height - sun.getHeight() * 1.1f - getSunStartY());
				final float deltaX = Interpolation.exp5In.apply(0, sun.getWidth() / 2f, a);
				final float newX = getSunStartX() - deltaX;
				sun.setPosition(newX, newY);
				sunGlowRadius = Interpolation.linear.apply(START_SUN_GLOW_RADIUS, 2f, a);
				if (a < 1) {
					tintColor.set(0.3f + a * 0.7f, 0.3f + a * 0.7f, 0.75f + a * 0.25f, 1f);
				} else {
					tintColor.set(1f, 1f, 1f, 1f);
				}
			} else {
				tintColor.set(1f, 1f, 1f, 1f);
				stateFinished();
				finished = true;
			}
			// Set after backgroundBatch.begin, which binds the shader; glowCoord is the sun centre
			// as a 0 to 1 fraction of the screen.
			sunriseShader.setUniformf("resolution", width, height);
			sunriseShader.setUniformf("glowCoord",
					(sun.getX() + sun.getWidth() / 2) / width,
					(sun.getY() + sun.getHeight() / 2) / height);
			sunriseShader.setUniformf("glowRadius", sunGlowRadius);
		}

		@Override
		void render() {
			// Back-to-front order: sky and sun, then scenery, then birds on top.
			backgroundBatch.begin();
			animateSun();
			sky.draw(backgroundBatch);
			sun.draw(backgroundBatch);
			backgroundBatch.end();

			foregroundBatch.begin();
			drawTinted(foregroundBatch, mountains);
			drawTinted(foregroundBatch, ground);
			drawTinted(foregroundBatch, forestRightFar);
			drawTinted(foregroundBatch, forestLeftFar);
			drawTinted(foregroundBatch, forestRightNear);
			drawTinted(foregroundBatch, forestLeftNear);
			drawTinted(foregroundBatch, overlay);
			drawTinted(foregroundBatch, tree);
			foregroundBatch.end();

			birds1Batch.begin();
			bird.setPosition(bird1Position.x, bird1Position.y);
			drawTinted(birds1Batch, bird);
			bird.setPosition(bird2Position.x, bird2Position.y);
			drawTinted(birds1Batch, bird);
			birds1Batch.end();
		}

	};

	/**
	 * Phases of revive: mixTexColor rises from 0 to 1, bird 2 moves, then mixTexColor falls back
	 * to 0.
	 */
	private enum ReviveStep {
		REVIVING,
		FLYING,
		PAPERIZING;
	}

	private final State revive = new State() {

		private static final float PAPER_TO_COLOR_DURATION = 2f;

		private float paperTime = 0;

		private float flyTime = 0;

		private int birdFrameIndex = -1;

		private ReviveStep step;

		private boolean playRustle;

		@Override
		void prepare() {
			paperTime = 0;
			flyTime = 0;
			birdFrameIndex = -1;
			step = ReviveStep.REVIVING;
			// Puts the sun where sunrise ends at full progress: half a sun width left of its
			// start, 1.1 sun heights below the top.
			sun.setPosition(getSunStartX() - sun.getWidth() / 2, height - sun.getHeight() * 1.1f);
		}

		private void animateRevive() {
			float paperState1, paperState2;
			if (paperTime < PAPER_TO_COLOR_DURATION) {
				// Bird 1 follows pow5In and bird 2 a linear ramp over 2 s; halfway, bird 1's value
				// is 0.5^5, about 0.03, and bird 2's is 0.5.
				paperState1 = Interpolation.pow5In.apply(paperTime / PAPER_TO_COLOR_DURATION);
				paperState2 = Interpolation.linear.apply(paperTime / PAPER_TO_COLOR_DURATION);
				paperTime += Gdx.graphics.getDeltaTime();
			} else {
				paperState1 = 1;
				paperState2 = 1;
				// Resetting flyTime makes the hop start from frame 0.
				flyTime = 0;
				step = ReviveStep.FLYING;
			}

			// bird 1
			{
				// render began birds1Batch and drew bird 1 into it; the batch holds that draw
				// until end, so this uniform still applies to it.
				paper1Shader.setUniformf("mixTexColor", paperState1);

				birds1Batch.end();

			}

			// bird 2
			{
				birds2Batch.begin();
				paper2Shader.setUniformf("mixTexColor", paperState2);
				bird.setPosition(bird2Position.x, bird2Position.y);
				bird.draw(birds2Batch);
				birds2Batch.end();
			}
		}

		// Moves bird 2 one jump per 1 s frame: it fades out over the last 0.3 s of each frame,
		// plays one rustle, and at the next frame reappears further on. Progress a = flyTime / 4
		// steps through 0, 0.25, 0.5 and 0.75; at flyTime 4 it reaches 1, the bird lands on its
		// destination and the step turns to PAPERIZING.
		private void animateFly() {
			// magic number that defines bird fade out duration
			final float frameDurationAlphaThrehold = 0.3f;

			// smooth bird appear/ hide
			final float animationDuration = flyTime % birdRelocationAnimation.getFrameDuration();
			// Example: flyTime 2.85 is 0.85 s into its frame, 0.15 s before its end, so alpha is
			// 0.15 / 0.3 = 0.5.
			if (birdRelocationAnimation.getFrameDuration() - animationDuration <
					frameDurationAlphaThrehold) {
				final float a = (birdRelocationAnimation.getFrameDuration() - animationDuration)
						/ frameDurationAlphaThrehold;
				bird.setAlpha(a);
				// One play per one frame
				if (playRustle) {
					playRustleSound();
					playRustle = false;
				}
			} else {
				bird.setAlpha(1);
			}

			// set bird's position only is frame index has been changed
			final int currentFrame = (int) (flyTime / birdRelocationAnimation.getFrameDuration());
			if (currentFrame != birdFrameIndex) {
				// current bird movement time percent
				final float a = flyTime / (birdRelocationAnimation.getAnimationDuration()
						- birdRelocationAnimation.getFrameDuration());
				if (a < 1) {
					birdFrameIndex = currentFrame;
					bird2Position.x = Interpolation.linear.apply(getBird2StartX(),
							getBird2DestX(), a);
					bird2Position.y = Interpolation.linear.apply(getBird2StartY(),
							getBird2DestY(), a);
					playRustle = true;
				} else {
					bird2Position.x = getBird2DestX();
					bird2Position.y = getBird2DestY();
					step = ReviveStep.PAPERIZING;
					paperTime = 0;
				}
			}
			// The flap frame comes from flyTime; the resting region and full alpha are restored
			// after the draw, so later draws are not affected.
			final TextureRegion frame = birdRelocationAnimation.getKeyFrame(flyTime);
			bird.setRegion(frame);

			// bird 2
			{
				bird.setPosition(bird2Position.x, bird2Position.y);
				bird.draw(birds1Batch);
				// Ending the batch flushes bird 1, drawn in render, together with bird 2.
				birds1Batch.end();
			}
			bird.setRegion(birdRegion);
			bird.setAlpha(1);
			flyTime += Gdx.graphics.getDeltaTime();
		}

		// Reverses the mix over 2 s: bird 1 falls linearly and bird 2 by exp5, then stateFinished
		// is called.
		private void animatePaperizing() {
			float paperState1, paperState2;
			if (paperTime < PAPER_TO_COLOR_DURATION) {
				paperState1 = 1 - Interpolation.linear.apply(paperTime / PAPER_TO_COLOR_DURATION);
				paperState2 = 1 - Interpolation.exp5.apply(paperTime / PAPER_TO_COLOR_DURATION);
				paperTime += Gdx.graphics.getDeltaTime();
			} else {
				paperState1 = 0;
				paperState2 = 0;
				flyTime = 0;
				stateFinished();
			}

			// bird 1
			{
				paper1Shader.setUniformf("mixTexColor", paperState1);

				birds1Batch.end();
			}

			// bird 2
			{
				birds2Batch.begin();
				paper2Shader.setUniformf("mixTexColor", paperState2);
				bird.setPosition(bird2Position.x, bird2Position.y);
				bird.draw(birds2Batch);
				birds2Batch.end();
			}

		}

		// Scenery is drawn untinted under a full glow; birds1Batch is begun here and each step
		// ends it after adding its own draws.
		@Override
		void render() {
			backgroundBatch.begin();
			setMaximumSunriseShader();
			sky.draw(backgroundBatch);
			sun.draw(backgroundBatch);
			backgroundBatch.end();

			foregroundBatch.begin();
			mountains.draw(foregroundBatch);
			ground.draw(foregroundBatch);
			forestRightFar.draw(foregroundBatch);
			forestLeftFar.draw(foregroundBatch);
			forestRightNear.draw(foregroundBatch);
			forestLeftNear.draw(foregroundBatch);
			overlay.draw(foregroundBatch);
			tree.draw(foregroundBatch);
			foregroundBatch.end();

			birds1Batch.begin();

			// bird 1
			{
				bird.setPosition(bird1Position.x, bird1Position.y);
				bird.draw(birds1Batch);
			}

			switch (step) {
			case REVIVING:
				animateRevive();
				break;
			case FLYING:
				animateFly();
				break;
			case PAPERIZING:
				animatePaperizing();
				break;
			}
		}

	};

	/**
	 * Glow of a finished sunrise: radius 2, centred on the current sun. It must run between
	 * backgroundBatch.begin and end, while the shader is bound.
	 */
	private void setMaximumSunriseShader() {
		sunriseShader.setUniformf("resolution", width, height);
		sunriseShader.setUniformf("glowCoord",
				(sun.getX() + sun.getWidth() / 2) / width,
				(sun.getY() + sun.getHeight() / 2) / height);
		sunriseShader.setUniformf("glowRadius", 2f);
	}

	private enum FlyAwayStep {
		REVIVING,
		FLYING;
	}

	/**
	 * Colours both birds in over 2 s, then flies bird 1 away at once and bird 2 after a delay in
	 * two legs; stateFinished comes when bird 2's second leg ends.
	 */
	private final State flyAway = new State() {

		private static final float BIRD_1_FLIGHT_DURATION = 5f;

		private static final float BIRD_2_PART_1_DURATION = 4f;

		private static final float BIRD_2_PART_2_DURATION = 3f;

		private static final float BIRD_2_START_DELAY = 1.5f;

		private static final float PAPER_TO_COLOR_DURATION = 2f;

		private FlyAwayStep step;

		// Float.MIN_VALUE marks bird 2 as not yet launched; the first flyTime at or past
		// BIRD_2_START_DELAY is stored, so bird 2's own clock starts near zero.
		private float bird2RealStartDelay = Float.MIN_VALUE;

		private float paperTime = 0;

		private float flyTime = 0;

		private int bird1FrameIndex = -1;

		private int bird2FrameIndex = -1;

		private Vector2 bird2Start = new Vector2();

		private boolean playRustle1, playRustle2;

		@Override
		void prepare() {
			sun.setPosition(getSunStartX() - sun.getWidth() / 2, height - sun.getHeight() * 1.1f);
			step = FlyAwayStep.REVIVING;
			// Bird 2 starts where revive leaves it, so this state also works as the opening state.
			bird2Position.x = getBird2DestX();
			bird2Position.y = getBird2DestY();
			bird1FrameIndex = -1;
			bird2FrameIndex = -1;
			bird2RealStartDelay = Float.MIN_VALUE;
		}

		private void animateRevive() {
			float paperState1, paperState2;
			if (paperTime < PAPER_TO_COLOR_DURATION) {
				// Here bird 1 ramps linearly and bird 2 by pow5In, the reverse of revive.
				paperState1 = Interpolation.linear.apply(paperTime / PAPER_TO_COLOR_DURATION);
				paperState2 = Interpolation.pow5In.apply(paperTime / PAPER_TO_COLOR_DURATION);
				paperTime += Gdx.graphics.getDeltaTime();
			} else {
				paperState1 = 1;
				paperState2 = 1;
				flyTime = 0;
				step = FlyAwayStep.FLYING;
			}

			// bird 1
			{
				birds1Batch.begin();
				paper1Shader.setUniformf("mixTexColor", paperState1);
				bird.setPosition(bird1Position.x, bird1Position.y);
				bird.draw(birds1Batch);
				birds1Batch.end();

			}

			// bird 2
			{
				birds2Batch.begin();
				paper2Shader.setUniformf("mixTexColor", paperState2);
				bird.setPosition(bird2Position.x, bird2Position.y);
				bird.draw(birds2Batch);
				birds2Batch.end();
			}
		}

		/**
		 * Set bird alpha smoothly
		 * 
		 * @param flyTime current flight time
		 * @return alpha
		 */
		private float adjustAlpha(final float flyTime) {

			// magic number that defines bird fade out duration
			final float frameDurationAlphaThrehold = 0.3f;

			// smooth bird appear/ hide
			final float animationDuration = flyTime % birdFlyAwayAnimation.getFrameDuration();
			float a;
			if (birdFlyAwayAnimation.getFrameDuration() - animationDuration <
					frameDurationAlphaThrehold) {
				a = (birdFlyAwayAnimation.getFrameDuration() - animationDuration)
						/ frameDurationAlphaThrehold;

				// Both flags are checked on every call, so a rustle queued by either bird plays
				// when either bird's clock enters its fade window.
				if (playRustle1) {
					playRustleSound();
					playRustle1 = false;
				}
				if (playRustle2) {
					playRustleSound();
					playRustle2 = false;
				}
			} else {
				a = 1;
			}
			// The alpha stays on the shared sprite for the draw that follows.
			bird.setAlpha(a);
			return a;
		}

		private void drawBird1() {
			adjustAlpha(flyTime);
			// Change bird frame with given frame duraton
			// set bird's position only is frame index has been changed
			final int currentFrame = (int) (flyTime / birdFlyAwayAnimation.getFrameDuration());
			if (currentFrame != bird1FrameIndex) {
				// current bird movement time percent
				final float a = flyTime / BIRD_1_FLIGHT_DURATION;
				if (a < 1) {
					bird1FrameIndex = currentFrame;
					bird1Position.x = Interpolation.linear.apply(getBird1StartX(), width, a);
					bird1Position.y = Interpolation.pow3.apply(getBird1StartY(),
							(height - bird.getHeight()), a);
					playRustle1 = true;
				} else {
					bird1Position.x = width;
					bird1Position.y = height;
				}
			}
			bird.setPosition(bird1Position.x, bird1Position.y);

			final TextureRegion frame = birdFlyAwayAnimation.getKeyFrame(flyTime);
			bird.setRegion(frame);
			bird.draw(birds1Batch);
		}

		private void drawBird2() {

			// draw bird simple without animation
			if (flyTime < BIRD_2_START_DELAY) {
				bird.setAlpha(1);
				bird.setPosition(bird2Position.x, bird2Position.y);
				bird.setRegion(birdRegion);
				bird.draw(birds1Batch);
			} else {
				if (bird2RealStartDelay == Float.MIN_VALUE) {
					bird2RealStartDelay = flyTime;
				}
				// Bird 2's own clock, which shadows the field.
				final float flyTime = this.flyTime - bird2RealStartDelay;

				adjustAlpha(flyTime);

				// Change bird frame with given frame duraton
				// set bird's position only is frame index has been changed
				final int currentFrame = (int) (flyTime / birdFlyAwayAnimation.getFrameDuration());
				if (currentFrame != bird2FrameIndex) {
					// Leg 1 takes 4 s: x drifts right by one bird height, while y eases by pow2
					// from one height above the destination toward the top, minus one height; each
					// point is kept in bird2Start.
					if (flyTime < BIRD_2_PART_1_DURATION) {
						// current bird movement time percent
						final float a = flyTime / BIRD_2_PART_1_DURATION;
						bird2FrameIndex = currentFrame;
						bird2Position.x = Interpolation.linear.apply(getBird2DestX(),
								getBird2DestX() + bird.getHeight(), a);
						bird2Position.y = Interpolation.pow2.apply(getBird2DestY() +
								bird.getHeight(), height - bird.getHeight(), a)
								- bird.getHeight();
						bird2Start.x = bird2Position.x;
						bird2Start.y = bird2Position.y;
						playRustle2 = true;
					} else if (flyTime < (BIRD_2_PART_1_DURATION + BIRD_2_PART_2_DURATION)) {
						// current bird movement time percent
						final float a = (flyTime - BIRD_2_PART_1_DURATION +
								birdFlyAwayAnimation.getFrameDuration()) /
								BIRD_2_PART_1_DURATION;
						bird2FrameIndex = currentFrame;
						bird2Position.x = Interpolation.linear.apply(bird2Start.x, width, a);
						bird2Position.y = Interpolation.pow3.apply(bird2Start.y,
								(height - bird.getHeight()), a);
						playRustle2 = true;
					} else {
						bird2Position.x = width;
						bird2Position.y = height;
						stateFinished();
					}
				}
				bird.setPosition(bird2Position.x, bird2Position.y);

				final TextureRegion frame = birdFlyAwayAnimation.getKeyFrame(flyTime);
				bird.setRegion(frame);
				bird.draw(birds1Batch);
			}
		}

		private void animateFly() {

			// Both birds share birds1Batch here, so both use paper1Shader with mixTexColor left at
			// 1 by animateRevive.
			birds1Batch.begin();

			drawBird1();

			drawBird2();

			birds1Batch.end();

			// Time advances after drawing, so the first flying frame uses flyTime 0.
			flyTime += Gdx.graphics.getDeltaTime();
		}

		@Override
		void render() {
			backgroundBatch.begin();
			setMaximumSunriseShader();
			sky.draw(backgroundBatch);
			sun.draw(backgroundBatch);
			backgroundBatch.end();

			foregroundBatch.begin();
			mountains.draw(foregroundBatch);
			ground.draw(foregroundBatch);
			forestRightFar.draw(foregroundBatch);
			forestLeftFar.draw(foregroundBatch);
			forestRightNear.draw(foregroundBatch);
			forestLeftNear.draw(foregroundBatch);
			overlay.draw(foregroundBatch);
			tree.draw(foregroundBatch);
			foregroundBatch.end();

			// Unlike revive, birds1Batch is not begun here; each step begins and ends its own
			// batches.
			switch (step) {
			case REVIVING:
				animateRevive();
				break;
			case FLYING:
				animateFly();
				break;
			}
		}

	};

}
