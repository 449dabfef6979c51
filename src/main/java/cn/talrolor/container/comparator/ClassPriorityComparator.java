/*
 * Orders Class objects by their @Priority value, smaller first; a class without the annotation
 * ranks at PriorityDefaults.DEFAULT_PRIORITY.
 */
package cn.talrolor.container.comparator;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.constant.PriorityDefaults;

import java.util.Comparator;

/**
 * 基于注解优先级的比较器
 */
public class ClassPriorityComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so any element that is not a Class throws ClassCastException
        // here.
        Class<?> n1 = (Class<?>) o1;
        Class<?> n2 = (Class<?>) o2;
        return compareByPriority(n1, n2);
    }

    public int compareByPriority(Class<?> n1, Class<?> n2) {
        Priority p1 = n1.getAnnotation(Priority.class);
        Priority p2 = n2.getAnnotation(Priority.class);
        int i1 = p1 != null ? p1.value() : PriorityDefaults.DEFAULT_PRIORITY;
        int i2 = p2 != null ? p2.value() : PriorityDefaults.DEFAULT_PRIORITY;
        // Explicit comparisons avoid the overflow that i1 - i2 could hit. For example, 1 against
        // DEFAULT_PRIORITY gives -1, so a @Priority(1) class sorts first.
        return (i1 > i2) ? 1 : ((i1 < i2) ? -1 : 0);
    }
}
