/*
 * Glide model loader for UriModel that caches under the model's own cache key while fetching from
 * the model's Uri. CustomUriStreamFactory acts as both the Glide factory and the fetcher factory,
 * so each load gets a UriStreamFetcher built with the same context and content resolver.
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

public class JaldevelCustomLocalUriLoader<Data> implements ModelLoader<UriModel, Data> {

    private final LocalUriFetcherFactory<Data> fetcherFactory;

    public JaldevelCustomLocalUriLoader(LocalUriFetcherFactory<Data> factory) {
        fetcherFactory = factory;
    }

    @Override
    public LoadData<Data> buildLoadData(UriModel uriModel, int width, int height, Options options) {
        // Identity and source are split: models with the same key share cache entries even when
        // their Uris differ, and one Uri under two keys is cached twice.
        return new LoadData<>(new ObjectKey(uriModel.getCacheKey()), fetcherFactory.buildFetcher(uriModel.getUri()));
    }

    @Override
    public boolean handles(UriModel urlModel) {
        // Unlike JaldevelLocalUriLoader, accepts every UriModel, including http ones.
        return true;
    }

    /**
     * Builds the fetcher for a model's Uri; a loader keeps one factory for its whole life.
     */
    public interface LocalUriFetcherFactory<Data> {
        DataFetcher<Data> buildFetcher(Uri uri);
    }

    public static class CustomUriStreamFactory
            implements LocalUriFetcherFactory<InputStream>, ModelLoaderFactory<UriModel, InputStream> {

        private final ContentResolver contentResolver;
        private final Context context;

        public CustomUriStreamFactory(Context context,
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
        public ModelLoader<UriModel, InputStream> build(
                @NonNull MultiModelLoaderFactory multiFactory) {
            // The factory passes itself in, so loaders and fetchers share its context and
            // resolver.
            return new JaldevelCustomLocalUriLoader<>(this);
        }

        @Override
        public void teardown() {
        }
    }
}
