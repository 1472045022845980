/*
 * Creating this view model builds both tutorial video LiveData objects and starts one background
 * task for each; observers receive the local file and the URL once those tasks post them.
 */
package com.cyviren.compass.ui.tutorial.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import com.cyviren.compass.ui.tutorial.usecase.GetThirdVideoUrlUseCase
import com.cyviren.compass.ui.tutorial.usecase.GetThirdVideoUseCase
import com.cyviren.compass.viewmodel.BaseViewModel
import java.io.File

internal class TutorialViewModel(application: Application) : BaseViewModel(application) {

    val thirdVideo: LiveData<File?> = GetThirdVideoUseCase(application).loadAction()
    val thirdVideoUrl: LiveData<String?> =
        GetThirdVideoUrlUseCase(application).action()
}
