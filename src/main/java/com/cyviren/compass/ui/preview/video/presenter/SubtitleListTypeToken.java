/*
 * Gson type token capturing List<SubtitleInfo>, so subtitle JSON can be parsed into a typed list.
 */
package com.cyviren.compass.ui.preview.video.presenter;

import com.google.gson.reflect.TypeToken;
import com.cyviren.compass.embedded.player.ui.video.SubtitleInfo;

import java.util.List;

class SubtitleListTypeToken extends TypeToken<List<SubtitleInfo>> {
    SubtitleListTypeToken(VideoPlayerPresenter videoPlayerPresenter) {
    }
}
