/*
 * Turns incoming intents into scheduled background jobs, and exposes the same jobs as direct
 * method calls. onHandle picks a branch by intent action, unpacks the extras, and calls the
 * matching method. That method builds a job with the shared Context and queues it on the
 * TaskScheduler. Most branches first put the intent's ResultReceiver into mResultReceiver. The
 * called method passes that receiver to its job and then sets the field back to null, so a value
 * can only reach the job right after onHandle has stored it. The LiveData-typed methods all return
 * null, so callers get no result from the return value.
 */
package com.jaldevel.drive.files.domain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.files.domain.job.ClearTakePhotoUploadCacheJob;
import com.jaldevel.drive.files.domain.job.DeleteOfflineFileJob;
import com.jaldevel.drive.files.domain.job.DeleteOfflineFilesJob;
import com.jaldevel.drive.files.domain.job.GetMediaInfoMetasJob;
import com.jaldevel.drive.files.domain.job.GetOfflineFilesJob;
import com.jaldevel.drive.files.domain.job.PathToUriJob;
import com.jaldevel.drive.files.domain.job.SetFileOfflineStatusByServerPathJob;
import com.jaldevel.drive.files.domain.job.SetFileOfflineStatusJob;
import com.jaldevel.drive.files.domain.job.PreloadVideoJob;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * Holds one receiver slot across calls, so any onHandle call and the method it calls must run as a
 * pair before the next intent is handled.
 */
public final class FilesService implements IFiles,IHandlable<IFiles> {

    private final Context mContext;
    private final TaskScheduler mScheduler;

    // Receiver taken from the handled intent and handed to the next job
    private ResultReceiver mResultReceiver;

    /**
     * Both arguments are kept for the life of the service; every job built here is handed the same
     * Context.
     */
    public FilesService(TaskScheduler scheduler, Context context) {
        mScheduler = scheduler;
        mContext = context;
    }

    /**
     * The receiver comes in as a parameter and goes straight into GetMediaInfoMetasJob, so this
     * path neither reads nor clears mResultReceiver.
     */
    @Override
    public  void deleteFiles ( ResultReceiver receiver, java.util.ArrayList<String> ids, java.util.ArrayList<String> paths, boolean isGetDlink, boolean isFromSafeBox, com.jaldevel.drive.network.base.CommonParameters commonParameters) {
        mScheduler.addJob(new GetMediaInfoMetasJob(mContext, receiver, ids, paths, isGetDlink, isFromSafeBox, commonParameters));
    }
    /**
     * PreloadVideoJob gets no receiver, so nothing in this class reports back to the caller for
     * this request.
     */
    @Override
    public  void uploadFiles ( com.jaldevel.drive.network.base.CommonParameters commonParameters, java.util.ArrayList<com.jaldevel.drive.base.imageloader.SimpleFileInfo> preloadFiles, String resolution, String surl) {
        mScheduler.addJob(new PreloadVideoJob(mContext, commonParameters, preloadFiles, resolution, surl));
    }
    /**
     * Gives GetOfflineFilesJob whichever receiver onHandle stored just before. A direct call that
     * does not come through onHandle passes null here.
     */
    @Override
    public LiveData<Result<Pair<com.jaldevel.drive.cloudfile.io.model.CloudFile,List<com.jaldevel.drive.cloudfile.io.model.CloudFile>>>> getFileWithChildren (com.jaldevel.drive.cloudfile.io.model.CloudFile parentFile) {
        mScheduler.addJob(new GetOfflineFilesJob(mContext, parentFile, mResultReceiver));
        // Clearing here means a later call cannot send its result to a receiver that belonged to
        // an earlier intent.
        mResultReceiver = null;
        return null;
    }
    /**
     * Schedules DeleteOfflineFilesJob with the parent, the list built in onHandle, and the stored
     * receiver, then clears the slot.
     */
    @Override
    public LiveData<Result<Pair<com.jaldevel.drive.cloudfile.io.model.CloudFile,List<com.jaldevel.drive.cloudfile.io.model.CloudFile>>>> getFileWithSiblings (com.jaldevel.drive.cloudfile.io.model.CloudFile parentFile, java.util.ArrayList<com.jaldevel.drive.cloudfile.io.model.CloudFile> deleteFiles) {
        mScheduler.addJob(new DeleteOfflineFilesJob(mContext, parentFile, deleteFiles, mResultReceiver));
        mResultReceiver = null;
        return null;
    }
    /**
     * Schedules DeleteOfflineFileJob for one file with the stored receiver, following the same
     * take-then-clear pattern as the other methods.
     */
    @Override
    public LiveData<Result<Boolean>> removeFile (com.jaldevel.drive.cloudfile.io.model.CloudFile cloudFile) {
        mScheduler.addJob(new DeleteOfflineFileJob(mContext, cloudFile, mResultReceiver));
        mResultReceiver = null;
        return null;
    }
    /**
     * PathToUriJob receives the list of local paths exactly as read from the intent, and it may be
     * null if the extra was absent.
     */
    @Override
    public LiveData<Result<List<Uri>>> getFileUris (java.util.ArrayList<String> localUrls) {
        mScheduler.addJob(new PathToUriJob(mContext, localUrls, mResultReceiver));
        mResultReceiver = null;
        return null;
    }
    /**
     * This is the only method here that calls enqueueJob instead of addJob when handing its job to
     * the scheduler.
     */
    @Override
    public LiveData<Result<Boolean>> checkFileExists (com.jaldevel.drive.network.base.CommonParameters commonParameters, String excludingUri) {
        mScheduler.enqueueJob(new ClearTakePhotoUploadCacheJob(mContext, commonParameters, excludingUri, mResultReceiver));
        mResultReceiver = null;
        return null;
    }
    /**
     * The status is passed on unchanged; when it comes from onHandle and the intent lacks it, it
     * is -1.
     */
    @Override
    public LiveData<Result<Boolean>> renameFile (int status, String fsId) {
        mScheduler.addJob(new SetFileOfflineStatusJob(mContext, status, fsId, mResultReceiver));
        mResultReceiver = null;
        return null;
    }
    /**
     * Same pattern as renameFile, but the job locates the file by server path rather than by fsId.
     */
    @Override
    public LiveData<Result<Boolean>> createDirectory (int status, String serverPath) {
        mScheduler.addJob(new SetFileOfflineStatusByServerPathJob(mContext, status, serverPath, mResultReceiver));
        mResultReceiver = null;
        return null;
    }

    /**
     * The unchecked warning comes from casting getParcelableArrayListExtra results to
     * ArrayList<Parcelable> in the list-carrying branches.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onHandle( Intent intent ) {
        String action = intent.getAction();
        // Switching on a null String throws NullPointerException, so an intent without an action
        // is dropped here.
        if ( action == null ) {
            return;
        }
        // An action that matches no case falls out of the switch and schedules nothing.
        switch (action) {
            case "com.jaldevel.drive.files.domain.ACTION_PATHTOURI":
                // Makes sure the extras bundle can unparcel this app's Parcelable types. If the
                // bundle has no class loader, this class's loader is installed on the intent
                // before any extra is read.
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if(loader == null) {
                        loader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    // Loading the classes up front only checks that they resolve. Any Throwable is
                    // swallowed, including the one thrown when getExtras() returns null, and the
                    // branch then reads extras anyway.
                    loader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable e) {
                }
                // The field must be set before the call below, because getFileUris reads it when
                // building its job.
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getFileUris(intent.getStringArrayListExtra("__java.util.ArrayList<java.lang.String>__localUrls"));
                break;
            case "com.jaldevel.drive.files.domain.ACTION_GETMEDIAINFOMETAS":
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if(loader == null) {
                        loader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(ResultReceiver.class.getName());
                    loader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
                } catch (Throwable e) {
                }
                // This branch reads the receiver from its own key and passes it as an argument
                // instead of storing it. Missing boolean extras default to false.
                deleteFiles((ResultReceiver) intent.getParcelableExtra("__android.os.ResultReceiver__receiver"), intent.getStringArrayListExtra("__java.util.ArrayList<java.lang.String>__ids"), intent.getStringArrayListExtra("__java.util.ArrayList<java.lang.String>__paths"), intent.getBooleanExtra("__boolean__isGetDlink", false), intent.getBooleanExtra("__boolean__isFromSafeBox", false), intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
            case "com.jaldevel.drive.files.domain.ACTION_GETOFFLINEFILES":
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if(loader == null) {
                        loader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(com.jaldevel.drive.cloudfile.io.model.CloudFile.class.getName());
                    loader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable e) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                getFileWithChildren(intent.getParcelableExtra("__com.jaldevel.drive.cloudfile.io.model.CloudFile__parentFile"));
                break;
            case "com.jaldevel.drive.files.domain.ACTION_DELETEOFFLINESINGLEFILE":
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if(loader == null) {
                        loader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(com.jaldevel.drive.cloudfile.io.model.CloudFile.class.getName());
                    loader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable e) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                removeFile(intent.getParcelableExtra("__com.jaldevel.drive.cloudfile.io.model.CloudFile__cloudFile"));
                break;
            case "com.jaldevel.drive.files.domain.ACTION_DELETEOFFLINEFILES":
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if(loader == null) {
                        loader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(com.jaldevel.drive.cloudfile.io.model.CloudFile.class.getName());
                    loader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable e) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Copies the untyped list into a typed one element by element. For example, three
                // Parcelables become a three-element CloudFile list, and any element of another
                // type throws ClassCastException.
                java.util.ArrayList<android.os.Parcelable> deleteFilesParcelableArrayList = (java.util.ArrayList<android.os.Parcelable>) intent.getParcelableArrayListExtra("__java.util.ArrayList<com.jaldevel.drive.cloudfile.io.model.CloudFile>__deleteFiles");
                ArrayList<com.jaldevel.drive.cloudfile.io.model.CloudFile> deleteFilesCloudFileArrayList= new ArrayList<>(deleteFilesParcelableArrayList.size());
                for (android.os.Parcelable parcelable : deleteFilesParcelableArrayList) {
                    deleteFilesCloudFileArrayList.add((com.jaldevel.drive.cloudfile.io.model.CloudFile) parcelable);
                }
                getFileWithSiblings(intent.getParcelableExtra("__com.jaldevel.drive.cloudfile.io.model.CloudFile__parentFile"), deleteFilesCloudFileArrayList);
                break;
            case "com.jaldevel.drive.files.domain.ACTION_SETFILEOFFLINESTATUS":
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if(loader == null) {
                        loader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable e) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // A missing status extra yields -1, which goes to SetFileOfflineStatusJob
                // unchanged.
                renameFile(intent.getIntExtra("__int__status", -1), intent.getStringExtra("__java.lang.String__fsId"));
                break;
            case "com.jaldevel.drive.files.domain.ACTION_CLEARTAKEPHOTOUPLOADCACHE":
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if(loader == null) {
                        loader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(ResultReceiver.class.getName());
                    loader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
                } catch (Throwable e) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // The values are read straight from the extras, so a missing commonParameters or
                // excludingUri reaches the job as null.
                checkFileExists(intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"), intent.getStringExtra("__java.lang.String__excludingUri"));
                break;
            case "com.jaldevel.drive.files.domain.ACTION_SETFILEOFFLINESTATUSBYSERVERPATH":
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if(loader == null) {
                        loader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(ResultReceiver.class.getName());
                } catch (Throwable e) {
                }
                mResultReceiver = (ResultReceiver) intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                // Like the offline-status branch, but the file is identified by server path; a
                // missing status again yields -1.
                createDirectory(intent.getIntExtra("__int__status", -1), intent.getStringExtra("__java.lang.String__serverPath"));
                break;
            case "com.jaldevel.drive.files.domain.ACTION_VIDEOPRELOAD":
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if(loader == null) {
                        loader = this.getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    loader.loadClass(com.jaldevel.drive.base.imageloader.SimpleFileInfo.class.getName());
                    loader.loadClass(com.jaldevel.drive.network.base.CommonParameters.class.getName());
                } catch (Throwable e) {
                }
                // This branch stores no receiver, which matches uploadFiles taking none.
                com.jaldevel.drive.network.base.CommonParameters commonParameters = intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters");
                java.util.ArrayList<android.os.Parcelable> preloadFilesParcelableArrayList = (java.util.ArrayList<android.os.Parcelable>) intent.getParcelableArrayListExtra("__java.util.ArrayList<com.jaldevel.drive.base.imageloader.SimpleFileInfo>__preloadFiles");
                // Copies the preload list in the same way as the delete branch above, casting each
                // element to SimpleFileInfo.
                ArrayList<com.jaldevel.drive.base.imageloader.SimpleFileInfo> preloadFilesSimpleFileInfoArrayList= new ArrayList<>(preloadFilesParcelableArrayList.size());
                for (android.os.Parcelable parcelable : preloadFilesParcelableArrayList) {
                    preloadFilesSimpleFileInfoArrayList.add((com.jaldevel.drive.base.imageloader.SimpleFileInfo) parcelable);
                }
                uploadFiles(commonParameters, preloadFilesSimpleFileInfoArrayList, intent.getStringExtra("__java.lang.String__resolution"), intent.getStringExtra("__java.lang.String__surl"));
                break;
        }
    }


}
