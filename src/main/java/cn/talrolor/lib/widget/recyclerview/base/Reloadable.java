package cn.talrolor.lib.widget.recyclerview.base;

/**
 * a refresh interface to reload data
 */
public interface Reloadable {

    /**
     * reload data
     */
    void reload();
}
