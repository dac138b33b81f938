/*
 * Keeps a small static pool of ARGB_8888 bitmaps of one size so they can be reused instead of
 * allocated. updateCache refills the pool with CACHE_SIZE new bitmaps whenever the requested size
 * changes. getBitmap takes one from the pool, or allocates one when the pool is empty, and
 * returnBitmap puts one back if it matches the current size and the pool has room. On an emulator
 * nothing is pooled and getBitmap returns a 1x1 bitmap. The fields are static and unsynchronized.
 */
package by.briretor.paperama.screen;

import android.graphics.Bitmap;

import by.briretor.paperama.util.AndroidUtil;
import by.briretor.paperama.util.Log;
import by.briretor.paperama.util.VMRuntime;

import java.util.ArrayList;

public class BitmapCache {

    /**
     * Most bitmaps the pool holds at once.
     */
    private static final int CACHE_SIZE = 2;
    private static final String TAG = BitmapCache.class.getSimpleName();

    private static final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * Size of the pooled bitmaps; because MIN_VALUE never matches a positive size, the first valid
     * request always fills the pool.
     */
    private static int sWidth = Integer.MIN_VALUE;
    private static int sHeight = Integer.MIN_VALUE;

    public static void updateCache(int width, int height) {
        if(!AndroidUtil.isAndroidEmulator()) {
            if (width > 0 && height > 0) {
                // A request of the same size leaves the pool as it is, even when it is empty, so
                // bitmaps that were taken are not replaced until they are returned.
                if (sWidth != width || sHeight != height) {
                    if (!bitmaps.isEmpty()) {
                        Log.d(TAG, "update cache: recycling existing bitmaps");
                        for (Bitmap bmp : bitmaps) {
                            // Pooled bitmaps are recycled before new ones are created. Bitmaps
                            // already handed out are not tracked, and because they have the old
                            // size, returnBitmap rejects them.
                            bmp.recycle();
                        }
                        bitmaps.clear();
                    }
                    Log.d(TAG, "update cache: creating cached bitmaps");
                    for (int i = 0; i < CACHE_SIZE; i++) {
                        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmaps.add(bmp);
                        VMRuntime.getInstance().clearNativeAllocations();
                    }

                    sWidth = width;
                    sHeight = height;
                }
            } else {
                Log.w(TAG, "update cache: zero dimensions");
            }
        }
    }

    public static void returnBitmap(Bitmap bitmap) {
        if(bitmap == null) {
            Log.w(TAG, "return bitmap: bitmap is null");
        } else {
            // Only bitmaps of the current size are taken back; any other bitmap is logged and
            // stays with the caller.
            if (sWidth != bitmap.getWidth() || sHeight != bitmap.getHeight()) {
                Log.w(TAG, "return bitmap: bitmap size differs from cached");
            } else {
                if (bitmaps.size() >= CACHE_SIZE) {
                    Log.w(TAG, "return bitmap: cache is already full");
                } else {
                    Log.d(TAG, "return bitmap: added back to cache");
                    bitmaps.add(bitmap);
                }
            }
        }
    }

    public static Bitmap getBitmap(int width, int height) {
        Bitmap bmp;
        if (AndroidUtil.isAndroidEmulator()) {
            bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            updateCache(width, height);
            if (bitmaps.isEmpty()) {
                Log.w(TAG, "get bitmap: empty cache");
                // A bitmap allocated here can later join the pool through returnBitmap while the
                // pool holds fewer than two.
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                VMRuntime.getInstance().clearNativeAllocations();
            } else {
                // Takes the last element, so the most recently returned bitmap is handed out
                // first.
                bmp = bitmaps.remove(bitmaps.size() - 1);
                Log.d(TAG, "get bitmap: cache hit");
            }
        }
        return bmp;
    }
}
