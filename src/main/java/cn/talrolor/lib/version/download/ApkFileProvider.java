package cn.talrolor.lib.version.download;

import android.support.v4.content.FileProvider;

/**
 * apk文件提供者
 */
public class ApkFileProvider extends FileProvider {
}
