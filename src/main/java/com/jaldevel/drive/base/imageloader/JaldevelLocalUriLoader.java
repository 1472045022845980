/*
 * Glide model loader that takes over non-http Uri loads and fetches them as streams through
 * UriStreamFetcher. handles filters by scheme prefix, buildLoadData keys the cache by the Uri
 * itself, and UriStreamFactory serves as both the Glide factory and the fetcher factory.
 */
package com.jaldevel.drive.base.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class JaldevelLocalUriLoader<Data> implements ModelLoader<Uri, Data> {

    private final LocalUriFetcherFactory<Data> fetcherFactory;

    public JaldevelLocalUriLoader(LocalUriFetcherFactory<Data> factory) {
        fetcherFactory = factory;
    }

    @Override
    public LoadData<Data> buildLoadData(Uri uri, int width, int height,
                                          Options options) {
        // The Uri is the whole cache key, so a given Uri always maps to the same cache entry.
        return new LoadData<>(new ObjectKey(uri), fetcherFactory.buildFetcher(uri));
    }

    @Override
    public boolean handles(Uri uri) {
        return isLocalUri(uri);
    }

    public interface LocalUriFetcherFactory<Data> {
        DataFetcher<Data> buildFetcher(Uri uri);
    }

    public boolean isLocalUri(Uri uri) {
        return !uri.toString().startsWith("http");
    }

    public static class UriStreamFactory
            implements LocalUriFetcherFactory<InputStream>, ModelLoaderFactory<Uri, InputStream> {

        private final ContentResolver contentResolver;
        private final Context context;

        public UriStreamFactory(Context context,
                ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
            this.context = context;
        }

        @Override
        public DataFetcher<InputStream> buildFetcher(Uri uri) {
            return new UriStreamFetcher(context, contentResolver, uri);
        }

        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(
                @NonNull MultiModelLoaderFactory multiFactory) {
            // The factory passes itself in, so every fetcher uses its context and resolver.
            return new JaldevelLocalUriLoader<>(this);
        }

        @Override
        public void teardown() {
        }
    }
}
