/*
 * Service-side handler for the home requests: onHandle reads an Intent's action and extras, stores
 * the incoming ResultReceiver in a field and calls the matching method, which wraps the arguments
 * and that receiver in a job and submits it to the task scheduler. The field is the only state
 * shared between onHandle and the request methods, so it has to be set right before each method
 * call; every request method consumes it and resets it to null. The jobs deliver results through
 * the receiver, and the methods themselves return null. Extra keys follow the "__<type>__<name>"
 * form that HomeManager writes.
 */
package com.cyviren.compass.home;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.home.homecard.server.response.OperationEntriesResponse;
import com.cyviren.compass.home.homecard.server.response.PageTipsResponse;
import com.cyviren.compass.home.job.CheckInviteCodeJob;
import com.cyviren.compass.home.job.DeleteHomeCardJob;
import com.cyviren.compass.home.job.FetchOperationEntriesJob;
import com.cyviren.compass.home.job.FissionReportJob;
import com.cyviren.compass.home.job.GetPageTipsJob;
import com.cyviren.compass.home.job.GetReceivedRecordJob;
import com.cyviren.compass.home.job.GetRecordJob;
import com.cyviren.compass.home.job.QueryRecentFilesShowJob;
import com.cyviren.compass.home.response.GetRecordResponse;
import com.cyviren.compass.home.response.ReceivedRecordResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HomeService implements IHome, IHandlable<IHome>  {
    /**
     * Receiver from the intent being handled: set by onHandle, then read and cleared by the next
     * request method. A request method called without onHandle passes the current value, which is
     * null after any earlier call.
     */
    @Nullable
    private ResultReceiver resultReceiver;
    @NotNull
    private final TaskSchedulerImpl taskScheduler;
    @NotNull
    private final Context context;

    public HomeService(@NotNull TaskSchedulerImpl taskScheduler, @NotNull Context context) {
        
      this.taskScheduler = taskScheduler;
      this.context = context;
    }

    @Override
    @NotNull
    public LiveData<Result<ReceivedRecordResponse>> fetchReceivedRecord() {
        // The job captures the receiver before the field is cleared, so the reset does not touch
        // the queued job.
        taskScheduler.submitHigh(new GetReceivedRecordJob(context, resultReceiver));
        resultReceiver = null;
                // Returns null; the response reaches the caller through the ResultReceiver the job
                // was given.
                return null;
              }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> checkInviteCode(@NotNull String code,
        @NotNull CommonParameters commonParameters) {
        // Submitted with submitMiddle, as reportFission is, while every other request here uses
        // submitHigh.
        taskScheduler.submitMiddle(
            new CheckInviteCodeJob(
                context,
                code,
                commonParameters,
                resultReceiver
            )
        );
        resultReceiver = null;
                return null;
              }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> reportFission(@NotNull String code,
        @NotNull CommonParameters commonParameters) {
        taskScheduler.submitMiddle(
            new FissionReportJob(
                context,
                code,
                commonParameters,
                resultReceiver
            )
        );
        resultReceiver = null;
                return null;
              }

    @Override
    @Nullable
    public LiveData<Result<Boolean>> queryRecentFilesShow() {
        taskScheduler.submitHigh(new QueryRecentFilesShowJob(context, resultReceiver));
        resultReceiver = null;
                return null;
              }

    @Override
    @NotNull
    public LiveData<Result<Boolean>> deleteHomeCard(@NotNull CommonParameters commonParameters,
        @NotNull String cardId, int type) {
        // type is -1 when the intent had no "__int__type" extra, and the job receives it
        // unchanged.
        taskScheduler.submitHigh(
            new DeleteHomeCardJob(
                context,
                commonParameters,
                cardId,
                type,
                resultReceiver
            )
        );
        resultReceiver = null;
                return null;
              }

    /**
     * onHandle reaches this through ACTION_FETCHOPERATIONENTRIES.
     */
    @NotNull
    public LiveData<Result<OperationEntriesResponse>> fetchOperationEntries(
          @NotNull CommonParameters commonParameters) {
            taskScheduler.submitHigh(
                  new FetchOperationEntriesJob(context, commonParameters, resultReceiver)
                );
            // Cleared even when it was already null, so one intent's receiver is not reused by a
            // later request.
            resultReceiver = null;
                    return null;
                  }

    /**
     * onHandle reaches this through ACTION_GETPAGETIPS, with the same receiver hand-off as the
     * others.
     */
    @NotNull
    public LiveData<Result<PageTipsResponse>> fetchPageTips(
          @NotNull CommonParameters commonParameters) {
            taskScheduler.submitHigh(
                  new GetPageTipsJob(context, commonParameters, resultReceiver)
                );
            resultReceiver = null;
                    return null;
                  }

    /**
     * onHandle reaches this through ACTION_GETRECORD; the job gets only the context and the
     * receiver.
     */
    @NotNull
    public LiveData<Result<GetRecordResponse>> fetchRecord() {
            taskScheduler.submitHigh(
                  new GetRecordJob(context, resultReceiver)
                );
            resultReceiver = null;
                    return null;
                  }

    @Override
    public void onHandle(@NotNull Intent intent) {
            // A null action returns at once, and an action that matches no case falls out of the
            // switch and does nothing, so the receiver field stays unchanged.
            String action = intent.getAction();
            if (action == null) {
              return;
            }
            switch(action) {
              // Every case follows the same steps: make sure the extras have a class loader, load
              // the parcelable classes through it, read the receiver into the field, then call the
              // request method with the extras decoded under their typed keys.
              case "com.cyviren.compass.home.ACTION_CHECKINVITECODE": {
            try {
              // If the extras carry no class loader, this class's loader is used and set on the
              // intent, so getParcelableExtra can unmarshal ResultReceiver and CommonParameters.
              // Any Throwable from these steps is caught, and handling goes on to read the extras.
              ClassLoader classLoader = intent.getExtras().getClassLoader();
              if(classLoader == null) {
                classLoader = this.getClass().getClassLoader();
                intent.setExtrasClassLoader(classLoader);
              }
              // Loads both parcelable classes through the chosen loader before any extra is read.
              classLoader.loadClass(android.os.ResultReceiver.class.getName());
              classLoader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
            } catch (Throwable e) {

            }
            // Stored in the field just before checkInviteCode runs, which passes it into the job
            // and clears it.
            final ResultReceiver resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
            this.resultReceiver = resultReceiver;
            // A missing string extra reaches the method as null, and so does an absent
            // CommonParameters extra after the cast.
            checkInviteCode(
                intent.getStringExtra("__java.lang.String__" + "code"),
                (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__" + "commonParameters")
            );
            break;
          }   
              case "com.cyviren.compass.home.ACTION_FETCHOPERATIONENTRIES": {
            try {
              ClassLoader classLoader = intent.getExtras().getClassLoader();
              if(classLoader == null) {
                classLoader = this.getClass().getClassLoader();
                intent.setExtrasClassLoader(classLoader);
              }
              classLoader.loadClass(android.os.ResultReceiver.class.getName());
              classLoader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
            } catch (Throwable e) {

            }
            final ResultReceiver resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
            // Same hand-off as above, for the operation entries request.
            this.resultReceiver = resultReceiver;
            fetchOperationEntries(
                (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__" + "commonParameters")
            );
            break;
          }   
              case "com.cyviren.compass.home.ACTION_DELETEHOMECARD": {
            try {
              ClassLoader classLoader = intent.getExtras().getClassLoader();
              if(classLoader == null) {
                classLoader = this.getClass().getClassLoader();
                intent.setExtrasClassLoader(classLoader);
              }
              classLoader.loadClass(android.os.ResultReceiver.class.getName());
              classLoader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
            } catch (Throwable e) {

            }
            final ResultReceiver resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
            this.resultReceiver = resultReceiver;
            deleteHomeCard(
                (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__" + "commonParameters"),
                intent.getStringExtra("__java.lang.String__" + "cardId"),
                intent.getIntExtra("__int__" + "type", -1)
            );
            break;
          }   
              case "com.cyviren.compass.home.ACTION_FISSIONREPORT": {
            try {
              ClassLoader classLoader = intent.getExtras().getClassLoader();
              if(classLoader == null) {
                classLoader = this.getClass().getClassLoader();
                intent.setExtrasClassLoader(classLoader);
              }
              classLoader.loadClass(android.os.ResultReceiver.class.getName());
              classLoader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
            } catch (Throwable e) {

            }
            final ResultReceiver resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
            this.resultReceiver = resultReceiver;
            // Reads the same code and commonParameters keys as ACTION_CHECKINVITECODE; only the
            // target method differs.
            reportFission(
                intent.getStringExtra("__java.lang.String__" + "code"),
                (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__" + "commonParameters")
            );
            break;
          }   
              case "com.cyviren.compass.home.ACTION_GETPAGETIPS": {
            try {
              ClassLoader classLoader = intent.getExtras().getClassLoader();
              if(classLoader == null) {
                classLoader = this.getClass().getClassLoader();
                intent.setExtrasClassLoader(classLoader);
              }
              classLoader.loadClass(android.os.ResultReceiver.class.getName());
              classLoader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
            } catch (Throwable e) {

            }
            final ResultReceiver resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
            this.resultReceiver = resultReceiver;
            fetchPageTips(
                (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__" + "commonParameters")
            );
            break;
          }   
              case "com.cyviren.compass.home.ACTION_QUERYRECENTFILESSHOW": {
            try {
              ClassLoader classLoader = intent.getExtras().getClassLoader();
              if(classLoader == null) {
                classLoader = this.getClass().getClassLoader();
                intent.setExtrasClassLoader(classLoader);
              }
              // This request carries no CommonParameters, so only ResultReceiver is loaded.
              classLoader.loadClass(android.os.ResultReceiver.class.getName());
            } catch (Throwable e) {

            }
            final ResultReceiver resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
            this.resultReceiver = resultReceiver;
            queryRecentFilesShow();
            break;
          }   
              case "com.cyviren.compass.home.ACTION_GETRECORD": {
            try {
              ClassLoader classLoader = intent.getExtras().getClassLoader();
              if(classLoader == null) {
                classLoader = this.getClass().getClassLoader();
                intent.setExtrasClassLoader(classLoader);
              }
              // As with ACTION_QUERYRECENTFILESSHOW, only the receiver class needs loading.
              classLoader.loadClass(android.os.ResultReceiver.class.getName());
            } catch (Throwable e) {

            }
            final ResultReceiver resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
            this.resultReceiver = resultReceiver;
            fetchRecord();
            break;
          }   
              case "com.cyviren.compass.home.ACTION_GETRECEIVEDRECORD": {
            try {
              ClassLoader classLoader = intent.getExtras().getClassLoader();
              if(classLoader == null) {
                classLoader = this.getClass().getClassLoader();
                intent.setExtrasClassLoader(classLoader);
              }
              classLoader.loadClass(android.os.ResultReceiver.class.getName());
            } catch (Throwable e) {

            }
            final ResultReceiver resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
            this.resultReceiver = resultReceiver;
            // HomeManager.fetchReceivedRecord sends this action with nothing but the receiver.
            fetchReceivedRecord();
            break;
          }          }
                      
  }

}
