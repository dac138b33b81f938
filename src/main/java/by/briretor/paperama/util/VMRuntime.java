package by.briretor.paperama.util;

import android.os.Build;
import android.os.Debug;

import java.lang.reflect.Method;

/**
 * Wraps dalvik.system.VMRuntime to release tracked external memory on old Android versions.
 */
public class VMRuntime {
    private static final String TAG = VMRuntime.class.getSimpleName();

    /**
     * Starts true and is only narrowed by the static block. Once false, every method here does
     * nothing.
     */
    private static boolean HACK_ENABLED = true;

    // instance of dalvik.system.VMRuntime
    private Object runtime = null;

    // method "trackExternalFree" in dalvik.system.VMRuntime
    private Method trackFree = null;

    static {
        // SDK level 10 and below counts as old. Newer versions never do the reflective lookup.
        boolean oldVersion = Build.VERSION.SDK_INT <= 10;
        Log.d(TAG, "using memory hack on old android version: " + oldVersion);
        HACK_ENABLED &= oldVersion;

        Log.d(TAG, "memory hack enabled: " + HACK_ENABLED);
    }

    /**
     * Lazy holder for the singleton instance.
     */
    private static final class InstanceHolder {
        /**
         * The holder defers construction, and so the reflective lookup, until the first
         * getInstance call. Class initialisation runs it exactly once.
         */
        private static final VMRuntime INSTANCE = new VMRuntime();
    }

    private VMRuntime() {
        if (HACK_ENABLED) {
            try {
                // dalvik.system.VMRuntime is not in the public SDK, so it is looked up by name.
                final Class<?> cl = Class.forName("dalvik.system.VMRuntime");
                final Method getRt = cl.getMethod("getRuntime");
                runtime = getRt.invoke(null);
                trackFree = cl.getMethod("trackExternalFree", long.class);
            } catch (final Exception e) {
                // Both fields are cleared together, so trackFree can test runtime alone for null.
                runtime = null;
                trackFree = null;
                Log.w(TAG, "can't get VMRuntime", e);
            }
        }
    }

    public static VMRuntime getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Execute VMRuntime.trackExternalFree with this values. This marks that an external allocated amount of memory just got released.
     *
     * @param bytes
     *            amount of memory which gets released.
     * @return the boolean result of the call, true if the call returned no boolean, false on failure.
     */
    private boolean trackFree(final long bytes) {
        if (!HACK_ENABLED) {
            return false;
        }

        if (runtime == null) {
            return false;
        }

        try {
            final Object res = trackFree.invoke(runtime, bytes);
            if (res instanceof Boolean) {
                return (Boolean) res;
            }

            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Calculates how much native heap allocated and then decrements this amount.
     */
    public void clearNativeAllocations() {
        if (!HACK_ENABLED) {
            return;
        }

        // The whole current native heap size is reported as freed, not just the change since the
        // last call.
        long amount = Debug.getNativeHeapAllocatedSize();
        boolean result = trackFree(amount);
        Log.d(TAG, "allocated: " + amount + " bytes, cleared: " + result);
    }

}
