/*
 * Holds a single Java front end for a native task kernel. It chooses which build of the kernel
 * library to load, starts it, and passes parameters, task commands, logging and file callbacks
 * between app code and native methods. Parameters are always stored in a static map, but reach
 * native code only once yunP2PInit has succeeded, and that map is replayed into native code at
 * init. The expected order is setAndroidContext, then optional setUseAppDownloadedSo or
 * setAppDownloadedSoPath, then yunP2PInit, task calls and yunP2PUninit. The inner SoManager keeps
 * its library choice in an encoded JSON file, update.cfg.
 */
package com.telravo.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.torsavio.united.international.dynamicso.DynamicSoLauncher;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every public entry point acts on the one instance returned by getInstance. The init flag, the
 * load flag, the parameter map and the connectivity receiver are static, so they are shared
 * process-wide.
 */
public class P2P {

    private static final String CLIENT_TYPE = "17";
    /**
     * This is the library file name looked for in the app data dir and in the installed lib dir.
     * getSoVersion also treats a soname equal to it as unversioned.
     */
    private static final String SO_FILE_NAME = "libjni-kernel.so";
    /**
     * clientInfo.txt holds a plain JSON object with a "version" key, written after a successful
     * init and read back for dump uploads.
     */
    private static final String VERSION_FILE_NAME = "clientInfo.txt";
    /**
     * update.cfg lives in the app data dir and is read and written with encrypt=true, so its bytes
     * pass through DataCodec.
     */
    private static final String UPDATE_CONFIG_FILE_NAME = "update.cfg";
    /**
     * Files in the downloaded library's folder whose names start with this prefix are candidates
     * for deletion in cleanOldSoFiles.
     */
    private static final String APP_SO_PREFIX = "p2psdk_";

    public static final String NETWORK_MOBILE = "MOBILE";
    public static final String NETWORK_WIFI = "WIFI";
    public static final String NETWORK_NULL = "NULL";

    private static final String ONLINE_UPDATE_URL = "http://update.pan.examplebox.example/autoupdate";
    private static final String ONLINE_UPLOAD_DMP_URL = "http://diskapi.examplebox.example";

    public static final String JAR_VERSION = "2.2.61.0";

    /**
     * Every setParameter call and some direct puts land here, before or after init. At init each
     * entry is pushed to native code, and getters such as getMembershipType fall back to defaults
     * when a key is absent.
     */
    private static Map<Key, String> parameterMap = new HashMap<>();

    /**
     * yunp2pInited gates almost every native call; those calls return -1, 0 or a default string
     * while it is false. libraryLoaded stays false after a failed load so that the next yunP2PInit
     * tries again.
     */
    private static boolean yunp2pInited = false;
    private static boolean libraryLoaded = false;
    private static BroadcastReceiver adapterListener = null;

    private static P2P ourInstance = new P2P();

    private Context context = null;

    private CallbackParser callbackParser = new CallbackParser();
    /**
     * This is set in setAndroidContext as appDataDir/update.cfg. It must be set before yunP2PInit
     * creates the SoManager.
     */
    private String appUpdateSoConfigPath = null;
    private SoManager soManager = null;
    private FileCallback fileCallbackImpl = null;

    /**
     * These buffer library-choice settings made before the SoManager exists. loadKernel writes
     * them into update.cfg once, when it creates the manager.
     */
    private boolean appUpdateSoPendingEnableSet = false;
    private boolean appUpdateSoPendingEnableValue = false;
    private boolean appUpdateSoPendingPathSet = false;
    private String appUpdateSoPendingPathValue = null;
    private String appUpdateSoPendingMd5Value = null;

    public static P2P getInstance() {
        return ourInstance;
    }

    public static String getClientType() {
        return CLIENT_TYPE;
    }
    public String getJarVersion() {
        return JAR_VERSION;
    }

    public String getMembershipType() {
        return parameterMap.containsKey(Key.MEMBERSHIP_TYPE) ? parameterMap.get(Key.MEMBERSHIP_TYPE) : "normal";
    }

    private P2P() {
    }

    /**
     * Uses the context's files dir. If that is null, or throws (including when context is null),
     * it falls back to a fixed sdcard path, so the method never returns null.
     */
    private String getAppDataDir() {
        String appDataDir = null;
        try {
            File cacheDir = context.getFilesDir();
            if (cacheDir != null) {
                appDataDir = cacheDir.toString();
            } else {
                Logger2.log("context getFilesDir returns null");
                appDataDir = "/storage/sdcard0/examplebox/";
            }
        } catch (Exception ex) {
            appDataDir = "/storage/sdcard0/examplebox/";
            Logger2.log("context getFilesDir throw " + ex.getMessage());
        }
        return appDataDir;
    }

    public String getAppInfo() {
        return parameterMap.containsKey(Key.APP_INFO) ? parameterMap.get(Key.APP_INFO) : "NULL_APP_INFO";
    }

    /**
     * Rebinds the singleton to a new context. It sets the log dir, records the current network
     * type, registers the connectivity receiver and fixes the update.cfg path.
     */
    public synchronized void setAndroidContext(Context context) {
        // unregisterMonitor clears this.context, so it has to run before the new context is
        // assigned. Run afterwards, it would wipe the context just set.
        unregisterMonitor();
        this.context = context;
        Logger2.setLogDir(this.getAppDataDir());
        // Seeding NETWORK_TYPE here gives onAdapterChanged a baseline, so a broadcast that reports
        // the same type is ignored.
        parameterMap.put(Key.NETWORK_TYPE, this.testNetwork());
        registerMonitor(context);
        appUpdateSoConfigPath = String.format("%s/%s", this.getAppDataDir(), UPDATE_CONFIG_FILE_NAME);
    }

    /**
     * Returns the stored DEVICE_ID, or "NULL_DEVICE_ID" when it was never set. The result is never
     * null.
     */
    public String getDeviceID() {
        String deviceID = null;
        try {
            deviceID = parameterMap.get(Key.DEVICE_ID);
            if (deviceID == null) {
                deviceID = "NULL_DEVICE_ID";
            }
        } catch (Exception e) {
            deviceID = "NULL_DEVICE_ID";
        }
        return deviceID;
    }

    /**
     * Returns the stored USER_ID, which is null when it was never set.
     */
    public String getUserId() {
        String userId = null;
        try {
            userId = parameterMap.get(Key.USER_ID);
        } catch (Exception e) {
            userId = "0";
        }
        return userId;
    }

    private String getLibDir() {
        return getAppDataDir();
    }

    /**
     * Before init this returns 0 without consulting the map. After init it asks native code for
     * the value.
     */
    public synchronized int getParameter(Key key) {
        Logger2.log(String.format("jar getParameter:%s", String.valueOf(key)));
        if (yunp2pInited) {
            return nativeGetParameter(key.value);
        }
        return 0;
    }

    /**
     * The value is always recorded in the map, so a call before init still takes effect when
     * yunP2PInit replays the map. Before init the return is 0; after init it is the native result.
     */
    public synchronized int setParameter(Key key, String parameter) {
        Logger2.log(String.format("jar setParameter:%s:%s", String.valueOf(key), parameter));
        parameterMap.put(key, parameter);
        if (yunp2pInited) {
            return nativeSetParameter(key.value, parameter);
        }
        return 0;
    }

    /**
     * This writes DEBUG_MODE straight into the map without a native call, so native code picks it
     * up at the next init replay.
     */
    public void logOn() {
        parameterMap.put(Key.DEBUG_MODE, "true");
        Logger2.getInstance().setDebugMode(true);
    }

    public void logOff() {
        parameterMap.put(Key.DEBUG_MODE, "false");
        Logger2.getInstance().setDebugMode(false);
    }

    /**
     * Passes the current version, the update URL from native code, and the data dir twice
     * (getLibDir is the same dir) to VersionUtil.checkUpdate. The return is always 0.
     */
    public int update() {
        final String url = ONLINE_UPDATE_URL;
        VersionUtil.checkUpdate(this.getVersion(), this.getUpdateUrl(url), this.getAppDataDir(), this.getLibDir());
        return 0;
    }

    /**
     * The debug log path is passed only when debug mode is on and DEBUG_LOG_PATH was set.
     * Otherwise DmpUploader gets null. The data dir is passed with a trailing slash.
     */
    public int uploadDmp() {
        String debugLogPath = null;
        if (Logger2.getInstance().isDebugMode()) {
            if (parameterMap.containsKey(Key.DEBUG_LOG_PATH)) {
                debugLogPath = parameterMap.get(Key.DEBUG_LOG_PATH);
            }
        }
        Logger2.log(String.format("read clientInfo.txt:%s", this.readVersionFile()));
        DmpUploader.upload(ONLINE_UPLOAD_DMP_URL, this.getDeviceID(), this.getAppDataDir() + "/", debugLogPath, this.readVersionFile());
        return 0;
    }

    /**
     * Returns -1 when not initialized, otherwise the native uninit result. It unregisters the
     * receiver and closes the logger either way, and that also nulls the context, so
     * setAndroidContext must run again before context-based calls.
     */
    public synchronized int yunP2PUninit() {
        int ret = -1;
        if (yunp2pInited) {
            ret = nativeYunP2PUninit();
            yunp2pInited = false;
        }
        unregisterMonitor();
        Logger2.getInstance().close();
        return ret;
    }

    /**
     * Maps the active network's type to a string: TYPE_MOBILE gives "MOBILE", TYPE_WIFI gives
     * "WIFI", and no active network or any other type gives "NULL". The context must be non-null
     * here.
     */
    public String testNetwork() {
        String network = NETWORK_NULL;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE: {
                    network = NETWORK_MOBILE;
                    break;
                }
                case ConnectivityManager.TYPE_WIFI: {
                    network = NETWORK_WIFI;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return network;
    }

    /**
     * Builds the SoManager at most once. Its constructor already reads update.cfg, so pending
     * settings are written afterwards and the config is read again.
     */
    private boolean loadKernel() {
        if (soManager == null) {
            soManager = new SoManager(appUpdateSoConfigPath);
            if (appUpdateSoPendingEnableSet) {
                soManager.saveUseAppDownloadedSo(appUpdateSoPendingEnableValue);
            }
            if (appUpdateSoPendingPathSet) {
                soManager.saveAppDownloadedSo(appUpdateSoPendingPathValue, appUpdateSoPendingMd5Value);
            }
            // The second loadConfig refreshes the manager's in-memory fields from the values just
            // saved. Only loadConfig sets those fields.
            if (appUpdateSoPendingEnableSet || appUpdateSoPendingPathSet) {
                soManager.loadConfig();
            }
        }
        return soManager.loadKernelLibrary();
    }

    /**
     * Loads the kernel library if needed, then starts native code once. It returns true only when
     * native init has succeeded, in this call or an earlier one.
     */
    public synchronized boolean yunP2PInit() {
        try {
            if (!libraryLoaded) {
                libraryLoaded = loadKernel();
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            // A load exception or link error is treated as "not loaded". Because libraryLoaded
            // stays false, the next call runs loadKernel again on the same SoManager.
            libraryLoaded = false;
        }
        if (!libraryLoaded) {
            Logger2.log(String.format("library loaded failed, return fail"));
            return false;
        } else {
            if (!yunp2pInited) {
                if (0 == nativeYunP2PInit()) {
                    yunp2pInited = true;
                    // This replays every stored parameter into native code in map order. It is
                    // what makes setParameter calls made before init effective.
                    for (Key key : parameterMap.keySet()) {
                        Logger2.log(String.format("native set parameter:%s:%s", key.value, parameterMap.get(key)));
                        nativeSetParameter(key.value, parameterMap.get(key));
                    }
                    // On Wi-Fi, updateOnWifi runs update() only when the app-downloaded library is
                    // not in use.
                    if (testNetwork().equals(P2P.NETWORK_WIFI)) {
                        soManager.updateOnWifi();
                    }
                    // Records the native version in clientInfo.txt, which readVersionFile later
                    // reads for uploadDmp.
                    writeVersionFile(this.nativeGetVersion());
                    Logger2.log(String.format("p2psdk version:%s", this.nativeGetVersion()));
                } else {
                    Logger2.log(String.format("jar init p2p failed"));
                }
            }
            return yunp2pInited;
        }
    }

    public String getVersion() {
        return yunp2pInited ? nativeGetVersion() : "0.0.0.0";
    }

    public String getHttpServerPort() {
        return parameterMap.containsKey(Key.HTTP_SERVER_PORT) ? parameterMap.get(Key.HTTP_SERVER_PORT) : "0";
    }

    public String getAppDownloadPath() {
        return parameterMap.containsKey(Key.APP_DOWNLOAD_PATH) ? parameterMap.get(Key.APP_DOWNLOAD_PATH) : "/storage/emulated/0/examplebox/";
    }

    /**
     * Before init this returns the built-in suffix; after init the native value replaces it.
     */
    public String getTempFileAppendix() {
        String tempFileAppendix = ".exampleboxyun.p.downloading";

        if (yunp2pInited) {
            tempFileAppendix = nativeGetTempFileAppendix();
        }

        return tempFileAppendix;
    }

    public String getUserAgent() {
        return parameterMap.containsKey(Key.USER_AGENT) ? parameterMap.get(Key.USER_AGENT) : "NULL_USER_AGENT";
    }

    public int getPlayM3u8Path(String url, String taskId) {
        int ret = -1;

        if (yunp2pInited) {
            ret = nativeGetPlayM3u8Path(url, taskId);
        }

        return ret;
    }

    public int createP2SPTask(final String url, final long filesize, final String filename, final String savedir, final String taskId, final boolean overwrite) {
        if (yunp2pInited) {
            return nativeCreateP2SPTask(url, filesize, filename, savedir, taskId, overwrite);
        }
        return -1;
    }

    public int controlTask(final String taskId, final Operation ctrInt) {
        if (yunp2pInited) {
            return nativeControlTask(taskId, ctrInt.value);
        }
        return -1;
    }

    /**
     * The reserve argument is ignored; the URL always comes from native code.
     */
    public String getUpdateUrl(final String reserve) {
        return nativeGetUpdateUrl();
    }

    /**
     * Returns -1 before init. After init it returns 0 even when the native call threw, since
     * exceptions and errors are only logged.
     */
    public int report(final String data) {
        if (yunp2pInited) {
            try {
                nativeReport(data);
            } catch (Exception e) {
                Logger2.logException(e);
            } catch (Error err) {
                Logger2.log("error:" + err.toString());
            }
            return 0;
        }
        return -1;
    }

    public int getTaskInfo(final String taskId) {
        if (yunp2pInited) {
            return nativeGetTaskInfo(taskId);
        }
        return -1;
    }

    public int createUniversalTask(final TaskCreateInfo taskCreateInfo) {
        if (yunp2pInited) {
            return nativeCreateUniversalTask(taskCreateInfo);
        }
        return -1;
    }

    public int controlUniversalTask(final long taskId, final Operation ctrInt) {
        if (yunp2pInited) {
            return nativeControlUniversalTask(taskId, ctrInt.value);
        }
        return -1;
    }

    public int getUniversalTaskInfo(final long taskId) {
        if (yunp2pInited) {
            return nativeGetUniversalTaskInfo(taskId);
        }
        return -1;
    }

    /**
     * Returns the built-in default string before init, the native result after init, and null when
     * the native call throws an Exception or Error.
     */
    public static String convertToRC4Key(final long id, final int linkType, final String seName, final String serverHost) {
        String ret = "YGJ-P2P";

        try {
            if (yunp2pInited) {
                ret = nativeConvertToRC4Key(id, linkType, seName, serverHost);
            }
        } catch (final Exception e) {
            Logger2.logException(e);
            ret = null;
        } catch (final Error err) {
            Logger2.log("error:" + err.toString());
            ret = null;
        }

        return ret;
    }

    /****** JNI ******/
    public native String nativeGetVersion();
    public native String nativeGetUpdateUrl();

    private native int nativeGetParameter(final int key);
    private native int nativeSetParameter(final int key, final String parameter);

    public native int nativeYunP2PInit();
    public native int nativeYunP2PUninit();

    private native int nativeControlTask(final String taskId, final int ctrInt);
    public native int nativeReport(final String data);

    public native int nativeGetTaskInfo(final String taskId);

    public native String nativeGetTempFileAppendix();

    /**
     * A fixed library file name, exposed through staticGetMinosAgentLib.
     */
    public String getMinosAgentLib() {
        return "libjni_minosagent1_0_2_0.so";
    }

    public synchronized void mazuLog(final int level, final String fileName, final String lineNo, final String info) {
        MazuLogger.getInstance().log(level, fileName, lineNo, info);
    }

    public synchronized String mazuGetRandomLogId() {
        return MazuLogger.getInstance().getRandomLogId();
    }

    /**
     * Configures the MazuLogger singleton, then stores MAZU_ENABLE as "true" or "false" through
     * setParameter. The flag therefore also reaches native code now if initialized, or at the next
     * init.
     */
    public synchronized void setLogInterface(final boolean isWriteFile, final String filePath, final String userId, final String userIp) {
        MazuLogger mazuLogger = MazuLogger.getInstance();

        final String isEnable = (!isWriteFile) ? "false" : "true";
        mazuLogger.setFilePath(filePath);
        mazuLogger.setUserId(userId);
        mazuLogger.setUserIp(userIp);
        setParameter(Key.MAZU_ENABLE, isEnable);
    }

    public native int nativeCreateP2SPTask(final String url, final long filesize, final String filename, final String savedir, final String taskId, final boolean overwrite);

    public static native int nativeGetPlayM3u8Path(final String url, final String m3u8Path);

    public native int nativeCreateUniversalTask(final TaskCreateInfo taskCreateInfo);

    public native int nativeControlUniversalTask(final long taskId, final int ctrInt);

    public native int nativeGetUniversalTaskInfo(final long taskId);

    public static native String nativeConvertToRC4Key(final long id, final int linkType, final String seName, final String serverHost);

    /**
     * Native callbacks arrive as message strings and are handled by callbackParser, which forwards
     * to the interface set here.
     */
    public void setP2SPCallbackImpl(CallbackInterface p2spCallbackImpl) {
        callbackParser.setCallback(p2spCallbackImpl);
    }


    private void callbackMsg(String msg) {
        this.callbackParser.handleCallbackMessage(msg);
    }

    /**
     * A static entry point that routes a callback message to the singleton's parser.
     */
    public static void staticCallbackMsg(String msg) {
        P2P.getInstance().callbackMsg(msg);
    }

    /**
     * Chooses which kernel library file to load and persists that choice in update.cfg. Its
     * in-memory fields are loaded only by loadConfig, so the save methods affect the next manager
     * or loadConfig call, not the current load.
     */
    private class SoManager {
        private boolean useAppDownloadedSo = false;
        private String appDownloadedSoPath = null;
        private String appDownloadedSoMd5 = null;
        private String loadedSoPath = null;
        private final String configPath;

        SoManager(String config_path) {
            configPath = config_path;
            this.loadConfig();
        }

        /**
         * Lists the files in the downloaded library's folder that start with the prefix. Each one
         * is kept if its name matches the loaded library or the newly downloaded one, and deleted
         * otherwise. Matching is by file name only, not full path.
         */
        private void cleanOldSoFiles(String justDownloadedSoPath) {
            File justDownloadedSoFile = new File(justDownloadedSoPath);
            File[] downloadedSoFiles = justDownloadedSoFile.getParentFile().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.startsWith(APP_SO_PREFIX);
                }
            });
            File loadedSoFile = null;
            // loadedSoPath is null while the installed library is in use. In that case only the
            // just-downloaded file is spared.
            if (loadedSoPath != null) {
                loadedSoFile = new File(loadedSoPath);
            }

            for (File downloadedSoFile : downloadedSoFiles) {
                Logger2.log(String.format("so in update folder:%s", downloadedSoFile.getAbsolutePath()));
                if (loadedSoFile != null && 0==downloadedSoFile.getName().compareTo(loadedSoFile.getName())) {
                    Logger2.log(String.format("so in using:%s", downloadedSoFile.getAbsolutePath()));
                } else if (0==downloadedSoFile.getName().compareTo(justDownloadedSoFile.getName())) {
                    Logger2.log(String.format("so in latest:%s", downloadedSoFile.getAbsolutePath()));
                } else {
                    Logger2.log(String.format("delete %s, %b", downloadedSoFile.getAbsolutePath(), downloadedSoFile.delete()));
                }
            }
        }

        /**
         * Reads update.cfg into the three fields. If the "so-update" block is missing, the current
         * fields are written back as defaults. If a field is missing or has the wrong type, the
         * fields are reset and those defaults are written.
         */
        private void loadConfig() {
            JSONObject update_config = readJsonObjectFromFile(configPath, true);
            if (update_config == null) {
                update_config = new JSONObject();
            }

            boolean loadConfigResult = true;
            try {
                // If the block exists but lacks one of the three keys, the getters throw and the
                // catch below resets all three fields.
                if (update_config.has("so-update")) {
                    JSONObject soUpdate = update_config.getJSONObject("so-update");
                    useAppDownloadedSo = soUpdate.getBoolean("use-app-downloaded-so");
                    appDownloadedSoPath = soUpdate.getString("app-downloaded-so-path");
                    appDownloadedSoMd5 = soUpdate.getString("app-downloaded-so-md5");
                    Logger2.log(String.format("load %s succeed", configPath));
                } else {
                    loadConfigResult = false;
                }
            } catch (Exception ex) {
                useAppDownloadedSo = false;
                appDownloadedSoPath = null;
                appDownloadedSoMd5 = null;
                loadConfigResult = false;
            }

            // When defaults are written, String.valueOf turns a null path or md5 into the text
            // "null". A later loadConfig then reads that text as the path.
            if (!loadConfigResult) {
                try {
                    JSONObject soUpdate = new JSONObject();
                    soUpdate.put("use-app-downloaded-so", useAppDownloadedSo);
                    soUpdate.put("app-downloaded-so-path", String.valueOf(appDownloadedSoPath));
                    soUpdate.put("app-downloaded-so-md5", String.valueOf(appDownloadedSoMd5));
                    update_config.put("so-update", soUpdate);
                    writeJsonObjectToFile(configPath, update_config, true);
                    Logger2.log(String.format("default %s succeed", configPath));
                } catch (Exception ex) {
                    Logger2.log(String.format("default %s failed", configPath));
                }
            }
        }

        /**
         * Load priority is a debug library next to update.cfg first, then, depending on
         * useAppDownloadedSo, the app-downloaded file or the update file in the data dir, and
         * finally the installed library. Every path that does not throw returns true; a failed
         * load shows up as an exception or link error.
         */
        protected boolean loadKernelLibrary() {
            Logger2.log(String.format("load kernel:useAppDownloadedSo=%b", useAppDownloadedSo));

            // The debug library is looked for in update.cfg's parent directory, which is the app
            // data dir.
            File debugKernel = new File(configPath);
            String debugKernelPath = debugKernel.getParent() + "/libjni-kernel-debug.so";
            debugKernel = new File(debugKernelPath);
            if (debugKernel.exists()) {
                Logger2.log(String.format("load app debug p2psdk path=%s", debugKernelPath));
                System.load(debugKernelPath);
                loadedSoPath = debugKernelPath;
                return true;
            }

            if (useAppDownloadedSo) {
                boolean appVersionHighter = false;
                File appSoFile = new File(appDownloadedSoPath);
                if (appSoFile.exists()) {
                    String appSoVersion = getSoVersion(appDownloadedSoPath);
                    Logger2.log(String.format("app downloaded so version %s, skip jar checking", appSoVersion));
                    // version check
                    String soPath = String.format("%s/lib", context.getApplicationInfo().dataDir);
                    String installed_so_file_path = String.format("%s/%s", soPath, SO_FILE_NAME);
                    if (VersionUtil.compareVersion(appSoVersion, P2P.this.getSoVersion(installed_so_file_path)) >= 0) {
                        Logger2.log("app download so version > installed");
                        String appDownloadedSoHash = Md5Util.fileMd5(appDownloadedSoPath);
                        // The stored md5 is compared case-insensitively with the file's hash. A
                        // mismatch falls back to the installed library.
                        if (appDownloadedSoHash.toUpperCase().equals(appDownloadedSoMd5.toUpperCase())) {
                            appVersionHighter = true;
                        } else {
                            Logger2.log("app downloaded" + appDownloadedSoPath + " md5=" + appDownloadedSoHash.toUpperCase() + " expected=" + appDownloadedSoMd5.toUpperCase());
                        }
                    }
                } else {
                    Logger2.log(String.format("app downloaded %s not exit", appDownloadedSoPath));
                }

                // A null loadedSoPath records that the installed library was chosen.
                // cleanOldSoFiles relies on that.
                if (appVersionHighter) {
                    Logger2.log("load app downloaded library");
                    System.load(appDownloadedSoPath);
                    loadedSoPath = appDownloadedSoPath;
                } else {
                    Logger2.log("load installed library");
                    DynamicSoLauncher.loadLibrary("jni-kernel");
                    loadedSoPath = null;
                }
                return true;
            } else {
                String updateSo = String.format("%s/%s", getAppDataDir(), SO_FILE_NAME);
                boolean soFileValid = false;
                String soVersion = "0.0.0.0";
                File soFile = new File(updateSo);
                if (soFile.exists()) {
                    soVersion = getSoVersion(updateSo);
                    // The update file is accepted only when VersionUtil.compareVersionParts, given
                    // JAR_VERSION and a part count of 3, returns 0.
                    soFileValid = (0 == VersionUtil.compareVersionParts(soVersion, JAR_VERSION, 3));

                    Logger2.log(String.format("%s match jar: + %b", updateSo, soFileValid));
                } else {
                    Logger2.log(String.format("%s not exits", soFile));
                }

                boolean versionHighter = false;
                // Even a matching update file is loaded only if its version is not lower than the
                // installed copy's.
                if (soFileValid) {
                    String soPath = String.format("%s/lib", context.getApplicationInfo().dataDir);
                    String installed_so_file_path = String.format("%s/%s", soPath, SO_FILE_NAME);
                    if (VersionUtil.compareVersion(soVersion, P2P.this.getSoVersion(installed_so_file_path)) >= 0) {
                        versionHighter = true;
                    }
                } else {
                    Logger2.log(String.format("so version %s not match jar version %s", soVersion, JAR_VERSION));
                }

                if (versionHighter) {
                    Logger2.log("load update library");
                    System.load(updateSo);
                    loadedSoPath = updateSo;
                } else {
                    Logger2.log("load installed library");
                    DynamicSoLauncher.loadLibrary("jni-kernel");
                    loadedSoPath = null;
                }
                // This native call runs right after a load, so it also checks that the loaded
                // library answers.
                Logger2.log("load kernel version:" + P2P.this.nativeGetVersion());
                return true;
            }
        }

        /**
         * Replaces the path and md5 inside the existing "so-update" block, or inside a new block
         * when none can be read, and writes update.cfg. It then prunes old prefixed files next to
         * a non-null path.
         */
        public void saveAppDownloadedSo(String filePath, String md5) {
            Logger2.log("SoManager:setAppDownloadedSoPath|path=" + filePath + ";md5=" + md5);
            JSONObject update_config = readJsonObjectFromFile(configPath, true);
            if (update_config == null) {
                update_config = new JSONObject();
            }
            JSONObject soUpdate;
            try {
                // getJSONObject throws when the block is absent, and the catch starts a fresh
                // block. That keeps the "use-app-downloaded-so" value whenever a block already
                // exists.
                soUpdate = update_config.getJSONObject("so-update");
                update_config.remove("so-udpate");
                soUpdate.remove("app-downloaded-so-path");
                soUpdate.remove("app-downloaded-so-md5");
            } catch (Exception e) {
                soUpdate = new JSONObject();
            }
            try {
                soUpdate.put("app-downloaded-so-path", filePath);
                soUpdate.put("app-downloaded-so-md5", md5);
                update_config.put("so-update", soUpdate);
                writeJsonObjectToFile(configPath, update_config, true);
            } catch (Exception e) {
                Logger2.log(String.format("put %s into update.cfg failed", filePath));
            }

            if (filePath != null) {
                cleanOldSoFiles(filePath);
            }
        }

        /**
         * Replaces only the "use-app-downloaded-so" flag in update.cfg and keeps the stored path
         * and md5.
         */
        public void saveUseAppDownloadedSo(boolean isSet) {
            Logger2.log("SoManager:setUseAppDownloadedSoConfig|set=" + isSet);
            JSONObject update_config = readJsonObjectFromFile(configPath, true);
            if (update_config == null) {
                update_config = new JSONObject();
            }
            JSONObject soUpdate;
            try {
                soUpdate = update_config.getJSONObject("so-update");
                update_config.remove("so-udpate");
                soUpdate.remove("use-app-downloaded-so");
            } catch (Exception e) {
                soUpdate = new JSONObject();
            }
            try {
                soUpdate.put("use-app-downloaded-so", isSet);
                update_config.put("so-update", soUpdate);
                writeJsonObjectToFile(configPath, update_config, true);
            } catch (Exception e) {
                Logger2.log(String.format("set %s into update.cfg failed", isSet));
            }
        }

        public void updateOnWifi() {
            if (!useAppDownloadedSo) {
                P2P.getInstance().update();
            }
        }
    }

    /**
     * Listens for CONNECTIVITY_ACTION on the given context. Any Throwable from handling a
     * broadcast goes to the crash handler, so it never escapes onReceive.
     */
    private void registerMonitor(final Context context) {
        adapterListener = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                try {
                    onAdapterChanged(context, intent);
                } catch (Throwable e) {
                    GaeaExceptionCatcher.handler(e);
                }
            }

        };
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(adapterListener, intentFilter);
    }

    /**
     * Does nothing when no receiver is registered. Otherwise it unregisters the receiver from the
     * current context and clears both the receiver and the context.
     */
    private void unregisterMonitor() {
        if (adapterListener == null) {
            return;
        }
        context.unregisterReceiver(adapterListener);
        context = null;
        adapterListener = null;
    }

    /**
     * Pushes NETWORK_TYPE only when the type changed. For example, WIFI followed by a MOBILE
     * broadcast calls setParameter with "MOBILE", which updates the map, so a second MOBILE
     * broadcast is ignored.
     */
    private void onAdapterChanged(final Context context, final Intent intent) {
        final String netType = testNetwork();
        if (netType.equals(parameterMap.get(Key.NETWORK_TYPE))) {
            return;
        } else {
            Logger2.log(String.format("AdapterChangedDetected:%s", netType));
            setParameter(Key.NETWORK_TYPE, netType);
        }
    }

    /**
     * Returns null when the file is missing (and creates it empty), when reading fails, or when
     * the text is not valid JSON. Callers treat null as "no config".
     */
    protected JSONObject readJsonObjectFromFile(String filePath, boolean encrypt) {
        File jsonFile = new File(filePath);
        try {
            // The empty file created here parses as invalid JSON on the next read, so that read
            // also returns null.
            if (!jsonFile.exists()) {
                jsonFile.createNewFile();
                Logger2.log("json file not exist:" + filePath);
                return null;
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
            return null;
        }
        FileInputStream fis;
        ByteArrayOutputStream os;
        try {
            os = new ByteArrayOutputStream();
            fis = new FileInputStream(filePath);
            byte[] bytes = new byte[1024];
            int n;
            while ((n = fis.read(bytes)) > 0) {
                os.write(bytes, 0, n);
            }
            fis.close();
            os.close();
            byte output1[] = os.toByteArray();
            String output = null;
            // With encrypt set, the raw bytes are passed through DataCodec.decode and turned into
            // a String with the platform default charset.
            if (encrypt) {
                byte output_decrypt[] = DataCodec.decode(os.toByteArray());
                output = new String(output_decrypt);
            } else {
                output = os.toString();
            }
            return new JSONObject(output);
        } catch (Exception ex) {
            Logger2.logException(ex);
            return null;
        }
    }

    /**
     * Writes json as plain text, or as DataCodec-encoded bytes when encrypt is set. Any exception
     * is only logged, so callers cannot tell that a write failed.
     */
    protected void writeJsonObjectToFile(String filePath, JSONObject json, boolean encrypt) {
        File jsonFile = new File(filePath);
        try {
            if (!jsonFile.exists()) {
                jsonFile.createNewFile();
            }

            if (!encrypt) {
                FileWriter fileWriter = new FileWriter(jsonFile);
                fileWriter.write(json.toString());
                fileWriter.flush();
                fileWriter.close();
            } else {
                byte output[] = DataCodec.encode(json.toString().getBytes());
                byte decrypt[] = DataCodec.decode(output);
                Logger2.log("jsonString:" + json.toString());
                FileOutputStream out = new FileOutputStream(jsonFile);
                out.write(output);
                out.flush();
                out.close();
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
        }
    }

    private String getSoVersion(String soFilePath) {
        try {
            SoNameReader soNameReader = new SoNameReader();
            String soName = soNameReader.readSoName(soFilePath);
            if (soName.equals(SO_FILE_NAME)) {
                Logger2.log(soFilePath + " soname has no version");
                return "0.0.0.0";
            }
            String soVersion = soName.substring(17);
            Logger2.log("soversion = " + soVersion);
            if (soVersion.length() == 0) {
                Logger2.log(soFilePath + " soname has no version");
                return "0.0.0.0";
            }
            return soVersion;
        }
        catch (Exception ex) {
            Logger2.logException(ex);
            Logger2.log(String.format("%s readelf failed", soFilePath));
            return "0.0.0.0";
        }
    }

    /**
     * Loads clientInfo.txt as plain JSON, or starts a new object when the file is missing or
     * invalid. It sets "version" to content and writes the file back.
     */
    private void writeVersionFile(String content) {
        String path = String.format("%s/%s", getAppDataDir(), VERSION_FILE_NAME);
        JSONObject json = null;
        try {
            json = readJsonObjectFromFile(path, false);
            if (json == null) {
                json = new JSONObject();
            }
            if (json.has("version")) {
                json.remove("version");
            }
            json.put("version", content);
        } catch (Exception ex) {
            Logger2.logException(ex);
            json = null;
        }
        writeJsonObjectToFile(path, json, false);
    }

    public String readVersionFile() {
        String path = String.format("%s/%s", getAppDataDir(), VERSION_FILE_NAME);
        try {
            JSONObject json = readJsonObjectFromFile(path, false);
            if (json == null) {
                return "0.0.0.1";
            }
            String version = json.getString("version");
            return version;
        } catch (Exception ex) {
            Logger2.logException(ex);
            return "0.0.0.0";
        }
    }

    /**
     * The static methods below call the singleton's instance methods.
     */
    public static String staticGetAppDataDir() {
        return getInstance().getAppDataDir();
    }

    public static boolean staticGetDebugMode() {
        return getInstance().getDebugMode();
    }

    public static boolean staticFileExist(String path) {
        return getInstance().fileExist(path);
    }

    public static int staticOpenFile(String path, String mode) {
        return getInstance().openFile(path, mode);
    }

    public static int staticRemoveFile(String path) {
        return getInstance().removeFile(path);
    }

    public static long staticDiskSpareSpace(String path) {
        return getInstance().diskSpareSpace(path);
    }

    public static String staticGetAppDownloadPath() {
        return getInstance().getAppDownloadPath();
    }

    public static String staticGetMacAddress() {
        return getInstance().getMacAddress();
    }

    /**
     * Returns the Wi-Fi MAC reported by WifiInfo, or the all-zero placeholder when it is null or
     * any call throws, including with a null context.
     */
    private String getMacAddress() {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String wlanMac = info.getMacAddress();
            if (wlanMac == null) {
                wlanMac = "00:00:00:00:00:00";
            }
            return wlanMac;
        }
        catch (Exception ex) {
            Logger2.logException(ex);
            return "00:00:00:00:00:00";
        }
    }

    public static String staticGetMembershipType() {
        return getInstance().getMembershipType();
    }

    public static String staticGetMinosAgentLib() {
        return getInstance().getMinosAgentLib();
    }

    public static void staticReport(String data) {
        getInstance().report(data);
    }

    public static void staticMazuLog(final int level, final String fileName, final String lineNo, final String info) {
        getInstance().mazuLog(level, fileName, lineNo, info);
    }

    public static String staticMazuGetRandomLogId() {
        return getInstance().mazuGetRandomLogId();
    }

    /**
     * Writes to update.cfg straight away when the manager exists. Otherwise it buffers the value
     * for loadKernel. The value currently in use changes only on the next loadConfig.
     */
    public synchronized void setUseAppDownloadedSo(boolean set) {
        Logger2.log("setUseAppDownloadedSo|set="+set);
        if (soManager != null) {
            soManager.saveUseAppDownloadedSo(set);
        } else {
            appUpdateSoPendingEnableSet = true;
            appUpdateSoPendingEnableValue = set;
        }
    }

    /**
     * Buffers path and md5 the same way until the manager exists. A later buffered call overwrites
     * the earlier one.
     */
    public synchronized void setAppDownloadedSoPath(String path, String md5) {
        Logger2.log("setAppDownloadedSoPath|path=" + path + ";md5="+md5);
        if (soManager != null) {
            soManager.saveAppDownloadedSo(path, md5);
        } else {
            appUpdateSoPendingPathSet = true;
            appUpdateSoPendingPathValue = path;
            appUpdateSoPendingMd5Value = md5;
        }
    }

    /**
     * Without this callback the four file helpers below return their failure values: -1, -1, false
     * and 0.
     */
    public void setFileCallbackImpl(FileCallback fileCallbackImpl) {
        this.fileCallbackImpl = fileCallbackImpl;
    }

    /**
     * Returns the callback's deleteFile result, or -1 when no callback is set or it throws.
     */
    private int removeFile(final String path) {
        if (this.fileCallbackImpl == null) {
            return -1;
        }

        int errorNo = -1;
        try {
            errorNo = this.fileCallbackImpl.deleteFile(path);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return errorNo;
    }

    /**
     * Returns whatever fileCallbackImpl.copyFile returns for path and mode, or -1 when no callback
     * is set or it throws.
     */
    private int openFile(final String path, final String mode) {
        if (this.fileCallbackImpl == null) {
            return -1;
        }

        int fileDescriptor = -1;
        try {
            fileDescriptor = this.fileCallbackImpl.copyFile(path, mode);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return fileDescriptor;
    }

    /**
     * Returns fileCallbackImpl.isFileValid for the path, or false when no callback is set or it
     * throws.
     */
    private boolean fileExist(final String path) {
        if (this.fileCallbackImpl == null) {
            return false;
        }

        boolean exist = false;
        try {
            exist =  this.fileCallbackImpl.isFileValid(path);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return exist;
    }

    /**
     * Returns fileCallbackImpl.getFileSize for the path, or 0 when no callback is set or it
     * throws.
     */
    private long diskSpareSpace(final String path) {
        if (this.fileCallbackImpl == null) {
            return 0L;
        }

        long diskSpareSpace = 0;
        try {
            diskSpareSpace = this.fileCallbackImpl.getFileSize(path);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return diskSpareSpace;
    }

    /**
     * Reads the logger's flag directly, not DEBUG_MODE in the map, though logOn and logOff keep
     * both in step.
     */
    private boolean getDebugMode() {
        return  Logger2.getInstance().isDebugMode();
    }
}
