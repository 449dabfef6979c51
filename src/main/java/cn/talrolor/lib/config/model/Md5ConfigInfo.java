/*
 * Immutable value holding a checksum list's JSON text together with its target file path and
 * directory name, all fixed at construction.
 */
package cn.talrolor.lib.config.model;

/**
 * 远端下载的 MD5 列表（dir.config），在对应文件下载完成前暂存于内存，之后写入 filePath
 */
public class Md5ConfigInfo {

    private final String dirName;

    private final String filePath;

    private final String json;

    public Md5ConfigInfo(String dirName, String filePath, String json) {
        this.dirName = dirName;
        this.filePath = filePath;
        this.json = json;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getJson() {
        return json;
    }
}
