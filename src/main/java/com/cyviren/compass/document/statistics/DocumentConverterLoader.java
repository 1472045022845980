/*
 * Unpacks the bundled office.js and tiny converter archives into their working directories once
 * per bundled version. Each loader first runs clearLegacyCache, then compares the version stored
 * in ConfigManager3 with its built-in version. It either loads the zip through
 * DocumentResourceManager and extracts it, or reports success at once. The stored version is
 * written only after extraction succeeds, so a failed extraction is retried on the next call.
 */
package com.cyviren.compass.document.statistics;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.CallBack;
import com.cyviren.compass.DocumentResourceManager;
import com.cyviren.compass.ResourceLoadListener;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.office.constant.OfficeConstants;

import java.io.File;

public class DocumentConverterLoader {

    /**
     * Archive locations under the app root directory, used by the two loaders.
     */
    public static final String tinyConverterZipPath =
            AppConfig.getRootDir() + "/SyneTor_cdn_dynamic_resource/tiny_converter.zip";
    public static final String officeZipPath = AppConfig.getRootDir() + "/SyneTor_cdn_dynamic_resource/office.zip";

    /**
     * ConfigManager2 flag that makes clearLegacyCache run its cleanup only once.
     */
    private static final String KEY_DOCUMENT_CACHE_DIR_DELETED = "key_document_cache_dir_deleted";

    public static void loadOfficeJs(Context context, CallBack<Boolean> callBack) {
        try {
            //删除历史的缓存目录
            clearLegacyCache();

            int versionOld = ConfigManager3.getInstance().getInt("office_js_version", 0);
            int version = 1;
            String message = "openOffice versionOld：" + versionOld + " version:" + version;
            // Example: a fresh install stores 0, so 0 < 1 and the archive is extracted; after
            // success 1 is stored, and later calls skip straight to invoking true.
            if (versionOld < version) {
                DocumentResourceManager manager = new DocumentResourceManager(context, officeZipPath);
                manager.loadResource(new ResourceLoadListener() {

                    @Override
                    public void onError(@NonNull Throwable t) {
                        t.printStackTrace();
                        callBack.invoke(false);
                    }

                    @Override
                    public void onFileLoaded(@NonNull File file) {
                        try {
                            String fileSource = file.getAbsolutePath();
                            OfficeConstants.unzip(fileSource, OfficeConstants.getOfficeJsDir());
                            // Saved after unzip, so an exception there leaves the old version in
                            // place and forces another attempt; the zip is removed only after this
                            // step.
                            ConfigManager3.getInstance().putInt("office_js_version", version);
                            file.delete();
                            callBack.invoke(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.invoke(false);
                        }
                    }
                });
            } else {
                // Already at the bundled version: nothing is loaded and success is reported
                // immediately.
                callBack.invoke(true);
            }
        } catch (Exception e) {
            // An exception thrown before the listener is attached is only printed, and the
            // callback is not invoked in that case.
            e.printStackTrace();
        }
    }

    public static void loadTinyConverter(Context context, CallBack<Boolean> callBack) {
        try {
            //删除历史的缓存目录
            clearLegacyCache();

            int versionOld = ConfigManager3.getInstance().getInt("office_tiny_converter_version", 0);
            int version = 1;
            String message = "openOffice tiny_converter versionOld：" + versionOld + " version:" + version;
            // Same flow as loadOfficeJs, with its own version key and target directory.
            if (versionOld < version) {
                DocumentResourceManager manager = new DocumentResourceManager(context, tinyConverterZipPath);
                manager.loadResource(new ResourceLoadListener() {

                    @Override
                    public void onError(@NonNull Throwable t) {
                        t.printStackTrace();
                        callBack.invoke(false);
                    }

                    @Override
                    public void onFileLoaded(@NonNull File file) {
                        try {
                            String fileSource = file.getAbsolutePath();
                            OfficeConstants.unzip(fileSource, OfficeConstants.getTinyConverterDir());
                            ConfigManager3.getInstance().putInt("office_tiny_converter_version", version);
                            file.delete();
                            callBack.invoke(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.invoke(false);
                        }
                    }
                });
            } else {
                callBack.invoke(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for names that FileType classes as doc, Excel or PPT.
     */
    public static boolean isOfficeFile(String name) {
        return (FileType.isDoc(name) || FileType.isExcel(name) || FileType.isPpt(name));
    }

    public static void resetTinyConverterVersion() {
        // Zeroes the install version kept in ConfigManager2 under the plugin key, the same key
        // that clearLegacyCache resets.
        ConfigManager2.getInstance().putInt("key_plugin_tiny_converter_install_version", 0);
    }

    //删除历史的office缓存目录
    public static void clearLegacyCache() {
        // Runs its body only until the flag is stored; after that, calls return at once.
        if (!ConfigManager2.getInstance().getBoolean(KEY_DOCUMENT_CACHE_DIR_DELETED)) {
            //删除
            Log.d("qqqq", "removeOldCacheDir: ");
            // If this deletion throws, the flag below is never written and the whole cleanup
            // repeats on the next call.
            PathUtils.delete(CacheDirs.getOfficeCacheDir(BaseApplication.getInstance2()));
            //重置
            ConfigManager3.getInstance().putInt("office_js_version", 0);
            ConfigManager2.getInstance().putInt("key_plugin_tiny_converter_install_version", 0);
            //标记旧缓存目录已删除
            ConfigManager2.getInstance().putBoolean(KEY_DOCUMENT_CACHE_DIR_DELETED, true);
        }
    }


}
