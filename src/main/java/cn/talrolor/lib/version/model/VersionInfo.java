/*
 * Holds an update offer: version numbers, the download link and its options, and the dialog's
 * texts and images. It decides whether an update or a forced update applies by comparing these
 * numbers with the installed app's version code. It is passed as a Parcelable whose write and read
 * order must match field by field.
 */
package cn.talrolor.lib.version.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;

import java.util.List;

/**
 * 版本信息实体
 */
@Keep
public class VersionInfo implements Parcelable {

  private int forceUpdateVersionCode; // 强制升级版本，当设备versionCode < forceUpdateVersionCode时需要强制升级
  private String versionName;         // 版本号
  private int versionCode;            // 版本号对应的数值，用与版本号比较大小
  private boolean usePlanB;           // 使用备用方案，比如SDK下载有问题，可以用其他方案
  private boolean useBrowser;         // 使用系统默认浏览器安装
  private String cancelButton;        // 取消按钮
  private String confirmButton;       // 确定按钮
  private String title;               // 标题，显示于更新弹框
  private String link;                // 新版本下载地址
  private List<String> descriptions;  // 描述
  private MetaImage backgroundImage;  // 弹框背景图片
  private MetaImage iconImage;        // 弹框图标图片

  /**
   * An update is needed when the offered versionCode exceeds the installed one or when a forced
   * update applies. For example, with installed 10, versionCode 10 and forceUpdateVersionCode 11,
   * the result is still true through isForceUpdate.
   */
  public boolean isNeedUpdate() {
    // The installed version code is read on every call, not cached.
    final int currentVersionCode = DevicesUtils.getVersionCode(AppContext.getApplication());
    return (getVersionCode() > currentVersionCode) || isForceUpdate();
  }

  /**
   * Only a strictly greater forceUpdateVersionCode forces an update; with installed 10, any value
   * of 10 or less, including the default 0, gives false.
   */
  public boolean isForceUpdate() {
    final int currentVersionCode = DevicesUtils.getVersionCode(AppContext.getApplication());
    return (getForceUpdateVersionCode() > currentVersionCode);
  }

  public int getForceUpdateVersionCode() {
    return forceUpdateVersionCode;
  }

  public void setForceUpdateVersionCode(int forceUpdateVersionCode) {
    this.forceUpdateVersionCode = forceUpdateVersionCode;
  }

  public String getVersionName() {
    return versionName;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public void setVersionCode(int versionCode) {
    this.versionCode = versionCode;
  }

  public boolean isUsePlanB() {
    return usePlanB;
  }

  public void setUsePlanB(boolean usePlanB) {
    this.usePlanB = usePlanB;
  }

  public boolean isUseBrowser() {
    return useBrowser;
  }

  public void setUseBrowser(boolean useBrowser) {
    this.useBrowser = useBrowser;
  }

  public String getCancelButton() {
    return cancelButton;
  }

  public void setCancelButton(String cancelButton) {
    this.cancelButton = cancelButton;
  }

  public String getConfirmButton() {
    return confirmButton;
  }

  public void setConfirmButton(String confirmButton) {
    this.confirmButton = confirmButton;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public List<String> getDescriptions() {
    return descriptions;
  }

  public void setDescriptions(List<String> descriptions) {
    this.descriptions = descriptions;
  }

  public MetaImage getBackgroundImage() {
    return backgroundImage;
  }

  public void setBackgroundImage(MetaImage backgroundImage) {
    this.backgroundImage = backgroundImage;
  }

  public MetaImage getIconImage() {
    return iconImage;
  }

  public void setIconImage(MetaImage iconImage) {
    this.iconImage = iconImage;
  }

  @Override
  public String toString() {
    // Strings are wrapped in single quotes, while numbers, flags, the list and the images are
    // appended through their own string form.
    final StringBuffer sb = new StringBuffer("VersionInfo{");
    sb.append("forceUpdateVersionCode=").append(forceUpdateVersionCode);
    sb.append(", versionName='").append(versionName).append('\'');
    sb.append(", versionCode=").append(versionCode);
    sb.append(", usePlanB=").append(usePlanB);
    sb.append(", useBrowser=").append(useBrowser);
    sb.append(", cancelButton='").append(cancelButton).append('\'');
    sb.append(", confirmButton='").append(confirmButton).append('\'');
    sb.append(", title='").append(title).append('\'');
    sb.append(", link='").append(link).append('\'');
    sb.append(", descriptions=").append(descriptions);
    sb.append(", backgroundImage=").append(backgroundImage);
    sb.append(", iconImage=").append(iconImage);
    sb.append('}');
    return sb.toString();
  }

  public VersionInfo() {
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The write order is the parcel format: ints and strings, two booleans as bytes, the string
   * list, then the two MetaImage parcelables. Adding or reordering a field means changing the
   * Parcel constructor in exactly the same way, or every later field is read wrongly.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.forceUpdateVersionCode);
    dest.writeString(this.versionName);
    dest.writeInt(this.versionCode);
    // Each flag takes one byte, 1 or 0, and is decoded below as nonzero meaning true.
    dest.writeByte(this.usePlanB ? (byte) 1 : (byte) 0);
    dest.writeByte(this.useBrowser ? (byte) 1 : (byte) 0);
    dest.writeString(this.cancelButton);
    dest.writeString(this.confirmButton);
    dest.writeString(this.title);
    dest.writeString(this.link);
    dest.writeStringList(this.descriptions);
    dest.writeParcelable(this.backgroundImage, flags);
    dest.writeParcelable(this.iconImage, flags);
  }

  /**
   * Mirrors writeToParcel field for field; a null list or image written there comes back as null.
   */
  protected VersionInfo(Parcel in) {
    this.forceUpdateVersionCode = in.readInt();
    this.versionName = in.readString();
    this.versionCode = in.readInt();
    this.usePlanB = in.readByte() != 0;
    this.useBrowser = in.readByte() != 0;
    this.cancelButton = in.readString();
    this.confirmButton = in.readString();
    this.title = in.readString();
    this.link = in.readString();
    this.descriptions = in.createStringArrayList();
    // MetaImage's class loader is needed to find its CREATOR when unparceling.
    this.backgroundImage = in.readParcelable(MetaImage.class.getClassLoader());
    this.iconImage = in.readParcelable(MetaImage.class.getClassLoader());
  }

  /**
   * The creator Android uses to rebuild instances through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
    @Override public VersionInfo createFromParcel(Parcel source) {
      return new VersionInfo(source);
    }

    @Override public VersionInfo[] newArray(int size) {
      return new VersionInfo[size];
    }
  };
}
