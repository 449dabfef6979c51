/*
 * Orders instances by the @Priority on their runtime class, smaller first, with unannotated
 * classes at the default value.
 */
package cn.talrolor.container.comparator;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.constant.PriorityDefaults;

import java.util.Comparator;

/**
 * 基于注解优先级的比较器
 */
public class ObjectPriorityComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		// Priority is not @Inherited, so a subclass of an annotated class falls back to
		// DEFAULT_PRIORITY.
		Priority p1 = o1.getClass().getAnnotation(Priority.class);
		Priority p2 = o2.getClass().getAnnotation(Priority.class);
		int i1 = p1 != null ? p1.value() : PriorityDefaults.DEFAULT_PRIORITY;
		int i2 = p2 != null ? p2.value() : PriorityDefaults.DEFAULT_PRIORITY;
		return (i1 > i2) ? 1 : ((i1 < i2) ? -1 : 0);
	}
}
