/*
 * Unpacks feedback intents sent by FeedBackManager and queues one high-priority SubmitFeedBackJob
 * per intent on the task scheduler. onHandle first stores the incoming ResultReceiver in a field
 * and then calls submitFeedback. submitFeedback hands that receiver to the job and clears the
 * field, so the two steps must stay in this order for each receiver to reach its own job. The
 * reply travels back through that receiver, not through the return value.
 */
package com.cyviren.compass.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;
import com.cyviren.compass.feedback.domain.SelectPhoto;
import com.cyviren.compass.feedback.job.SubmitFeedBackJob;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FeedBackService implements IFeedBack, IHandlable<IFeedBack> {
    @NotNull
    private final TaskSchedulerImpl taskScheduler;

    @Nullable
    private ResultReceiver resultReceiver;

    @NotNull
    private final Context context;

    public FeedBackService(@NotNull TaskSchedulerImpl taskScheduler, @NotNull Context context) {
        this.taskScheduler = taskScheduler;
        this.context = context;
    }

    @NotNull
    @Override
    public LiveData<Result<Response>> submitFeedback(@NotNull String msg, int questionType, @NotNull String feedbackFrom,
            @Nullable String feedbackEmail, @NotNull ArrayList<SelectPhoto> selectPhoto,
            @NotNull CommonParameters commonParameters) {
        taskScheduler.submitHigh(new SubmitFeedBackJob(context, msg, questionType, feedbackFrom, feedbackEmail,
                selectPhoto, commonParameters, resultReceiver));
        // Cleared so a later direct call cannot reuse the receiver of an earlier intent.
        resultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(@NotNull Intent intent) {
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        switch (action) {
            case "com.cyviren.compass.feedback.ACTION_SUBMITFEEDBACK":
                try {
                    // Extras holding custom parcelables need a loader that can see the app's
                    // classes; when the bundle has none, the service's own loader is set. Any
                    // failure here, including the preloading of the three classes, is swallowed so
                    // that reading continues.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(SelectPhoto.class.getName());
                    classLoader.loadClass(ResultReceiver.class.getName());
                    classLoader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {

                }

                resultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                String msg = intent.getStringExtra("__java.lang.String__msg");
                // A missing question type reads as -1.
                int questionType = intent.getIntExtra("__int__questionType", -1);
                String feedbackFrom = intent.getStringExtra("__java.lang.String__feedbackFrom");
                String feedbackEmail = intent.getStringExtra("__java.lang.String__feedbackEmail");
                // Copied into a new list of the same size with a cast per item; an element of
                // another type would throw ClassCastException.
                ArrayList<SelectPhoto> parcelableExtra = intent.getParcelableArrayListExtra("__java.util.ArrayList<com.cyviren.compass.feedback.domain.SelectPhoto>__selectPhotos");
                ArrayList<SelectPhoto> selectPhotos = new ArrayList<>(parcelableExtra.size());
                for (Parcelable item : parcelableExtra) {
                    selectPhotos.add((SelectPhoto) item);
                }
                CommonParameters commonParameters = intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters");
                submitFeedback(msg, questionType, feedbackFrom, feedbackEmail, selectPhotos, commonParameters);
                break;
            default:
                return;
        }
    }
}
