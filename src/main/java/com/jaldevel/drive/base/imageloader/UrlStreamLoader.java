package com.jaldevel.drive.base.imageloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * Network images for JaldevelGlideModule: a GlideUrl (with its headers) fetched over HTTP(S),
 * cached under the url.
 */
public class UrlStreamLoader implements ModelLoader<GlideUrl, InputStream> {

    /** Connect and read timeout, in milliseconds. */
    private static final int TIMEOUT_MS = 15_000;

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height,
            @NonNull Options options) {
        return new LoadData<>(url, new HttpUrlFetcher(url, TIMEOUT_MS));
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UrlStreamLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
