package aft.rtb;

import aft.vast.VastLoader;

import com.fort.andJni.JniLib1691025539;

/**
 * Implements VastLoader.Callback for one RtbLoader kept in loader. The constructor and both
 * callbacks are each a single JniLib1691025539 call.
 */
class RtbLoaderVastCallback implements VastLoader.Callback {
    RtbLoader loader;

    RtbLoaderVastCallback(RtbLoader loader) {
        JniLib1691025539.cV(this, loader, 404);
    }

    @Override
    public void onFailed(final String s) {
        JniLib1691025539.cV(this, s, 403);
    }

    @Override
    public void onLoaded() {
        JniLib1691025539.cV(this, 402);
    }
}
