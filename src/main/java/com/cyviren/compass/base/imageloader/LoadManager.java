package com.cyviren.compass.base.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;

import java.io.File;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Preloads thumbnails into Glide's disk cache, one at a time on the main thread, so that lists
 * show them at once. Preloading stops while it is paused or disabled (off Wi-Fi) and its pending
 * work can be dropped at any time.
 */
class LoadManager {

    private final Context context;
    private final ImageRequestHelper helper;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService queryExecutor = Executors.newSingleThreadExecutor();
    private final ArrayDeque<Task> pending = new ArrayDeque<>();
    private boolean running;
    private boolean paused;
    private boolean enabled = true;

    LoadManager(Context context, ImageRequestHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    /** One image to preload; on failure the backup model is tried. */
    private static final class Task {
        final Object model;
        final Object backup;
        final RequestOptions options;
        final int width;
        final int height;
        @Nullable
        final IImagePreLoadTask.PreLoadResultListener listener;

        Task(Object model, Object backup, RequestOptions options, int width, int height,
             @Nullable IImagePreLoadTask.PreLoadResultListener listener) {
            this.model = model;
            this.backup = backup;
            this.options = options;
            this.width = width;
            this.height = height;
            this.listener = listener;
        }
    }

    String getThumbnailPath(SimpleFileInfo fileInfo, ThumbnailSizeType sizeType) {
        return helper.getThumbnailUrl(fileInfo, sizeType);
    }

    void preloadThumbnails(Fragment fragment, List<SimpleFileInfo> files, ThumbnailSizeType sizeType) {
        if (files == null || !isAlive(fragment)) {
            return;
        }
        ThumbnailSize size = helper.getThumbnailSize(sizeType);
        for (SimpleFileInfo file : files) {
            String url = helper.getThumbnailUrl(file, sizeType);
            if (!TextUtils.isEmpty(url)) {
                enqueue(new Task(url, null, options(size), size.width, size.height, null));
            }
        }
    }

    void preloadThumbnail(Fragment fragment, String thumbnail, String backup, RequestOptions options,
                          ThumbnailSize size, IImagePreLoadTask.PreLoadResultListener listener) {
        if (!isAlive(fragment) || (TextUtils.isEmpty(thumbnail) && TextUtils.isEmpty(backup))) {
            return;
        }
        Object model = TextUtils.isEmpty(thumbnail) ? backup : thumbnail;
        Object second = TextUtils.isEmpty(thumbnail) ? null : backup;
        enqueue(new Task(model, second, options != null ? options : options(size),
                size != null ? size.width : Target.SIZE_ORIGINAL,
                size != null ? size.height : Target.SIZE_ORIGINAL, listener));
    }

    /** Reads the query's paths off the main thread, then preloads their thumbnails. */
    void preloadFragmentThumbnail(Fragment fragment, ThumbnailSizeType sizeType, ThumbnailQuery query) {
        if (query == null || !isAlive(fragment)) {
            return;
        }
        final ThumbnailSize size = helper.getThumbnailSize(sizeType);
        queryExecutor.execute(() -> {
            List<String> paths = query.queryPaths(context);
            main.post(() -> {
                for (String path : paths) {
                    Object model = query.isLocalFile() ? new File(path)
                            : helper.getThumbnailUrl(new SimpleFileInfo(path, null), sizeType);
                    enqueue(new Task(model, null, options(size), size.width, size.height, null));
                }
            });
        });
    }

    private static RequestOptions options(ThumbnailSize size) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                .priority(Priority.LOW);
        return size != null ? options.override(size.width, size.height) : options;
    }

    private static boolean isAlive(Fragment fragment) {
        return fragment == null || (fragment.getActivity() != null && !fragment.getActivity().isFinishing());
    }

    private void enqueue(Task task) {
        main.post(() -> {
            if (!enabled) {
                return;
            }
            pending.add(task);
            runNext();
        });
    }

    private void runNext() {
        if (running || paused || !enabled || pending.isEmpty()) {
            return;
        }
        running = true;
        load(pending.poll(), false);
    }

    private void load(final Task task, final boolean backupTried) {
        final Object model = backupTried ? task.backup : task.model;
        Glide.with(context).load(model).apply(task.options).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object m, Target<Drawable> target,
                                        boolean isFirstResource) {
                main.post(() -> {
                    if (!backupTried && task.backup != null) {
                        load(task, true);
                        return;
                    }
                    if (task.listener != null) {
                        task.listener.onLoadFailed(String.valueOf(task.model));
                    }
                    finish();
                });
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                main.post(() -> {
                    if (task.listener != null) {
                        task.listener.onResourceReady(String.valueOf(model));
                    }
                    finish();
                });
                return false;
            }
        }).preload(task.width, task.height);
    }

    private void finish() {
        running = false;
        runNext();
    }

    /** Drops the preloads that have not started. */
    void cancelPending() {
        main.post(pending::clear);
    }

    void pauseLoading() {
        setRequestsPaused(true);
    }

    void setRequestsPaused(boolean isPaused) {
        main.post(() -> {
            paused = isPaused;
            runNext();
        });
    }

    void resumePreload() {
        setRequestsPaused(false);
    }

    /** Disabling drops the pending preloads too. */
    void setPreloadEnabled(boolean enable) {
        main.post(() -> {
            enabled = enable;
            if (!enable) {
                pending.clear();
            }
            runNext();
        });
    }
}
