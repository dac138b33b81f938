/*
 * Copies the bundled asset data/dragon_image.jpg into the app cache directory as dragon.jpg on the
 * IntentService worker thread, and records in a static flag whether a usable copy exists. Any
 * intent that starts this service runs the copy, because the action is not checked. Other code
 * reads the flag through isImageCopyAvailable and finds the file through getCopiedFile.
 */
package by.briretor.paperama.bonus;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import by.briretor.paperama.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageCopyService extends IntentService {
    public static final String ACTION_COPY = "by.briretor.paperama.ACTION_COPY";
    public static final String INTERNAL_FILE_NAME = "dragon.jpg";
    private static final String TAG = ImageCopyService.class.getSimpleName();
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Static, so it belongs to the process: it reads false after each process start until a copy
     * run finishes, and a failed run sets it back to false.
     */
    private static boolean imageCopyAvailable = false;

    public ImageCopyService() {
        super(TAG);
    }

    public static boolean isImageCopyAvailable() {
        return imageCopyAvailable;
    }

    public static File getCopiedFile(Context ctx) {
        return new File(ctx.getCacheDir(), INTERNAL_FILE_NAME);
    }

    private void copyImage() {
        File outputFile = getCopiedFile(getApplicationContext());
        FileOutputStream fos = null;
        BufferedOutputStream outputStream = null;
        InputStream in = null;
        BufferedInputStream stream = null;
        int len;

        // Decoding with inJustDecodeBounds reads only the image header without allocating pixels.
        // A positive width and height count as a good copy and skip the work; otherwise the file
        // is deleted and written again.
        if (outputFile.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(outputFile.getAbsolutePath(), opts);
            if (opts.outHeight > 0 && opts.outWidth > 0) {
                Log.d(TAG, "image already copied");
                imageCopyAvailable = true;
                return;
            } else {
                Log.w(TAG, "image already copied but corrupted");
                outputFile.delete();
            }
        }

        try {
            in = getAssets().open("data/dragon_image.jpg");
            stream = new BufferedInputStream(in);

            fos = new FileOutputStream(outputFile);
            outputStream = new BufferedOutputStream(fos);

            byte[] buffer = new byte[BUFFER_SIZE];

            // read returns -1 at the end of the stream, which ends the loop; each pass writes up
            // to 16 KB.
            while ((len = stream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }

            outputStream.flush();
            outputStream.close();
            fos.close();

            imageCopyAvailable = true;
            Log.d(TAG, "image copied successfully");

        } catch (Exception e) {
            imageCopyAvailable = false;
            Log.e(TAG, "error while copying", e);
            // Removes a partly written file, so the next run copies from scratch rather than
            // trusting it.
            outputFile.delete();
        } finally {
            // The output streams are closed inside the try; the file stream is closed again here
            // for a copy that failed before that, and a second close does nothing.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, "error while closing", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.e(TAG, "error while closing", e);
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        copyImage();
    }
}
