/*
 * Turns content change notifications for a URI and its descendants into one delayed Handler
 * message, whose what value is observeType.
 */
package com.cyviren.compass.backup.album;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.cyviren.compass.BaseApplication;

public class MediaChangeObserver extends ContentObserver {
  private int observeType = 0;

  private Handler handler;

  private Uri uri;

  public MediaChangeObserver(Uri uri, Handler handler, int observeType) {
    // With a null handler, the platform calls onChange directly on the thread that delivers the
    // notification.
    super(null);

    this.observeType = observeType;
    this.uri = uri;
    this.handler = handler;
  }

  public void register() {
    String message = "register " + observeType;

    try {
      // Passing true also reports changes to descendant URIs. A SecurityException is swallowed,
      // which leaves the observer unregistered.
      BaseApplication.getInstance().getBaseContext()
          .getContentResolver()
          .registerContentObserver(uri, true, this);
    } catch (SecurityException e) {
      e.getMessage();
    }
  }

  public void unregister() {
    String message = "unregister " + observeType;

    try {
      BaseApplication.getInstance().getBaseContext()
          .getContentResolver()
          .unregisterContentObserver(this);
    } catch (SecurityException e) {
      e.getMessage();
    }
  }

  @Override
  public void onChange(boolean selfChange) {
    String message = "onChange " + selfChange;

    // Debounce: only one pending message per observe type
    if (!handler.hasMessages(observeType)) {
      // A burst of changes within 2000 ms yields a single message, delivered 2 s after the first
      // change.
      handler.sendEmptyMessageDelayed(observeType, 2000);
    }
  }
}
