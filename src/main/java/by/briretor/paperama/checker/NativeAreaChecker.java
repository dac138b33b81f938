/*
 * Measures how a list of paths covers a pattern path by drawing into an offscreen bitmap and
 * passing that bitmap to a native calculate method. A HandlerThread created in the constructor
 * runs the pattern pass and the wrong-pixel passes; after a wrong-pixel pass, the main thread gets
 * the pattern count and the inner and outer results. setPatternPath and onSizeChanged must come
 * before calculatePattern or recalculate, and destroy stops the worker. getProgress counts on the
 * calling thread instead, sharing the bitmap and result array under the object lock.
 */
package by.briretor.paperama.checker;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import by.briretor.paperama.util.Log;

import java.util.List;

public class NativeAreaChecker implements AreaChecker {
    private static final int MSG_CALCULATE_WRONG_PIXELS = 1;
    private static final int MSG_CALCULATE_PATTERN = 2;
    private static final String TAG = NativeAreaChecker.class.getSimpleName();
    private static final Path[] EMPTY_PATHS = new Path[0];
    private final Handler handler;
    private final Paint bufferPaintWhite;
    private final Paint bufferPaintBlack;
    private volatile AreaCheckerListener listener;
    private volatile Path pattern;
    private volatile Path[] paths;
    private int[] wrongPixels = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};
    private volatile Canvas canvas;
    public volatile Bitmap bitmap;
    /**
     * Stays at the minimum int until the pattern pass has run, and that is the value the listener
     * and getProgress report before then.
     */
    private int patternPixels = Integer.MIN_VALUE;
    private int[] patternPixelsArr = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};

    private final Runnable updateListener = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onProgressChanged(patternPixels, wrongPixels[0], wrongPixels[1]);
            }
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        // Loads the native library that provides calculate when the class is first used; class
        // setup fails if the library cannot be found.
        System.loadLibrary("origami");
    }

    public NativeAreaChecker() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        Looper looper = thread.getLooper();

        handler = new CalcHandler(looper);

        bufferPaintWhite = new Paint();
        bufferPaintWhite.setColor(Color.WHITE);
        bufferPaintWhite.setStyle(Paint.Style.FILL);

        bufferPaintBlack = new Paint();
        bufferPaintBlack.setColor(Color.BLACK);
        bufferPaintBlack.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setPatternPath(Path pattern) {
        // Copied, so later changes the caller makes to its Path do not reach the worker thread.
        this.pattern = new Path(pattern);
    }

    @Override
    public void setAreaCheckListener(AreaCheckerListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Quitting the looper drops queued messages and ends the worker thread; requests sent
        // afterwards are not handled.
        handler.getLooper().quit();
    }

    @Override
    public void recalculate(List<? extends Path> paths) {
        // A new array each time, since the worker may still be drawing the one it read before.
        this.paths = paths.toArray(new Path[paths.size()]);

        // Removing a queued request before sending a new one means a burst of calls runs a single
        // pass on the latest paths.
        handler.removeMessages(MSG_CALCULATE_WRONG_PIXELS);
        handler.sendEmptyMessage(MSG_CALCULATE_WRONG_PIXELS);
    }

    @Override
    public void recalculateSync(List<? extends Path> paths) {

    }

    @Override
    public void calculatePattern() {
        handler.removeMessages(MSG_CALCULATE_PATTERN);
        handler.sendEmptyMessage(MSG_CALCULATE_PATTERN);
    }

    @Override
    public synchronized void onSizeChanged(int w, int h) {
        if (bitmap != null) {
            bitmap.recycle();
        }

        // onSizeChanged must run before any count, since canvas is null until then. The previous
        // bitmap is recycled to free its memory at once; synchronized like countWrongPixels, so no
        // pass draws or counts on it meanwhile.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        canvas = new Canvas(bitmap);
    }

    private void drawOuterPixels(Path[] paths) {
        canvas.save();
        canvas.drawColor(Color.BLACK);
        // The DIFFERENCE clip lets paths paint white only outside the pattern; save and restore
        // drop the clip before the next draw.
        canvas.clipPath(this.pattern, Region.Op.DIFFERENCE);

        for (Path path : paths) {
            canvas.drawPath(path, bufferPaintWhite);
        }

        canvas.restore();
    }

    private void drawInnerPixels(Path[] paths) {
        canvas.drawColor(Color.BLACK);
        // The pattern is drawn white and the paths are painted black over it, leaving white only
        // where the pattern is not covered.
        canvas.drawPath(this.pattern, bufferPaintWhite);

        for (final Path path : paths) {
            canvas.drawPath(path, bufferPaintBlack);
        }
    }

    private synchronized void countWrongPixels(Path[] paths, int[] wrongPixels) {
        // Without a pattern the pass returns at once, and the result array keeps its previous
        // values.
        if (pattern == null) {
            Log.e(TAG, "no pattern to calc wrong pixels");
            return;
        }

        drawInnerPixels(paths);
        int innerPixels = calculate(bitmap);
        wrongPixels[0] = innerPixels;

        drawOuterPixels(paths);
        int outerPixels = calculate(bitmap);
        wrongPixels[1] = outerPixels;
    }

    @Override
    public int[] getProgress() {
        if (paths != null) {
            countWrongPixels(paths, wrongPixels);
        }
        return new int[]{patternPixels, wrongPixels[0], wrongPixels[1]};
    }

    private synchronized native int calculate(Bitmap b);

    @SuppressLint("HandlerLeak")
    private class CalcHandler extends Handler {

        public CalcHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CALCULATE_PATTERN: {
                    // With no paths, the inner draw leaves the whole pattern white and the outer
                    // draw leaves everything black, so the summed results come from the pattern
                    // alone.
                    countWrongPixels(EMPTY_PATHS, patternPixelsArr);
                    patternPixels = patternPixelsArr[0] + patternPixelsArr[1];
                    break;
                }
                case MSG_CALCULATE_WRONG_PIXELS: {
                    Path[] paths = NativeAreaChecker.this.paths;

                    if (paths != null) {
                        countWrongPixels(paths, wrongPixels);

                        // A still-queued update from an older pass is dropped; the posted one
                        // reads wrongPixels when it runs on the main thread.
                        mainHandler.removeCallbacks(updateListener);

                        if (listener != null) {
                            mainHandler.post(updateListener);
                        }
                    }
                    break;
                }
            }
        }
    }
}
