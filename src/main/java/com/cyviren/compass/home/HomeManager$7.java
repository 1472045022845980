package com.cyviren.compass.home;

import android.os.Bundle;

import com.torsavio.kotlin.service.LiveResultReceiver;
import com.cyviren.compass.home.response.GetRecordResponse;

/**
 * Turns the service's reply Bundle into a GetRecordResponse.
 */
class HomeManager$7 extends LiveResultReceiver<GetRecordResponse> {
  final HomeManager homeManager;

  HomeManager$7(HomeManager paramHomeManager) {

    this.homeManager = paramHomeManager;
  }

  @Override
  protected GetRecordResponse getData(Bundle paramBundle) {
    // Must run before getParcelable, or the Bundle may fail to find GetRecordResponse while
    // unparcelling.
    paramBundle.setClassLoader(GetRecordResponse.class.getClassLoader());
    return (GetRecordResponse)paramBundle.getParcelable("com.torsavio.RESULT");
  }
}
