package com.cyviren.compass.statistics.reporting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.base.request.ApiRequestBuilder;
import com.cyviren.compass.statistics.activation.ActivateResultParser;
import com.cyviren.compass.statistics.activation.io.model.ReportUserResponse;
import com.jaldevel.drive.base.network.BaseNetworkApi;
import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;

import java.io.IOException;

import org.json.JSONException;

/**
 * Reports one kind of user activity (the intent's ACTIVE_ACTION_TYPE) to the server; the answer
 * goes through {@link ActivateResultParser}, which keeps the day of the report under that type.
 * The receiver gets 1 on success, 2 (with the error) otherwise.
 */
class ActiveReportTask extends TimedJob {

    private final ResultReceiver resultReceiver;
    private final String secretKey;
    private final String accessToken;
    private final String activeType;

    ActiveReportTask(Context context, Intent intent, ResultReceiver resultReceiver, String secretKey,
                     String accessToken) {
        this("ActiveReportTask", resultReceiver, secretKey, accessToken,
                intent == null ? null : intent.getStringExtra("com.jaldevel.drive.extra.ACTIVE_ACTION_TYPE"));
    }

    protected ActiveReportTask(String name, ResultReceiver resultReceiver, String secretKey, String accessToken,
                               String activeType) {
        super(name);
        this.resultReceiver = resultReceiver;
        this.secretKey = secretKey;
        this.accessToken = accessToken;
        this.activeType = activeType;
    }

    @Override
    protected void performExecute() {
        long startTime = System.currentTimeMillis();
        try {
            NetParams params = new NetParams();
            if (activeType != null) {
                params.add("action", activeType);
            }
            BaseNetworkApi api = new BaseNetworkApi(secretKey, accessToken);
            ReportUserResponse response = new ApiRequestBuilder<ReportUserResponse>().execute(
                    api.buildPostRequest(AppConfig.getApiHost() + "report/user", params),
                    new ActivateResultParser(activeType, startTime));
            onReported(response);
            if (resultReceiver != null) {
                resultReceiver.send(1, Bundle.EMPTY);
            }
        } catch (RemoteException e) {
            ServiceHelper.sendRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, resultReceiver);
        } catch (JSONException e) {
            if (resultReceiver != null) {
                resultReceiver.send(2, Bundle.EMPTY);
            }
        }
    }

    /** Called with the server's good answer, before the receiver hears of it. */
    protected void onReported(ReportUserResponse response) {
    }
}
