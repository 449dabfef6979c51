/*
 * Keeps configuration files under the app's files directory in step with a remote server, using
 * md5 listing files to decide what to download. Callers run init first, then initLocalConfig to
 * seed the directory from assets once. requestRootMd5Config compares the remote root listing with
 * the local one and queues changed sub-directory listings and top-level files; each sub-directory
 * listing then queues its own files. The callbacks share the pending lists, the held listings and
 * status, and onAllTasksDone writes listings only when both pending lists are empty, so a listing
 * is replaced only after its files. requestVersionConfig is a separate single download.
 */
package cn.talrolor.lib.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.talrolor.lib.config.model.ConfigParameter;
import cn.talrolor.lib.config.model.FileCheckState;
import cn.talrolor.lib.config.model.Md5Config;
import cn.talrolor.lib.config.model.Md5ConfigInfo;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.http.request.SimpleCallback;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.ResultCode;
import cn.talrolor.lib.network.core.model.RetryPolicy;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.storage.AssetFileUtils;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 配置管理
 *
 */
public class ConfigManager {

    /**
     * Single shared instance, so every field below is shared by all callers and all request
     * callbacks.
     */
    private static final ConfigManager instance = new ConfigManager();

    /**
     * Every request built in this class is enqueued on this pool of four threads.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Name of the directory under the files directory, and also the assets directory copied into
     * it on first run.
     */
    private String rootDirName;

    /**
     * Name of the md5 listing file, used at the root, inside each top-level sub-directory, and as
     * the remote path suffix.
     */
    private String md5FileName;

    /**
     * Appended to an entry's top name to form the config file name, for example "b" becomes
     * "b.config".
     */
    private String fileExtension;

    /**
     * Joined by plain concatenation, so it must end with a path separator for the URLs built below
     * to be valid.
     */
    private String remoteUrl;

    /**
     * Set in requestRootMd5Config and cleared in onAllTasksDone, so only one sync round runs at a
     * time.
     */
    private boolean requesting = false;

    /**
     * Remote root listing held until the round ends; it is only set when something needs
     * downloading, otherwise it stays null and nothing is written for the root.
     */
    private Md5ConfigInfo rootMd5Info;

    /**
     * Sub-directory listings keyed by sub-directory name, waiting to be written once their files
     * are downloaded.
     */
    private Map<String, Md5ConfigInfo> subDirMd5Infos = new HashMap<>();

    /**
     * Holds false for a sub-directory with at least one failed file; root-level files use the key
     * "". A missing key counts as no failure.
     */
    private Map<String, Boolean> subDirDownloadFlags = new HashMap<>();

    /**
     * Becomes FAIL when any request in the round fails; it blocks writing the root listing and is
     * reset to IDLE at the end of the round.
     */
    private FileCheckState status = FileCheckState.IDLE;

    /**
     * Sub-directory listing requests still outstanding; a round ends only when this list and
     * pendingConfigFiles are both empty.
     */
    private List<String> pendingSubDirs = new ArrayList<>();

    /**
     * Relative file names of config file requests still outstanding, removed as each response
     * arrives.
     */
    private List<String> pendingConfigFiles = new ArrayList<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Must run before every other method, since all local paths and remote URLs are built from
     * these four values.
     */
    public void init(String assetRootDirName, String md5FileName, String fileExtension, String remoteUrl) {
        this.rootDirName = assetRootDirName;
        this.md5FileName = md5FileName;
        this.fileExtension = fileExtension;
        this.remoteUrl = remoteUrl;
    }

    /**
     * 如果文件夹不存在将assets中的配置文件复制到本地
     */
    public void initLocalConfig() {
        // A null name resolves to the root config directory itself.
        final File rootConfigDir = getConfigFile(null);
        //检查不需要更新时的文件夹是否存在
        File[] files = rootConfigDir.listFiles();
        //如果存在说明已经复制过直接跳过
        if (files != null && files.length > 0) {
            for (File file : files) {
                Logger.logDebug(LogModule.CONFIG, "Config file exists, file: [%s]", file);
            }
            return;
        }

        //拷贝资源
        AssetFileUtils.copyAssetToFile(AppContext.getApplication(), rootDirName, rootConfigDir);
    }

    /**
     * 读取本地的配置文件
     *
     * @param fileName 文件名称
     */
    @NonNull
    public String readConfigFile(String fileName) {
        // Resolves the name relative to the root config directory, so names such as "a/b.config"
        // reach sub-directories.
        final File configFile = getConfigFile(fileName);
        String json = null;
        try {
            json = AssetFileUtils.readFile(configFile);
        } catch (IOException e) {
            Logger.logWarn(LogModule.CONFIG, e, "Read config file fail, file: [%s]", configFile);
        }
        // A missing or unreadable file yields an empty string rather than null, matching the
        // NonNull contract.
        if (json == null) {
            json = "";
        }
        // Newlines and tabs are stripped so multi-line JSON comes back as one line.
        return json.replace("\n", "").replace("\t", "");
    }

    /**
     * Never returns null: a missing or unparseable listing gives an empty Md5Config, so every
     * remote entry then compares as new and is downloaded.
     */
    @NonNull
    public Md5Config readMd5Config(String fileName) {
        //读取本地配置文件
        String json = readConfigFile(fileName);
        Md5Config md5Config = null;
        //如果文件存在解析出文件
        if (StringUtils.isNotEmpty(json)) {
            md5Config = JsonUtils.parseObject(json, Md5Config.class);
            Logger.logInfo(LogModule.CONFIG, "fileName: [%s], localMd5Config: [%s]", fileName, md5Config);
        }

        //保证文件不为Null
        if (md5Config == null) {
            md5Config = new Md5Config();
        }

        return md5Config;
    }

    /**
     * With rootDirName "config", a null or empty name gives filesDir/config and "a/dir.config"
     * gives filesDir/config/a/dir.config.
     */
    private File getConfigFile(String fileName) {
        File configFile;
        if (StringUtils.isNotEmpty(fileName)) {
            configFile = new File(AppContext.getApplication().getFilesDir(), StringUtils.concat(rootDirName, File.separator, fileName));
        } else {
            configFile = new File(AppContext.getApplication().getFilesDir(), rootDirName);
        }
        return configFile;
    }

    private String getTopDirName(String dirPath) {
        // Returns the text before the first "/", so "a/xyz" gives "a"; an entry without "/" makes
        // indexOf return -1 and substring throws StringIndexOutOfBoundsException.
        return dirPath.substring(0, dirPath.indexOf("/"));
    }

    /**
     * Downloads the version config from the API domain and writes it to a fixed path under the
     * root config directory; it is not tracked by the pending lists or status, so it is
     * independent of a sync round.
     */
    public void requestVersionConfig() {

        String versionConfigUrl = "/user-version/getAppUserVersion?type=1";

        String url = DomainManager.getApiUrl(versionConfigUrl);

        Logger.logInfo(LogModule.CONFIG, "Start request config file, fileName: [%s]", url);

        new Request.Builder().url(url)
                .method(HttpMethod.HttpGet)
                .tag("versionConfigFile")
                .flag(true)
                .callback(new SimpleCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);

                        try {
                            // An empty body returns early, leaving any existing local file as it
                            // was.
                            if (ViewUtils.isEmpty(response.getBody()) || response.getBody() == null) {
                                return;
                            }

                            String filePath = StringUtils.concat("huijiaoyi", "/", "version.config");

                            final File configFile = getConfigFile(filePath);

                            Logger.logInfo(LogModule.CONFIG, "Write config file: [%s]", configFile);

                            AssetFileUtils.writeFile(configFile, response.body);


                        } catch (Exception e) {
                            return;
                        }


                    }
                })
                .build()
                .enqueue(executor);
    }

    /**
     * Handles the root listing response and starts the rest of a sync round from it.
     */
    private class RootMd5Callback extends SimpleCallback {

        @Override
        public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
            super.onResponse(request, response);

            Md5Config md5Config = null;
            // Parsing only happens on success with a non-empty body; anything else leaves
            // md5Config null and marks the round failed.
            if (response.resultCode == ResultCode.Success && StringUtils.isNotEmpty(response.body)) {
                md5Config = JsonUtils.parseObject(response.body, Md5Config.class);
            }

            if (null != md5Config) {
                //需要下载的子文件夹
                List<String> needDownloadMd5ConfigFiles = findNeedDownloadDirs(md5Config);
                Logger.logInfo(LogModule.CONFIG, "Request root md5 config file success, needDownloadMd5ConfigFiles: [%s]", needDownloadMd5ConfigFiles);

                //需要下载的配置文件列表
                List<String> needDownloadConfigFiles = getNeedDownloadFiles(null, md5Config);
                Logger.logInfo(LogModule.CONFIG, "Request root md5 config file success, needDownloadConfigFiles: [%s]", needDownloadConfigFiles);

                // The remote listing is kept only if some sub-directory or file needs downloading;
                // when nothing changed the root listing on disk stays as it is.
                if (needDownloadMd5ConfigFiles.size() > 0 || needDownloadConfigFiles.size() > 0) {
                    //生产当前目录下的md5
                    final File rootMd5File = getConfigFile(md5FileName);

                    //储存远端Md5数据
                    rootMd5Info = new Md5ConfigInfo("", rootMd5File.getAbsolutePath(), response.body);
                }

                //下载子文件夹的md5文件
                pendingSubDirs.addAll(needDownloadMd5ConfigFiles);
                // Each batch is added to its pending list before its requests start, so each
                // callback finds its own name there to remove.
                for (String subDir : needDownloadMd5ConfigFiles) {
                    requestSubDirMd5Config(subDir);
                }

                //下载配置文件
                pendingConfigFiles.addAll(needDownloadConfigFiles);
                for (String configFile : needDownloadConfigFiles) {
                    requestConfigFile(new ConfigParameter("", configFile));
                }
            } else {
                status = FileCheckState.FAIL;
                Logger.logWarn(LogModule.CONFIG, "Request root md5 config file failed, content: [%s]", response.body);
            }

            // When nothing needs downloading both lists are empty and the round ends here;
            // otherwise the last finishing callback ends it.
            onAllTasksDone();
        }

        /**
         * 通过本地配置文件，与服务器返回的文件列表进行对比找到需要下载的子文件列表
         *
         * @param remoteRootMd5Config 远端的md5文件
         * @return 需要下载的文件列表
         */
        private List<String> findNeedDownloadDirs(Md5Config remoteRootMd5Config) {
            // Remote directory entries are matched against local ones as whole strings; the top
            // directory is queued when its entry is new or changed, or when its local listing file
            // is missing. For example, remote "a/xyz" absent locally queues "a".
            List<String> needDownloadMd5ConfigFiles = new ArrayList<>();

            //读取当前目录下的md5文件列表
            List<String> localDirList = readMd5Config(md5FileName).getFormatDirList();

            //取出配置中得目录列表
            List<String> remoteDirList = remoteRootMd5Config.getFormatDirList();

            for (String dir : remoteDirList) {
                String topDir = StringUtils.concat(getTopDirName(dir));

                //本地配置dir不存在，直接下载
                if (!localDirList.contains(dir)) {
                    needDownloadMd5ConfigFiles.add(topDir);
                }
                //本地配置存在,确认文件是否存在
                else if (!getConfigFile(StringUtils.concat(topDir, File.separator, md5FileName)).exists()) {
                    //文件不存在只需要下载文件就行了
                    needDownloadMd5ConfigFiles.add(topDir);
                }
            }
            return needDownloadMd5ConfigFiles;
        }

    }

    /**
     * 比对本地的文件MD5列表和服务器的MD5列表 找到需要下载的文件
     *
     * @param topDirName 子文件夹名称
     * @param md5Config  子文件夹的MD5列表
     * @return 需要下载的文件列表
     */
    private List<String> getNeedDownloadFiles(@Nullable String topDirName, Md5Config md5Config) {
        // Each remote entry maps to a file name built from its top name plus the extension: with
        // topDirName "a", entry "b/xyz" gives "a/b.config"; at the root it gives "b.config". A
        // file is queued when its entry is absent locally or its file is missing.
        List<String> needDownloadConfigFiles = new ArrayList<>();

        //读取子文件夹的md5文件列表
        Md5Config localDirMd5;
        if (StringUtils.isNotEmpty(topDirName)) {
            localDirMd5 = readMd5Config(StringUtils.concat(topDirName, "/", md5FileName));
        } else {
            localDirMd5 = readMd5Config(md5FileName);
        }

        //读取本地配置文件
        List<String> localFileList = localDirMd5.getFormatFileList();

        //取出服务器配置文件
        List<String> remoteFileList = md5Config.getFormatFileList();

        for (String file : remoteFileList) {
            String fileName;
            if (StringUtils.isNotEmpty(topDirName)) {
                fileName = StringUtils.concat(topDirName, "/", getTopDirName(file), fileExtension);
            } else {
                fileName = StringUtils.concat(getTopDirName(file), fileExtension);
            }

            //本地文件不存在
            if (!localFileList.contains(file)) {
                needDownloadConfigFiles.add(fileName);
            }
            //本地文件存在,确认文件是否存在
            else if (!getConfigFile(fileName).exists()) {
                //文件不存在需要下载
                needDownloadConfigFiles.add(fileName);
            }
        }

        return needDownloadConfigFiles;
    }

    /**
     * 全部任务完成
     */
    private void onAllTasksDone() {
        // Every callback calls this, but only the one that sees both pending lists empty writes
        // the listings and resets the state.
        if (pendingSubDirs.size() == 0 && pendingConfigFiles.size() == 0) {
            //写入所有子文件夹的MD5文件
            writeSubDirMd5Configs();

            //如果没有失败的任务更新根目录的MD5文件
            if (status != FileCheckState.FAIL) {
                // The root listing is written last and only on full success; after a failure the
                // local root listing still differs, so the next round compares again and requests
                // the changed entries again.
                if (null != rootMd5Info) {
                    writeRootMd5ConfigFile(rootMd5Info);
                }
            } else {
                Logger.logWarn(LogModule.CONFIG, "Task failure, do not write root md5 config file");
            }

            //重置成初始化状态
            status = FileCheckState.IDLE;
            // Clearing the flag lets the next requestRootMd5Config start a new round.
            rootMd5Info = null;
            requesting = false;

            Logger.logInfo(LogModule.CONFIG, "All tasks have been executed");
        }
    }

    /**
     * 写入根目录下的MD5文件
     *
     * @param md5ConfigInfo MD5配置信息
     */
    private void writeRootMd5ConfigFile(Md5ConfigInfo md5ConfigInfo) {
        // Writes the stored remote body unchanged to the absolute path captured when the root
        // response arrived.
        Logger.logInfo(LogModule.CONFIG, "Write root md5 config file: [%s]", md5ConfigInfo.getFilePath());
        File assetFile = new File(md5ConfigInfo.getFilePath());
        AssetFileUtils.writeFile(assetFile, md5ConfigInfo.getJson());
    }

    /**
     * 写入子文件夹的MD5文件
     */
    private void writeSubDirMd5Configs() {
        // A sub-directory listing is written when none of its own files failed, even if status is
        // FAIL because of another directory; both maps are cleared afterwards for the next round.
        for (Map.Entry<String, Md5ConfigInfo> entry : subDirMd5Infos.entrySet()) {
            String subDir = entry.getKey();
            Md5ConfigInfo md5ConfigInfo = entry.getValue();

            // Failures of root-level files are stored under "", which never matches a
            // sub-directory key, so they do not block sub-directory listings.
            Boolean allDownloaded = subDirDownloadFlags.get(subDir);
            if (allDownloaded == null) {
                allDownloaded = true;
            }
            //判断文件夹下载是否有失败的文件
            if (allDownloaded) {
                File assetFile = new File(md5ConfigInfo.getFilePath());
                AssetFileUtils.writeFile(assetFile, md5ConfigInfo.getJson());

                Logger.logInfo(LogModule.CONFIG, "Write secondary md5 config file: [%s]", md5ConfigInfo.getFilePath());
            }
        }

        subDirMd5Infos.clear();
        subDirDownloadFlags.clear();
    }

    private class SubDirMd5Callback extends SimpleCallback {
        @Override
        public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
            super.onResponse(request, response);

            //取子文件夹名称
            String subDir = (String) request.getExtra();
            // The request extra is the sub-directory name set in requestSubDirMd5Config, removed
            // here whether or not the request succeeded.
            pendingSubDirs.remove(subDir);

            Md5Config md5Config = null;
            if (response.resultCode == ResultCode.Success) {
                md5Config = JsonUtils.parseObject(response.body, Md5Config.class);
            }

            //如果获取到最新的文件列表
            if (md5Config != null) {
                // Compares this sub-directory's remote listing with its local listing file to find
                // the files to fetch.
                List<String> needDownloadMd5ConfigFiles = getNeedDownloadFiles(subDir, md5Config);

                Logger.logInfo(LogModule.CONFIG, "Request sub dir md5 config file success, subDirName: [%s], needDownloadList: [%s]", subDir, needDownloadMd5ConfigFiles);

                //生成当前目录下的md5文件
                File subDirMd5File = getConfigFile(StringUtils.concat(subDir, "/", md5FileName));

                //保持当前MD5数据，等待配置文件下载完成后写入文件
                subDirMd5Infos.put(subDir, new Md5ConfigInfo(subDir, subDirMd5File.getAbsolutePath(), response.body));

                //下载子文件夹配置文件
                pendingConfigFiles.addAll(needDownloadMd5ConfigFiles);
                // Each file request carries the sub-directory name, so a failure can be recorded
                // against this directory.
                for (String configFile : needDownloadMd5ConfigFiles) {
                    requestConfigFile(new ConfigParameter(subDir, configFile));
                }
            } else {
                // No listing is stored for this directory, so its old local listing stays and the
                // directory is compared again in the next round.
                status = FileCheckState.FAIL;
                //文件下载失败
                Logger.logWarn(LogModule.CONFIG, "Request sub dir md5 config file failed, subDirName: [%s], content: [%s]", subDir, response.body);
            }

            onAllTasksDone();
        }
    }

    /**
     * 请求子文件夹的MD5配置文件
     *
     * @param subDirName 子文件夹名称
     */
    private void requestSubDirMd5Config(String subDirName) {
        // Builds remoteUrl + subDirName + "/" + md5FileName, for example remoteUrl +
        // "a/dir.config".
        Logger.logInfo(LogModule.CONFIG, "Start request sub dir md5 config file, subDirName: [%s]", subDirName);

        //生成远端文件路径
        String url = StringUtils.concat(remoteUrl, subDirName, "/", md5FileName);

        new Request.Builder().url(url)
                .method(HttpMethod.HttpGet)
                .tag("requestSubDirMd5ConfigFile")
                .extra(subDirName)
                .flag(true)
                .callback(new SubDirMd5Callback())
                .build()
                .enqueue(executor);
    }

    private class ConfigFileCallback extends SimpleCallback {
        @Override
        public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
            super.onResponse(request, response);

            // The extra is the ConfigParameter set in requestConfigFile; its file name is the key
            // in pendingConfigFiles and its sub-directory is "" for root-level files.
            ConfigParameter configParameter = (ConfigParameter) request.getExtra();
            pendingConfigFiles.remove(configParameter.getFileName());

            if (response.resultCode == ResultCode.Success) {
                Logger.logInfo(LogModule.CONFIG, "Request config file success, fileName: [%s]", configParameter.getFileName());
                final File configFile = getConfigFile(configParameter.getFileName());

                Logger.logInfo(LogModule.CONFIG, "Write config file: [%s]", configFile);

                // The file is written as soon as it arrives; its listing is written only at the
                // end of the round.
                AssetFileUtils.writeFile(configFile, response.body);
            } else {
                status = FileCheckState.FAIL;
                // Marks the owning sub-directory so writeSubDirMd5Configs skips its listing.
                subDirDownloadFlags.put(configParameter.getSubDir(), false);
                Logger.logWarn(LogModule.CONFIG, "Request config file failed, fileName: [%s], content: [%s]", configParameter.getFileName(), response.body);
            }

            onAllTasksDone();
        }
    }

    /**
     * 请求配置文件
     *
     * @param configParameter 配置文件参数
     */
    private void requestConfigFile(final ConfigParameter configParameter) {
        // The remote URL is remoteUrl plus the same relative name used for the local file, so the
        // remote and local layouts match.
        Logger.logInfo(LogModule.CONFIG, "Start request config file, fileName: [%s]", configParameter.getFileName());

        //生成远端文件路径
        String url = StringUtils.concat(remoteUrl, configParameter.getFileName());

        new Request.Builder().url(url)
                .method(HttpMethod.HttpGet)
                .tag("requestConfigFile")
                .extra(configParameter)
                .flag(true)
                .callback(new ConfigFileCallback())
                .build()
                .enqueue(executor);
    }

    /**
     * 请求根目录下的MD5文件
     */
    public void requestRootMd5Config() {
        // Calls made while a round is running return here without starting another.
        if (requesting) {
            Logger.logWarn(LogModule.CONFIG, "Requesting, cancel this request");
            return;
        }

        requesting = true;
        Logger.logInfo(LogModule.CONFIG, "Start request root md5 config file");

        // The root listing request is retried up to three times, as decided by RetryOnFailure.
        new Request.Builder().url(remoteUrl + md5FileName)
                .method(HttpMethod.HttpGet)
                .tag("requestRootMd5ConfigFile")
                .flag(true)
                .callback(new RootMd5Callback())
                .retryCount(3)
                .retryPolicy(new RetryOnFailure())
                .build()
                .enqueue(executor);
    }

    /**
     * 文件下载失败时重试
     */
    private static class RetryOnFailure implements RetryPolicy {
        /**
         * Retries unless the response succeeded with a non-empty body; before retrying it sleeps
         * one second on the calling thread, and an interrupted sleep still returns true.
         */
        @Override
        public boolean shouldRetry(HttpResponse response) {
            if (response.resultCode == ResultCode.Success && StringUtils.isNotEmpty(response.body)) {
                return false;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return true;
        }
    }
}
