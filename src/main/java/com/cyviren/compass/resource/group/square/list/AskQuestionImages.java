/*
 * Builds a webp image url once, at class load, by appending a fixed resource path to AppConfig's
 * CDN base url, and exposes it through a static getter.
 */
package com.cyviren.compass.resource.group.square.list;

import com.cyviren.compass.business.paths.AppConfig;

import org.jetbrains.annotations.NotNull;

public final class AskQuestionImages {
    @NotNull
    private static final String askQuestionNotOpenUrl;

    static {
        askQuestionNotOpenUrl = AppConfig.getCdnBaseUrl() + "/SyneTor_cdn_resource/img_ask_question_not_open.webp";
    }

    public static final String getAskQuestionNotOpenUrl() {
        return askQuestionNotOpenUrl;
    }
}
