/*
 * Holds two string maps, one for directories and one for files, and turns each into a list of
 * "key/value" strings. The getters create an empty map on first access, so the format methods
 * never iterate over null.
 */
package cn.talrolor.lib.config.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text2.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Md5配置文件实体类
 */
@Keep
public class Md5Config {
    private Map<String, String> dirList;
    private Map<String, String> fileList;

    /**
     * Creates an empty map when none is set; after setDirList(null), this call returns a new empty
     * map.
     */
    public Map<String, String> getDirList() {
        if (dirList == null) {
            dirList = new HashMap<>();
        }
        return dirList;
    }

    /**
     * 格式化目录列表，方便处理
     * @return 目录列表
     */
    public List<String> getFormatDirList() {
        // Each entry is joined as key, slash, value; e.g. key "img" with value "abc" gives
        // "img/abc". The list follows the map's iteration order, which a HashMap does not fix.
        List<String> list = new ArrayList<>();
        //目录列表
        for (Map.Entry<String, String> entry : getDirList().entrySet()) {
            String concat = StringUtils.concat(entry.getKey(), "/", entry.getValue());
            list.add(concat);
        }
        return list;
    }

    public void setDirList(Map<String, String> dirList) {
        this.dirList = dirList;
    }

    public Map<String, String> getFileList() {
        if (fileList == null) {
            fileList = new HashMap<>();
        }
        return fileList;
    }

    /**
     * 格式化文件列表，方便处理
     * @return 文件列表
     */
    public List<String> getFormatFileList() {
        // Uses the same key/value joining as getFormatDirList, applied to the file map.
        List<String> list = new ArrayList<>();
        //文件列表
        for (Map.Entry<String, String> entry : getFileList().entrySet()) {
            String concat = StringUtils.concat(entry.getKey(), "/", entry.getValue());
            list.add(concat);
        }
        return list;
    }

    public void setFileList(Map<String, String> fileList) {
        this.fileList = fileList;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a map that was never requested or set shows as null rather
        // than {}.
        return "Md5Config{" +
                "dirList=" + dirList +
                ", fileList=" + fileList +
                '}';
    }

}
