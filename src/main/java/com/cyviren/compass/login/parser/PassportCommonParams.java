/*
 * Request parameters shared by passport calls. Each new instance is filled with the client type, a
 * fixed version, the device id and a psign value that is read from the config manager when the
 * instance is built.
 */
package com.cyviren.compass.login.parser;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.config.AppConstants;
public final class PassportCommonParams extends NetParams {

    public PassportCommonParams() {
        put("client", "android");
        put("pass_version", "2.0");
        put("devuid", AppConstants.DEVUID);
        put("psign", ConfigManager2.getInstance().getString("server_passport_psign"));
    }
}
