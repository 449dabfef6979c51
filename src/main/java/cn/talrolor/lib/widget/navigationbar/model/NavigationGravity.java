package cn.talrolor.lib.widget.navigationbar.model;

/**
 * Horizontal alignment of a navigation bar text. Pages and styles pass it as its int value.
 */
public enum NavigationGravity {

    LEFT(0),
    CENTER(1),
    RIGHT(2);

    private final int value;

    NavigationGravity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value that names no alignment.
     */
    public static NavigationGravity fromValue(int value) {
        for (NavigationGravity gravity : values()) {
            if (gravity.value == value) {
                return gravity;
            }
        }
        return null;
    }
}
