/*
 * Receives the intents built by FilesManager and turns each into a job queued on
 * TaskSchedulerImpl. onHandle switches on the action, installs a class loader on the extras and
 * reads the arguments back under the same keys. For actions with a reply it first stores the
 * parceled receiver in the resultReceiver field, then calls the matching IFiles method, which
 * passes that field into the job and clears it, so the field must be set immediately before each
 * such call. Answers go back through the receiver from inside the job, not through return values.
 */
package com.cyviren.compass.files.domain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.files.domain.job.ClearTakePhotoUploadCacheJob;
import com.cyviren.compass.files.domain.job.DeleteOfflineFilesJob;
import com.cyviren.compass.files.domain.job.DeleteOfflineSingleFileJob;
import com.cyviren.compass.files.domain.job.GetMediaInfoMetasJob;
import com.cyviren.compass.files.domain.job.GetOfflineFilesJob;
import com.cyviren.compass.files.domain.job.PathToUriJob;
import com.cyviren.compass.files.domain.job.SetFileOfflineStatusByServerPathJob;
import com.cyviren.compass.files.domain.job.SetFileOfflineStatusJob;
import com.cyviren.compass.files.domain.job.VideoPreloadJob;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the same IFiles interface as FilesManager, so each proxy method has a same-named
 * counterpart here that does the queuing.
 */
public final class FilesService implements IFiles, IHandlable<IFiles> {
	
	/**
	 * All jobs go through submitHigh except ClearTakePhotoUploadCacheJob, which renameFile queues
	 * with submitLow.
	 */
	@NotNull
	private final TaskSchedulerImpl taskScheduler;
	/**
	 * Passed into every job this class creates.
	 */
	@NotNull
	private final Context context;
	// Receiver taken from the incoming intent; handed to the next job and then cleared
	@Nullable
	private ResultReceiver resultReceiver;
	
	public FilesService(@NotNull TaskSchedulerImpl taskScheduler, @NotNull Context context) {
		this.taskScheduler = taskScheduler;
		this.context = context;
	}
	
	@Override
	public void getMediaInfoMetas(@NotNull ResultReceiver __receiver,
								  @Nullable ArrayList<String> __ids,
								  @Nullable ArrayList<String> __paths,
								  boolean __isGetDlink,
								  boolean __isFromSafeBox,
								  @NotNull CommonParameters __commonParameters) {
		// Uses its own __receiver argument rather than the field, so this path never reads or
		// clears resultReceiver.
		taskScheduler.submitHigh(new GetMediaInfoMetasJob(context,__receiver,__ids,__paths,__isGetDlink,__isFromSafeBox,__commonParameters));
	}
	
	@Override
	@NotNull
	public LiveData<Result<Boolean>> getOfflineStatus(@NotNull CloudFile __cloudFile) {
		// The field was set by onHandle just before this call; the job takes the reference now, so
		// clearing the field on the next line does not affect it.
		taskScheduler.submitHigh(new DeleteOfflineSingleFileJob(context,__cloudFile,resultReceiver));
		// After clearing, a later direct call made without onHandle setting the field hands its
		// job null instead of this receiver.
		resultReceiver = null;
		// The caller's LiveData lives in FilesManager; the reply reaches it through the receiver
		// inside the job, not through this return value.
		return null;
	}
	
	@Override
	public void downloadFiles(@NotNull CommonParameters __commonParameters,
							  @Nullable ArrayList<SimpleFileInfo> __preloadFiles,
							  @Nullable String __resolution,
							  @Nullable String __surl) {
		// No receiver is involved; the job gets the list and strings exactly as decoded, nulls
		// included.
		taskScheduler.submitHigh(new VideoPreloadJob(context,__commonParameters,__preloadFiles,__resolution,__surl));
	}
	
	@Override
	@NotNull
	public LiveData<Result<Boolean>> renameFile(@NotNull CommonParameters __commonParameters,
												@NotNull String __excludingUri) {
		// The only job queued at low priority.
		taskScheduler.submitLow(new ClearTakePhotoUploadCacheJob(context,__commonParameters,__excludingUri,resultReceiver));
		resultReceiver = null;
		return null;
	}
	
	@Override
	@NotNull
	public LiveData<Result<List<Uri>>> getContentUris(@NotNull ArrayList<String> __localUrls) {
		taskScheduler.submitHigh(new PathToUriJob(context,__localUrls,resultReceiver));
		resultReceiver = null;
		return null;
	}
	
	@Override
	@NotNull
	public LiveData<Result<Boolean>> updateOfflineStatus(int __status,
														 @NotNull String __serverPath) {
		taskScheduler.submitHigh(new SetFileOfflineStatusByServerPathJob(context,__status,__serverPath,resultReceiver));
		resultReceiver = null;
		return null;
	}
	
	@Override
	@NotNull
	public LiveData<Result<Pair<CloudFile, List<CloudFile>>>> getFileWithChildren(@NotNull CloudFile __parentFile) {
		taskScheduler.submitHigh(new GetOfflineFilesJob(context,__parentFile,resultReceiver));
		resultReceiver = null;
		return null;
	}
	
	@Override
	@NotNull
	public LiveData<Result<Pair<CloudFile, List<CloudFile>>>> getFilesWithParent(@NotNull CloudFile __parentFile,
																				 @NotNull ArrayList<CloudFile> __deleteFiles) {
		// __deleteFiles is the typed copy built in onHandle, not the raw list from the intent.
		taskScheduler.submitHigh(new DeleteOfflineFilesJob(context,__parentFile,__deleteFiles,resultReceiver));
		resultReceiver = null;
		return null;
	}
	
	@Override
	@NotNull
	public LiveData<Result<Boolean>> deleteOfflineTask(int __status,
													   @NotNull String __fsId) {
		taskScheduler.submitHigh(new SetFileOfflineStatusJob(context,__status,__fsId,resultReceiver));
		resultReceiver = null;
		return null;
	}
	
	@Override
	public void onHandle(@NotNull Intent intent) {
		// Declared once and reassigned in each branch.
		ClassLoader classLoader;
		String action = intent.getAction();
		// An intent without an action is ignored before any extras are touched.
		if(action == null){
			return;
		}
		// Each branch makes sure the parcelable classes resolve before the extras are read
		switch (action) {
			case "com.cyviren.compass.files.domain.ACTION_GETMEDIAINFOMETAS":
				try{
					// getExtras() returns null for an intent with no extras; the
					// NullPointerException is caught below, and the reads that follow then yield
					// null or their defaults.
					classLoader = intent.getExtras().getClassLoader();
					// If the bundle has no loader, this class's loader is installed so unparceling
					// can find app types such as CommonParameters; it must happen before the first
					// getParcelableExtra, which unparcels the whole bundle.
					if(classLoader == null){
						classLoader = getClass().getClassLoader();
						intent.setExtrasClassLoader(classLoader);
					}
					classLoader.loadClass(ResultReceiver.class.getName());
					classLoader.loadClass(CommonParameters.class.getName());
				}catch(Throwable throwable){}
				// Arguments are read in signature order; absent booleans become false and absent
				// lists or parcelables null.
				getMediaInfoMetas(
						intent.getParcelableExtra("__android.os.ResultReceiver__receiver"),
						intent.getStringArrayListExtra("__java.util.ArrayList<java.lang.String>__ids"),
						intent.getStringArrayListExtra("__java.util.ArrayList<java.lang.String>__paths"),
						intent.getBooleanExtra("__boolean__isGetDlink",false),
						intent.getBooleanExtra("__boolean__isFromSafeBox",false),
						intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters")
				);
				break;
			case "com.cyviren.compass.files.domain.ACTION_GETOFFLINEFILES":
				try{
					classLoader = intent.getExtras().getClassLoader();
					if(classLoader == null){
						classLoader = getClass().getClassLoader();
						intent.setExtrasClassLoader(classLoader);
					}
					classLoader.loadClass(CloudFile.class.getName());
					classLoader.loadClass(ResultReceiver.class.getName());
				}catch(Throwable throwable){}
				// Stored in the field first because getFileWithChildren has no receiver parameter
				// and reads it from there.
				resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
				getFileWithChildren(
						intent.getParcelableExtra("__com.jaldevel.drive.cloudfile.io.model.CloudFile__parentFile")
				);
				break;
			case "com.cyviren.compass.files.domain.ACTION_SETFILEOFFLINESTATUS":
				try{
					classLoader = intent.getExtras().getClassLoader();
					if(classLoader == null){
						classLoader = getClass().getClassLoader();
						intent.setExtrasClassLoader(classLoader);
					}
					classLoader.loadClass(ResultReceiver.class.getName());
				}catch(Throwable throwable){}
				resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
				// Missing extras give a status of -1 and a null fsId, which are passed on to the
				// job unchanged.
				deleteOfflineTask(
						intent.getIntExtra("__int__status",-1),
						intent.getStringExtra("__java.lang.String__fsId")
				);
				break;
			case "com.cyviren.compass.files.domain.ACTION_SETFILEOFFLINESTATUSBYSERVERPATH":
				try{
					classLoader = intent.getExtras().getClassLoader();
					if(classLoader == null){
						classLoader = getClass().getClassLoader();
						intent.setExtrasClassLoader(classLoader);
					}
					classLoader.loadClass(ResultReceiver.class.getName());
				}catch(Throwable throwable){}
				resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
				// Same defaults as the fsId variant: -1 for status and null for a missing
				// serverPath.
				updateOfflineStatus(
						intent.getIntExtra("__int__status",-1),
						intent.getStringExtra("__java.lang.String__serverPath")
				);
				break;
			case "com.cyviren.compass.files.domain.ACTION_DELETEOFFLINESINGLEFILE":
				try{
					classLoader = intent.getExtras().getClassLoader();
					if(classLoader == null){
						classLoader = getClass().getClassLoader();
						intent.setExtrasClassLoader(classLoader);
					}
					classLoader.loadClass(CloudFile.class.getName());
					classLoader.loadClass(ResultReceiver.class.getName());
				}catch(Throwable throwable){}
				resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
				// The single-file delete action lands in getOfflineStatus, matching how
				// FilesManager.getOfflineStatus sends it.
				getOfflineStatus(
						intent.getParcelableExtra("__com.jaldevel.drive.cloudfile.io.model.CloudFile__cloudFile")
				);
				break;
			case "com.cyviren.compass.files.domain.ACTION_CLEARTAKEPHOTOUPLOADCACHE":
				try{
					classLoader = intent.getExtras().getClassLoader();
					if(classLoader == null){
						classLoader = getClass().getClassLoader();
						intent.setExtrasClassLoader(classLoader);
					}
					classLoader.loadClass(ResultReceiver.class.getName());
					classLoader.loadClass(CommonParameters.class.getName());
				}catch(Throwable throwable){}
				resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
				// Routed to renameFile, whose job is ClearTakePhotoUploadCacheJob.
				renameFile(
						intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"),
						intent.getStringExtra("__java.lang.String__excludingUri")
				);
				break;
			case "com.cyviren.compass.files.domain.ACTION_DELETEOFFLINEFILES":
				try{
					classLoader = intent.getExtras().getClassLoader();
					if(classLoader == null){
						classLoader = getClass().getClassLoader();
						intent.setExtrasClassLoader(classLoader);
					}
					classLoader.loadClass(CloudFile.class.getName());
					classLoader.loadClass(ResultReceiver.class.getName());
				}catch(Throwable throwable){}
				resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
				CloudFile parentFile = intent.getParcelableExtra("__com.jaldevel.drive.cloudfile.io.model.CloudFile__parentFile");
				// Comes back as an untyped list of Parcelables; each is cast into a list sized
				// from it, so three parcelables give a capacity-3 list of three CloudFile objects.
				ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("__java.util.ArrayList<com.jaldevel.drive.cloudfile.io.model.CloudFile>__deleteFiles");
				ArrayList<CloudFile> deleteFiles = new ArrayList<CloudFile>(parcelableArrayListExtra.size());
				// An element that is not a CloudFile throws ClassCastException here, before any
				// job is queued.
				for (Parcelable parcelable : (ArrayList<Parcelable>) parcelableArrayListExtra) {
					deleteFiles.add((CloudFile) parcelable);
				}
				getFilesWithParent(
						parentFile,
						deleteFiles
				);
				break;
			case "com.cyviren.compass.files.domain.ACTION_VIDEOPRELOAD":
				try{
					classLoader = intent.getExtras().getClassLoader();
					if(classLoader == null){
						classLoader = getClass().getClassLoader();
						intent.setExtrasClassLoader(classLoader);
					}
					classLoader.loadClass(SimpleFileInfo.class.getName());
					classLoader.loadClass(CommonParameters.class.getName());
				}catch(Throwable throwable){}
				CommonParameters parameters = intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters");
				ArrayList preloadFilesExtra = intent.getParcelableArrayListExtra("__java.util.ArrayList<com.jaldevel.drive.base.imageloader.SimpleFileInfo>__preloadFiles");
				// Starts as null so an absent list reaches the job as null, matching the @Nullable
				// parameter; only a present list is copied.
				ArrayList<SimpleFileInfo> preloadFiles = null;
				if (preloadFilesExtra != null) {
					preloadFiles = new ArrayList<SimpleFileInfo>(preloadFilesExtra.size());
					for (Parcelable parcelable : (ArrayList<Parcelable>) preloadFilesExtra) {
						preloadFiles.add((SimpleFileInfo) parcelable);
					}
				}
				downloadFiles(
						parameters,
						preloadFiles,
						intent.getStringExtra("__java.lang.String__resolution"),
						intent.getStringExtra("__java.lang.String__surl")
				);
				break;
			case "com.cyviren.compass.files.domain.ACTION_PATHTOURI":
				try{
					classLoader = intent.getExtras().getClassLoader();
					if(classLoader == null){
						classLoader = getClass().getClassLoader();
						intent.setExtrasClassLoader(classLoader);
					}
					classLoader.loadClass(ResultReceiver.class.getName());
				}catch(Throwable throwable){}
				// Only ResultReceiver needs checking above, since the paths are read as plain
				// strings.
				resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
				getContentUris(
						intent.getStringArrayListExtra("__java.util.ArrayList<java.lang.String>__localUrls")
				);
				break;
			// Unrecognised actions fall through here and no job is queued.
			default:
		}
	}
}
