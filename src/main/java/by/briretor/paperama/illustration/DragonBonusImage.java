/*
 * Shows a full-screen picture under a 4 by 5 grid of cover tiles, and the user may tap a limited
 * number of them to reveal parts of the picture. The constructor checks and stores the tile states
 * and the tap budget. create builds the stage: the scaled picture, the tile buttons laid over it,
 * a close button and a bottom label. Tapping a tile runs onTileClicked, which disables the tile,
 * animates it away through ActorAccessor tweens on the shared TweenManager, spends one tap and
 * updates the label. render draws the picture, then the stage, then advances the tweens, so create
 * must run before render or dispose.
 */
package by.briretor.paperama.illustration;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.Random;

/**
 * The inherited width and height fields are read as the screen size throughout, both for scaling
 * the picture and for laying out tiles.
 */
public class DragonBonusImage extends GdxGame {
    protected static final float TEXTURE_WIDTH = 1020;
    protected static final float TEXTURE_HEIGHT = 574;

    /**
     * Values for tileAnimationType. Fade is the default, and nothing shown here changes it, so the
     * shift animation runs only if that field is altered.
     */
    private static final int ANIMATE_TILE_FADE = 0;
    private static final int ANIMATE_TILE_SHIFT = 1;

    /**
     * 20 tiles in all: tilesVisibility must hold exactly this many entries, and the atlas must
     * hold regions dragon_cover 1 to 20.
     */
    protected static final int ROWS = 4;
    protected static final int COLS = 5;

    /**
     * Used in an array, containing description of cells and its visibility.
     */
    public static final int TILE_VISIBLE = 0;

    /**
     * Used in an array, containing description of cells and its visibility.
     */
    public static final int TILE_INVISIBLE = 1;

    /**
     * Used in an array, containing description of cells and its visibility.
     */
    public static final int TILE_ANIMATING = 2;

    /**
     * Selects which method animateTile calls. Any value other than the two constants leaves a
     * tapped tile disabled but still on screen.
     */
    private int tileAnimationType = ANIMATE_TILE_FADE;

    private static final float TILE_OVERLAP = 40;

    private Stage stage;
    private BitmapFont font;

    private TextureAtlas dragonAtlas;

    private Label label;

    private TweenManager tweenManager;

    /**
     * Taps still available. The constructor caps it at the number of visible tiles, and each
     * opened tile lowers it by one.
     */
    private int tilesToOpen = 0;

    /**
     * Filled from the bridge in create; the many-tiles text is a format string that receives the
     * remaining count.
     */
    private String messageTapToOpenOneFormat;
    private String messageTapToOpenManyFormat;
    private String messageNoMoreTiles;
    
    private Sprite dragonImage;

    private SpriteBatch imageBatch;
    
    private Button[] coverTiles;
    private Button share;
    /**
     * Kept as the caller's array, in row-major order from the top-left tile, so index j describes
     * coverTiles[j].
     */
    private final int[] tilesVisibility;

    private final Random rand = new Random();

    private final FPSLogger fpsLogger;

    /**
     * Create image with overlaying tiles to open.
     * 
     * @param tilesVisibility array with tiles visibility state. Must have combination of
     *                        TILE_VISIBLE, TILE_INVISIBLE, TILE_ANIMATING.
     * @param tilesToOpen number of tiles that user can open.
     */
    public DragonBonusImage(ActivityBridge bridge, int tilesVisibility[], int tilesToOpen) {
        super(bridge);
        // A null array fails here on length before any state is stored.
        if (tilesVisibility.length != COLS*ROWS) throw new IllegalArgumentException("invalid tiles array length, should be " + (COLS*ROWS));

        this.tilesToOpen = tilesToOpen;
        this.tilesVisibility = tilesVisibility;

        // count visible tiles
        int visibleTiles = 0;
        // Only TILE_VISIBLE entries can still be opened, so they set the limit for tilesToOpen.
        for (int tileVisibility : this.tilesVisibility) {
            if (tileVisibility == TILE_VISIBLE) visibleTiles++;
        }
        // Example: 3 taps requested but only 2 tiles visible, so tilesToOpen becomes 2. A negative
        // value is not clamped; create then shows no counter, and every tap gets the no-more-tiles
        // message.
        if (tilesToOpen > visibleTiles) {
            System.out.println("too much tiles to open, will open only " + visibleTiles);
            this.tilesToOpen = visibleTiles;
        }
        fpsLogger = new FPSLogger();
    }

    /**
     * Creates image with all tiles visible and 3 tiles to open.
     */
    public DragonBonusImage(ActivityBridge bridge) {
        // Twenty TILE_VISIBLE entries, one per tile, with a budget of three taps.
        this(bridge, new int[]{
                        TILE_VISIBLE, TILE_VISIBLE, TILE_VISIBLE, TILE_VISIBLE, TILE_VISIBLE,
                        TILE_VISIBLE, TILE_VISIBLE, TILE_VISIBLE, TILE_VISIBLE, TILE_VISIBLE,
                        TILE_VISIBLE, TILE_VISIBLE, TILE_VISIBLE, TILE_VISIBLE, TILE_VISIBLE,
                        TILE_VISIBLE, TILE_VISIBLE, TILE_VISIBLE, TILE_VISIBLE, TILE_VISIBLE}, 3);
    }    
    
	@Override
	protected float getTextureWidth() {
		return TEXTURE_WIDTH;
	}
	
	private Sprite createSprite(String regionName, boolean scale) {
		return createSprite(dragonAtlas, regionName, scale);
	}    

    /**
     * Order matters here: the accessors are registered before any tween starts, tiles are laid out
     * before their visibility is applied, and the close button size is read from the first tile
     * after layout.
     */
    public void create() {
		super.create();
    	
        tweenManager = new TweenManager();

        // Tween finds an accessor by the target's class, so Label and Button each need their own
        // registration.
        Tween.registerAccessor(Label.class, new ActorAccessor());
        Tween.registerAccessor(Button.class, new ActorAccessor());

        stage = getStage();
        
        // load atlas
        dragonAtlas = new TextureAtlas("data/dragon.pack");
        
        imageBatch = new SpriteBatch();
		dragonImage = new Sprite(new Texture(
				Gdx.files.internal("data/dragon_image.jpg")));
		
		// setup linear filtering
		dragonImage.getTexture().setFilter(TextureFilter.Linear,
				TextureFilter.Linear);

		// scale image
		float scaleX = this.width / dragonImage.getWidth();
		float scaleY = this.height / dragonImage.getHeight();

		// Taking the larger scale makes the picture cover the whole screen and crop one side.
		// Example: picture 1000x500, screen 800x600: scaleX 0.8, scaleY 1.2, so it becomes
		// 1200x600.
		float imageScale = Math.max(scaleX, scaleY);
		dragonImage.setSize(dragonImage.getWidth() * imageScale,
				dragonImage.getHeight() * imageScale);

		// part of the image width that doesn't fit the screen
		float dragonImageXOffset = dragonImage.getWidth() - this.width;

		if (dragonImageXOffset > 0) {
			// Example: 400 / 1200 = 0.333 is above 0.134, so offset = 400 - 160.8 = 239.2, which
			// is capped to 0.089 * 1200 = 106.8. At 0.134 or below the offset stays 0 and all
			// overflow is cut on the right. Vertical overflow is always cut at the top, because y
			// stays 0.
			float imageOverlayPercents = dragonImageXOffset
					/ dragonImage.getWidth();
			float dragonImageOffset = 0;

			if (imageOverlayPercents > 0.134f) {
				// shift the image to the left, but not more than 8.9% of its width
				dragonImageOffset = dragonImageXOffset
						- dragonImage.getWidth() * 0.134f;

				// An offset below the cap is kept as computed.
				if (dragonImageOffset < dragonImage.getWidth() * 0.089f) {
					// do nothing...
				} else {
					dragonImageOffset = dragonImage.getWidth() * 0.089f;
				}
			}
			dragonImage.setPosition(-dragonImageOffset, 0);
			Gdx.app.debug("DragonImage", "x offset: " + dragonImageOffset);
		}        
        
        // create buttons and add to scene

        coverTiles = new Button[ROWS*COLS];
        for (int i = 0; i < coverTiles.length; ++i) {
            // Tile i uses atlas region index i + 1. findRegion returns null for a missing region,
            // which would fail on the next line.
            TextureRegion region = dragonAtlas.findRegion("dragon_cover", i + 1);
            region.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            final Button button = new Button(new TextureRegionDrawable(region));
            // The name carries the tile index; onTileClicked parses it back for the callback.
            button.setName(String.valueOf(i));

            coverTiles[i] = button;
            // touchDown returns true only for an enabled visible tile, which makes the listener
            // receive touchUp. The darkening is press feedback, and onTileClicked restores white.
            // touchUp fires even if the finger is released outside the tile.
            button.addListener(new InputListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int buttons) {
                    onTileClicked(button);
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int buttons) {
                    if (button.isVisible() && !button.isDisabled()) {
                        float darkenLevel = 0.9098039f;
                        button.setColor(darkenLevel, darkenLevel, darkenLevel, 1);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            stage.addActor(coverTiles[i]);
        }

        layoutTiles();
        setTilesVisibility();

        // add close button
        TextureRegionDrawable closeNormalDrawable = new TextureRegionDrawable(dragonAtlas.findRegion("dragon_close_normal"));
        closeNormalDrawable.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        TextureRegionDrawable closePressedDrawable = new TextureRegionDrawable(dragonAtlas.findRegion("dragon_close_pressed"));
        closePressedDrawable.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

        Button closeButton = new Button(closeNormalDrawable, closePressedDrawable);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                bridge.hide();
            }
        });
        // The close button is 40% of a tile's height, and the 1.05 factor leaves a 5% margin from
        // the top-right corner.
        float buttonSize = coverTiles[0].getHeight() / 2.5f;
        closeButton.setSize(buttonSize, buttonSize);
        closeButton.setPosition(width - 1.05f * buttonSize, height - 1.05f * buttonSize);
        stage.addActor(closeButton);

        closeButton.setTransform(true);
        // need upper z-index - otherwise close button will be overlapped with cover tile.
        closeButton.setZIndex(21);

        // All three texts are read before the font is built, because the font's glyph set is made
        // from them.
        messageNoMoreTiles = bridge.getString(ActivityBridge.STRING_ID_SOLVE_MORE_LEVELS);
        messageTapToOpenManyFormat = bridge.getString(ActivityBridge.STRING_ID_TAP_ON_MANY_TILES_MSG_FORMAT);
        messageTapToOpenOneFormat = bridge.getString(ActivityBridge.STRING_ID_TAP_ON_ONE_TILE_MSG_FORMAT);

        // prepare label
        FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.internal("font/AldotheApache.ttf"));
        // The font is one eighth of the screen height. The digits are added because the count is
        // formatted into the many-tiles message.
        font = gen.generateFont(height / 8, createAlphabet(
                messageTapToOpenManyFormat, messageTapToOpenOneFormat, messageNoMoreTiles, "0123456789"), false);
        // The generator is only needed to build the font; the font itself lives until dispose.
        gen.dispose();

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;

        label = new Label(messageNoMoreTiles, style);
        // check extreme languages
        float labelWidth = findLongestString(messageNoMoreTiles, messageTapToOpenManyFormat, messageTapToOpenOneFormat);
        // Example: screen 800, longest text 900: scale = 0.9 * 800 / 900 = 0.8. The font is scaled
        // too, so the centring code measures with the same scale as the label.
        if (labelWidth > (width * 0.9f)) {
            float scale = 0.9f * width / labelWidth;
            label.setFontScale(scale);
            font.setScale(scale);
        }

        label.setTouchable(Touchable.disabled);
        // The label starts fully transparent. It stays hidden unless taps remain, or until a tap
        // with no budget fades the no-more-tiles message in.
        label.setColor(1, 1, 1, 0);

        stage.addActor(label);

        if (tilesToOpen > 0) {
            updateCounterMessage();
            label.setColor(1, 1, 1, 1);
            startTextFadePulse();
        }
    }

    /**
     * Returns the widest of the given strings at the font's current scale, or 0 when no strings
     * are passed.
     */
    private float findLongestString(String ...strings) {
        float maxWidth = 0;
        for (String s : strings) {
            BitmapFont.TextBounds bounds = font.getBounds(s);
            if (bounds.width > maxWidth) maxWidth = bounds.width;
        }
        return maxWidth;
    }

    /**
     * Fades alpha to 0 over 1.5 s, then hides the tile, so touchDown no longer accepts it.
     */
    private void animateTileFade(final Button tile) {
        Tween.to(tile, ActorAccessor.TYPE_ALPHA, 1.5f)
                .target(0)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        tile.setVisible(false);
                    }
                })
                .start(tweenManager);
    }

    /**
     * Grows the tile to 1.2 times around its centre over 0.5 s, then slides it off screen in a
     * random direction over 0.8 s. Z-index 19 puts it last among the 20 tiles, so it draws over
     * its neighbours but below the close button and label added later.
     */
    private void animateTileShift(final Button tile) {
        tile.setTransform(true);
        tile.setOrigin(tile.getWidth() / 2, tile.getHeight() / 2);
        tile.setZIndex(19);
        Tween.to(tile, ActorAccessor.TYPE_SCALE, 0.5f)
                .target(1.2f)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        float x = 0;
                        float y = 0;

                        // there is 4 directions to shift
                        int direction = rand.nextInt(4);
                        System.out.println("direction: " + direction);
                        switch (direction) {
                            case 0:
                                // Scaling is about the centre, so the drawn edge sits 0.1 tile
                                // widths outside x. Example: tile width 160 gives x = width + 32,
                                // so the drawn left edge is at width + 16, just off the right
                                // side.
                                x = width + tile.getWidth() * (1.2f - 1);
                                y = tile.getY();
                                break;
                            case 1:
                                // The drawn right edge lands at -1.2w + 1.1w = -0.1w, just past
                                // the left side. The vertical cases use the same margin on height.
                                x = -tile.getWidth() * 1.2f;
                                y = tile.getY();
                                break;
                            case 2:
                                x = tile.getX();
                                y = -tile.getHeight() * 1.2f;
                                break;
                            case 3:
                                x = tile.getX();
                                y = height + tile.getHeight() * 1.2f;
                                break;
                        }

                        Tween.to(tile, ActorAccessor.TYPE_XY, 0.8f).target(x, y).setCallback(new TweenCallback() {
                            @Override
                            public void onEvent(int type, BaseTween<?> source) {
                                // Once off screen the tile is hidden and sent back down the draw
                                // order.
                                tile.setVisible(false);
                                tile.setZIndex(1);
                            }
                        }).ease(TweenEquations.easeInOutQuad).start(tweenManager);
                    }
                })
                .start(tweenManager);
    }

    /**
     * Show tile animation for one tile.
     * @param tile
     */
    private void animateTile(final Button tile) {
        switch (tileAnimationType) {
            case ANIMATE_TILE_FADE:
                animateTileFade(tile);
                break;
            case ANIMATE_TILE_SHIFT:
                animateTileShift(tile);
                break;
            default:
                // do nothing.
        }
    }

    /**
     * Does nothing for hidden or disabled tiles. With taps left, it opens the tile. With none
     * left, the tile stays enabled and the no-more-tiles message flashes instead.
     */
    private void onTileClicked(final Button button) {
        if (button.isVisible() && !button.isDisabled()) {
            button.setColor(1, 1, 1, 1);
            if (tilesToOpen > 0) {
                // tiles are available, show animation and decrease counter
                button.setDisabled(true);
                animateTile(button);

                tilesToOpen--;
                if (bridge instanceof CallbackBridge) {
                    // Reports the index of the opened tile, taken from the name set in create, to
                    // bridges that accept callbacks.
                    int num = Integer.valueOf(button.getName());
                    ((CallbackBridge)bridge).callback(num);
                }

                if (tilesToOpen > 0) {
                    // counter have at least one point, update message and
                    // tiles counter (just show it to user)
                    updateCounterMessage();
                } else {
                    // counter finished, hide the message
                    startTextFadeOut();
                }
            } else {
                // user already clicked all available tiles, but tries to click
                // more tiles - display message
                updateNoMoreTilesText();
                startTextFadeInOut();
            }

            checkIfAllTilesOpened();
        }
    }

    /**
     * Returns early while any tile is still enabled. Only when all are disabled and share exists
     * does it enable share and fade it in.
     */
    private void checkIfAllTilesOpened() {
        // check if all cells are disabled.
        for (Button button : coverTiles) {
            if (!button.isDisabled()) return;
        }
        if (share == null) return;
        share.setDisabled(false);
        startShareFadeIn();
        System.out.println("Share button becomes visible");
    }

    /**
     * True only when the bridge is a ShareBridge reporting sharing available and no entry in
     * tilesVisibility is TILE_VISIBLE. Taps do not update that array, so it reflects the
     * constructor's states.
     */
    private boolean isShareAvailable() {
        if (bridge instanceof ShareBridge) {
            if (((ShareBridge)bridge).isShareAvailable()) {
                // check if all tiles are open
                for (int state : tilesVisibility) {
                    if (state == TILE_VISIBLE) return false;
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void startTextFadeOut() {
        // Stops the endless pulse first; otherwise both tweens would set alpha each frame.
        tweenManager.killTarget(label);
        Tween.to(label, ActorAccessor.TYPE_ALPHA, 1.0f).target(0).start(tweenManager);
    }

    private void startShareFadeIn() {
        tweenManager.killTarget(share);
        Tween.to(share, ActorAccessor.TYPE_ALPHA, 1.0f).target(1).start(tweenManager);
    }

    private void startTextFadeInOut() {
        tweenManager.killTarget(label);

        // hack for cancel any active tweens and reset to normal state
        label.setColor(1, 1, 1, 0);

        // After a 0.3 s delay, fades in for 1 s and then back out once, about 2.3 s in total.
        Tween.to(label, ActorAccessor.TYPE_ALPHA, 1.0f)
                .target(1)
                .delay(0.3f)
                .repeatYoyo(1, 0) // how many times repeat
                .start(tweenManager);
    }

    /**
     * Swings alpha between its current value and 0.3 every second until killTarget stops it.
     */
    private void startTextFadePulse() {
        tweenManager.killTarget(label);
        // pulse the label alpha endlessly
        Tween.to(label, ActorAccessor.TYPE_ALPHA, 1.0f)
                .target(0.3f)
                .ease(TweenEquations.easeNone)
                .repeatYoyo(-1, 0) // how many times repeat
                .start(tweenManager);
    }

    private void updateNoMoreTilesText() {
        label.setText(messageNoMoreTiles);
        BitmapFont.TextBounds bounds = font.getBounds(messageNoMoreTiles);
        // Centred horizontally on the bottom edge of the screen.
        label.setPosition((width - bounds.width) / 2, 0);
    }

    private void updateCounterMessage() {
        // if only one tile - use other message.
        String message;
        // Example: 3 left gives the many format with 3. With 1 left, the single-tile text is used
        // and has no count. Callers only invoke this while tilesToOpen is above 0.
        if (tilesToOpen > 1) {
            message = String.format(messageTapToOpenManyFormat, tilesToOpen);
        } else {
            message = messageTapToOpenOneFormat;
        }
        label.setText(message);

        BitmapFont.TextBounds bounds = font.getBounds(message);
        label.setPosition((width - bounds.width) / 2, 0);
    }

    /**
     * Creating the stage lazily lets getInputProcessor and create share one stage, whichever runs
     * first.
     */
    private Stage getStage() {
        if (stage == null) {
            stage = new Stage(new ScreenViewport());
        }
        return stage;
    }

    protected InputProcessor getInputProcessor() {
        return getStage();
    }

    /**
     * Set visibility states of tiles.
     */
    private void setTilesVisibility() {
        // Every state other than TILE_VISIBLE, TILE_ANIMATING included, leaves the tile hidden and
        // disabled.
        for (int j = 0; j < coverTiles.length; ++j) {
            Button tile = coverTiles[j];
            int state = tilesVisibility[j];
            if (state == TILE_VISIBLE) {
                tile.setColor(1, 1, 1, 1);
                tile.setDisabled(false);
            } else {
                tile.setVisible(false);
                tile.setDisabled(true);
            }
        }
    }

    /**
     * Do calculations to place tiles.
     */
    private void layoutTiles() {
        // These locals shadow the fields: here width and height are one tile's size, while
        // this.width and this.height are the screen's.
        float width = this.width / COLS;
        float height = this.height / ROWS;

        // set sizes: each tile is grown by twice the shift of the middle rows and columns below,
        // so these overlap their neighbours on both sides and leave no gap.
        for (Button tile : coverTiles) {
            tile.setSize(width + width * 0.01f, height + height * 0.015f);
        }

        // move to right positions
        int k = 0;
        for (int y = 0; y < ROWS; ++y) {
            float tileY;
            // Row 0 is the top of the screen, and the first and last rows and columns start at
            // the screen edges; the top row and the last column reach a little past them.
            if (y == 0) tileY = this.height - height;
            else if (y == ROWS - 1) tileY = 0;
            else {
                // trick to avoid gaps between tiles: force two lines overlap.
                int yPos = y + 1;
                // Example: screen height 720, tile height 180 grown to 182.7. Row 1 starts at 720
                // - 360 - 1.35 = 358.65 and ends at 541.35, past row 0's start at 540.
                tileY = this.height - yPos * height - height * 0.0075f;
            }

            for (int x = 0; x < COLS; ++x) {
                Button tile = coverTiles[k];
                float tileX;
                if (x == 0) tileX = 0;
                else if (x == COLS - 1) tileX = this.width - width;
                else {
                    // Example: screen width 800, tile 161.6 wide: column 1 spans 160.8 to 322.4
                    // and column 2 starts at 320.8, so the tiles overlap.
                    tileX = x * width + width * 0.005f;
                }
                k++;

                tile.setPosition(tileX, tileY);
            }
        }
    }

    /**
     * The picture is drawn with its own batch before the stage, so tiles cover it. Tweens advance
     * after drawing, so their values show on the next frame.
     */
    @Override
    public void render() {
        fpsLogger.log();
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        stage.act();
        
        
        imageBatch.begin();
        dragonImage.draw(imageBatch);
        imageBatch.end();

        stage.draw();        
        
        tweenManager.update(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void dispose() {
        // Tweens are killed first, so none touch actors after their resources are freed.
        tweenManager.killAll();
        imageBatch.dispose();
        dragonAtlas.dispose();
        dragonImage.getTexture().dispose();
        
        stage.dispose();
        font.dispose();
    }


    /**
     * Maps each tween type to actor properties. getValues reports how many values it wrote, 1 or
     * 2, and 0 for an unknown type.
     */
    private static class ActorAccessor implements TweenAccessor<Actor> {
        public static final int TYPE_ALPHA = 0;
        public static final int TYPE_SCALE = 1;
        public static final int TYPE_XY = 2;

        @Override
        public int getValues(Actor target, int tweenType, float[] returnValues) {
            int result = 0;
            switch (tweenType) {
                case TYPE_ALPHA:
                    returnValues[0] = target.getColor().a;
                    result = 1;
                    break;
                case TYPE_SCALE:
                    // Only scaleX is read. setValues applies the value to both axes, so scaling
                    // stays uniform.
                    returnValues[0] = target.getScaleX();
                    result = 1;
                    break;
                case TYPE_XY:
                    returnValues[0] = target.getX();
                    returnValues[1] = target.getY();
                    result = 2;
                    break;
                default:
                    result = 0;
                    break;
            }
            return result;
        }

        @Override
        public void setValues(Actor target, int tweenType, float[] newValues) {
            switch (tweenType) {
                case TYPE_ALPHA:
                    // Only alpha changes; the red, green and blue parts of the actor's colour are
                    // kept.
                    Color color = target.getColor();
                    color.a = newValues[0];
                    target.setColor(color);
                    break;
                case TYPE_SCALE:
                    target.setScale(newValues[0]);
                    break;
                case TYPE_XY:
                    target.setX(newValues[0]);
                    target.setY(newValues[1]);
                    break;
            }
        }
    }
    
    
}
