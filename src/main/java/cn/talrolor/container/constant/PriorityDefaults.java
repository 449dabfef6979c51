package cn.talrolor.container.constant;

/**
 * 优先级常量
 */
public class PriorityDefaults {
    /**
     * 没有指定优先级时的默认值
     */
    public static final int DEFAULT_PRIORITY = 0x7FFFFFFF - 100;
}
