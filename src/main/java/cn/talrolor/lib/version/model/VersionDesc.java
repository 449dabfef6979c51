/*
 * Parcelable entity that adds one version-description string to ZZGridEntity's fields.
 */
package cn.talrolor.lib.version.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import cn.talrolor.lib.widget.recyclerview.entity.ZZGridEntity;

/**
 * 版本描述
 */
@Keep
public class VersionDesc extends ZZGridEntity {
  private String desc;

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }


  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Superclass fields are written first and desc last; the Parcel constructor reads in the same
    // order, and the two must stay aligned.
    super.writeToParcel(dest, flags);
    dest.writeString(this.desc);
  }

  public VersionDesc() {
  }

  protected VersionDesc(Parcel in) {
    super(in);
    this.desc = in.readString();
  }

  /**
   * The creator rebuilds instances through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<VersionDesc> CREATOR = new Parcelable.Creator<VersionDesc>() {
    @Override public VersionDesc createFromParcel(Parcel source) {
      return new VersionDesc(source);
    }

    @Override public VersionDesc[] newArray(int size) {
      return new VersionDesc[size];
    }
  };
}
