/*
 * Implements AreaChecker with methods that do nothing, so no bitmap, thread or native library is
 * used and no listener is ever called.
 */
package by.briretor.paperama.checker;

import android.graphics.Path;

import java.util.List;

public class StubAreaChecker implements AreaChecker {

    @Override
    public void setPatternPath(Path pattern) {

    }

    @Override
    public void setAreaCheckListener(AreaCheckerListener listener) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void recalculate(List<? extends Path> paths) {

    }

    @Override
    public void calculatePattern() {

    }

    @Override
    public void onSizeChanged(int w, int h) {

    }

    @Override
    public void recalculateSync(List<? extends Path> paths) {

    }

    @Override
    public int[] getProgress() {
        // Two zeros, while NativeAreaChecker returns a three-element array.
        return new int[2];
    }

}
