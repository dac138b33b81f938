/*
 * Declares how a pixel-area checker receives a pattern path, drawn paths and the view size, and
 * how it reports counts through a listener; NativeAreaChecker and StubAreaChecker implement it.
 */
package by.briretor.paperama.checker;

import android.graphics.Path;

import java.util.List;

public interface AreaChecker {
    void setPatternPath(Path pattern);

    void setAreaCheckListener(AreaCheckerListener listener);

    void destroy();

    void recalculate(List<? extends Path> paths);

    void recalculateSync(List<? extends Path> paths);

    void calculatePattern();

    void onSizeChanged(int w, int h);

    int[] getProgress();

    interface AreaCheckerListener {
        void onProgressChanged(int patternPixelsCount, int innerWrongPixelsCount, int outerWrongPixelsCount);
    }
}
