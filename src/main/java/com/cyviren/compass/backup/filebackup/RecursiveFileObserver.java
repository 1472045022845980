/*
 * Extends FileObserver to cover a directory tree by running one SingleDirectoryObserver per
 * directory, root included. Each child forwards events with the full path to the outer onEvent,
 * which passes modify, create, move-in and close-write events for valid files to onFileChanged.
 * The tree is built by startWatching. pollChanges adds observers for new subdirectories when the
 * root's modification time changes. childObservers is null while not watching, and its monitor
 * guards additions and removals made from event threads.
 */
package com.cyviren.compass.backup.filebackup;

import android.os.FileObserver;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

abstract class RecursiveFileObserver extends FileObserver {
    private String rootPath;

    private int eventMask;

    private List<SingleDirectoryObserver> childObservers;

    /**
     * The root's modification time at construction or at the last rescan. pollChanges compares
     * against it.
     */
    private long lastModified = 0;

    /**
     * Set when watchSubdirectories adds an observer and reset at the start of each poll.
     */
    private boolean changed;

    public RecursiveFileObserver(String path, int mask) {
        super(path, mask);
        rootPath = path;
        eventMask = mask;
        lastModified = new File(rootPath).lastModified();
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * A linear search comparing exact path strings against the current child observers.
     */
    public boolean hasChildObserver(String path) {
        for (int i = 0; i < childObservers.size(); ++i) {
            SingleDirectoryObserver observer = childObservers.get(i);
            if (path.equals(observer.getPath())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing while not watching. It recurses into every subdirectory, including ones already
     * watched, so new directories at any depth get an observer.
     */
    public void watchSubdirectories(String path) {
        if (null == childObservers) {
            return;
        }

        File rootDir = new File(path);
        File[] subDirs = rootDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (subDirs == null || subDirs.length == 0) {
            return;
        }

        // The lock is held across the recursion. Java monitors are reentrant, so the nested calls
        // take it again without blocking.
        synchronized (childObservers) {
            for (int i = 0; i < subDirs.length; ++i) {
                String absolutePath = subDirs[i].getAbsolutePath();
                if (!hasChildObserver(absolutePath)) {
                    SingleDirectoryObserver observer =
                            new SingleDirectoryObserver(absolutePath, eventMask);
                    childObservers.add(observer);
                    observer.startWatching();

                    changed = true;
                }

                watchSubdirectories(absolutePath);
            }
        }
    }

    /*
     * Rescans the subdirectories when the root directory's modification time has changed.
     * Returns whether new directory observers were added.
     */
    public boolean pollChanges() {
        changed = false;
        File rootDir = new File(rootPath);
        long currentModified = rootDir.lastModified();
        // Only the root's time is compared, so a folder created inside an existing subdirectory is
        // picked up only once the root's own time changes.
        if (lastModified != currentModified) {
            watchSubdirectories(rootPath);
            lastModified = currentModified;
        }

        return changed;
    }

    public abstract void onFileChanged(String path);

    @Override
    public void onEvent(int event, String path) {
        // All other event types are ignored.
        switch (event) {
            case FileObserver.MODIFY:
            case FileObserver.CREATE:
            case FileObserver.MOVED_TO:
            case FileObserver.CLOSE_WRITE:
                File file = new File(path);
                if (BackupFileObserver.isValidFile(file)) {
                    onFileChanged(path);
                }
                break;
        }
    }

    @Override
    public void startWatching() {
        // Returning when already watching keeps repeated calls from creating duplicate observers.
        if (null != childObservers) {
            return;
        }

        childObservers = new ArrayList<SingleDirectoryObserver>();
        // Set up FileObserver for all nested child directories
        Stack<String> stack = new Stack<String>();
        stack.push(rootPath);

        while (!stack.isEmpty()) {
            String parent = stack.pop();
            // The root is added without the isValidFile check.
            childObservers.add(new SingleDirectoryObserver(parent, eventMask));

            File dir = new File(parent);
            File[] children = dir.listFiles();
            if (null == children) {
                continue;
            }

            for (int i = 0; i < children.length; ++i) {
                File child = children[i];
                if (!child.isDirectory() || !BackupFileObserver.isValidFile(child)) {
                    continue;
                }

                stack.push(child.getPath());
            }
        }

        // Observers start only after the whole tree has been listed.
        Iterator<SingleDirectoryObserver> observers = childObservers.iterator();
        while (observers.hasNext()) {
            observers.next().startWatching();
        }
    }

    @Override
    public void stopWatching() {
        if (null == childObservers) {
            return;
        }

        Iterator<SingleDirectoryObserver> observers = childObservers.iterator();
        while (observers.hasNext()) {
            observers.next().stopWatching();
        }

        childObservers.clear();
        // Nulling the list lets a later startWatching rebuild the tree and turns
        // watchSubdirectories into a no-op meanwhile.
        childObservers = null;
    }

    /**
     * Watches a single directory and forwards its events to the enclosing observer.
     */
    class SingleDirectoryObserver extends FileObserver {
        private String path;

        public SingleDirectoryObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        @SuppressWarnings("unused")
        @Override
        public void onEvent(int event, String file) {
            // FileObserver reports names relative to the watched directory, so the name is joined
            // to this directory's path.
            String newPath = path + "/" + file;
            switch (event) {
                case FileObserver.DELETE_SELF:
                case FileObserver.MOVE_SELF:
                    // Stop watching
                    List<SingleDirectoryObserver> observers = childObservers;
                    if (null != observers) {
                        synchronized (observers) {
                            observers.remove(this);
                        }
                    }
                    // This directory is gone or has moved, so its observer stops. A moved
                    // directory is not followed.
                    this.stopWatching();
                    break;
                default:
                    RecursiveFileObserver.this.onEvent(event, newPath);
                    break;
            }
        }
    }
}
