/*
 * Two states for a file check: idle or failed.
 */
package cn.talrolor.lib.config.model;

public enum FileCheckState {
    IDLE, FAIL;
}
