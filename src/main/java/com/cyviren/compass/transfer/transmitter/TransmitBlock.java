/*
 * Describes one independently transferable byte range of a task: its target and temporary files,
 * range bounds, size, progress, completion flag and the candidate download URLs. The Expose-marked
 * fields are the ones Gson includes when it is configured to honor that annotation; urls, extra
 * and the URL cursor are not among them. nextDownloadUrl walks the urls with a private pair of
 * index and use count. setUrls clears that pair, so a newly set list is walked from its first
 * entry.
 */
package com.cyviren.compass.transfer.transmitter;

import android.util.Pair;

import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.google.gson.annotations.Expose;
import com.cyviren.compass.transfer.transmitter.locate.LocateDownloadUrls;

import java.util.List;

/**
 * 传输块 某个任务 某个可以独立传输的块
 */
public class TransmitBlock implements Cloneable {
    /** 可有用的urls列表 */
    public List<LocateDownloadUrls> urls;

    /** 目的文件路径 */
    @Expose
    public RFile destinationPath;

    /** 临时目的文件路径 */
    @Expose
    public RFile tempDestinationPath;

    /** 文件大小 */
    @Expose
    public long fileSize;

    /** 起始位置<br> */
    @Expose
    public long startPosition;

    /** 结束位置 */
    @Expose
    public long endPosition;

    /** 已完成的大小 */
    @Expose
    public long completeSize;

    /** 块id */
    @Expose
    public int blockId;

    /** 是否已完成 */
    @Expose
    public boolean completed;

    /** 记录拓展 */
    public String extra;

    /** 当前下载地址的索引与该地址的使用次数 */
    private Pair<Integer, Integer> indexTimesPair = null;

    /**
     * super.clone gives a shallow copy, so the urls list and file path objects are shared with the
     * original, and the URL cursor pair is copied along with them.
     */
    @Override
    public TransmitBlock clone() {
        try {
            return (TransmitBlock) super.clone();
        } catch (CloneNotSupportedException e) {
            e.getMessage();
        }
        final TransmitBlock download = new TransmitBlock();
        download.urls = this.urls;
        download.destinationPath = this.destinationPath;
        download.tempDestinationPath = this.tempDestinationPath;
        download.fileSize = this.fileSize;
        download.startPosition = this.startPosition;
        download.endPosition = this.endPosition;
        download.completeSize = this.completeSize;
        download.blockId = this.blockId;
        download.completed = this.completed;
        return download;
    }

    /**
     * 下一个可用的下载地址。每个地址最多使用2次，之后切换到下一个地址；<br>
     * 如果urls中的都已经遍历完成，则返回空
     *
     * @param isChange 是否触发修改地址索引
     */
    LocateDownloadUrls nextDownloadUrl(boolean isChange) {
        if (CollectionUtils.isEmpty(urls)) {
            return null;
        }
        // A null pair means no URL has been handed out yet, or the previous walk ran out, so this
        // call starts at index 0 with use count 1 whatever isChange is.
        if (this.indexTimesPair == null) { // 第一次 用默认值
            indexTimesPair = new Pair<>(0, 1);
        } else if (isChange) { // 不需要使用当前的地址
            // Example: from (0,1) a change gives (0,2), and the next change gives (1,1), so each
            // URL is returned twice before the walk moves to the next one.
            if (indexTimesPair.second >= 2) { // 当前地址已用满2次 换下一个地址
                indexTimesPair = new Pair<>(indexTimesPair.first + 1, 1);
            } else { // 当前地址再用一次
                indexTimesPair = new Pair<>(indexTimesPair.first, indexTimesPair.second + 1);
            }
        } // 最后一种情况： 不触发地址更换时， 就是第一步设置的indexTimesPair 直接返回当前地址。

        int index = indexTimesPair.first;
        // Clearing the pair once the list is exhausted makes the following call start again from
        // the first URL.
        if (index >= urls.size()) { // 处理完了。 结束了
            this.indexTimesPair = null;
            return null;
        }

        String msg = index + ",";
        msg += String.valueOf(indexTimesPair.second);
        msg += "," + String.valueOf(urls.get(index));
        return urls.get(index);
    }


    public void setUrls(List<LocateDownloadUrls> urls) {
        this.urls = urls;
        // Resets the cursor so the new list is walked from index 0.
        this.indexTimesPair = null;
    }

    @Override
    public String toString() {
        String value = "TransmitBlock [";
        value += "urls=";
        value += urls;
        value += ", ";
        value += "destinationPath=";
        value += destinationPath;
        value += ", ";
        value += "tempDestinationPath=";
        value += tempDestinationPath;
        value += ", fileSize=";
        value += fileSize;
        value += ", startPosition=";
        value += startPosition;
        value += ", endPosition=";
        value += endPosition;
        value += ", completeSize=";
        value += completeSize;
        value += ", blockId=";
        value += blockId;
        value += ", mIndexTimesPair=";
        value += indexTimesPair;
        value += "]";
        return value;
    }
}
