/*
 * Configures Glide through the GlideModule hooks: a 500 MB disk cache (524,288,000 bytes) in the
 * app's internal cache directory, plus custom loaders. registerComponents swaps the GlideUrl
 * stream loader and puts loaders for Uri, UriModel and CacheableBytesModel ahead of Glide's own.
 */
package com.jaldevel.drive.base.imageloader;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class JaldevelGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        DebugLog.i("JaldevelGlideModule", "applyOptions");
        // 磁盘缓存大小为500MB
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 500 * 1024 * 1024));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        DebugLog.i("JaldevelGlideModule", "applyOptions");
        // replace drops every loader already registered from GlideUrl to InputStream and installs
        // only this one.
        registry.replace(GlideUrl.class, InputStream.class, new UrlStreamLoader.Factory());
        // prepend makes these loaders consulted before Glide's defaults; for a plain Uri, non-http
        // ones are taken here while http ones fall through to later loaders.
        registry.prepend(Uri.class, InputStream.class, new JaldevelLocalUriLoader.UriStreamFactory(context, context.getContentResolver()));
        registry.prepend(UriModel.class, InputStream.class, new JaldevelCustomLocalUriLoader.CustomUriStreamFactory(context, context.getContentResolver()));
        registry.prepend(CacheableBytesModel.class, InputStream.class, new JaldevelCustomByteArrayLoader.InputStreamLoaderFactory());
        registry.prepend(CacheableBytesModel.class, ByteBuffer.class, new JaldevelCustomByteArrayLoader.ByteBufferLoaderFactory());
    }
}
