/*
 * Null-tolerant helpers for lists, collections and maps: emptiness and index checks, a
 * bounds-checked lookup that returns null instead of throwing, parsing a bracketed comma-separated
 * string into a set, and splitting a list into fixed-size chunks. getItem, sizeOf and isValidIndex
 * all go through hasItems, so a null list is treated like an empty one.
 */
package cn.talrolor.lib.util.collect;

import cn.talrolor.lib.util.text2.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    public static boolean isListEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public static boolean isCollectionEmpty(Collection list) {
        return list == null || list.size() == 0;
    }

    public static boolean hasItems(List list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Returns null for a null or empty list and for an index outside 0..size-1, so a null result
     * can also mean the stored element was null.
     */
    public static <T> T getItem(List<T> list, int index) {
        if (hasItems(list) && (index >= 0 && index < list.size())) {
            return list.get(index);
        } else {
            return null;
        }
    }

    //获取集合元素个数
    public static <T> int sizeOf(List<T> list) {
        if (hasItems(list)) {
            return list.size();
        } else {
            return 0;
        }
    }

    public static boolean isValidIndex(List list, int index) {
        if (hasItems(list)) {
            int size = list.size();
            return index >= 0 && index < size;
        }

        return false;
    }

    /**
     * Strips every '[' and ']' and splits on commas, trimming each piece, so "[a, b]" gives {"a",
     * "b"}. "a,,b" also yields an empty-string entry, and duplicates collapse. Blank or null input
     * returns an empty set.
     */
    public static HashSet<String> parseStringSet(String strVal) {
        HashSet<String> result = new HashSet<>();
        if (StringUtils.isNotBlank(strVal)) {
            strVal = strVal.replace("[", "");
            strVal = strVal.replace("]", "");
            String[] arrays = strVal.split(",");
            if (arrays != null && arrays.length > 0) {
                for (String str : arrays) {
                    result.add(str.trim());
                }
            }
        }
        return result;
    }

    public static boolean isMapNotEmpty(Map map) {
        return map != null && !map.isEmpty();
    }

    /**
     * 将大集合分割成小集合
     */
    public static <T> List<List<T>> partition(List<T> all, int pagesize) {
        // Each chunk is a subList view backed by all, so later changes to all's structure affect
        // the chunks. Every chunk has pagesize elements except the last, which takes whatever
        // remains.
        int currentSize = 0;
        int total = all.size();
        List<List<T>> partitions = new ArrayList<>();
        for (int offset = 0; offset < all.size(); offset += pagesize) {
            int toOffset = offset + pagesize;
            if (toOffset > total) {
                currentSize = total - offset;
            } else {
                currentSize = pagesize;
            }
            List<T> subList = all.subList(offset, offset + currentSize);
            partitions.add(subList);
        }

        return partitions;
    }

    /**
     * Traces partition: 1010 items with pagesize 100 make ten full chunks plus one of 10, so the
     * printed size is 11.
     */
    public static void printPartitionDemo(String[] args) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 1010; i++) {
            list.add(i);
        }
        List<List<Integer>> result = partition(list, 100);
        System.out.println("size===" + result.size());
    }
}
