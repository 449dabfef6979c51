/*
 * Holds the two values that locate one config file to download; both are fixed in the constructor
 * and only read afterwards.
 */
package cn.talrolor.lib.config.model;

/**
 * 单个配置文件的下载参数：所属子文件夹（根目录为 ""）和相对配置根目录的文件名
 */
public class ConfigParameter {

    private final String subDir;

    private final String fileName;

    public ConfigParameter(String subDir, String fileName) {
        this.subDir = subDir;
        this.fileName = fileName;
    }

    public String getSubDir() {
        return subDir;
    }

    public String getFileName() {
        return fileName;
    }
}
