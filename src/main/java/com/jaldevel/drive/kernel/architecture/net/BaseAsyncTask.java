package com.jaldevel.drive.kernel.architecture.net;

import android.os.AsyncTask;

/**
 * Background work with its result handed back on the main thread: doInBackground runs off the
 * main thread, then onPostExecute (or onCancelled) on it.
 */
@SuppressWarnings("deprecation")
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
