/*
 * Picks a server for a job from a server list shared by all instances. The list always ends with a
 * local entry built from the default host. A LocateRequest refreshes it only after the cached
 * expiry has passed, and a successful refresh also stores the reported client IP and resets every
 * attempt counter. nextServer keeps, per id, a pair of server index and attempts at that index.
 * Each server gets two tries before the id moves on, and null is returned once the index passes
 * the end of the list.
 */
package com.cyviren.compass.transfer.transmitter.locate;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.jaldevel.drive.kernel.architecture.config.ConfigStore;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.server.locate.LocateRequest;
import com.cyviren.compass.transfer.io.model.LocateUploadResponse;
import com.cyviren.compass.transfer.io.model.ServerEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.core.app.base.http.config.ListThrottleConfig;

import org.json.JSONException;

/**
 * Description:服务器分配逻辑
 */
public class ServerLocator {

    /**
     * Static, so every ServerLocator shares one list; it is read and replaced only while holding
     * serversLock.
     */
    private static List<ServerEntry> servers;

    private static final Object serversLock = new Object();

    private final ListThrottleConfig settings;

    private final static Map<String, Pair<Integer, Integer>> attemptCounts =
            Collections.synchronizedMap(new HashMap<String, Pair<Integer, Integer>>());

    /**
     * Epoch milliseconds until which the list counts as fresh; it starts at 0, so the first
     * refresh always sends a request.
     */
    private static volatile long expireTime;

    public ServerLocator() {
        this.settings = ListThrottleConfig.getInstance();
        // Guarantees at least the local entry before any locate succeeds.
        ensureServerList();
    }

    //判断服务器是否有效
    private synchronized boolean isCacheValid() {
        //判断过期时间是否满足要求
        return expireTime >= System.currentTimeMillis();
    }

    //请求网络获取服务器列表
    private void refreshServers(String jobId, String urlRoot, @Nullable String path) {
        if (isCacheValid()) {
            return;
        }
        try {
            LocateUploadResponse localeResp = new LocateRequest(jobId, urlRoot).execute(path);
            // A null response or null server list leaves the list, counters and expiry unchanged,
            // so the next call requests again.
            if (localeResp == null) {
                return;
            }
            // 获取网络是否成功
            if (localeResp.servers == null) {
                return;
            }
            // 更新服务器列表
            synchronized (serversLock) {
                // The response's list becomes the shared list, with the local entry appended last
                // as the final fallback. Old indexes no longer match this list, which is why the
                // counters are cleared afterwards.
                servers = localeResp.servers;
                servers.add(createLocalServerEntry());
            }
            // 保存clientip
            saveClientIp(localeResp.clientIP);
            // 重置下载失败错误计数
            attemptCounts.clear();
            // 更新服务器过期时间
            updateExpireTime(localeResp.expire);
        } catch (JSONException e) {
            // On parse, I/O or remote failure, nothing is updated and the expiry stays in the
            // past, so the next call retries the request.
            e.getMessage();
        } catch (IOException e) {
            e.getMessage();
        } catch (RemoteException e) {
            e.getMessage();
        }
    }

    private ServerEntry createLocalServerEntry() {
        String protocol = settings.useHttps ? "https://" : "http://";
        String baseUrl = AppConfig.getDefaultHost();
        return new ServerEntry(protocol + baseUrl);
    }

    private void ensureServerList() {
        synchronized (serversLock) {
            if (CollectionUtils.isEmpty(servers)) {
                servers = new ArrayList<>();
                servers.add(createLocalServerEntry());
            }
        }
    }

    private synchronized void updateExpireTime(int expire) {
        // The expire value is in seconds: 300 becomes now plus 300000 ms. The product is computed
        // as an int, so values above 2147483 seconds overflow.
        expireTime = System.currentTimeMillis() + expire * 1000;
    }

    private void saveClientIp(String clientIp) {
        String info = "clientIp:" + clientIp;
        // A null or empty IP is ignored, and the store is written and committed only when the
        // value differs from the saved one.
        if (!TextUtils.isEmpty(clientIp)) {
            boolean changed = !TextUtils.equals(
                    ConfigStore.getInstance().getString("client_ip"),
                    clientIp
            );
            if (changed) {
                ConfigStore.getInstance().putString("client_ip", clientIp);
                ConfigStore.getInstance().commit();
            }
        }
    }

    //获取下一个服务器
    public ServerEntry nextServer(String id, boolean retry, String jobId, String urlRoot, @Nullable String path) {
        refreshServers(jobId, urlRoot, path);
        ensureServerList();
        Object idOrServer = id;
        // The first request for an id starts at index 0 with attempt count 1, whether or not retry
        // is set.
        if (!attemptCounts.containsKey(idOrServer)) {
            attemptCounts.put(((String) (idOrServer)), Pair.create(0, 1));
        } else if (retry) {
            Pair attempt = attemptCounts.get(idOrServer);
            // Trace of retries: (0,1) goes to (0,2), then (1,1), (1,2), (2,1). A call without
            // retry for a known id leaves the pair unchanged and returns the same server.
            if (((Integer) attempt.second).intValue() >= 2) {
                attemptCounts.put(((String) (idOrServer)), Pair.create(((Integer) attempt.first).intValue() + 1, 1));
            } else {
                attemptCounts.put(((String) (idOrServer)), Pair.create(((Integer) attempt.first).intValue(), ((Integer) attempt.second).intValue() + 1));
            }
        }
        Pair currentAttempt = attemptCounts.get(idOrServer);
        // The pair can be absent if a refresh cleared the counters after the put above; null is
        // returned then.
        if (currentAttempt == null) {
            idOrServer = null;
        } else {
            int serverIndex = ((Integer) currentAttempt.first).intValue();
            synchronized (serversLock) {
                int size = servers.size();
                // With three entries, index 3 is past the end, so the id is forgotten and null is
                // returned. A later call for that id starts again at index 0.
                if (serverIndex < size) {
                    idOrServer = servers.get(serverIndex);
                } else {
                    attemptCounts.remove(idOrServer);
                    idOrServer = null;
                }
            }
        }
        return ((ServerEntry) (idOrServer));
    }

}
