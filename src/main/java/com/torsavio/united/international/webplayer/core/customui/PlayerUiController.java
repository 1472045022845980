package com.torsavio.united.international.webplayer.core.customui;

import android.view.View;

/** The controls drawn over the web player. */
public interface PlayerUiController {
    View getControllerView();
}
