/*
 * Ad activity subclass that permits rotation and sends lifecycle failures to a crash handler
 * instead of crashing.
 */
package com.vungle.warren.ui;

import android.os.Bundle;

import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.vungle.warren.AdActivity;

public class VungleActivity extends AdActivity {
  @Override
  protected boolean canRotate() {
    return true;
  }

  // Failures here are handed to the crash catcher instead of propagating.
  @Override
  protected void onPostCreate(Bundle bundle) {
    try {
      super.onPostCreate(bundle);
    } catch (Throwable e) {
      GaeaExceptionCatcher.handler(e);
    }
  }

  /**
   * Same catch-all as onPostCreate: any Throwable from the parent's resume step is reported, not
   * rethrown.
   */
  @Override
  protected void onPostResume() {
    try {
      super.onPostResume();
    } catch (Throwable e) {
      GaeaExceptionCatcher.handler(e);
    }
  }
}
