package com.jaldevel.drive.kernel.architecture.net;

import android.content.Context;
import android.net.Uri;

import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.config.AppConstants;
import com.jaldevel.drive.kernel.locale.LocaleUtils;
import com.jaldevel.drive.kernel.util.encode.EncodeUtil;

import java.util.UUID;

/**
 * The parameters every request carries: who the client is (type, channel, version, device) and
 * its network, which {@link #refresh()} reads again after a network change.
 */
public final class RequestCommonParams {

    private static volatile String networkType;

    private RequestCommonParams() {
    }

    public static String getUserAgent() {
        return AppConstants.USER_AGENT;
    }

    public static String getClientType() {
        return AppConstants.getClientType();
    }

    public static String getChannel() {
        return AppConstants.CHANNEL;
    }

    public static String getDeviceToken() {
        return AppConstants.DEVUID;
    }

    /** The client's token: the MD5 of the device id with the package name. */
    public static String getClientToken() {
        return EncodeUtil.encode(AppConstants.DEVUID + AppConstants.PACKAGE_NAME);
    }

    /** A new id for each call, to tell requests apart in logs. */
    public static String getLogId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getNetworkType() {
        String type = networkType;
        if (type == null) {
            refresh();
            type = networkType;
        }
        return type;
    }

    /** Reads the network type again. */
    public static void refresh() {
        Context context = BaseShellApplication.getInstance();
        networkType = context == null ? "none" : NetworkUtils.getNetworkType(context);
    }

    /** The origin of the URL ("https://host/"), sent as Referer; null when it has none. */
    public static String getReferer(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        return uri.getScheme() + "://" + uri.getHost() + "/";
    }

    public static NetParams getParams() {
        NetParams params = new NetParams();
        params.put("clienttype", getClientType());
        params.put("channel", getChannel());
        params.put("version", AppConstants.VERSION_NAME);
        params.put("devuid", getDeviceToken());
        params.put("lang", LocaleUtils.getRequestLanguage());
        params.put("network_type", getNetworkType());
        return params;
    }

    /** The common parameters as query text, e.g. for a problem report. */
    public static String getParamsText() {
        return getParams().toString();
    }
}
