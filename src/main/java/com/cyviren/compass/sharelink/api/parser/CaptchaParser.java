package com.cyviren.compass.sharelink.api.parser;

import com.jaldevel.drive.base.network.parser.BaseSimpleResultParser;
import com.cyviren.compass.sharelink.io.model.GetCaptchaResponse;

/**
 * Parses the getcaptcha answer (image url, code string) into a {@link GetCaptchaResponse}.
 */
public class CaptchaParser extends BaseSimpleResultParser<GetCaptchaResponse> {

    public CaptchaParser() {
        super(new GetCaptchaResponse());
    }
}
