/*
 * Holds the server's version record and decides whether an update is needed. isNeedUpdate compares
 * versionCode with the installed app's code, and isForceUpdate treats any nonzero flag as forced.
 * Parcelable support writes the seven fields and reads them back in the same order, so the object
 * can be passed between components in a Bundle or Intent.
 */
package cn.talrolor.lib.version.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;

/**
 * 服务器版本信息（version.config 中 data[0]），由 fastjson 解析
 */
@Keep
public class VersionBean implements Parcelable {

    private int versionCode;            // 版本号对应的数值，大于本机 versionCode 时需要更新
    private String versionName;         // 版本号
    private String versionTitle;        // 标题
    private String versionContent;      // 更新内容（HTML）
    private int isForceUpdating;        // 0 非强制，其他为强制更新
    private String versionUrl;          // 新版本下载地址
    private int type;                   // 0 自动检查，1 页面调用

    /**
     * Strictly greater: a server code of 42 against an installed 42 gives false, and 43 gives
     * true. The installed code is read from the application context on every call.
     */
    public boolean isNeedUpdate() {
        return versionCode > DevicesUtils.getVersionCode(AppContext.getApplication());
    }

    public boolean isForceUpdate() {
        // Any value other than 0 counts, so 1, 2 and -1 all force the update.
        return isForceUpdating != 0;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionTitle() {
        return versionTitle;
    }

    public void setVersionTitle(String versionTitle) {
        this.versionTitle = versionTitle;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public void setVersionContent(String versionContent) {
        this.versionContent = versionContent;
    }

    public int getIsForceUpdating() {
        return isForceUpdating;
    }

    public void setIsForceUpdating(int isForceUpdating) {
        this.isForceUpdating = isForceUpdating;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public VersionBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in VersionBean(Parcel) field by field. Adding
        // or moving a field in one without the other misreads every field after it.
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.versionTitle);
        dest.writeString(this.versionContent);
        dest.writeInt(this.isForceUpdating);
        dest.writeString(this.versionUrl);
        dest.writeInt(this.type);
    }

    /**
     * Reads in the write order of writeToParcel. A string written as null comes back as null.
     */
    protected VersionBean(Parcel in) {
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.versionTitle = in.readString();
        this.versionContent = in.readString();
        this.isForceUpdating = in.readInt();
        this.versionUrl = in.readString();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<VersionBean> CREATOR = new Parcelable.Creator<VersionBean>() {
        @Override
        public VersionBean createFromParcel(Parcel source) {
            return new VersionBean(source);
        }

        @Override
        public VersionBean[] newArray(int size) {
            return new VersionBean[size];
        }
    };
}
