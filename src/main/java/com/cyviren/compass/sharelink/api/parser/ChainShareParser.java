/*
 * Parses the chain-share API result through the base simple-result parser, seeded with a
 * ChainShareResponse, and changes only error handling so that a wrong extraction code comes back
 * to the caller as an ordinary response.
 */
package com.cyviren.compass.sharelink.api.parser;

import androidx.annotation.NonNull;

import com.jaldevel.drive.base.network.parser.BaseSimpleResultParser;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.network.base.BaseResponse;
import com.cyviren.compass.sharelink.io.model.ChainShareResponse;

public class ChainShareParser extends BaseSimpleResultParser {

    public ChainShareParser() {
        super(new ChainShareResponse());
    }

    /**
     * 提取码错误时直接返回响应，其余错误交给父类处理
     */
    @Override
    protected ChainShareResponse handleErrorResponse(@NonNull BaseResponse response)
            throws RemoteException {
        ChainShareResponse chainShareResponse = (ChainShareResponse) response;
        if (!chainShareResponse.isExtractionCodeErr()) {
            // Other errors go to the parent, which may throw RemoteException; if it returns
            // instead, the same response is still returned below.
            super.handleErrorResponse(chainShareResponse);
        }

        return chainShareResponse;
    }
}
