/*
 * Implements AbstractFullscreenAd with empty preload, show and initOnCreate, so using it loads and
 * displays nothing.
 */
package by.briretor.paperama.ad;

import android.app.Activity;

public class FullscreenAdStub extends AbstractFullscreenAd {
    public FullscreenAdStub(Activity activity) {
        super(activity);
    }

    @Override
    public void preload() {
    }

    @Override
    public void show() {
    }

    @Override
    public void initOnCreate() {
    }
}
