/*
 * Turns home-screen requests into background jobs on a task scheduler. Each request arrives either
 * as a direct call or as an Intent to onHandle, which picks the request by action name, unpacks
 * its extras and calls the matching method. A ResultReceiver taken from the intent is kept in a
 * shared field just long enough to be handed to the job, then cleared. Every request method
 * returns null, so any reply has to travel through the receiver given to the job.
 */
package com.jaldevel.drive.home;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.home.homecard.server.response.OperationEntriesResponse;
import com.jaldevel.drive.home.homecard.server.response.PageTipsResponse;
import com.jaldevel.drive.home.job.CheckInviteCodeJob;
import com.jaldevel.drive.home.job.DeleteHomeCardJob;
import com.jaldevel.drive.home.job.FetchOperationEntriesJob;
import com.jaldevel.drive.home.job.FissionReportJob;
import com.jaldevel.drive.home.job.GetPageTipsJob;
import com.jaldevel.drive.home.job.GetReceivedRecordJob;
import com.jaldevel.drive.home.job.GetRecordJob;
import com.jaldevel.drive.home.job.QueryRecentFilesShowJob;
import com.jaldevel.drive.home.response.GetRecordResponse;
import com.jaldevel.drive.home.response.ReceivedRecordResponse;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

public final class HomeService implements IHome, IHandlable<IHome> {
    /**
     * One-shot hand-off from onHandle to the request method it calls next; each request method
     * passes it to its job and then nulls it, so a later direct call never reuses a stale
     * receiver.
     */
    private ResultReceiver mResultReceiver;
    private final TaskScheduler mScheduler;
    private final Context mContext;

    public HomeService(TaskScheduler scheduler, Context context) {
        mScheduler = scheduler;
        mContext = context;
    }

    @Override
    public LiveData<Result<Boolean>> claimBonus(CommonParameters commonParameters,
                                                String cardId, int type) {
        // Unlike redeemCode and exchangeCode, this goes through submitJob rather than enqueueJob.
        mScheduler.submitJob(new DeleteHomeCardJob(mContext, commonParameters, cardId, type, mResultReceiver));
        mResultReceiver = null;
        return null;
    }
    
    @Override
    public LiveData<Result<Boolean>> redeemCode(String code, CommonParameters commonParameters){
        // The receiver must be read into the job before the field is cleared on the next line;
        // swapping the two lines would give the job null.
        mScheduler.enqueueJob(new CheckInviteCodeJob(mContext, code, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public LiveData<Result<Boolean>> exchangeCode(String code, CommonParameters commonParameters){
        mScheduler.enqueueJob(new FissionReportJob(mContext, code, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    public LiveData<Result<PageTipsResponse>> getPageTips(CommonParameters commonParameters) {
        mScheduler.submitJob(new GetPageTipsJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    public LiveData<Result<OperationEntriesResponse>> fetchOperationEntries(CommonParameters commonParameters) {
        mScheduler.submitJob(new FetchOperationEntriesJob(mContext, commonParameters, mResultReceiver));
        mResultReceiver = null;
        return null;
    }
    
    @Override
    public LiveData<Result<Boolean>> queryReceivedState(){
        // Called from onHandle with no extra arguments, so the job gets only the context and
        // whatever receiver onHandle stored.
        mScheduler.submitJob(new QueryRecentFilesShowJob(mContext, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    public LiveData<Result<GetRecordResponse>> getRecord(){
        mScheduler.submitJob(new GetRecordJob(mContext, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public LiveData<Result<ReceivedRecordResponse>> queryReceivedRecords(){
        mScheduler.submitJob(new GetReceivedRecordJob(mContext, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(Intent intent) {
        // A null action is mapped to the empty string because switching on a null String throws a
        // NullPointerException; the empty string then falls through to the default case.
        String actionName = intent.getAction() == null ? "":intent.getAction();
        switch (actionName) {
            case "com.jaldevel.drive.home.ACTION_GETRECORD":
                try {
                    // When the bundle has no class loader of its own, this class's loader is set
                    // on the intent so that parcelables in the extras can be unmarshalled; the
                    // loadClass call only loads ResultReceiver ahead of time. An intent with no
                    // extras makes getExtras return null, and the resulting exception is swallowed
                    // by the catch.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable th) {
                } 
                
                // Must be assigned before getRecord runs, because getRecord reads the field into
                // the job and then clears it; if the extra is missing this is null.
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                
                getRecord();
            
                break;

            case "com.jaldevel.drive.home.ACTION_QUERYRECENTFILESSHOW":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable th) {
                } 
                
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                
                queryReceivedState();
            
                break;

            case "com.jaldevel.drive.home.ACTION_FISSIONREPORT":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    // Cases that also read CommonParameters load that class too, since it is
                    // unmarshalled from the extras below.
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th) {
                } 
                
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                
                // A missing code or CommonParameters extra is passed on as null.
                exchangeCode(
                    intent.getStringExtra("__java.lang.String__code"),
                    intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters")
                );
            
                break;

            case "com.jaldevel.drive.home.ACTION_DELETEHOMECARD":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th) {
                } 
                
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                
                // If the type extra is absent, claimBonus receives -1 as the type.
                claimBonus(
                    intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
                    intent.getStringExtra("__java.lang.String__cardId"),
                    intent.getIntExtra("__int__type", -1)
                );
            
                break;

            case "com.jaldevel.drive.home.ACTION_GETPAGETIPS":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th) {
                } 
                
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                
                // The CommonParameters extra is the only argument; the stored receiver is handed
                // on inside getPageTips.
                getPageTips(
                    intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters")
                );
            
                break;

            case "com.jaldevel.drive.home.ACTION_CHECKINVITECODE":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th) {
                } 
                
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                
                // Reads the same code and CommonParameters keys as the fission-report case, but
                // starts an invite-code check job instead.
                redeemCode(
                    intent.getStringExtra("__java.lang.String__code"),
                    intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters")
                );
            
                break;

            case "com.jaldevel.drive.home.ACTION_FETCHOPERATIONENTRIES":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable th) {
                } 
                
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                
                // Like the page-tips case, this passes only CommonParameters and relies on the
                // receiver stored just above.
                fetchOperationEntries(
                    intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters")
                );
            
                break;

            case "com.jaldevel.drive.home.ACTION_GETRECEIVEDRECORD":
                try {
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable th) {
                } 
                
                // Set here and consumed by queryReceivedRecords right after.
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                
                queryReceivedRecords();
            
                break;

            // Unknown actions and a missing action are ignored; no job is submitted and the stored
            // receiver is left unchanged.
            default:

                break;
        }
    }
}
