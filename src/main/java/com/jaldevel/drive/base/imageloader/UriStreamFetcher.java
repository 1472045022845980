package com.jaldevel.drive.base.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a local image: a plain path or file:// Uri from the file system, any other Uri
 * (content://, android.resource://) through the content resolver.
 */
public class UriStreamFetcher implements DataFetcher<InputStream> {

    private final Context context;
    private final ContentResolver contentResolver;
    private final Uri uri;
    private InputStream stream;

    public UriStreamFetcher(Context context, ContentResolver contentResolver, Uri uri) {
        this.context = context;
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            stream = open();
            callback.onDataReady(stream);
        } catch (IOException e) {
            callback.onLoadFailed(e);
        }
    }

    private InputStream open() throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        ContentResolver resolver = contentResolver != null ? contentResolver : context.getContentResolver();
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("no stream for " + uri);
        }
        return in;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            stream = null;
        }
    }

    @Override
    public void cancel() {
        // A local open is not interrupted.
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
