/*
 * Packs a feedback submission into an explicit intent, starts it in another package's service
 * component, and returns LiveData fed by a result receiver carried inside the same intent. Each
 * extra key embeds the value's type and name. The keys must match the ones
 * FeedBackService.onHandle reads, or the service gets null or default values.
 */
package com.cyviren.compass.feedback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.LiveResultReceiver;
import com.torsavio.kotlin.service.Result;
import com.torsavio.kotlin.service.extension.ContextKt;
import com.cyviren.compass.feedback.domain.SelectPhoto;

import scheduler.jobs.AccountServiceUtils.DefaultJobExecutor;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FeedBackManager implements IFeedBack {

    @NotNull
    private final Context context;

    public FeedBackManager(@NotNull Context context) {
        this.context = context;
    }

    @NotNull
    @Override
    public LiveData<Result<Response>> submitFeedback(@NotNull String msg, int questionType, @NotNull String feedbackFrom,
            @Nullable String feedbackEmail, @NotNull ArrayList<SelectPhoto> selectPhoto,
            @NotNull CommonParameters commonParameters) {

        Intent intent = new Intent();
        // An explicit component routes the intent straight to that service class; the action set
        // below only selects the handler branch there.
        intent.setComponent(new ComponentName("com.valnetec.drive", "com.cyviren.compass.service.Service"));

        LiveResultReceiver<Response> liveResultReceiver = new LiveResultReceiver<Response>() {
            @Override
            protected Response getData(@NotNull Bundle resultData) {
                // The bundle's class loader must be set before getParcelable, or unmarshalling may
                // fail to find the Response class.
                resultData.setClassLoader(Response.class.getClassLoader());
                return resultData.getParcelable("com.torsavio.RESULT");
            }
        };

        // The receiver travels with the intent; the service stores it and hands it to the job that
        // replies.
        intent.putExtra("android.os.ResultReceiverresultReceiver", liveResultReceiver);
        intent.setAction("com.cyviren.compass.feedback.ACTION_SUBMITFEEDBACK");
        intent.addCategory("FeedBackService");
        intent.putExtra("__java.lang.String__msg", msg);
        intent.putExtra("__int__questionType", questionType);
        intent.putExtra("__java.lang.String__feedbackFrom", feedbackFrom);
        // A null email is stored as a null extra and read back as null by the service.
        intent.putExtra("__java.lang.String__feedbackEmail", feedbackEmail);
        intent.putExtra("__java.util.ArrayList<com.cyviren.compass.feedback.domain.SelectPhoto>__selectPhotos", selectPhoto);
        intent.putExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters", commonParameters);

        ContextKt.startService(context, intent, "com.valnetec.drive", "com.cyviren.compass.service.JobService", DefaultJobExecutor.get());
        // Returned at once, before any reply; observers see a value only after the receiver is
        // called back.
        return liveResultReceiver.asLiveData();
    }

}
