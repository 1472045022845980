/*
 * Queues a feedback submission job from intents with the ACTION_SUBMITFEEDBACK action. onHandle
 * first stores the intent's ResultReceiver, then unpacks the message, question type, sender
 * fields, selected photos and common parameters. It passes them to submitFeedback, which hands
 * everything plus that receiver to a SubmitFeedbackJob on the scheduler, clears the receiver and
 * returns null. The photo list is rebuilt element by element into a typed list before the call.
 */
package com.jaldevel.drive.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.ResultReceiver;

import androidx.lifecycle.LiveData;

import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.feedback.domain.SelectPhoto;
import com.jaldevel.drive.feedback.job.SubmitFeedbackJob;
import com.jaldevel.drive.network.base.CommonParameters;
import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.Result;

import java.util.ArrayList;

public final class FeedBackService implements IFeedBack, IHandlable<IFeedBack> {

    private final TaskScheduler mScheduler;
    
    private final Context mContext;
    
    private ResultReceiver mResultReceiver;

    public FeedBackService(TaskScheduler scheduler, Context context) {
        mScheduler = scheduler;
        mContext = context;
    }

    /**
     * 提交反馈
     */
    @Override
    public LiveData<Result<Response>> submitFeedback(String msg, int questionType, String feedbackFrom, String feedbackEmail, ArrayList<SelectPhoto> selectPhotos, CommonParameters commonParameters) {
        mScheduler.addTask(
            new SubmitFeedbackJob(
                mContext, 
                msg, 
                questionType, 
                feedbackFrom, 
                feedbackEmail, 
                selectPhotos, 
                commonParameters, 
                mResultReceiver));
        // Reset so that the next submission, including a direct call, does not reuse this intent's
        // receiver.
        mResultReceiver = null;
        return null;
    }

    @Override
    public void onHandle(Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.jaldevel.drive.feedback.ACTION_SUBMITFEEDBACK":
                try {
                    ClassLoader loader = intent.getExtras().getClassLoader();
                    if (loader == null) {
                        loader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(loader);
                    }
                    // Preloads the three parcelable types this branch reads so that unparcelling
                    // can resolve them. Errors are swallowed.
                    loader.loadClass(SelectPhoto.class.getName());
                    loader.loadClass(ResultReceiver.class.getName());
                    loader.loadClass(CommonParameters.class.getName());
                } catch (Throwable ignore) {
                    // ignore
                }
                mResultReceiver = intent.getParcelableExtra("android.os.ResultReceiverresultReceiver");
                submitFeedback(
                    intent.getStringExtra("__java.lang.String__msg"),
                    intent.getIntExtra("__int__questionType", -1),
                    intent.getStringExtra("__java.lang.String__feedbackFrom"),
                    intent.getStringExtra("__java.lang.String__feedbackEmail"),
                    _buildListFromParcelableArray(intent.getParcelableArrayListExtra("__java.util.ArrayList<com.jaldevel.drive.feedback.domain.SelectPhoto>__selectPhotos")),
                    (CommonParameters) intent.getParcelableExtra("__com.jaldevel.drive.network.base.CommonParameters__commonParameters"));
                break;
        }
    }
    /**
     * Casts each Parcelable to SelectPhoto and keeps the order. The list must not be null, since
     * size() is read on it directly, and an element of another type throws ClassCastException. An
     * empty list gives an empty result.
     */
    private static ArrayList<SelectPhoto> _buildListFromParcelableArray(ArrayList<Parcelable> list) {
        final ArrayList<SelectPhoto> result = new ArrayList<>(list.size());
        for (final Parcelable p : list) {
            result.add((SelectPhoto) p);
        }
        return result;
    }
}
