/*
 * Stand-in for the AutoSize screen-adaptation library (not served here): whether sp follows the
 * adapted density.
 */
package me.jessyan.autosize.unit;

public class UnitsManager {

    private boolean supportSP = true;

    public boolean isSupportSP() {
        return supportSP;
    }

    public UnitsManager setSupportSP(boolean supportSP) {
        this.supportSP = supportSP;
        return this;
    }
}
