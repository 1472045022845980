package com.cyviren.compass.home;

import android.os.Bundle;

import com.torsavio.kotlin.service.LiveResultReceiver;
import com.cyviren.compass.home.homecard.server.response.OperationEntriesResponse;

/**
 * Turns the service's reply Bundle into an OperationEntriesResponse.
 */
class HomeManager$5 extends LiveResultReceiver<OperationEntriesResponse> {
  final HomeManager homeManager;

  HomeManager$5(HomeManager paramHomeManager) {

    this.homeManager = paramHomeManager;
  }

  @Override
  protected OperationEntriesResponse getData(Bundle paramBundle) {
    // Must run before getParcelable, or the Bundle may fail to find OperationEntriesResponse while
    // unparcelling.
    paramBundle.setClassLoader(OperationEntriesResponse.class.getClassLoader());
    return (OperationEntriesResponse)paramBundle.getParcelable("com.torsavio.RESULT");
  }
}
