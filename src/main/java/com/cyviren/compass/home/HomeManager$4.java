package com.cyviren.compass.home;

import android.os.Bundle;

import com.torsavio.kotlin.service.LiveResultReceiver;
import com.cyviren.compass.home.homecard.server.response.PageTipsResponse;

/**
 * Turns the service's reply Bundle into a PageTipsResponse.
 */
class HomeManager$4 extends LiveResultReceiver<PageTipsResponse> {
  final HomeManager homeManager;

  HomeManager$4(HomeManager paramHomeManager) {

    this.homeManager = paramHomeManager;
  }

  @Override
  protected PageTipsResponse getData(Bundle paramBundle) {
    // Must run before getParcelable, or the Bundle may fail to find PageTipsResponse while
    // unparcelling.
    paramBundle.setClassLoader(PageTipsResponse.class.getClassLoader());
    return (PageTipsResponse)paramBundle.getParcelable("com.torsavio.RESULT");
  }
}
