/*
 * Queries keyed by a block path key: the files still to back up, local and remote differences
 * against the backed-up records, and a refresh from new blocked paths.
 */
package com.jaldevel.drive.backup;

import com.jaldevel.drive.albumbackup.LocalDiffResult;

import java.util.ArrayList;
import java.util.List;

public interface IMediaBackupQuery {
    
    /**
     * 列出需要备份的path列表
     */
    ArrayList<String> listBackupFiles(String blockPathKey);
    
    /**
     * 对比本地数据库和已备份数据库之间查询差异
     */
    LocalDiffResult diffLocal(String blockPathKey);
    
    /**
     * 对比远程数据库和已备份数据库之间查询差异
     */
    LocalDiffResult diffRemote(String blockPathKey);
    
    /**
     * 清除并刷新已备份数据
     * @param blockPaths 最新屏蔽路径列表
     */
    void refresh(List<String> blockPaths);
}
