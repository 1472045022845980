/*
 * Response whose info array holds VideoDurationMetas entries, one per video.
 */
package com.jaldevel.drive.cloudfile.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;

/**
 * 获取视频文件分辨率的返回信息
 */
@SuppressLint("ParcelCreator")
public class GetPcsVideoResolutionResponse extends Response {

    public VideoDurationMetas[] info;
}
