/*
 * Plays a three-part night scene of an owl on a tree, starting at the part picked by the
 * constructor's start state. create loads sounds, atlases, the paper shader and a rotating group
 * of stars with a moon, then switches to one of three State objects. Each state's render draws the
 * same layers in the same order: gradient sky, star stage, mountains and tree, owl through the
 * shader batch, then the dirt overlay. The states differ only in how they animate the owl or moon,
 * and each calls stateFinished when its animation ends. The two owl states step through a private
 * enum and share paperShader's mixTexColor uniform to blend the owl's look.
 */
package by.briretor.paperama.illustration;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.Random;

public class OwlGdxGame extends CutSceneGdxGame {
	/**
	 * Values for the constructor's startState; create maps each to one State, and any other value
	 * switches to none.
	 */
	public static final int START_STATE_STARS_MOON = 0;
	public static final int START_STATE_WAKE_UP = 1;
	public static final int START_STATE_FLY_AWAY = 2;

	private TextureAtlas owlPack;
	private TextureAtlas foxPack;

	private SpriteBatch owlBatch;
	private SpriteBatch backgroundBatch;

	private ShapeRenderer skyRenderer;
	private Sprite mountains;
	private Sprite tree;
	private Sprite overlay;
	private Sound[] rustleSounds;

	private Image moon;

	private Sprite owl;
	private Animation reviveAnimation;
	private Animation flyAnimation;
	private Animation standupAnimation;

	private ShaderProgram paperShader;

	private Stage starStage;
	private Group starGroup;

	private final Random random = new Random();

	private Color skyStartColor, skyEndColor;

	private final int startState;

	public OwlGdxGame(CutSceneActivityBridge bridge, int startState) {
		super(bridge);
		this.startState = startState;
	}

	/**
	 * Owl rest position as a fraction of the tree sprite's size; create stretches the tree to
	 * screen height, so on an 800-high screen the y is 168.
	 */
	private float getOwlStartX() {
		return tree.getWidth() * 0.14f;
	}

	private float getOwlStartY() {
		return tree.getHeight() * 0.21f;
	}

	/**
	 * Puts the moon's scaled centre at 37% of the width and its scaled top at the screen top; the
	 * scale grows from the image's origin, so the scaled size is subtracted directly.
	 */
	private float getMoonDestX() {
		return width * 0.37f - moon.getWidth() / 2 * moon.getScaleX();
	}

	private float getMoonDestY() {
		return height - moon.getHeight() * moon.getScaleY();
	}

	@Override
	public void create() {
		super.create();

		// Rustle sounds load only when the volume is above zero at creation; otherwise
		// rustleSounds stays null, and playRustleSound and dispose skip it.
		if (bridge.getVolume() > 0) {
			rustleSounds = new Sound[4];
			rustleSounds[0] = Gdx.audio.newSound(Gdx.files.internal("sound/movie_rustle_01.mp3"));
			rustleSounds[1] = Gdx.audio.newSound(Gdx.files.internal("sound/movie_rustle_02.mp3"));
			rustleSounds[2] = Gdx.audio.newSound(Gdx.files.internal("sound/movie_rustle_03.mp3"));
			rustleSounds[3] = Gdx.audio.newSound(Gdx.files.internal("sound/movie_rustle_04.mp3"));
		}

		startBackgroundMusic("sound/movie_02.mp3");

		owlPack = new TextureAtlas("data/owl_illustration.pack");
		foxPack = new TextureAtlas("data/fox_illustration.pack");

		overlay = createSprite(foxPack, "fox_dirt", false);
		overlay.setSize(width, height);

		skyRenderer = new ShapeRenderer();
		skyStartColor = Color.valueOf("13244a");
		skyEndColor = Color.valueOf("090909");

		mountains = createSprite("owl_mountains", true);
		mountains.setPosition(0, 0);

		tree = createSprite("owl_tree", true);
		tree.setSize(tree.getWidth(), height);
		tree.setPosition(0, 0);

		owl = createSprite(owlPack, "owl_frame", 1, true);
		owl.setPosition(getOwlStartX(), getOwlStartY());

		TextureRegion owlFrame1 = owlPack.findRegion("owl_frame", 1);
		TextureRegion owlFrame2 = owlPack.findRegion("owl_frame", 2);
		TextureRegion owlFrame3 = owlPack.findRegion("owl_frame", 3);
		TextureRegion owlFrame4 = owlPack.findRegion("owl_frame", 4);
		TextureRegion owlFrame5 = owlPack.findRegion("owl_frame", 5);
		TextureRegion owlFrame6 = owlPack.findRegion("owl_frame", 6);
		TextureRegion owlFrame7 = owlPack.findRegion("owl_frame", 7);

		// Revive plays frames 1-2-3-4-3-1, so the owl ends in its starting pose; 6 frames at 1.5 s
		// last 9 s.
		TextureRegion[] frames = { owlFrame1, owlFrame2, owlFrame3, owlFrame4, owlFrame3, owlFrame1 };
		reviveAnimation = new Animation(OWL_FRAME_MOVE_DURATION, frames);

		frames = new TextureRegion[] { owlFrame7, owlFrame6 };
		flyAnimation = new Animation(OWL_FRAME_MOVE_DURATION, frames);
		flyAnimation.setPlayMode(Animation.PlayMode.LOOP);

		// Frame 5 appears twice, so the final stand-up pose is held for an extra frame duration.
		frames = new TextureRegion[] { owlFrame1, owlFrame3, owlFrame4, owlFrame5, owlFrame5 };
		standupAnimation = new Animation(OWL_FRAME_MOVE_DURATION, frames);

		String shaderVertText = Gdx.files.internal("data/shader.vert").readString();
		String shaderFragText = Gdx.files.internal("data/owl_paper_shader.frag").readString();
		paperShader = new ShaderProgram(shaderVertText, shaderFragText);

		// A non-empty shader log is only printed; creation goes on with the shader as built.
		if (paperShader.getLog().length() != 0) {
			System.out.println(paperShader.getLog());
		}

		owlBatch = new SpriteBatch();
		owlBatch.setShader(paperShader);

		backgroundBatch = new SpriteBatch();

		Sprite star = createSprite("owl_star", true);
		starStage = new Stage();
		starGroup = new Group();
		// The group turns about a point at 70% of the width on the bottom edge, the origin for the
		// rotateBy action in starsAndMoon.
		starGroup.setOrigin(width * 0.7f, 0);

		// Lays stars on a grid of up to 8 rows from the top down, with 16 columns spaced width/8,
		// so a row spans almost twice the screen width.
		int divider = 8;
		int y = height;
		int x;
		float stepX = width / divider;
		float stepY = -height / divider;

		for (int i = 0; i < divider; i++) {
			x = 0;

			for (int j = 0; j < 16; j++) {
				Image image = new Image(star);
				// Each star is jittered by up to a third of a column step sideways and a quarter
				// of a row step up or down.
				image.setPosition(x + (float) Math.random() * stepX / 1.5f - stepX / 3, y + (float) Math.random() * stepY / 2 - stepY
						/ 4);
				image.setRotation(180f * (float) Math.random());

				// 70% of stars get a random scale below scale and the rest get full scale; the
				// 0.15 floor keeps tiny ones visible, and alpha equals the scale, so small stars
				// are also fainter.
				float f = Math.random() < 0.7 ? (float) Math.random() * scale : scale;
				if (f < 0.15f) {
					f = 0.15f;
				}
				image.setScale(f);
				image.setColor(1, 1, 1, f);

				starGroup.addActor(image);
				x += stepX;
			}

			y += stepY;

			// Rows stop once the next row would fall below 80% of the mountains' height: with
			// height 800, step 100 and mountains 250, rows sit at 800 down to 200, seven in all.
			if (y < mountains.getHeight() * 0.8f) {
				break;
			}
		}

		starStage.addActor(starGroup);

		Sprite moonSprite = createSprite("owl_moon", true);
		moon = new Image(moonSprite);
		moon.setScale(scale);
		moon.setPosition(getMoonDestX(), getMoonDestY());
		starStage.addActor(moon);

		switch (startState) {
			case START_STATE_FLY_AWAY:
				switchState(flyState);
				break;
			case START_STATE_WAKE_UP:
				switchState(owlWakeUp);
				break;
			case START_STATE_STARS_MOON:
				switchState(starsAndMoon);
				break;
		}
	}

	/**
	 * Picks one of the four loaded rustles at random and plays it at the bridge's current volume.
	 */
	private void playRustleSound() {
		if (rustleSounds != null) {
			rustleSounds[random.nextInt(rustleSounds.length)].play(bridge.getVolume());
		}
	}

	/**
	 * Shorthand for owl-atlas regions; only the overlay comes from the fox atlas.
	 */
	private Sprite createSprite(String regionName, boolean scale) {
		return createSprite(owlPack, regionName, scale);
	}

	@Override
	public void dispose() {
		super.dispose();

		owlPack.dispose();
		foxPack.dispose();
		owlBatch.dispose();
		backgroundBatch.dispose();
		paperShader.dispose();
		starStage.dispose();
		skyRenderer.dispose();
		if (rustleSounds != null) {
			for (Sound sound : rustleSounds) {
				sound.dispose();
			}
		}
	}

	/**
	 * Fills the screen with a vertical gradient; ShapeRenderer takes corner colors from
	 * bottom-left going counterclockwise, so skyStartColor is at the bottom and skyEndColor at the
	 * top.
	 */
	private void renderSky() {
		skyRenderer.begin(ShapeRenderer.ShapeType.Filled);
		skyRenderer.rect(0, 0, width, height, skyStartColor, skyStartColor, skyEndColor, skyEndColor);
		skyRenderer.end();
	}

	private static final float OWL_FRAME_MOVE_DURATION = 1.5f;
	private static final float OWL_FRAME_FLY_DURATION = 1f;

	private enum WakeUpState {
		REVIVE, ANIMATE, PAPERIZE
	}

	private enum FlyState {
		REVIVE, STANDUP, FLY
	}

	private final State starsAndMoon = new State() {
		private static final float STARS_TURN_DURATION = 9f;
		private static final float MOON_MOVE_DURATION = 7f;

		@Override
		void render() {
			backgroundBatch.begin();
			renderSky();
			backgroundBatch.end();

			starStage.act(Gdx.graphics.getDeltaTime());
			starStage.draw();

			backgroundBatch.begin();
			mountains.draw(backgroundBatch);
			tree.draw(backgroundBatch);
			backgroundBatch.end();

			owlBatch.begin();
			owl.draw(owlBatch);
			owlBatch.end();

			backgroundBatch.begin();
			overlay.draw(backgroundBatch);
			backgroundBatch.end();
		}

		@Override
		void prepare() {
			// The 8-degree turn lasts 9 s, longer than the 7 s moon rise, so it keeps going into
			// the next state, since every state acts on starStage.
			starGroup.addAction(Actions.rotateBy(8.0f, STARS_TURN_DURATION, Interpolation.pow3Out));
			// Starts the moon at the left edge, a quarter of its scaled height below its resting
			// spot.
			moon.setPosition(0, getMoonDestY() - moon.getHeight() * scale / 4);

			Action moonRise = Actions.moveTo(getMoonDestX(), getMoonDestY(), MOON_MOVE_DURATION, Interpolation.sineOut);
			moon.addAction(moonRise);
			// Actions.after waits for the moon's other actions, here moonRise, so stateFinished
			// runs once the moon arrives; returning true removes this action.
			moon.addAction(Actions.after(new Action() {
				@Override
				public boolean act(float delta) {
					stateFinished();
					return true;
				}
			}));
		}
	};

	private final State owlWakeUp = new State() {
		private static final float PAPER_DURATION = 2f;

		// These fields live as long as the State object and prepare does not reset them, so the
		// REVIVE, ANIMATE, PAPERIZE run starts from REVIVE only on first use.
		private WakeUpState state = WakeUpState.REVIVE;
		private float paperTime = 0;
		private float moveTime = 0;

		private void renderRevive() {
			owl.draw(owlBatch);
			// mixTexColor ramps from 0 to 1 over PAPER_DURATION, e.g. 0.5 after 1 s. The owl drawn
			// above is flushed only at owlBatch.end, so the value set here applies to it in this
			// render.
			float f = paperTime / PAPER_DURATION;
			if (f < 1) {
				paperShader.setUniformf("mixTexColor", f);
				paperTime += Gdx.graphics.getDeltaTime();
			} else {
				state = WakeUpState.ANIMATE;
			}
		}

		private void renderPaperize() {
			owl.draw(owlBatch);
			float f = paperTime / PAPER_DURATION;
			if (f < 1) {
				// Reverses the blend from 1 to 0; paperTime was reset to 0 when ANIMATE switched
				// here.
				paperShader.setUniformf("mixTexColor", 1 - f);
				paperTime += Gdx.graphics.getDeltaTime();
			} else {
				stateFinished();
			}
		}

		private void renderAnimate() {
			// Switches once the sixth frame starts at 9 - 1.5 = 7.5 s; this render still draws
			// that frame, and PAPERIZE keeps it because it no longer sets the region.
			if (moveTime >= reviveAnimation.getAnimationDuration() - reviveAnimation.getFrameDuration()) {
				state = WakeUpState.PAPERIZE;
				paperTime = 0;
			}
			TextureRegion frame = reviveAnimation.getKeyFrame(moveTime);
			owl.setRegion(frame);
			owl.draw(owlBatch);
			moveTime += Gdx.graphics.getDeltaTime();
		}

		@Override
		void render() {
			backgroundBatch.begin();
			renderSky();
			backgroundBatch.end();

			starStage.act(Gdx.graphics.getDeltaTime());
			starStage.draw();

			backgroundBatch.begin();
			mountains.draw(backgroundBatch);
			tree.draw(backgroundBatch);
			backgroundBatch.end();

			owlBatch.begin();

			switch (state) {
				case ANIMATE:
					renderAnimate();
					break;
				case PAPERIZE:
					renderPaperize();
					break;
				case REVIVE:
					renderRevive();
					break;
			}
			owlBatch.end();

			backgroundBatch.begin();
			overlay.draw(backgroundBatch);
			backgroundBatch.end();
		}

		@Override
		void prepare() {
			// When this state is entered directly, the moon is put straight at its resting spot.
			moon.setPosition(getMoonDestX(), getMoonDestY());
		}
	};

	private final State flyState = new State() {
		private static final float PAPER_DURATION = 1.5f;
		private static final float OWL_FLIGHT_DURATION = 8f;

		// moveTime is still 0 when STANDUP begins, because REVIVE only advances paperTime.
		private FlyState state = FlyState.REVIVE;
		private float paperTime = 0;
		private float moveTime = 0;
		private Vector2 position = new Vector2();
		// The value -1 makes the first renderFly call compute a position, since frame 0 differs
		// from it.
		private int frameIndex = -1;

		private void renderRevive() {
			owl.draw(owlBatch);
			// Same blend-in as the wake-up state, but over 1.5 s.
			float f = paperTime / PAPER_DURATION;
			if (f < 1) {
				paperShader.setUniformf("mixTexColor", f);
				paperTime += Gdx.graphics.getDeltaTime();
			} else {
				state = FlyState.STANDUP;
			}
		}

		private void renderFly() {

			// Alpha fades linearly over the last 0.3 s of each 1.5 s frame: at moveTime 1.35,
			// inFrame is 1.35, 0.15 s remain, and alpha is 0.5.
			float frameDurationAlphaThrehold = 0.3f;
			float inFrame = moveTime % flyAnimation.getFrameDuration();
			float alpha;
			if (flyAnimation.getFrameDuration() - inFrame < frameDurationAlphaThrehold) {
				alpha = (flyAnimation.getFrameDuration() - inFrame) / frameDurationAlphaThrehold;
			} else {
				alpha = 1;
			}

			// Position, scale and sound change only when a new frame starts, so the owl climbs in
			// steps that land while it is almost transparent.
			int currentFrame = (int) (moveTime / flyAnimation.getFrameDuration());
			if (currentFrame != frameIndex) {
				// progress is flight time over 8 s, and the scale shrinks from 1.0 toward 0.8,
				// e.g. 0.9 at 4 s. Frame starts fall at 0, 1.5, ..., 7.5 s (progress 0.9375); the
				// one at 9 s has progress above 1 and ends the state.
				float progress = moveTime / OWL_FLIGHT_DURATION;
				owl.setScale(0.8f + (1 - progress) * 0.2f);
				if (progress < 1) {
					frameIndex = currentFrame;
					// y moves linearly from 20% of the owl's height below its start to 25% of that
					// height below the screen top; x is never changed.
					position.y = Interpolation.linear.apply(getOwlStartY() - owl.getHeight() * 0.2f, height - owl.getHeight() * 0.25f,
							progress);

					playRustleSound();
				} else {
					// Moves the owl's bottom to the top edge, out of view.
					position.y = height;
					stateFinished();
				}
			}

			TextureRegion frame = flyAnimation.getKeyFrame(moveTime);

			owl.setY(position.y);
			owl.setAlpha(alpha);
			owl.setRegion(frame);
			owl.draw(owlBatch);
			moveTime += Gdx.graphics.getDeltaTime();
		}

		private void renderStandUp() {
			// Switches when the last frame starts (7.5 - 1.5 = 6 s). The frame is taken first, so
			// the switching render still draws the last stand-up pose, not frame 1. moveTime is
			// reset so the flight timing starts from zero.
			TextureRegion frame = standupAnimation.getKeyFrame(moveTime);
			if (moveTime >= standupAnimation.getAnimationDuration() - standupAnimation.getFrameDuration()) {
				state = FlyState.FLY;
				moveTime = 0;
			}
			owl.setRegion(frame);
			owl.draw(owlBatch);
			moveTime += Gdx.graphics.getDeltaTime();
		}

		@Override
		void render() {
			backgroundBatch.begin();
			renderSky();
			backgroundBatch.end();

			starStage.act(Gdx.graphics.getDeltaTime());
			starStage.draw();

			backgroundBatch.begin();
			mountains.draw(backgroundBatch);
			tree.draw(backgroundBatch);
			backgroundBatch.end();

			owlBatch.begin();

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
			owlBatch.end();

			backgroundBatch.begin();
			overlay.draw(backgroundBatch);
			backgroundBatch.end();
		}

		@Override
		void prepare() {
			moon.setPosition(getMoonDestX(), getMoonDestY());
			// A centre origin makes renderFly's setScale shrink the owl about its middle.
			owl.setOrigin(owl.getWidth() / 2, owl.getHeight() / 2);
		}
	};

}
