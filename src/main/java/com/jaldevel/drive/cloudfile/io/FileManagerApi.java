/*
 * Wraps the server's file-management endpoints: rename, copy, move, delete, create folder,
 * listing, search, metadata, quota, diff, recycle bin, cross-user transfer and async task query.
 * Each endpoint method takes a host from HostUrlMediator, which is the backup host except
 * transfer, which uses the PCS host, and appends the endpoint path. It fills a NetParams and turns
 * it into GET, POST or default requests with the inherited builders. It then passes those
 * requests, with a parser made for that endpoint, to a new ApiCaller and returns the parsed
 * result. Several parsers are built with the inherited uid, and the list and diff parsers also
 * take a ContentResolver.
 */
package com.jaldevel.drive.cloudfile.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.text.TextUtils;
import android.util.Pair;

import com.jaldevel.drive.base.network.ApiCaller;
import com.jaldevel.drive.base.network.BaseNetworkApi;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.io.model.CloudFileResponse;
import com.jaldevel.drive.cloudfile.io.model.CreateFileResponse;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskResponse;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile;
import com.jaldevel.drive.cloudfile.io.model.Quota;
import com.jaldevel.drive.cloudfile.io.parser.CategoryListParser;
import com.jaldevel.drive.cloudfile.io.parser.CreateFileParser;
import com.jaldevel.drive.cloudfile.io.parser.DeleteFileParser;
import com.jaldevel.drive.cloudfile.io.parser.FileDiffParser;
import com.jaldevel.drive.cloudfile.io.parser.FileMetasParser;
import com.jaldevel.drive.cloudfile.io.parser.MoveCopyParser;
import com.jaldevel.drive.cloudfile.io.parser.QuotaParser;
import com.jaldevel.drive.cloudfile.io.parser.RecycleClearParser;
import com.jaldevel.drive.cloudfile.io.parser.RecycleDeleteParser;
import com.jaldevel.drive.cloudfile.io.parser.RecycleListParser;
import com.jaldevel.drive.cloudfile.io.parser.RecycleRestoreParser;
import com.jaldevel.drive.cloudfile.io.parser.RenameParser;
import com.jaldevel.drive.cloudfile.io.parser.SearchParser;
import com.jaldevel.drive.cloudfile.io.parser.TaskQueryParser;
import com.jaldevel.drive.cloudfile.io.parser.TransferParser;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.NetRequest;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.jaldevel.drive.mediation.host.HostUrlMediator;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装服务器FileManager接口
 *
 */
public class FileManagerApi extends BaseNetworkApi {

    /**
     * The cookie and session ID go to BaseNetworkApi. This class declares no fields, and uid used
     * below is not declared here.
     */
    public FileManagerApi(final String cookie, final String sessionId) {
        super(cookie, sessionId);
    }

    /**
     * @param targetPath target path
     * @param contentSize local_ctime / local_mtime 的值
     * @param contentMd5Array block list
     * @param isChecking 为true时附加 norename
     * @param parser parser
     * @return CreateFileResponse
     */
    private CreateFileResponse createDirectory(String targetPath, long contentSize,
                                              List<String> contentMd5Array, boolean isChecking,
                                              IApiResultParseable<CreateFileResponse> parser)
            throws UnsupportedOperationException, IOException, JSONException, RemoteException {
        String url = HostUrlMediator.getBackupHost();
        url += "create?a=commit";
        // With isChecking true the URL ends "create?a=commit&norename"; with false it stays
        // "create?a=commit".
        url += isChecking ? "&norename" : "";

        NetParams params = new NetParams();
        params.put("path", targetPath);
        // A directory commit always sends size 0 and isdir 1. contentSize feeds both timestamps,
        // so 42 gives local_ctime "42" and local_mtime "42".
        params.put("size", "0");
        params.put("isdir", "1");
        params.put("local_ctime", String.valueOf(contentSize));
        params.put("local_mtime", String.valueOf(contentSize));
        // The md5 list is serialised as a JSON array string; an empty list gives "[]".
        params.put("block_list", new JSONArray(contentMd5Array).toString());

        return new ApiCaller<CreateFileResponse>().request(buildPostRequests(url, params), parser);
    }

    /**
     * 重命名接口
     *
     * @param cloudPath   欲重命名的文件path
     * @param newName     新的文件名，注意不是路径
     * @param async       async
     * @param onDup       onDup
     * @param secretToken secretToken
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public Long renameFile(String cloudPath, String newName, int async, String onDup,
                          String secretToken)
            throws IOException, JSONException, RemoteException {
        final String url = HostUrlMediator.getBackupHost() + "filemanager?opera=rename";

        final NetParams params = new NetParams();

        // filelist always holds exactly one object that pairs the old path with the bare new name,
        // e.g. [{"path":"/a/x.txt","newname":"y.txt"}].
        JSONArray fileArray = new JSONArray();
        JSONObject fileObject = new JSONObject();
        fileObject.put("path", cloudPath);
        fileObject.put("newname", newName);
        fileArray.put(fileObject);

        params.put("filelist", fileArray.toString());
        // Only async 0, 1 or 2 is sent. -1, 3 or any other value leaves the parameter out.
        if (async > -1 && async < 3) {
            params.put("async", String.valueOf(async));
        }

        if (!TextUtils.isEmpty(onDup)) {
            params.put("ondup", onDup);
        }

        if (!TextUtils.isEmpty(secretToken)) {
            params.put("secret_token", secretToken);
        }

        NetRequest[] requestList = buildPostRequests(url, params);
        return new ApiCaller<Long>().request(requestList, new RenameParser());
    }

    /**
     * 回收站-文件还原
     *
     * @param filesIDList 文件fid列表
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public CloudFileResponse restoreRecycleFiles(ArrayList<Long> filesIDList)
            throws IOException, JSONException, RemoteException {
        final String url = HostUrlMediator.getBackupHost() + "recycle/restore";

        NetParams params = new NetParams();

        // ArrayList.toString renders the IDs as "[11, 12]", with a comma and a space, and that
        // text is the fidlist value.
        params.put("fidlist", filesIDList.toString());
        // Restore always runs with async 2 and ondup newcopy; callers cannot choose these here.
        params.put("async", "2");
        params.put("ondup", "newcopy");

        String logStr = "fsids=" + filesIDList.toString();

        NetRequest[] requestList = buildPostRequests(url, params);
        // The parser receives the same ID list as the request, along with uid.
        return new ApiCaller<CloudFileResponse>().request(
                requestList, new RecycleRestoreParser(uid, filesIDList));
    }

    /**
     * 回收站-删除文件
     *
     * @param filesIDList 文件fid列表
     * @param async       async
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public CloudFileResponse deleteRecycleFiles(ArrayList<Long> filesIDList, int async)
            throws IOException, JSONException, RemoteException {
        final String url = HostUrlMediator.getBackupHost() + "recycle/delete";

        NetParams params = new NetParams();
        params.put("fidlist", filesIDList.toString());
        // Unlike rename, copy, move and delete, async is passed through without the 0–2 filter, so
        // any int reaches the request.
        params.put("async", String.valueOf(async));

        String logStr = "fsids=" + filesIDList.toString();

        NetRequest[] requestList = buildPostRequests(url, params);
        return new ApiCaller<CloudFileResponse>().request(
                requestList, new RecycleDeleteParser(uid, filesIDList));
    }

    /**
     * 在文件树中搜索文件
     *
     * @param keyword       搜索关键词
     * @param catalogPath   搜索的树
     * @param isContainSubD 是否包含子目录
     * @param isForceDisc   是否是force_disc
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public ArrayList<ContentProviderOperation> searchFiles(
            String keyword, String catalogPath, boolean isContainSubD, int isForceDisc) throws IOException, JSONException, RemoteException {
        final String url = HostUrlMediator.getBackupHost() + "search";

        final NetParams params = new NetParams();
        params.put("key", keyword);
        params.put("dir", catalogPath);
        if (isContainSubD) {
            // The key is added with a null value only when subdirectories are wanted, the same
            // presence-only pattern used for desc in the list calls.
            params.put("recursion", null);
        }

        final NetRequest[] requestList = buildGetRequests(url, params);
        // isForceDisc is not sent to the server; it goes only to SearchParser, which produces the
        // returned ContentProviderOperation list.
        return new ApiCaller<ArrayList<ContentProviderOperation>>().request(requestList,
                new SearchParser(uid, isForceDisc));
    }

    /**
     * 跨用户转存文件
     *
     * @param cloudPathList 用户网盘文件路径列表
     * @param targetPath    转存目标路径
     * @param from          转存的源用户（欲转存文件的owner）
     * @param shareId       分享urlId
     * @param sekey         分享密钥，用于从页面url中获取整个urling
     * @param fileIDList    文件fid列表
     * @param async         async
     * @param customParams  附加到url上的参数
     * @param rename        ondup
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public CloudFileResponse transferFiles(List<String> cloudPathList, String targetPath,
                                          String from, String shareId, String sekey,
                                          List<String> fileIDList, int async,
                                          Map<String, String> customParams, String rename)
            throws IOException, JSONException, RemoteException {
        // Transfer builds on the PCS host rather than the backup host. It puts from and shareid in
        // the query string as given, without URL encoding.
        final StringBuilder urlBuilder = new StringBuilder(HostUrlMediator.getPcsHost());
        urlBuilder.append("transfer?");
        urlBuilder.append("from=").append(from);
        urlBuilder.append("&shareid=").append(shareId);
        if (!TextUtils.isEmpty(sekey)) {
            // Decoding before encoding leaves an already-encoded key encoded once: "x%2By" decodes
            // to "x+y" and re-encodes to "x%2By". The null check guards the encode call.
            String sekeyTmp = URLDecoder.decode(sekey);
            sekeyTmp = sekeyTmp == null ? "" : sekeyTmp;
            sekeyTmp = URLEncoder.encode(sekeyTmp);
            urlBuilder.append("&sekey=").append(sekeyTmp);
        }

        if (customParams != null && !customParams.isEmpty()) {
            // Entries with a null or empty key are skipped. The rest are appended as "&key=value"
            // in the map's iteration order, without encoding.
            for (String key : customParams.keySet()) {
                if (key == null || key.isEmpty()) {
                    continue;
                }
                urlBuilder.append("&").append(key).append("=").append(customParams.get(key));
            }
        }

        final NetParams params = new NetParams();
        // A null or empty target path falls back to the root "/".
        if (TextUtils.isEmpty(targetPath)) {
            params.put("path", "/");
        } else {
            params.put("path", targetPath);
        }
        // Transfer always sends async 1.
        params.put("async", String.valueOf(1));
        JSONArray array = new JSONArray();
        // IDs take precedence only when the list is non-null and non-empty and its first entry is
        // non-empty. ["55"] sends fsidlist ["55"], while [""] or null sends the cloudPathList
        // paths as filelist. Entries after the first are not checked.
        if (fileIDList != null && fileIDList.size() > 0 && !TextUtils.isEmpty(fileIDList.get(0))) {
            for (String fid : fileIDList) {
                array.put(fid);
            }
            params.put("fsidlist", array.toString());
        } else {
            for (String path : cloudPathList) {
                array.put(path);
            }
            params.put("filelist", array.toString());
        }

        // The rename argument becomes ondup only when it is non-empty.
        if (!TextUtils.isEmpty(rename)) {
            params.put("ondup", rename);
        }

        NetRequest[] requestList = buildPostRequests(urlBuilder.toString(), params);
        return new ApiCaller<CloudFileResponse>().request(requestList, new TransferParser());
    }

    /**
     * 清空回收站内的所有文件
     *
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public int clearRecycleBin() throws IOException, JSONException, RemoteException {
        String url = HostUrlMediator.getBackupHost();
        url += "recycle/clear";

        NetParams params = new NetParams();
        String logStr = "url=" + url;

        NetRequest[] requestList = buildPostRequests(url, params);
        // The Integer result comes from RecycleClearParser built with uid.
        return new ApiCaller<Integer>().request(requestList, new RecycleClearParser(uid));
    }

    /**
     * 复制文件接口
     *
     * @param moveCopyFileList 欲复制的文件path列表
     * @param dest             新的目标文件夹
     * @param async            async模式
     * @param secretToken      可选参数
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public CloudFileResponse copyFiles(List<MoveCopyFile> moveCopyFileList, String dest,
                                      int async, String secretToken)
            throws IOException, JSONException, RemoteException {
        final String url = HostUrlMediator.getBackupHost() + "filemanager?opera=copy";

        final NetParams params = new NetParams();

        JSONArray array = new JSONArray();
        MoveCopyFile file;
        JSONObject object;
        // Each file becomes {path, newname, dest} with the same dest for every entry. ondup is
        // added per file only when that file carries one.
        final int size = moveCopyFileList.size();
        for (int i = 0; i < size; i++) {
            object = new JSONObject();
            file = moveCopyFileList.get(i);
            object.put("path", file.path);
            object.put("newname", file.name);
            object.put("dest", dest);
            if (!TextUtils.isEmpty(file.ondup)) {
                object.put("ondup", file.ondup);
            }
            array.put(object);
        }
        // The whole batch travels as one JSON string; an empty list sends "[]".
        params.put("filelist", array.toString());

        if (async > -1 && async < 3) {
            params.put("async", String.valueOf(async));
        }

        if (!TextUtils.isEmpty(secretToken)) {
            params.put("secret_token", secretToken);
        }

        final NetRequest[] requestList = buildPostRequests(url, params);
        return new ApiCaller<CloudFileResponse>().request(requestList, new MoveCopyParser());
    }

    /**
     * 新建文件夹接口
     *
     * @param targetPath   新建文件夹路径
     * @param contentSize  local_ctime / local_mtime 的值
     * @param contentMd5Array 文件md5列表
     * @param isChecking   为true时不对重名文件夹做重命名
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public CreateFileResponse createFolder(String targetPath, long contentSize,
                                           List<String> contentMd5Array, boolean isChecking)
            throws IOException, JSONException, RemoteException {

        // Delegates to createDirectory, supplying a CreateFileParser bound to uid.
        return createDirectory(targetPath, contentSize, contentMd5Array, isChecking,
                new CreateFileParser(uid));
    }

    /**
     * 删除文件或者文件夹
     *
     * @param cloudPathList 删除的远端文件或者文件夹路径列表
     * @param async         async模式
     * @param onDup         onDup
     * @param secretToken   可选参数
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public CloudFileResponse deleteFiles(List<String> cloudPathList, int async, String onDup,
                                         String secretToken)
            throws IOException, JSONException, RemoteException {
        final String url = HostUrlMediator.getBackupHost() + "filemanager?opera=delete";

        final NetParams params = new NetParams();

        // Paths are sent as plain JSON strings, not as objects as in rename, copy and move.
        JSONArray fileArray = new JSONArray(cloudPathList);
        params.put("filelist", fileArray.toString());

        if (async > -1 && async < 3) {
            params.put("async", String.valueOf(async));
        }

        if (!TextUtils.isEmpty(onDup)) {
            params.put("ondup", onDup);
        }

        if (!TextUtils.isEmpty(secretToken)) {
            params.put("secret_token", secretToken);
        }

        final NetRequest[] requestList = buildPostRequests(url, params);
        return new ApiCaller<CloudFileResponse>().request(requestList, new DeleteFileParser());
    }

    /**
     * 文件比对
     *
     * @param resolver      resolver
     * @param cursor        文件游标，为空时传"null"
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public Pair<String, Boolean> getFileDiff(ContentResolver resolver, String cursor)
            throws IOException, JSONException, RemoteException {
        String url = HostUrlMediator.getBackupHost();
        url += "filediff";

        NetParams params = new NetParams();
        // A null or empty cursor is sent as the literal text "null", so "" becomes "null".
        cursor = TextUtils.isEmpty(cursor) ? "null" : cursor;

        params.put("cursor", cursor);

        NetRequest[] requestList = buildGetRequests(url, params);
        // The parser gets the resolver plus uid, and its pair is returned unchanged.
        FileDiffParser tmpParser = new FileDiffParser(resolver, uid);
        Pair<String, Boolean> retdata = new ApiCaller<Pair<String, Boolean>>().request(
                requestList, tmpParser);
        return retdata;
    }

    /**
     * 按分类获取文件列表
     *
     * @param resolver        resolver
     * @param categoryCode    分类码
     * @param pageIndex       页码
     * @param countPerPage    每页需要的条目数
     * @param orderBy         排序方式
     * @param desc            是否降序
     * @param needThumbnail   preset 参数
     * @param forceDisconnect pri 参数
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public int getCategoryFileList(
            ContentResolver resolver, int categoryCode, int pageIndex, int countPerPage, String orderBy, boolean desc,
            boolean needThumbnail, int forceDisconnect)
            throws IOException, JSONException, RemoteException {
        String url = HostUrlMediator.getBackupHost();
        url += "categorylist";

        NetParams params = new NetParams();
        // categorylist pages by page number and num, whereas getFileList uses a start offset and
        // limit.
        params.put("category", String.valueOf(categoryCode));
        params.put("page", String.valueOf(pageIndex));
        params.put("num", String.valueOf(countPerPage));
        params.put("order", orderBy);
        if (desc) {
            params.put("desc", null);
        }
        // needThumbnail maps to preset "1" or "0", and forceDisconnect is sent as the numeric pri
        // value.
        params.put("preset", needThumbnail ? "1" : "0");
        params.put("pri", String.valueOf(forceDisconnect));

        NetRequest[] requestList = buildGetRequests(url, params);
        CategoryListParser tmpParser = new CategoryListParser(resolver, uid);
        return new ApiCaller<Integer>().request(requestList, tmpParser);
    }

    /**
     * 根据path获取文件（文件夹、文件）列表
     *
     * @param targetPath      欲列出的文件夹的path
     * @param pageStartIndex  起始索引
     * @param countPerPage    需要的条目数
     * @param orderType       排序的字段
     * @param isDesc          是否降序
     * @param needThumbnail   preset 参数
     * @param secretToken     可选参数
     * @param fileListParser  文件列表解析器
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public int getFileList(String targetPath, int pageStartIndex, int countPerPage,
                           String orderType, boolean isDesc, boolean needThumbnail,
                           String secretToken, IApiResultParseable<Integer> fileListParser)
            throws IOException, JSONException, RemoteException {
        final String url = HostUrlMediator.getBackupHost() + "list";

        final NetParams params = new NetParams();
        params.put("dir", targetPath);
        params.put("start", String.valueOf(pageStartIndex));
        params.put("limit", String.valueOf(countPerPage));
        params.put("order", orderType);
        // The secret token is sent only when it is non-empty, and desc only when isDesc is true.
        if (!TextUtils.isEmpty(secretToken)) {
            params.put("secret_token", secretToken);
        }
        if (isDesc) {
            params.put("desc", null);
        }
        params.put("preset", needThumbnail ? "1" : "0");

        final NetRequest[] requestList = buildGetRequests(url, params);
        // The parser comes from the caller, so the meaning of the returned int depends on which
        // parser is passed.
        return new ApiCaller<Integer>().request(requestList, fileListParser);
    }

    /**
     * 获取单个或批量文件的信息
     *
     * @param path  文件路径
     * @param isDlink 是否需要获取下载地址
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public GetMetaResponse getFileMetas(List<String> path, boolean isDlink)
            throws IOException, JSONException, RemoteException {
        final String url = HostUrlMediator.getBackupHost() + "filemetas";

        final NetParams params = new NetParams();
        params.put("target", new JSONArray(path).toString());
        // 包含安全仓路径时需要 hidden 参数
        if (CollectionsKt.firstOrNull(path, CloudFileConstants::isSafeBoxPath) != null) {
            params.put("hidden", "1");
        }

        // dlink is added only when download addresses are requested.
        if(isDlink){
            params.put("dlink","1");
        }

        String logStr = "url=" + url;

        final NetRequest[] requestList = buildPostRequests(url, params);
        return new ApiCaller<GetMetaResponse>().request(requestList, new FileMetasParser());
    }

    /**
     * 获取网盘 Quota
     *
     * @param isSafeBox 是否安全仓Quota
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public Quota getQuota(boolean isSafeBox) throws IOException, JSONException, RemoteException {
        final String url = HostUrlMediator.getBackupHost() + "quota";

        NetRequest[] requestList;
        // The safe-box quota is a POST with safe_box=1. The regular quota uses
        // buildDefaultRequests with no parameters.
        if (isSafeBox) {
            NetParams params = new NetParams();
            params.put("safe_box", "1");
            requestList = buildPostRequests(url, params);
        } else {
            requestList = buildDefaultRequests(url);
        }
        return new ApiCaller<Quota>().request(requestList, new QuotaParser());
    }

    /**
     * 回收站所有删除的文件
     *
     * @param start 起始记录数
     * @param num   显示条数
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public int getRecycleBinFileList(int start, int num) throws IOException, JSONException, RemoteException {
        final String url = HostUrlMediator.getBackupHost() + "recycle/list";

        final NetParams params = new NetParams();
        params.put("start", String.valueOf(start));
        params.put("num", String.valueOf(num));

        String logStr = "url=" + url;

        final NetRequest[] requestList = buildGetRequests(url, params);
        // The parser is told whether this is the first page: start 0 gives true, start 20 gives
        // false.
        return new ApiCaller<Integer>().request(requestList,
                new RecycleListParser(uid, start == 0));
    }

    /**
     * 移动文件接口
     *
     * @param moveCopyFileList 欲移动的文件path列表
     * @param dest             新的目标文件夹
     * @param async            async模式
     * @param onNest           onnest 参数
     * @param secretToken      可选参数
     * @throws java.io.IOException
     * @throws org.json.JSONException
     * @throws RemoteException
     */
    public CloudFileResponse moveFiles(List<MoveCopyFile> moveCopyFileList, String dest,
                                      int async, String onNest, String secretToken)
            throws IOException, JSONException, RemoteException {
        final String url = HostUrlMediator.getBackupHost() + "filemanager?opera=move";

        final NetParams params = new NetParams();

        final JSONArray array = new JSONArray();
        MoveCopyFile file;
        JSONObject object;
        // Each file gets the same object shape as in copyFiles: path, newname, shared dest and an
        // optional per-file ondup.
        int size = moveCopyFileList.size();
        for (int i = 0; i < size; i++) {
            object = new JSONObject();
            file = moveCopyFileList.get(i);
            object.put("path", file.path);
            object.put("newname", file.name);
            object.put("dest", dest);
            if (!TextUtils.isEmpty(file.ondup)) {
                object.put("ondup", file.ondup);
            }
            array.put(object);
        }

        // onnest is specific to move and is sent only when non-empty.
        if (!TextUtils.isEmpty(onNest)) {
            params.put("onnest", onNest);
        }

        if (!TextUtils.isEmpty(secretToken)) {
            params.put("secret_token", secretToken);
        }

        params.put("filelist", array.toString());

        if (async > -1 && async < 3) {
            params.put("async", String.valueOf(async));
        }

        NetRequest[] requestList = buildPostRequests(url, params);
        return new ApiCaller<CloudFileResponse>().request(requestList, new MoveCopyParser());
    }

    /**
     * 查询指定异步任务的执行状态
     *
     * @param taskId      异步操作返回的任务id
     * @param moveFiles   查询方式1, 与 moveDest 一起使用
     * @param moveDest    查询方式1, 目标文件夹
     * @param deleteFiles 查询方式2
     * @param deletePath  查询方式3, 文件路径
     * @param deleteName  查询方式3, 文件名
     * @throws UnsupportedOperationException operation
     * @throws java.io.IOException io exception
     * @throws org.json.JSONException json exception
     * @throws RemoteException       remote exception
     */
    public FileManagerTaskResponse queryTask(
            long taskId, List<MoveCopyFile> moveFiles, String moveDest, ArrayList<String> deleteFiles,
            String deletePath, String deleteName)
            throws UnsupportedOperationException, IOException, JSONException, RemoteException {
        String url = HostUrlMediator.getBackupHost();
        // The task ID goes into the query string, and the filelist body below is rebuilt from the
        // arguments of the original operation.
        url += "taskquery?taskid=" + taskId;

        NetParams params = new NetParams();
        JSONArray fileArray = new JSONArray();
        // Mode 1 needs both moveFiles and moveDest to be non-null. moveFiles with a null moveDest
        // falls through to mode 2 or 3.
        if (moveFiles != null && moveDest != null) {
            MoveCopyFile file;
            JSONObject object;
            final int size = moveFiles.size();
            for (int i = 0; i < size; i++) {
                object = new JSONObject();
                file = moveFiles.get(i);
                object.put("path", file.path);
                object.put("newname", file.name);
                object.put("dest", moveDest);
                if (!TextUtils.isEmpty(file.ondup)) {
                    object.put("ondup", file.ondup);
                }
                fileArray.put(object);
            }
            params.put("filelist", fileArray.toString());
        } else if (deleteFiles != null) {
            // Mode 2 sends the delete paths as plain JSON strings, the same shape deleteFiles
            // posts.
            fileArray = new JSONArray(deleteFiles);
            params.put("filelist", fileArray.toString());
        } else {
            // Mode 3 is the fallback when neither list applies and builds one object from
            // deletePath and deleteName. Android's JSONObject.put drops a key whose value is null,
            // so a null deletePath yields an object without path.
            JSONObject fileObject = new JSONObject();
            fileObject.put("path", deletePath);
            fileObject.put("newname", deleteName);
            fileArray.put(fileObject);
            params.put("filelist", fileArray.toString());
        }

        NetRequest[] requestList = buildPostRequests(url, params);
        // TaskQueryParser turns the response into the returned FileManagerTaskResponse.
        return new ApiCaller<FileManagerTaskResponse>().request(requestList, new TaskQueryParser());
    }
}
