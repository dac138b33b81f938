/* Native part of NativeAreaChecker: counts the lit pixels of a bitmap. */
#include <jni.h>

/*
 * Reads the pixels row by row through Bitmap.getPixels (ARGB ints) and counts those with a colour
 * channel at least half on; alpha is ignored. The checker draws white and black only, but its
 * paints and clip are anti-aliased on newer Android, so edges that match leave dim grey fringes,
 * which are no wrong pixels. Returns -1 when a Java call fails.
 */
JNIEXPORT jint JNICALL
Java_by_briretor_paperama_checker_NativeAreaChecker_calculate(JNIEnv *env, jobject self, jobject bitmap)
{
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    jint w, h, x, y, count = 0;
    jintArray row;
    jint *px;

    if (getWidth == NULL || getHeight == NULL || getPixels == NULL)
        return -1;
    w = (*env)->CallIntMethod(env, bitmap, getWidth);
    h = (*env)->CallIntMethod(env, bitmap, getHeight);
    row = (*env)->NewIntArray(env, w);
    if (row == NULL)
        return -1;

    for (y = 0; y < h; y++) {
        (*env)->CallVoidMethod(env, bitmap, getPixels, row, 0, w, 0, y, w, 1);
        if ((*env)->ExceptionCheck(env))
            return -1;
        px = (*env)->GetIntArrayElements(env, row, NULL);
        for (x = 0; x < w; x++)
            if (px[x] & 0x808080)
                count++;
        (*env)->ReleaseIntArrayElements(env, row, px, JNI_ABORT);
    }
    (*env)->DeleteLocalRef(env, row);
    return count;
}
