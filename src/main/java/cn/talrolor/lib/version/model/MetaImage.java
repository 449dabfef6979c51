/*
 * A Parcelable with no fields. It writes nothing and reads nothing, so every unparcelled copy is a
 * fresh empty instance.
 */
package cn.talrolor.lib.version.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * 更新弹框图片（VersionInfo 的背景与图标），只随 VersionInfo 一起序列化
 */
@Keep
public class MetaImage implements Parcelable {

    public MetaImage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<MetaImage> CREATOR = new Parcelable.Creator<MetaImage>() {
        @Override
        public MetaImage createFromParcel(Parcel source) {
            // Reads nothing from source, matching writeToParcel, so the parcel position is left
            // where the next reader expects it.
            return new MetaImage();
        }

        @Override
        public MetaImage[] newArray(int size) {
            return new MetaImage[size];
        }
    };
}
