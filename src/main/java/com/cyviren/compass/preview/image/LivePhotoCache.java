/*
 * Disk cache of unzipped live-photo archives, kept in a "livephoto" folder under the app cache
 * directory and capped at 200 MB. Each entry is a directory named after the archive's file name
 * followed by its modification time. addLivePhoto unzips into that directory, charges its size and
 * evicts the entries with the oldest recorded access until the new one fits. Access times are kept
 * in a synchronized map, seeded at start-up from modification times and refreshed on each lookup.
 * The byte total is an AtomicInteger, and the instance is a lazily created singleton.
 */
package com.cyviren.compass.preview.image;

import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.jaldevel.drive.kernel.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class LivePhotoCache {

    private static volatile LivePhotoCache instance;

    protected File cacheDir;

    /**
     * Byte total of all tracked entries; the 200 MB cap lies well inside int range.
     */
    private AtomicInteger currentSize;

    private int maxSize;

    /**
     * Maps each entry directory to its last access time in milliseconds; eviction picks the
     * smallest value.
     */
    private Map<File, Long> entryTimes;

    public LivePhotoCache() {
        String cacheDir = defaultCacheDir();
        this.cacheDir = new File(cacheDir);
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }

        this.entryTimes = Collections.synchronizedMap(new HashMap<File, Long>());

        this.maxSize = 200 * 1024 * 1024; // 200M

        currentSize = new AtomicInteger();

        scanCacheDir();
    }

    private void scanCacheDir() {
        // Plain files in the cache root are tracked but count 0 bytes, because sizeOf only sums
        // the contents of directories.
        File cacheEntries[] = cacheDir.listFiles();
        if (cacheEntries != null) {
            int size = 0;
            for (int i = 0; i < cacheEntries.length; i++) {
                File entry = cacheEntries[i];
                size += sizeOf(entry);
                entryTimes.put(entry, entry.lastModified());
            }

            currentSize.set(size);
        }

    }

    /**
     * Children are removed before their parent because a non-empty directory cannot be deleted.
     */
    private void deleteRecursively(File file) {
        String path = "delete:" + file.getPath();
        File fileChildren[] = file.listFiles();

        if (fileChildren != null) {
            for (File c : fileChildren) {
                if (c.isDirectory()) {
                    deleteRecursively(c);
                } else {
                    c.delete();
                }
            }
        }
        file.delete();
    }

    private File getEntryFile(String entryKey) {
        // A lookup counts as an access and refreshes both the modification time and the map, even
        // if the directory does not exist yet.
        File file = new File(cacheDir, entryKey);
        Long time = System.currentTimeMillis();
        file.setLastModified(time);
        entryTimes.put(file, time);

        return file;
    }

    public static LivePhotoCache getInstance() {
        // Double-checked locking; the volatile field ensures other threads see a fully constructed
        // instance.
        if (instance == null) {
            synchronized (LivePhotoCache.class) {
                if (instance == null) {
                    instance = new LivePhotoCache();
                }
            }
        }

        return instance;

    }

    private static String defaultCacheDir() {
        return CacheDirProvider.getCacheDir().getAbsolutePath()
            + File.separator + "livephoto" + File.separatorChar;
    }

    /**
     * Returns 0 for a plain file or a missing path, since listFiles returns null for both; nested
     * directories are summed recursively.
     */
    private int sizeOf(File entry) {
        int size = 0;
        File knownKeys[] = entry.listFiles();

        if (knownKeys != null) {
            for (File k : knownKeys) {
                if (k.isDirectory()) {
                    size += sizeOf(k);
                } else {
                    size += k.length();
                }
            }
        }

        return size;
    }

    private void addEntry(File entry) {
        String path = "put :" + entry.getPath();
        int valueSize = sizeOf(entry);
        int curSize = currentSize.get();
        // Example: at 190 MB with a 30 MB entry, the oldest entries are evicted until the total is
        // at most 170 MB or the map is empty.
        while (curSize + valueSize > maxSize) {
            int freedSize = evictOldest();
            // -1 means nothing is left to evict, and the entry is then added even if that exceeds
            // the cap.
            if (freedSize == -1) {
                break;
            } else {
                curSize = currentSize.addAndGet(-freedSize);
            }
        }

        currentSize.addAndGet(valueSize);

        Long currentTime = System.currentTimeMillis();
        entry.setLastModified(currentTime);
        entryTimes.put(entry, currentTime);
    }

    private int evictOldest() {
        if (entryTimes.isEmpty()) {
            return -1;
        }

        Set<Map.Entry<File, Long>> entries = entryTimes.entrySet();

        File leastRecent = null;
        Long oldestTime = null;

        // Iterating over a view of a synchronizedMap requires holding the map's own lock.
        synchronized (entryTimes) {
            for (Map.Entry<File, Long> entry : entries) {
                if (leastRecent == null) {
                    leastRecent = entry.getKey();
                    oldestTime = entry.getValue();
                } else {
                    Long lastAccessTime = entry.getValue();
                    if (lastAccessTime < oldestTime) {
                        leastRecent = entry.getKey();
                        oldestTime = lastAccessTime;
                    }
                }
            }
        }

        int fileSize = 0;
        if (leastRecent != null) {
            // An entry whose directory has disappeared is dropped with size 0, so addEntry simply
            // loops again.
            if (leastRecent.exists()) {
                fileSize = sizeOf(leastRecent);
                deleteRecursively(leastRecent);
                entryTimes.remove(leastRecent);
            } else {
                entryTimes.remove(leastRecent);
            }
        }

        return fileSize;
    }

    /**
     * Returns the first file in the entry directory with an image name, or null if the directory
     * is missing or holds no image.
     */
    public File getLivePhotoImage(String entryKey) {
        String path = "getLivePhotoImage:" + entryKey;
        File livePhotoDir = getEntryFile(entryKey);
        File[] files = livePhotoDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (FileType.isImage(file.getName())) {
                    return file;
                }
            }
            return null;
        }

        return null;
    }

    public File getLivePhotoVideo(String entryKey) {
        String path = "getLivePhotoVideo:" + entryKey;
        File livePhotoDir = getEntryFile(entryKey);
        File[] files = livePhotoDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (FileType.isVideo(file.getName())) {
                    return file;
                }
            }
            return null;
        }

        return null;
    }

    public boolean addLivePhoto(File livePhotoFile) {
        String path = "zipLivePhotoToCache :" + livePhotoFile.getPath();
        // The key joins the name and the time in milliseconds, for example "IMG.livp" with
        // lastModified 123 gives "IMG.livp123". LivePhotoItem rebuilds the same key to look up the
        // extracted files.
        String entryPath = cacheDir.getPath() + File.separatorChar +
            livePhotoFile.getName() + livePhotoFile.lastModified();
        File cacheEntry = null;
        // Measured before unzipping; this is 0 when no earlier entry exists for the key.
        int existingSize = sizeOf(new File(entryPath));
        try {
            cacheEntry = ZipUtils.unzip(livePhotoFile, entryPath, null);
            // The unzip overwrites an existing entry, so its old size must not be counted twice.
            currentSize.addAndGet(-existingSize);
            addEntry(cacheEntry);
        } catch (IOException e) {
            e.printStackTrace();
            e.getMessage();
            return false;
        }

        return true;
    }

}
