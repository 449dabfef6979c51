/*
 * Base item for the grid widgets, holding one ZZGridOption with the item's layout settings. Parcel
 * round trips carry only that option, and fastjson skips it through @JSONField(serialize = false).
 * Static helpers scan a list of entities for the position of an item type, either forward over the
 * whole list or backward from a given end.
 */
package cn.talrolor.lib.widget.recyclerview.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ZZGridEntity implements Parcelable {

    /**
     * 常规属性
     */
    @JSONField(serialize = false)
    public ZZGridOption option = new ZZGridOption();

    /*****************************************实现了Parcelable接口******************/

    public ZZGridEntity() {
    }

    protected ZZGridEntity(Parcel in) {
        // Reads the only value writeToParcel writes, using ZZGridOption's CREATOR found through
        // its class loader.
        option = in.readParcelable(ZZGridOption.class.getClassLoader());
    }

    /**
     * The forward scan never stops early and overwrites typePos on each match, so the last
     * matching index wins: types [a, b, a] searched for a give 2. A null list, an empty list or no
     * match gives -1, and null entries are skipped.
     */
    public static <T extends ZZGridEntity> int getTypePosByList(List<T> list, int itemType) {
        int typePos = -1;

        if (list != null) {
            for (int index = 0; index < list.size(); index++) {
                ZZGridEntity entity = list.get(index);

                if (entity != null && entity.option.getItemType() == itemType) {
                    typePos = index;
                }
            }
        }

        return typePos;
    }

    /**
     * Walks backward from endPos down to index 0. endPos must be below list.size().
     */
    public static <T extends ZZGridEntity> int getTypePosByListAndEndPos(List<T> list, int itemType,
                                                                         int endPos) {
        if (list != null) {
            // The first match met going backward is the highest matching index at or below endPos.
            // A negative endPos skips the loop and gives -1.
            for (int index = endPos; index >= 0; index--) {
                ZZGridEntity entity = list.get(index);

                if (entity != null && entity.option.getItemType() == itemType) {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * Same backward scan starting at the last element.
     */
    public static <T extends ZZGridEntity> int getTypePosByListAndEndPos(List<T> list, int itemType) {
        if (list != null) {
            // An empty list starts at -1, so the loop does not run. The result equals
            // getTypePosByList's, but the scan stops at the first match from the end.
            for (int index = list.size() - 1; index >= 0; index--) {
                ZZGridEntity entity = list.get(index);

                if (entity != null && entity.option.getItemType() == itemType) {
                    return index;
                }
            }
        }

        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(option, flags);
    }
}
