package com.jaldevel.drive.base.network;

/**
 * The file service that the stream urls name in their path (AppConfig.getStreamUrlFormat:
 * ".../rest/2.0/&lt;service&gt;/file?method=streaming..."): the PCS service, which also serves the
 * thumbnail urls (AppConfig.buildThumbnailUrl).
 */
public class FallbackManager {

    private static final String FILE_SERVICE = "pcs";

    public String getDomain() {
        return FILE_SERVICE;
    }
}
