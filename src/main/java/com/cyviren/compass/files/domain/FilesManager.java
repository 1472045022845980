/*
 * Turns each IFiles call into an explicit Intent aimed at the Service component of
 * com.valnetec.drive, tagged with a per-operation action and the FilesService category, and passes
 * it to ContextKt.startService with the JobService class name and DefaultJobExecutor. Argument
 * extras use keys built as "__" + declared type + "__" + parameter name, so the int status travels
 * as "__int__status". Methods that return LiveData make a LiveResultReceiver, ship it in the
 * intent and return its LiveData, so the answer arrives after the call has returned.
 * getMediaInfoMetas forwards the caller's own receiver instead, and downloadFiles expects no
 * reply.
 */
package com.cyviren.compass.files.domain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.network.base.CommonParameters;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client-side proxy for IFiles. Each call packs its arguments into an explicit Intent for the
 * service component in package com.valnetec.drive, and FilesService.onHandle unpacks them. Action
 * strings and extra keys here must match that side character for character. Otherwise the value
 * reads there as null, false or -1.
 */
public final class FilesManager implements IFiles {
	
	/**
	 * The only field, used just to start the service; every call builds a fresh Intent, so the
	 * manager keeps no per-call state and calls may overlap.
	 */
	@NotNull
	private final Context context;
	
	public FilesManager(@NotNull Context context) {
		this.context = context;
	}
	
	@Override
	public void getMediaInfoMetas(@NotNull ResultReceiver __receiver,
								  @Nullable ArrayList<String> __ids,
								  @Nullable ArrayList<String> __paths,
								  boolean __isGetDlink,
								  boolean __isFromSafeBox,
								  @NotNull CommonParameters __commonParameters) {
		Intent intent = new Intent();
		// The component pins the intent to one class in one package; the action set next selects
		// the branch in FilesService.onHandle.
		intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
		intent.setAction("com.cyviren.compass.files.domain.ACTION_GETMEDIAINFOMETAS");
		intent.addCategory("FilesService");
		// The caller supplies the receiver, so unlike the LiveData methods no LiveResultReceiver
		// is created, nothing is returned, and replies go straight to __receiver.
		intent.putExtra("__android.os.ResultReceiver__receiver", __receiver);
		// Null lists are allowed here; the service reads them with getStringArrayListExtra, which
		// then yields null.
		intent.putExtra("__java.util.ArrayList<java.lang.String>__ids", __ids);
		intent.putExtra("__java.util.ArrayList<java.lang.String>__paths", __paths);
		// Primitives are always written, so a false sent here and a missing extra both read as
		// false on the service side.
		intent.putExtra("__boolean__isGetDlink", __isGetDlink);
		intent.putExtra("__boolean__isFromSafeBox", __isFromSafeBox);
		// The service reads this back with getParcelableExtra after installing its own class
		// loader on the extras, so the object crosses the process as a Parcelable.
		intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", __commonParameters);
		// Returns right after handing the intent off, without waiting for the job to run.
		ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
	}
	
	@Override
	@NotNull
	public LiveData<Result<Boolean>> getOfflineStatus(@NotNull CloudFile __cloudFile) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
		// Decodes the job's reply. getBoolean yields false when the bundle has no
		// "com.torsavio.RESULT" entry, so a missing result reads the same as a false one.
		LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
			@Override
			protected Boolean getData(Bundle bundle) {
				return bundle.getBoolean("com.torsavio.RESULT");
			}
		};
		// This key does not follow the "__type__name" pattern of the argument keys; it must stay
		// identical to the one onHandle stores into its resultReceiver field, or the job is given
		// null instead of this receiver.
		intent.putExtra("android.os.ResultReceiverresultReceiver",resultReceiver);
		// Sends the single-file offline delete action; onHandle routes it to getOfflineStatus on
		// the service, which queues DeleteOfflineSingleFileJob.
		intent.setAction("com.cyviren.compass.files.domain.ACTION_DELETEOFFLINESINGLEFILE");
		intent.addCategory("FilesService");
		intent.putExtra("__com.jaldevel.drive.cloudfile.io.model.CloudFile__cloudFile", __cloudFile);
		ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
		// The LiveData belongs to the same receiver that was just put into the intent, so whatever
		// getData decodes from the reply surfaces here later.
		return resultReceiver.asLiveData();
	}
	
	@Override
	public void downloadFiles(@NotNull CommonParameters __commonParameters,
							  @Nullable ArrayList<SimpleFileInfo> __preloadFiles,
							  @Nullable String __resolution,
							  @Nullable String __surl) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
		// On the service this action copies the parcelable list element by element and then queues
		// VideoPreloadJob.
		intent.setAction("com.cyviren.compass.files.domain.ACTION_VIDEOPRELOAD");
		intent.addCategory("FilesService");
		intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", __commonParameters);
		// The list may be null, but each element is cast back to SimpleFileInfo on the service
		// side, so an element of another type throws there.
		intent.putExtra("__java.util.ArrayList<com.jaldevel.drive.base.imageloader.SimpleFileInfo>__preloadFiles", __preloadFiles);
		// Null strings travel as null and are read back as null.
		intent.putExtra("__java.lang.String__resolution", __resolution);
		intent.putExtra("__java.lang.String__surl", __surl);
		ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
	}
	
	@Override
	@NotNull
	public LiveData<Result<Boolean>> renameFile(@NotNull CommonParameters __commonParameters,
												@NotNull String __excludingUri) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
		LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
			@Override
			protected Boolean getData(Bundle bundle) {
				return bundle.getBoolean("com.torsavio.RESULT");
			}
		};
		intent.putExtra("android.os.ResultReceiverresultReceiver",resultReceiver);
		// Sends the take-photo upload cache clear action, the only one the service queues with
		// submitLow rather than submitHigh.
		intent.setAction("com.cyviren.compass.files.domain.ACTION_CLEARTAKEPHOTOUPLOADCACHE");
		intent.addCategory("FilesService");
		intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", __commonParameters);
		intent.putExtra("__java.lang.String__excludingUri", __excludingUri);
		ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
		return resultReceiver.asLiveData();
	}
	
	@Override
	@NotNull
	public LiveData<Result<List<Uri>>> getContentUris(@NotNull ArrayList<String> __localUrls) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
		LiveResultReceiver<List<Uri>> resultReceiver = new LiveResultReceiver<List<Uri>>() {
			@Override
			protected List<Uri> getData(Bundle bundle) {
				// getParcelableArrayList returns null when the reply lacks the entry or holds
				// another type, so the LiveData can receive a null list rather than an empty one.
				return bundle.getParcelableArrayList("com.torsavio.RESULT");
			}
		};
		intent.putExtra("android.os.ResultReceiverresultReceiver",resultReceiver);
		// Path-to-URI action; the local paths travel as a plain String list, so the service needs
		// no extra class to read them.
		intent.setAction("com.cyviren.compass.files.domain.ACTION_PATHTOURI");
		intent.addCategory("FilesService");
		intent.putExtra("__java.util.ArrayList<java.lang.String>__localUrls", __localUrls);
		ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
		return resultReceiver.asLiveData();
	}
	
	@Override
	@NotNull
	public LiveData<Result<Boolean>> updateOfflineStatus(int __status,
														 @NotNull String __serverPath) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
		LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
			@Override
			protected Boolean getData(Bundle bundle) {
				return bundle.getBoolean("com.torsavio.RESULT");
			}
		};
		intent.putExtra("android.os.ResultReceiverresultReceiver",resultReceiver);
		// Status by server path; deleteOfflineTask sends the same "__int__status" key but pairs it
		// with an fsId and a different action.
		intent.setAction("com.cyviren.compass.files.domain.ACTION_SETFILEOFFLINESTATUSBYSERVERPATH");
		intent.addCategory("FilesService");
		// Always written, so the service's -1 default never replaces a status sent from here, even
		// when __status is 0.
		intent.putExtra("__int__status", __status);
		intent.putExtra("__java.lang.String__serverPath", __serverPath);
		ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
		return resultReceiver.asLiveData();
	}
	
	@Override
	@NotNull
	public LiveData<Result<Pair<CloudFile, List<CloudFile>>>> getFileWithChildren(@NotNull CloudFile __parentFile) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
		LiveResultReceiver<Pair<CloudFile, List<CloudFile>>> resultReceiver = new LiveResultReceiver<Pair<CloudFile, List<CloudFile>>>() {
			@Override
			protected Pair<CloudFile, List<CloudFile>> getData(Bundle bundle) {
				// The reply is a serialized kotlin.Pair; the cast is unchecked, so wrong element
				// types only show when the pair's parts are used, and a missing entry yields null.
				return (Pair<CloudFile, List<CloudFile>>) bundle.getSerializable("com.torsavio.RESULT");
			}
		};
		intent.putExtra("android.os.ResultReceiverresultReceiver",resultReceiver);
		// Offline-files action, routed to getFileWithChildren on the service, which queues
		// GetOfflineFilesJob with the parent file.
		intent.setAction("com.cyviren.compass.files.domain.ACTION_GETOFFLINEFILES");
		intent.addCategory("FilesService");
		intent.putExtra("__com.jaldevel.drive.cloudfile.io.model.CloudFile__parentFile", __parentFile);
		ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
		return resultReceiver.asLiveData();
	}
	
	@Override
	@NotNull
	public LiveData<Result<Pair<CloudFile, List<CloudFile>>>> getFilesWithParent(@NotNull CloudFile __parentFile,
																				 @NotNull ArrayList<CloudFile> __deleteFiles) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
		LiveResultReceiver<Pair<CloudFile, List<CloudFile>>> resultReceiver = new LiveResultReceiver<Pair<CloudFile, List<CloudFile>>>() {
			@Override
			protected Pair<CloudFile, List<CloudFile>> getData(Bundle bundle) {
				return (Pair<CloudFile, List<CloudFile>>) bundle.getSerializable("com.torsavio.RESULT");
			}
		};
		intent.putExtra("android.os.ResultReceiverresultReceiver",resultReceiver);
		intent.setAction("com.cyviren.compass.files.domain.ACTION_DELETEOFFLINEFILES");
		intent.addCategory("FilesService");
		intent.putExtra("__com.jaldevel.drive.cloudfile.io.model.CloudFile__parentFile", __parentFile);
		// The service copies this list into a new ArrayList<CloudFile>, casting each Parcelable,
		// before queuing DeleteOfflineFilesJob.
		intent.putExtra("__java.util.ArrayList<com.jaldevel.drive.cloudfile.io.model.CloudFile>__deleteFiles", __deleteFiles);
		ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
		return resultReceiver.asLiveData();
	}
	
	@Override
	@NotNull
	public LiveData<Result<Boolean>> deleteOfflineTask(int __status,
													   @NotNull String __fsId) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));
		LiveResultReceiver<Boolean> resultReceiver = new LiveResultReceiver<Boolean>() {
			@Override
			protected Boolean getData(Bundle bundle) {
				return bundle.getBoolean("com.torsavio.RESULT");
			}
		};
		intent.putExtra("android.os.ResultReceiverresultReceiver",resultReceiver);
		// Status-by-fsId action, routed to deleteOfflineTask, which queues
		// SetFileOfflineStatusJob.
		intent.setAction("com.cyviren.compass.files.domain.ACTION_SETFILEOFFLINESTATUS");
		intent.addCategory("FilesService");
		intent.putExtra("__int__status", __status);
		intent.putExtra("__java.lang.String__fsId", __fsId);
		ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
		return resultReceiver.asLiveData();
	}
}
