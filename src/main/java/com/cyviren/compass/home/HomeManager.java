/*
 * Client side of the home requests: each IHome method packs its arguments into an Intent, attaches
 * a LiveResultReceiver, hands the Intent to ContextKt.startService and returns the receiver's
 * LiveData at once. The action string selects the request in HomeService.onHandle, and argument
 * extras use keys of the form "__<type>__<name>" that onHandle reads back. Results arrive later
 * through the receiver, which reads them from the bundle key "com.torsavio.RESULT". The three
 * nested receiver classes do the same parsing for page tips, operation entries and records.
 */
package com.cyviren.compass.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;
import com.cyviren.compass.home.homecard.server.response.OperationEntriesResponse;
import com.cyviren.compass.home.homecard.server.response.PageTipsResponse;
import com.cyviren.compass.home.response.GetRecordResponse;
import com.cyviren.compass.home.response.ReceivedRecordResponse;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HomeManager implements IHome  {
    @NotNull
    private final Context context;

    /**
     * Each call builds its own Intent and receiver, so calls share no state besides this context.
     */
    public HomeManager(@NotNull Context context) {
        
      this.context = context;
    }

    @Override
    @NotNull
    public LiveData<Result<ReceivedRecordResponse>> fetchReceivedRecord() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive","com.cyviren.compass.service.Service"));
        // Anonymous receiver that turns the result bundle into the response; the class loader is
        // set first so the Parcelable can be unmarshalled into ReceivedRecordResponse.
        LiveResultReceiver<ReceivedRecordResponse> resultReceiver = new LiveResultReceiver<ReceivedRecordResponse>() {
            @Override
            protected ReceivedRecordResponse getData(Bundle resultData) {
                resultData.setClassLoader(ReceivedRecordResponse.class.getClassLoader());
                return (ReceivedRecordResponse) resultData.getParcelable("com.torsavio.RESULT");
            }
        };
        // The key joins the ResultReceiver class name with the field name; HomeService.onHandle
        // reads this exact key, so both sides must change together.
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.home.ACTION_GETRECEIVEDRECORD");
        intent.addCategory("HomeService");
        // Hands the intent to ContextKt.startService along with the package, a JobService class
        // name and the default job executor.
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());

                // Returned before any result exists; observers get a value once the service side
                // sends it to the receiver.
                return resultReceiver.asLiveData();
              }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> checkInviteCode(@NotNull String code,
        @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive","com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle resultData) {
                // getBoolean yields false when the key is absent, so a missing result reads as
                // false.
                return resultData.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.home.ACTION_CHECKINVITECODE");
        intent.addCategory("HomeService");
        // The key becomes "__java.lang.String__code": the type name in double underscores followed
        // by the parameter name, matching the lookup in onHandle.
        intent.putExtra("__java.lang.String__" + "code", code);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__"
                + "commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());

                return resultReceiver.asLiveData();
              }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> reportFission(@NotNull String code,
        @NotNull CommonParameters commonParameters) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive","com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle resultData) {
                return resultData.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        // Same extras as checkInviteCode; only the action differs, so onHandle routes it to
        // reportFission.
        intent.setAction("com.cyviren.compass.home.ACTION_FISSIONREPORT");
        intent.addCategory("HomeService");
        intent.putExtra("__java.lang.String__" + "code", code);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__"
                + "commonParameters", commonParameters);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());

                return resultReceiver.asLiveData();
              }

    @Override
    @Nullable
    public LiveData<Result<Boolean>> queryRecentFilesShow() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive","com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle resultData) {
                return resultData.getBoolean("com.torsavio.RESULT");
            }
        };
        // No arguments beyond the receiver; the action alone tells the service what to do.
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        intent.setAction("com.cyviren.compass.home.ACTION_QUERYRECENTFILESSHOW");
        intent.addCategory("HomeService");
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());

                return resultReceiver.asLiveData();
              }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> deleteHomeCard(@NotNull CommonParameters commonParameters,
        @NotNull String cardId, int type) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnetec.drive","com.cyviren.compass.service.Service"));
        LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
            @Override
            protected Boolean getData(Bundle resultData) {
                return resultData.getBoolean("com.torsavio.RESULT");
            }
        };
        intent.putExtra("android.os.ResultReceiverresultReceiver", resultReceiver);
        // The cardId and type extras below must use the key names onHandle reads, or
        // deleteHomeCard on the service side gets null and -1.
        intent.setAction("com.cyviren.compass.home.ACTION_DELETEHOMECARD");
        intent.addCategory("HomeService");
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__"
                + "commonParameters", commonParameters);
        intent.putExtra("__java.lang.String__" + "cardId", cardId);
        // Stored under "__int__type"; onHandle reads it back with a default of -1 when the extra
        // is missing.
        intent.putExtra("__int__" + "type", type);
        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.getExecutor());

                return resultReceiver.asLiveData();
              }

    /**
     * Parses a PageTipsResponse from the result bundle the same way as the anonymous receivers
     * above, and holds the HomeManager passed in.
     */
    static class PageTipsReceiver extends LiveResultReceiver<PageTipsResponse> {
        final HomeManager homeManager;

        PageTipsReceiver(HomeManager homeManager) {

            this.homeManager = homeManager;
        }

        @Override
        protected PageTipsResponse getData(Bundle bundle) {
            // Setting the loader before getParcelable lets the bundle find the response class when
            // it unmarshals.
            bundle.setClassLoader(PageTipsResponse.class.getClassLoader());
            return (PageTipsResponse)bundle.getParcelable("com.torsavio.RESULT");
        }
    }

    /**
     * Same pattern as PageTipsReceiver, for OperationEntriesResponse.
     */
    static class OperationEntriesReceiver extends LiveResultReceiver<OperationEntriesResponse> {
        final HomeManager homeManager;

        OperationEntriesReceiver(HomeManager homeManager) {

            this.homeManager = homeManager;
        }

        @Override
        protected OperationEntriesResponse getData(Bundle bundle) {
            bundle.setClassLoader(OperationEntriesResponse.class.getClassLoader());
            return (OperationEntriesResponse)bundle.getParcelable("com.torsavio.RESULT");
        }
    }

    /**
     * Same pattern again, for GetRecordResponse.
     */
    static class GetRecordReceiver extends LiveResultReceiver<GetRecordResponse> {
        final HomeManager homeManager;

        GetRecordReceiver(HomeManager homeManager) {

            this.homeManager = homeManager;
        }

        @Override
        protected GetRecordResponse getData(Bundle bundle) {
            bundle.setClassLoader(GetRecordResponse.class.getClassLoader());
            return (GetRecordResponse)bundle.getParcelable("com.torsavio.RESULT");
        }
    }
        }
