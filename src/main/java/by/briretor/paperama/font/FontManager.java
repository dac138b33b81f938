/*
 * Loads typefaces from asset font files and caches them in a static EnumMap keyed by the Font
 * enum, so a font that loads successfully is read from assets only once. getTypeface maps a Font
 * to its asset path, loads the file and stores the result. applyFont uses getTypeface to set one
 * typeface on several TextViews inside a layout. The cache is shared by every caller for as long
 * as the class stays loaded.
 */
package by.briretor.paperama.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;

public class FontManager {

    private static final String FONT_PATH_APACHE = "font/AldotheApache.ttf";
    private static final String FONT_PATH_AWESOME = "font/fontawesome.ttf";
    private static final String FONT_PATH_ORIGAMI = "font/Origami.ttf";
    private static final String FONT_PATH_COMIC = "font/comic.ttf";
    private static final String FONT_PATH_SQUARE = "font/Square.ttf";
    private static final EnumMap<Font, Typeface> map = new EnumMap<>(Font.class);

    public enum Font {
        APACHE, SQUARE, AWESOME, ORIGAMI, COMICS, DEFAULT;
    }

    /**
     * Each id must name a TextView inside parent, because the found view is cast and then used
     * directly.
     */
    public static void applyFont(Font type, ViewGroup parent, int ... ids) {
        Typeface typeface = getTypeface(type, parent.getContext());
        for(int id: ids)
        {
            TextView text = (TextView) parent.findViewById(id);

            text.setTypeface(typeface);
        }
    }

    /**
     * Calls without a Font argument get the APACHE font.
     */
    public static Typeface getTypeface(Context ctx) {
        return getTypeface(Font.APACHE, ctx);
    }

    public static Typeface getTypeface(Font type, Context ctx) {
        // A cached entry is returned directly, skipping the asset read.
        Typeface typeface = map.get(type);
        if(typeface == null) {
            String path = getPath(type);
            try{
                typeface = Typeface.createFromAsset(ctx.getResources().getAssets(), path);
            } catch (Exception ex) {
                ex.printStackTrace();
                // fallback is not cached, so loading is retried next time
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                return typeface;
            }
            map.put(type, typeface);
        }
        return typeface;
    }

    private static String getPath(Font  type)
    {
        String path;
        switch (type) {
            case APACHE:
                path = FONT_PATH_APACHE;
                break;
            case SQUARE:
                path = FONT_PATH_SQUARE;
                break;
            case AWESOME:
                path = FONT_PATH_AWESOME;
                break;
            case ORIGAMI:
                path = FONT_PATH_ORIGAMI;
                break;
            case COMICS:
                path = FONT_PATH_COMIC;
                break;
            // DEFAULT falls back to the Apache file, so Font.DEFAULT and Font.APACHE load the same
            // font but are cached under separate keys.
            default:
                path = FONT_PATH_APACHE;

        }
        return path;
    }

}
