package com.cyviren.compass.login.parser;

import com.google.gson.Gson;
import com.cyviren.compass.login.model.OfflinePkgManifestItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jetbrains.annotations.Nullable;

/**
 * Reads an offline package manifest as JSON into an OfflinePkgManifestItem.
 */
public final class OfflinePkgManifestParser {

    /**
     * gets configs by parsing manifest config file
     *
     * @param manifestFile manifest file in offline pkg folder
     * @return the parsed manifest item, or null if an I/O or state error occurred
     */
    @Nullable
    public final OfflinePkgManifestItem parseManifestFile(@Nullable final File manifestFile) throws IOException {
        InputStream is = null;
        BufferedReader reader = null;
        try {
            final StringBuilder jsonStrBuilder = new StringBuilder();
            is = new FileInputStream(manifestFile);
            reader = new BufferedReader(new InputStreamReader(is));
            // Lines are joined without separators, which is harmless between JSON tokens. The
            // reader uses the platform default charset.
            String line = reader.readLine();
            while (line != null) {
                jsonStrBuilder.append(line);
                line = reader.readLine();
            }
            final Gson gson = new Gson();
            final OfflinePkgManifestItem offlinePkgManifestItem = gson.fromJson(jsonStrBuilder.toString(),
                    OfflinePkgManifestItem.class);
            return offlinePkgManifestItem;
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the reader also closes the wrapped stream, so the later close on is acts on
            // an already closed stream. A close failure propagates as the declared IOException.
            if (null != reader) {
                reader.close();
            }
            if (!(null == is)) {
                is.close();
            }
        }
    }

    /**
     * gets configs from manifest stream
     *
     * @param is manifest stream in offline pkg folder
     * @return the parsed manifest item, or null if an I/O or state error occurred
     * @throws IOException if closing the stream fails
     */
    @Nullable
    public final OfflinePkgManifestItem parseManifestStream(@Nullable final InputStream is) {
        // This method takes ownership of is and closes it on every path, including failed parses.
        BufferedReader reader = null;
        try {
            final StringBuilder jsonStrBuilder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            while (line != null) {
                jsonStrBuilder.append(line);
                line = reader.readLine();
            }
            final Gson gson = new Gson();
            final OfflinePkgManifestItem offlinePkgManifestItem = gson.fromJson(jsonStrBuilder.toString(),
                    OfflinePkgManifestItem.class);
            return offlinePkgManifestItem;
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                // The method declares no IOException, so a close failure is rethrown unchecked
                // through sneakyThrow. At runtime callers still receive the original IOException.
                throw sneakyThrow(e);
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
