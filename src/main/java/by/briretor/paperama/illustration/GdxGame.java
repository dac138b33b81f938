/*
 * Base ApplicationListener for the illustration scenes. create records the screen size, derives a
 * scale factor from the subclass's texture width and installs a touch handler once. createSprite
 * builds atlas sprites, optionally resized by that factor, and subclasses override onTouchUp to
 * react to touches.
 */
package by.briretor.paperama.illustration;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.HashSet;
import java.util.Set;

public abstract class GdxGame implements ApplicationListener {

    protected int width = 0;
    protected int height = 0;
    private boolean inputProcessorSet;
    protected final ActivityBridge bridge;
    /**
     * Screen width divided by getTextureWidth, set in create; e.g. a 1280-pixel screen with
     * 2560-pixel art gives 0.5.
     */
    protected float scale;

    public GdxGame(ActivityBridge bridge) {
        this.bridge = bridge;
    }

    protected abstract float getTextureWidth();

    protected Sprite createSprite(TextureAtlas pack, String regionName, int index, boolean scale) {
        // A negative index selects the unindexed region; 0 and above ask for that numbered region.
        final TextureAtlas.AtlasRegion region = index < 0
            ? pack.findRegion(regionName)
            : pack.findRegion(regionName, index);

        final Sprite sprite = new Sprite(region);
        // The filter is set on the whole texture, so it applies to every region sharing that atlas
        // page.
        sprite.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        if (scale) {
            sprite.setSize(sprite.getWidth() * this.scale, sprite.getHeight() * this.scale);
        }

        return sprite;
    }

    protected Sprite createSprite(TextureAtlas pack, String regionName, boolean scale) {
        return createSprite(pack, regionName, -1, scale);
    }

    /**
     * Returns each distinct character of the texts once, in HashSet iteration order, which is not
     * the input order.
     */
    protected String createAlphabet(String... texts) {
        Set<Character> set = new HashSet<Character>();
        for (String text : texts) {
            for (int i = 0; i < text.length(); i ++) {
                set.add(text.charAt(i));
            }
        }
        StringBuilder builder = new StringBuilder();
        for (Character chr : set) {
            builder.append(chr);
        }
        return builder.toString();
    }

    @Override
    public void resize(int width, int height) {
        // Only the size is updated; scale keeps the value computed in create.
        this.width = width;
        this.height = height;
    }

    @Override
    public void create() {
        setupInputProcessor();
        this.width = Gdx.graphics.getWidth();
        this.height = Gdx.graphics.getHeight();
        this.scale = (float) this.width / getTextureWidth();
    }

    protected boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    protected InputProcessor getInputProcessor() {
        return new MyInputProcessor() {
            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                return GdxGame.this.onTouchUp(screenX, screenY, pointer, button);
            }
        };
    }

    private void setupInputProcessor() {
        // Guards against installing the processor twice and against running before the input
        // module exists.
        if (!inputProcessorSet && Gdx.input != null) {
            inputProcessorSet = true;
            Gdx.input.setInputProcessor(getInputProcessor());
        }
    }

}
