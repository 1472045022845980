/*
 * Builds HTTP requests for share-link operations and hands each one to ApiRequestBuilder with a
 * parser that turns the reply into a typed result. Captcha, short-URL lookup and user-info calls
 * go to AppConfig's API host. Listing, share creation and password verification go to its share
 * host. The file-listing methods sign each request by hashing share id, user id,
 * AppConstants.signKey and a timestamp in seconds, then choose a query template by whether sekey
 * is present and how the folder is addressed. The class declares no fields, and every network,
 * key-store or JSON failure reaches the caller as a checked exception.
 */
package com.cyviren.compass.sharelink.api;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.jaldevel.drive.base.network.BaseNetworkApi;
import com.jaldevel.drive.base.network.parser.BaseSimpleResultParser;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.config.AppConstants;
import com.jaldevel.drive.kernel.util.encode.EncodeUtils;
import com.cyviren.compass.account.io.model.UserInfoBean;
import com.cyviren.compass.base.request.ApiRequestBuilder;
import com.cyviren.compass.business.core.utils.PositiveLongKt;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.sharelink.api.parser.CaptchaParser;
import com.cyviren.compass.sharelink.api.parser.ChainShareParser;
import com.cyviren.compass.sharelink.api.parser.GetUserInfoParser;
import com.cyviren.compass.sharelink.api.parser.ShareListParser;
import com.cyviren.compass.sharelink.api.parser.ShareParser;
import com.cyviren.compass.sharelink.io.model.ChainShareResponse;
import com.cyviren.compass.sharelink.io.model.ChainVerifyResponse;
import com.cyviren.compass.sharelink.io.model.GetCaptchaResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 关于分享链接接口
 */
public class ShareLinkApi extends BaseNetworkApi {

    public ShareLinkApi(final String shareApi, final String randomKey) {
        super(shareApi, randomKey);
    }

    public GetCaptchaResponse getCaptcha(final String product)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            IOException, JSONException, RemoteException {
        // When product is null or empty the "prod" field is left out of the form entirely rather
        // than sent blank.
        String userApiUrl = AppConfig.getApiHost() + "getcaptcha";
        NetParams params = new NetParams();
        params.add("appid", AppConstants.getAppId());
        if (!TextUtils.isEmpty(product)) {
            params.add("prod", product);
        }

        // Sent as a POST with the form fields in the body; CaptchaParser builds the
        // GetCaptchaResponse from the reply.
        return new ApiRequestBuilder<GetCaptchaResponse>()
                .execute(buildPostRequest(userApiUrl, params),
                        new CaptchaParser());
    }

    public ChainShareResponse getShareInfoByShortUrl(final String shortUrl)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            IOException, JSONException, RemoteException {
        // shortUrl is inserted as given after a literal "1", so "abc" becomes shorturl=1abc.
        String getShareDetailUrl = AppConfig.getApiHost()
                + String.format("shorturlinfo?type=0&root=1&shorturl=1%s", shortUrl);
        return new ApiRequestBuilder<ChainShareResponse>()
                .execute(buildGetRequest(getShareDetailUrl), new ChainShareParser());
    }

    public ChainShareResponse getShareInfoById(final String shareId, final String userId, final String suk)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            IOException, JSONException, RemoteException {
        // All three values are inserted as given into shareid, uk and spd, without URL encoding.
        String getShareDetailUrl = AppConfig.getApiHost()
                + String.format("shorturlinfo?type=0&root=1&shareid=%s&uk=%s&spd=%s", shareId, userId, suk);
        return new ApiRequestBuilder<ChainShareResponse>()
                .execute(buildGetRequest(getShareDetailUrl), new ChainShareParser());
    }

    public ArrayList<CloudFile> getShareFileList(final String dir,
                                                 final int page, final String userId,
                                                 final String shareId,
                                                 final String sekey,
                                                 final String fid,
                                                 final int shareType)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            IOException, JSONException, RemoteException {
        //获取目录下的文件
        long timestamp = System.currentTimeMillis() / 1000;
        // Signed string is "shareId_userId_signKey_timestamp". The timestamp is in seconds, so
        // 12345678 ms gives 12345, and the same value is sent as the timestamp parameter so the
        // query matches what was hashed.
        String sign = EncodeUtils.hash(shareId + "_" + userId + "_" + AppConstants.signKey + "_" + timestamp);
        String getListUrl;
        // Four templates come from two choices: whether sekey is sent, and whether the folder is
        // addressed by fid or by dir.
        if (!TextUtils.isEmpty(sekey)) {
            // When fid is accepted, the folder is addressed by fid with needsublist=1 and dir is
            // ignored. Otherwise dir is Uri-encoded, so "/a b" becomes "%2Fa%20b".
            if (PositiveLongKt.isPositiveLong(fid)) {
                getListUrl = AppConfig.getShareHost()
                        + String.format("list?shareid=%s&uk=%s&fid=%s&page=%s&needsublist=1&sekey=" +
                        "%s&sign=%s&timestamp=%s&share_type=%d", shareId, userId, fid, page,
                        sekey, sign, timestamp, shareType);
            } else {
                getListUrl = AppConfig.getShareHost()
                        + String.format("list?shareid=%s&uk=%s&dir=%s&page=%s&sekey=%s&sign=%s&timestamp=%s" +
                                "&share_type=%d",
                        shareId, userId, Uri.encode(dir), page, sekey, sign, timestamp, shareType);
            }
        } else {
            if (PositiveLongKt.isPositiveLong(fid)) {
                getListUrl = AppConfig.getShareHost()
                        + String.format("list?shareid=%s&uk=%s&fid=%s&page=%s&needsublist=1&sign=%s" +
                        "&timestamp=%s&share_type=%d", shareId, userId, fid, page, sign, timestamp, shareType);
            } else {
                getListUrl = AppConfig.getShareHost()
                        + String.format("list?shareid=%s&uk=%s&dir=%s&page=%s&sign=%s&timestamp=%s&share_type=%d",
                        shareId, userId, Uri.encode(dir), page, sign, timestamp, shareType);
            }
        }

        // The parser's List result is cast to ArrayList to match this method's declared return
        // type.
        return (ArrayList<CloudFile>) new ApiRequestBuilder<List<CloudFile>>()
                .execute(buildGetRequestWithParams(getListUrl,
                        null), new ShareListParser());
    }

    public List<CloudFile> getFileListByPath(final String userId,
                                             final String sid,
                                             final String fid,
                                             final String path,
                                             final String sekey)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            IOException, JSONException, RemoteException {
        //获取目录下的文件
        long timestamp = System.currentTimeMillis() / 1000;
        // Same signing scheme as getShareFileList, with sid in place of shareId.
        String sign = EncodeUtils.hash(sid + "_" + userId + "_" + AppConstants.signKey + "_" + timestamp);
        String getListUrl;
        // fid is sent as given, whatever its value, alongside the Uri-encoded path. Unlike
        // getShareFileList, no page or share_type is sent.
        if (TextUtils.isEmpty(sekey)) {
            getListUrl = AppConfig.getShareHost()
                    + String.format("list?shareid=%s&uk=%s&fid=%s&path=%s&sign=%s" +
                    "&timestamp=%s", sid, userId, fid, Uri.encode(path), sign, timestamp);
        } else {
            getListUrl = AppConfig.getShareHost()
                    + String.format("list?shareid=%s&uk=%s&fid=%s&path=%s&sekey=%s&sign=%s" +
                    "&timestamp=%s", sid, userId, fid, Uri.encode(path), sekey, sign, timestamp);
        }

        return new ApiRequestBuilder<List<CloudFile>>()
                .execute(buildGetRequestWithParams(getListUrl,
                        null), new ShareListParser());

    }

    public List<CloudFile> getRootFileList(final String userId, final String shareId, final String sekey,
                                           final int shareType)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            IOException, JSONException, RemoteException {
        //获取目录下的文件
        long timestamp = System.currentTimeMillis() / 1000;
        // Same signing scheme as the other list calls.
        String sign = EncodeUtils.hash(shareId + "_" + userId + "_" + AppConstants.signKey + "_" + timestamp);
        String getListUrl;
        if (TextUtils.isEmpty(sekey)) {
            // root=1 asks for the top of the share, so neither fid nor dir is sent, and no page is
            // given.
            getListUrl = AppConfig.getShareHost()
                    + String.format("list?shareid=%s&uk=%s&root=1&sign=%s&timestamp=%s&share_type=%d", shareId,
                    userId, sign, timestamp, shareType);
        } else {
            getListUrl = AppConfig.getShareHost()
                    + String.format("list?shareid=%s&uk=%s&root=1&sekey=%s&sign=%s&timestamp=%s&share_type=%d",
                    shareId,
                    userId, sekey, sign, timestamp, shareType);
        }

        return new ApiRequestBuilder<List<CloudFile>>()
                .execute(buildGetRequestWithParams(getListUrl,
                        null), new ShareListParser());
    }

    public List<CloudFile> getDlnaFileList(final String userId,
                                           final String shareId,
                                           final String fid,
                                           final String sekey)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            IOException, JSONException, RemoteException {
        //获取目录下的文件
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = EncodeUtils.hash(shareId + "_" + userId + "_" + AppConstants.signKey + "_" + timestamp);

        String getListUrl;
        if (TextUtils.isEmpty(sekey)) {
            // Same query shape as a fid lookup, with origin=dlna appended; fid is not checked
            // before use.
            getListUrl = AppConfig.getShareHost()
                    + String.format("list?shareid=%s&uk=%s&fid=%s&sign=%s&timestamp=%s" +
                            "&origin=dlna",
                    shareId, userId, fid, sign, timestamp);
        } else {
            getListUrl = AppConfig.getShareHost()
                    + String.format("list?shareid=%s&uk=%s&fid=%s&sekey=%s&sign=%s&timestamp=%s" +
                            "&origin=dlna",
                    shareId, userId, fid, sekey, sign, timestamp);
        }

        return new ApiRequestBuilder<List<CloudFile>>()
                .execute(buildGetRequestWithParams(getListUrl,
                        null), new ShareListParser());
    }

    public ArrayList<UserInfoBean> getUserInfos(final long[] userList, final boolean needRelation)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            IOException, JSONException, RemoteException {
        // A null or empty array returns null without any request, so callers get null rather than
        // an empty list.
        if (userList == null || userList.length == 0) {
            return null;
        }

        String getUserInfoUrl = AppConfig.getApiHost() + "user/getinfo";
        // Ids are sent as one JSON array string, so {12, 34} becomes "[12,34]".
        JSONArray array = new JSONArray();
        for (long id : userList) {
            array.put(id);
        }

        NetParams params = new NetParams();
        params.add("app_id", AppConstants.getAppId());
        params.add("app_name", "synetor");
        params.add("user_list", array.toString());
        // The boolean is sent as "1" or "0".
        if (needRelation) {
            params.add("need_relation", String.valueOf(1));
        } else {
            params.add("need_relation", String.valueOf(0));
        }

        // The parser also receives accountToken, which comes from the base class.
        return new ApiRequestBuilder<ArrayList<UserInfoBean>>()
                .execute(buildPostRequest(getUserInfoUrl,
                        params),
                        new GetUserInfoParser(accountToken));
    }

    /**
     * @param period 取值0~30，超出范围时不传
     */
    public Bundle setShareParams(final List<String> fileList,
                                 final int schannel,
                                 final List<String> channelList,
                                 final String pwd,
                                 @IntRange(from = 0, to = 30) final int period,
                                 final int shareType)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            IOException, JSONException, RemoteException {

        final String shareUrl = AppConfig.getShareHost() + "pset";
        NetParams params = new NetParams();
        // File paths go as one JSON array string, so ["/a", "/b"] is sent as ["/a","/b"].
        params.add("path_list", new JSONArray(fileList).toString());

        // 亲属卡
        if (5 == schannel) {
            // Channel 5 is never sent as 5: it becomes schannel 0 plus is_card=1. Any other value
            // is sent unchanged.
            params.add("schannel", "0");
            params.add("is_card", "1");
        } else {
            params.add("schannel", String.valueOf(schannel));
        }

        params.add("channel_list", new JSONArray(channelList).toString()); // nullable
        // 设置有限期
        if (0 <= period && 30 >= period) {
            // @IntRange is only a lint hint, so this check does the work. A value like -1 or 31
            // leaves period out of the request.
            params.add("period", String.valueOf(period));
        }
        // With an empty or null password, no "pwd" field is sent.
        if (!TextUtils.isEmpty(pwd)) {
            params.add("pwd", pwd);
        }
        // A negative shareType, such as -1, leaves share_type out of the request.
        if (0 <= shareType) {
            params.add("share_type", Integer.toString(shareType));
        }
        // ShareParser turns the reply into a Bundle.
        return new ApiRequestBuilder<Bundle>()
                .execute(buildPostRequest(shareUrl, params),
                        new ShareParser());
    }

    /**
     * 验证分享密码
     *
     * @param pwd   密码
     * @param shareId 分享ID
     * @param userId   业务账号
     * @param vcode 验证时输入的验证码
     * @param vcodeStr 验证码对应的参数
     */
    public ChainVerifyResponse verifyShareCode(final String pwd, final String shareId,
                                               final String userId, final String vcode,
                                               final String vcodeStr)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            IOException, JSONException, RemoteException {
        // Unlike the list calls, shareId and userId are Uri-encoded here. The secret values go in
        // the POST body instead of the URL.
        String url = AppConfig.getShareHost()
                + String.format("verify?shareid=%s&" +
                "uk=%s", Uri.encode(shareId), Uri.encode(userId));
        NetParams params = new NetParams();
        params.add("pwd", pwd);
        params.add("vcode", vcode);
        params.add("vcode_str", vcodeStr);
        // A fresh ChainVerifyResponse is created on each call and handed to the simple result
        // parser to be filled.
        return new ApiRequestBuilder<ChainVerifyResponse>().execute(buildPostRequest(url,
                params), new BaseSimpleResultParser<>(new ChainVerifyResponse()));
    }
}
