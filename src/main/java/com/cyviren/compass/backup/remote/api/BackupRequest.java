package com.cyviren.compass.backup.remote.api;

import android.util.Pair;

import com.jaldevel.drive.base.network.ApiCaller;
import com.jaldevel.drive.base.network.BaseNetworkApi;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.mediation.host.HostUrlMediator;
import com.cyviren.compass.backup.network.model.OldAlbumBackupConfBean;
import com.cyviren.compass.backup.response.parser.AlbumBackupResponseParser;
import com.cyviren.compass.backup.response.parser.OldAlbumBackupResponseParser;
import com.cyviren.compass.backup.response.parser.OldestAlbumBackupResponseParser;

import java.io.IOException;

import org.json.JSONException;

/**
 * The album backup records kept in the account's user config on the server: reading a key's
 * records into the local success tables, and saving a list of backed-up paths under a key.
 */
public class BackupRequest extends BaseNetworkApi {

    /** The oldest record format: ";;"-joined entries of photos and videos together. */
    private static final String KEY_OLDEST = "albumbackup";

    private final String account;

    public BackupRequest(String bduss, String ptoken) {
        super(bduss, ptoken);
        this.account = bduss;
    }

    /**
     * Reads every page of the key's records into the local success tables. first: the request
     * succeeded; second: the key holds records (false when the server answers that it has none).
     */
    public Pair<Boolean, Boolean> fetchUserConf(String key)
            throws RemoteException, IOException {
        try {
            if (KEY_OLDEST.equals(key)) {
                Boolean found = new ApiCaller<Boolean>().request(
                        buildPostRequests(userConfUrl("query"), queryParams(key, null)),
                        new OldestAlbumBackupResponseParser(account));
                return new Pair<>(true, Boolean.TRUE.equals(found));
            }
            String cursor = null;
            boolean found = false;
            while (true) {
                Pair<Boolean, OldAlbumBackupConfBean> page = new ApiCaller<Pair<Boolean, OldAlbumBackupConfBean>>()
                        .request(buildPostRequests(userConfUrl("query"), queryParams(key, cursor)),
                                new OldAlbumBackupResponseParser(account, key));
                if (page == null) {
                    return new Pair<>(false, found);
                }
                if (!page.first) {
                    return new Pair<>(true, found);
                }
                found = true;
                OldAlbumBackupConfBean bean = page.second;
                if (bean == null || !bean.hasMore() || bean.cursor == null || bean.cursor.equals(cursor)) {
                    return new Pair<>(true, true);
                }
                cursor = bean.cursor;
            }
        } catch (JSONException e) {
            return new Pair<>(false, false);
        }
    }

    /**
     * Saves the paths (a JSON array) under the key; on success they are also stored locally as
     * records the server holds.
     */
    public boolean saveUserConf(String key, String pathsJson) throws RemoteException, IOException {
        NetParams params = new NetParams();
        params.put("item_key", key);
        params.put("item_value", pathsJson);
        try {
            Boolean saved = new ApiCaller<Boolean>().request(
                    buildPostRequests(userConfUrl("set"), params),
                    new AlbumBackupResponseParser(account, key, pathsJson));
            return Boolean.TRUE.equals(saved);
        } catch (JSONException e) {
            return false;
        }
    }

    private static String userConfUrl(String method) {
        return HostUrlMediator.getBackupHost() + "userconf?method=" + method;
    }

    private static NetParams queryParams(String key, String cursor) {
        NetParams params = new NetParams();
        params.put("item_key", key);
        if (cursor != null) {
            params.put("cursor", cursor);
        }
        return params;
    }
}
