package com.telravo.library;

/**
 * Supplied by the client. The int-returning operations use 0 for success and any other value for
 * failure.
 */
public interface FileCallback {
    
    /*
     *检查文件是否存在
     * 
     * 返回: 存在true, 不存在false
     */
    boolean isFileValid(String filename);
    
    /*
     * 返回文件大小
     * 
     * @filename 需要检查的文件路径
     * 
     * 返回: 返回文件大小
     */
    long getFileSize(String filename);
    
    /*
     *　删除文件
     * 
     * @filename 需要删除的文件路径
     * 
     * 返回: 返回删除是否成功，0成功，不为0删除失败
     */
    int deleteFile(String filename);
    
    /*
     * 拷贝文件
     * 
     * @filename1 原始文件路径
     * @filename2 目标文件路径
     * 
     * 返回: 0成功，不为0拷贝失败
     */
    int copyFile(String filename1, String filename2);
}
