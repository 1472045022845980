/*
 * Sends a single query_sinfo request to the cloud_dl service endpoint and returns the parsed
 * reply. querySInfo sets the method, the app id, the fixed app name, the caller's path and a
 * numeric type. It posts them through the inherited request call and passes the result to
 * QuerySInfoParser. The constructor only forwards its two values to BaseNetworkApi.
 */
package com.cyviren.compass.clouddl.network;

import com.jaldevel.drive.base.network.BaseNetworkApi;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.config.AppConstants;
import com.cyviren.compass.base.request.ApiRequestBuilder;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.offlinedownload.io.model.QuerySInfoResponse;
import com.cyviren.compass.offlinedownload.parser.QuerySInfoParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class QuerySInfoClient extends BaseNetworkApi {
    public QuerySInfoClient(final String bdstoken, String uk) {
        super(bdstoken, uk);
    }

    /**
     * sourceUrl is sent under the key source_path, not source_url, and neither argument is
     * checked. fileType goes out as a decimal string, so 2 becomes "2".
     */
    public QuerySInfoResponse querySInfo(final String sourceUrl, final int fileType) throws KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, IOException, JSONException, RemoteException {
        String apiUrl = AppConfig.getApiBaseUrl() + "2.0/services/cloud_dl";
        NetParams params = new NetParams();
        params.put("method", "query_sinfo");
        params.put("app_id", AppConstants.getAppId());
        params.put("app_name", "moder");
        params.put("source_path", sourceUrl);
        params.put("type", String.valueOf(fileType));

        QuerySInfoParser parser = new QuerySInfoParser();
        return new ApiRequestBuilder<QuerySInfoResponse>().parseResponse(request(apiUrl, params), parser);
    }
}
