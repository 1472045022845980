package com.jaldevel.drive.kernel.architecture.config;

import android.content.Context;

/**
 * Describes one key-value store: where it lives, under which name, and whether it is encrypted.
 */
public interface IParameter {

    String getFolderPath();

    Context getContext();

    String getName();

    boolean isEncrypted();

    String getFileName();
}
