/*
 * Glide model loader that serves in-memory image bytes from a CacheableBytesModel as a chosen data
 * type. buildLoadData keys the load by the model's cache key and hands the bytes to a fetcher,
 * which turns them into the target type through a Converter and delivers the result at once. The
 * two factories build loaders for InputStream and ByteBuffer, and JaldevelGlideModule registers
 * both ahead of Glide's defaults.
 */
package com.jaldevel.drive.base.imageloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 根据byte[] 加载文件
 */
public class JaldevelCustomByteArrayLoader<Data> implements ModelLoader<CacheableBytesModel, Data> {

    /**
     * Decides the output type; every fetcher this loader builds shares it.
     */
    private final Converter<Data> converter;

    public JaldevelCustomByteArrayLoader(Converter<Data> converter) {
        this.converter = converter;
    }

    @Override
    public LoadData<Data> buildLoadData(CacheableBytesModel model, int width, int height,
                                          Options options) {
        // The key comes from getCacheKey, not from the bytes, so two models with equal keys share
        // cached results even if their bytes differ.
        return new LoadData<>(
                new ObjectKey(model.getCacheKey()),
                new ByteArrayFetcher<>(model.getBytes(), converter));
    }

    @Override
    public boolean handles(CacheableBytesModel model) {
        // Every CacheableBytesModel is accepted, whatever its bytes or key.
        return true;
    }

    /**
     * Turns the raw bytes into the fetcher's data type and gives Glide that type's Class.
     */
    public interface Converter<Data> {

        Data convert(byte[] bytes);

        Class<Data> getDataClass();
    }

    /**
     * Holds the bytes directly, so there is nothing to open, close or abort.
     */
    private static class ByteArrayFetcher<Data> implements DataFetcher<Data> {
        @NonNull
        private final byte[] bytes;
        private final Converter<Data> converter;

        ByteArrayFetcher(@NonNull byte[] bytes, Converter<Data> converter) {
            this.bytes = bytes;
            this.converter = converter;
        }

        @Override
        public void loadData(@NonNull Priority priority,
                @NonNull DataCallback<? super Data> callback) {
            // Converts synchronously on the calling thread and reports success at once;
            // onLoadFailed is never called here, so an exception from the converter propagates to
            // the caller.
            callback.onDataReady(converter.convert(bytes));
        }

        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @NonNull
        @Override
        public Class<Data> getDataClass() {
            return converter.getDataClass();
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Tells Glide the data came from the device, not from a remote source.
            return DataSource.LOCAL;
        }
    }

    /**
     * The default factory for  {@link InputStream}s.
     */
    public static class InputStreamLoaderFactory
            implements ModelLoaderFactory<CacheableBytesModel, InputStream> {

        @NonNull
        @Override
        public ModelLoader<CacheableBytesModel, InputStream> build(
                @NonNull MultiModelLoaderFactory multiFactory) {
            // ByteArrayInputStream reads the model's array in place, without copying it.
            return new JaldevelCustomByteArrayLoader<>(new Converter<InputStream>() {
                @Override
                public InputStream convert(byte[] bytes) {
                    return new ByteArrayInputStream(bytes);
                }

                @Override
                public Class<InputStream> getDataClass() {
                    return InputStream.class;
                }
            });
        }

        /**
         * Nothing to release: each build makes a fresh loader holding only a converter.
         */
        @Override
        public void teardown() {

        }
    }

    /**
     * The default factory for  {@link ByteBuffer}s.
     */
    public static class ByteBufferLoaderFactory
            implements ModelLoaderFactory<CacheableBytesModel, ByteBuffer> {

        @NonNull
        @Override
        public ModelLoader<CacheableBytesModel, ByteBuffer> build(
                @NonNull MultiModelLoaderFactory multiFactory) {
            // ByteBuffer.wrap shares the array rather than copying it; the buffer starts at
            // position 0 with its limit at the array length.
            return new JaldevelCustomByteArrayLoader<>(new Converter<ByteBuffer>() {
                @Override
                public ByteBuffer convert(byte[] bytes) {
                    return ByteBuffer.wrap(bytes);
                }

                @Override
                public Class<ByteBuffer> getDataClass() {
                    return ByteBuffer.class;
                }
            });
        }

        @Override
        public void teardown() {

        }
    }
}
