/*
 * Pairs a path string with a boolean flag; both are set in the constructor and returned unchanged
 * by the two getters.
 */
package com.callelix.videomasterstatusmakermusicvideo;

public class ALSHDVLPR_MVSTATUS_Model_Online {
    String path;
    boolean flag;

    public ALSHDVLPR_MVSTATUS_Model_Online(String path, boolean flag) {
        this.path = path;
        this.flag = flag;
    }

    public String getStrpath() {
        return path;
    }

    public boolean getflag() {
        return flag;
    }
}
